/*
 * Runs the form view API through invoke requests and compares whole action arrays against expected
 * JSON, so both the order and the number of actions matter. open gives every page the root page id
 * "root_" plus its own id, which is where the asynchronous loading mask is sent. Child forms close
 * back to their parent through a plugin or an ICloseCallBack class, and confirm answers reach a
 * listener registered in the page cache. MessageProxy is checked on its own, as is
 * NotificationClientCache, which is cleared before and after use because it is shared.
 */
package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageProxy;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.notification.AbstractNotificationClick;
import kd.bos.notification.NotificationClientCache;
import kd.bos.notification.NotificationFormInfo;

/**
 * The form view API run through the program (jobs R5 and V1-V8), grouped messages (P8) and the
 * per-user notification store with a click handler (P10).
 */
public class FormViewJobsTest {

	/** An ICloseCallBack class named by a close callback: it shows what it got on the parent. */
	public static class CloseHandler implements ICloseCallBack {
		@Override
		public void closedCallBack(ClosedCallBackEvent e) {
			// The reply shows "handler:" followed by the action id and the returned data, e.g.
			// "handler:pick=chosen".
			e.getView().showMessage("handler:" + e.getActionId() + "=" + e.getReturnData());
		}
	}

	/** A notification click that opens the notification's form. */
	public static class OpenFormClick extends AbstractNotificationClick {
		@Override
		public void click() {
			// The opened form gets the notification's form id and receives the notification id as
			// a custom param, which the test reads back from the new view.
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(getNotificationFormInfo().getFormId());
			parameter.setCustomParam("notificationId", getNotificationId());
			getFormView().showForm(parameter);
		}
	}

	/**
	 * Both replies are dropped. Tests read actions from later calls or from the view itself.
	 */
	private static void open(String formId, String pageId) {
		FormServerTest.send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"" + formId + "\",\"pageId\":\"" + pageId
				+ "\",\"rootPageId\":\"root_" + pageId + "\"}}");
		FormServerTest.send("{\"cmd\":\"loadData\",\"pageId\":\"" + pageId + "\"}");
	}

	private static JSONObject call(String pageId, String key, String method, String args) {
		return FormServerTest.send("{\"cmd\":\"invoke\",\"pageId\":\"" + pageId + "\",\"key\":\"" + key
				+ "\",\"methodName\":\"" + method + "\",\"args\":" + args + "}");
	}

	/**
	 * The empty key makes the call target the view itself, not a control.
	 */
	private static JSONArray actions(String pageId, String method, String args) {
		return call(pageId, "", method, args).getJSONArray("actions");
	}

	/** Each case: method, JSON args, then the expected actions as JSON. */
	private static void assertActions(String pageId, String[][] cases) {
		for (String[] c : cases) {
			// The method name serves as the assertion message.
			assertEquals(c[0], JSON.parseArray(c[2]), actions(pageId, c[0], c[1]));
		}
	}

	@Test
	public void childFormReturnsDataToParentAndConfirmAnswerReachesItsListener() {
		open("test_t2_parent", "t2r");
		String plugin = T2ParentPlugin.class.getName();
		String handler = CloseHandler.class.getName();
		// Each row holds the child pageId, the callback class, and the message the parent is
		// expected to show once the child returns "chosen" under action id "pick".
		String[][] children = { { "t2r1", plugin, "pick=chosen" }, { "t2r2", handler, "handler:pick=chosen" } };
		for (String[] child : children) {
			JSONObject config = actions("t2r", "showForm", "[{\"formId\":\"demo_form\",\"pageId\":\"" + child[0]
					+ "\",\"closeCallBack\":{\"className\":\"" + child[1] + "\",\"actionId\":\"pick\"}}]")
					.getJSONObject(0).getJSONArray("p").getJSONObject(0);
			assertEquals("t2r", config.getString("parentPageId"));
			// The returned data is held until close, which closes the child window and sends the
			// parent's showMessage through sendDynamicFormAction.
			actions(child[0], "returnDataToParent", "[\"chosen\"]");
			assertEquals(JSON.parseArray("[{\"a\":\"closeWindow\",\"p\":[\"" + child[0] + "\"]},"
					+ "{\"a\":\"sendDynamicFormAction\",\"p\":[{\"pageId\":\"t2r\",\"actions\":[{\"a\":\"showMessage\","
					+ "\"p\":[{\"msg\":\"" + child[2] + "\",\"detail\":\"\",\"messageType\":0}]}]}]}]"),
					actions(child[0], "close", "[]"));
			assertNull(FormServer.getView(child[0]));
		}
		// Registers the callback id t2ok for the plugin class. The expected reply then writes
		// "t2ok=Yes/cv" into the result field for the answer 6 and callback value "cv".
		actions("t2r", "showConfirm", "[\"sure?\",\"YesNo\",{\"callBackId\":\"t2ok\",\"className\":\"" + plugin + "\"}]");
		assertEquals(JSON.parseArray("[{\"a\":\"setFieldProperty\",\"p\":[\"result\",\"v\",\"t2ok=Yes/cv\"]}]"),
				actions("t2r", "confirmCallBack", "[\"t2ok\",6,\"cv\"]"));
		// t2no was never registered, so the lookup under its page cache key fails with an error.
		assertEquals("variable not found: ConfirmCallBackListener.t2no",
				call("t2r", "", "confirmCallBack", "[\"t2no\",6,\"\"]").getString("error"));
	}

	@Test
	public void messagesConfirmsAndNotifications() {
		open("test_t2_parent", "t2m");
		assertActions("t2m", new String[][] {
				{ "showMessage", "[\"hi\"]", "[{\"a\":\"showMessage\",\"p\":[{\"msg\":\"hi\",\"detail\":\"\",\"messageType\":0}]}]" },
				{ "showMessage", "[\"hi\",\"\",null,null]", "[{\"a\":\"showMessage\",\"p\":[{\"msg\":\"hi\",\"messageType\":0}]}]" },
				// ties go to the overloads of IFormView, not to its String-typed adapters
				{ "showMessage", "[\"m\",\"d\",null]", "[{\"a\":\"showMessage\",\"p\":[{\"msg\":\"m\",\"messageType\":0,\"detail\":\"d\"}]}]" },
				{ "showMessage", "[\"m\",null,{\"callBackId\":\"x\"}]", "[{\"a\":\"showMessage\",\"p\":[{\"msg\":\"m\",\"messageType\":0,\"id\":\"x\"}]}]" },
				{ "showErrMessage", "[\"bad\",\"Title\"]",
						"[{\"a\":\"showErrMsg\",\"p\":[{\"errorTitle\":\"Title\",\"errorInfo\":\"bad\",\"option\":1}]}]" },
				{ "showConfirm", "[\"sure?\",\"YesNo\",{\"callBackId\":\"t2cb\",\"className\":\"x.Plugin\"}]",
						"[{\"a\":\"showConfirm\",\"p\":[{\"msg\":\"sure?\",\"callbackValue\":\"\",\"button_type\":3,\"id\":\"t2cb\",\"confirmType\":0}]}]" },
				{ "showTopConfirm", "[\"T\",\"sure?\",null]",
						"[{\"a\":\"showGlobalConfirm\",\"p\":[{\"msg\":\"sure?\",\"button_type\":5,\"title\":\"T\",\"confirmType\":0}]}]" },
				{ "showSuccessNotification", "[\"ok\"]",
						"[{\"a\":\"addNotificationMsg\",\"p\":[{\"duration\":2000,\"type\":0,\"content\":\"ok\"}]}]" },
				{ "showErrorNotification", "[\"err\"]",
						"[{\"a\":\"addNotificationMsg\",\"p\":[{\"duration\":3500,\"type\":1,\"content\":\"err\"}]}]" },
				{ "showTipNotification", "[\"tip\",5000]",
						"[{\"a\":\"addNotificationMsg\",\"p\":[{\"duration\":5000,\"type\":2,\"content\":\"tip\"}]}]" },
				{ "showRobotMessage", "[\"robot\",10]", "[{\"a\":\"showRobotMessage\",\"p\":[{\"duration\":10,\"content\":\"robot\"}]}]" },
				{ "closeRobotMessage", "[]", "[{\"a\":\"closeRobotMessage\",\"p\":[{}]}]" } });
		// showConfirm stored its listener as JSON under "ConfirmCallBackListener." plus the
		// callback id.
		assertEquals("x.Plugin", JSON.parseObject(FormServer.getView("t2m").getPageCache()
				.get("ConfirmCallBackListener.t2cb")).getString("className"));
	}

	@Test
	public void operationResultWithOneErrorOrSeveral() {
		open("test_t2_parent", "t2o");
		// A single error is shown as a tip notification, not in a result form.
		assertActions("t2o", new String[][] { { "showOperationResult",
				"[{\"success\":false,\"allErrorInfo\":[{\"message\":\"e1\",\"level\":\"Error\"}]}]",
				"[{\"a\":\"addNotificationMsg\",\"p\":[{\"duration\":3000,\"type\":2,\"content\":\"e1\"}]}]" } });
		// Two errors open bos_operationresult as a child whose custom params carry the operation
		// name, the messages and hasMore, and the page cache keeps the result.
		JSONArray acts = actions("t2o", "showOperationResult", "[{\"success\":false,\"billCount\":2,\"allErrorInfo\":"
				+ "[{\"message\":\"e1\",\"level\":\"Error\"},{\"message\":\"e2\",\"level\":\"Error\"}]},\"Save\"]");
		JSONObject config = acts.getJSONObject(0).getJSONArray("p").getJSONObject(0);
		assertEquals("showForm", acts.getJSONObject(0).getString("a"));
		assertEquals("bos_operationresult", config.getString("formId"));
		FormShowParameter result = FormServer.getView(config.getString("pageId")).getFormShowParameter();
		assertEquals("Save", result.getCustomParam("operateName"));
		assertEquals(Arrays.asList("e1", "e2"), result.getCustomParam("errorMsg"));
		assertEquals(Boolean.FALSE, result.getCustomParam("hasMore"));
		assertTrue(FormServer.getView("t2o").getPageCache().get("operationresult").contains("e2"));
	}

	@Test
	public void visibleEnableAndFieldTipsOfHeaderAndEntryFields() {
		open("demo_bill", "t2v");
		// Header and entry keys are split. The entry column goes to a grid action on entryentity,
		// emitted before the header action. setEnable without a row puts both keys in one action,
		// while with row 0 only the entry cell gets a setLockState.
		assertActions("t2v", new String[][] {
				{ "setVisible", "[false,\"textfield\",\"entrytext\"]",
						"[{\"a\":\"setVisibleState\",\"p\":[\"entryentity\",{\"vi\":false,\"k\":[\"entrytext\"],\"o\":\"s\"}]},"
								+ "{\"a\":\"setVisible\",\"p\":[{\"visible\":false,\"keys\":[\"textfield\"],\"policy\":\"\"}]}]" },
				{ "setEnable", "[false,\"textfield\",\"entrytext\"]",
						"[{\"a\":\"setEnable\",\"p\":[{\"enable\":false,\"keys\":[\"textfield\",\"entrytext\"],\"policy\":\"\"}]}]" },
				{ "setEnable", "[true,0,\"textfield\",\"entrytext\"]",
						"[{\"a\":\"setLockState\",\"p\":[\"entryentity\",{\"r\":0,\"k\":\"entrytext\",\"l\":true,\"o\":\"s\"}]}]" },
				{ "showFieldTip", "[{\"fieldKey\":\"textfield\",\"tip\":\"bad value\"}]",
						"[{\"a\":\"showFieldTips\",\"p\":[[{\"fieldKey\":\"textfield\",\"level\":\"Info\",\"rowIndex\":-1,\"tip\":\"bad value\"}]]}]" } });
	}

	@Test
	public void loadingMaskSyncInTheResponseAsyncThroughThePushChannel() {
		open("test_t2_parent", "t2l");
		// With three arguments the mask is sent to the root page "root_t2l" in the reply. The
		// one-argument form and hideLoading put nothing in the reply.
		assertActions("t2l", new String[][] { { "showLoading", "[\"wait\",0,false]",
				"[{\"a\":\"sendDynamicFormAction\",\"p\":[{\"pageId\":\"root_t2l\",\"actions\":[{\"a\":\"setPageLoading\","
						+ "\"p\":[{\"visible\":true,\"text\":\"wait\",\"type\":\"default\",\"pageId\":\"t2l\"}]}]}]}]" },
				{ "showLoading", "[\"wait\"]", "[]" }, { "hideLoading", "[]", "[]" } });
	}

	@Test
	public void statusAndOneShotActions() {
		open("test_t2_parent", "t2a");
		// The plugin's btnstatus click sets the form status.
		assertEquals(JSON.parseArray("[{\"a\":\"setFormStatus\",\"p\":[2]}]"),
				call("t2a", "btnstatus", "click", "[]").getJSONArray("actions"));
		assertActions("t2a", new String[][] { { "openUrl", "[\"http://x/a\"]", "[{\"a\":\"openUrl\",\"p\":[\"http://x/a\"]}]" },
				{ "download", "[\"http://x/f\"]", "[{\"a\":\"download\",\"p\":[\"http://x/f\"]}]" },
				{ "setFormTitle", "[\"New\"]", "[{\"a\":\"setFormTitle\",\"p\":[[{\"formTitle\":\"New\"}]]}]" },
				{ "addClientCallBack", "[\"tick\",500]", "[{\"a\":\"addClientCallBack\",\"p\":[{\"duration\":500,\"name\":\"tick\"}]}]" },
				{ "executeClientCommand", "[\"cmd\",\"a\",1]",
						"[{\"a\":\"executeClientCommand\",\"p\":[{\"args\":[\"a\",1],\"cmdName\":\"cmd\"}]}]" },
				{ "updateControlMetadata", "[\"result\",{\"lock\":\"new\"}]",
						"[{\"a\":\"updateControlMetadata\",\"p\":[[\"result\",{\"lock\":\"new\"}]]}]" },
				{ "setClientReturnData", "[{\"k\":\"v\"}]", "[{\"a\":\"setReturnData\",\"p\":[{\"k\":\"v\"}]}]" } });
	}

	@Test
	public void messageProxySendsItsQueuedGroups() {
		open("test_t2_parent", "t2g");
		IFormView view = FormServer.getView("t2g");
		// The proxy queues one group per message kind and sendToAction emits one action per group,
		// each taking a list, in the order notice, warning, error, confirm.
		MessageProxy proxy = new MessageProxy(view);
		proxy.addNotice("n1", "N", "hello");
		proxy.addWarning("w1", "W", "careful", ErrorLevel.Warning);
		proxy.addError("E", "broken");
		proxy.addConfirm("C", "sure?", MessageBoxOptions.YesNo);
		proxy.sendToAction();
		// addError followed by showError on a new proxy yields a single showErrMsg listing both
		// errors.
		MessageProxy single = new MessageProxy(view);
		single.addError("E1", "first");
		single.showError("E2", "second");
		assertEquals(JSON.parseArray("[{\"a\":\"ShowNotificationMsg\",\"p\":[[{\"id\":\"n1\",\"title\":\"N\",\"msg\":\"hello\",\"option\":\"None\"}]]},"
				+ "{\"a\":\"ShowWarnningMsg\",\"p\":[[{\"id\":\"w1\",\"title\":\"W\",\"msg\":\"careful\",\"option\":\"None\",\"msgType\":\"Warning\"}]]},"
				+ "{\"a\":\"showErrMsg\",\"p\":[[{\"errorTitle\":\"E\",\"errorInfo\":\"broken\",\"option\":\"None\"}]]},"
				+ "{\"a\":\"showConfirm\",\"p\":[[{\"title\":\"C\",\"msg\":\"sure?\",\"option\":\"YesNo\"}]]},"
				+ "{\"a\":\"showErrMsg\",\"p\":[[{\"errorTitle\":\"E1\",\"errorInfo\":\"first\",\"option\":\"None\"},"
				+ "{\"errorTitle\":\"E2\",\"errorInfo\":\"second\",\"option\":\"None\"}]]}]"),
				JSON.parseArray(JSON.toJSONString(view.getActionResult())));
	}

	@Test
	public void notificationStoreAndClickHandler() {
		String user = RequestContext.get().getUserId();
		// The store is shared, so it is cleared first to make the counts start at zero.
		NotificationClientCache.clearCache();
		NotificationFormInfo info = new NotificationFormInfo();
		info.setTitle("Import done");
		info.setFormId("demo_form");
		NotificationClientCache.putNotificationFormInfo(user, "t2n1", info);
		// An empty info still counts as a second notification for the user.
		NotificationClientCache.putNotificationFormInfo(user, "t2n2", new NotificationFormInfo());
		assertEquals(2, NotificationClientCache.getUserAllNotificationFormInfos(user).size());

		open("test_t2_parent", "t2n");
		IFormView view = FormServer.getView("t2n");
		OpenFormClick click = new OpenFormClick();
		// setContext supplies the view, the stored info and the id. The form the click opens is
		// the first action of the view's result.
		click.setContext(view, NotificationClientCache.getNotificationFormInfo("t2n1"), "t2n1");
		click.click();
		JSONObject config = JSON.parseArray(JSON.toJSONString(view.getActionResult())).getJSONObject(0)
				.getJSONArray("p").getJSONObject(0);
		assertEquals("demo_form", config.getString("formId"));
		assertEquals("t2n1", FormServer.getView(config.getString("pageId")).getFormShowParameter()
				.getCustomParam("notificationId"));

		// Removal takes the user and the id, while the lookup takes only the id.
		NotificationClientCache.removeNotification(user, "t2n1");
		assertNull(NotificationClientCache.getNotificationFormInfo("t2n1"));
		assertEquals(1, NotificationClientCache.getUserAllNotificationFormInfos(user).size());
		// clearCache empties the store for every user.
		NotificationClientCache.clearCache();
		assertTrue(NotificationClientCache.getUserAllNotificationFormInfos(user).isEmpty());
	}
}

/*
 * Drives form requests as JSON command lines through FormServerTest.send and checks the "actions"
 * each reply returns. A page is opened with getConfig and then loadData, and control methods are
 * called with invoke, which can carry Base64 field values in postData. find, value and rows pick
 * actions out by their name "a" and the first entry of their argument list "p". Each test uses its
 * own pageId, so pages opened in different tests never share a view.
 */
package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.EventObject;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Loading, posting back, operations, button clicks and field UI state through the program's
 * request handling (jobs R2, R3, R4, C1, F1-F3, PL9).
 */
public class FormDataJobsTest {

	/**
	 * Test plugin of test_t1_click: listens to both buttons, cancels a click while the note says
	 * "stop", and shows which button was clicked with the entry's row count.
	 */
	public static class ClickPlugin extends AbstractFormPlugin implements ClickListener {
		/**
		 * One plugin instance listens to both buttons, so click and beforeClick tell them apart
		 * only through the event and the model.
		 */
		@Override
		public void registerListener(EventObject e) {
			((Button) getView().getControl("btnadd")).addClickListener(this);
			((Button) getView().getControl("btnplain")).addClickListener(this);
		}

		@Override
		public void beforeClick(BeforeClickEvent evt) {
			// The constant comes first, so a null note counts as not "stop". Any other note, the
			// empty string included, lets the click go on.
			evt.setCancel("stop".equals(getModel().getValue("note")));
		}

		@Override
		public void click(EventObject evt) {
			// The row count is read after the button's own operation has run, so btnadd on an
			// empty entry shows "btnadd 1".
			getView().showMessage(((Control) evt.getSource()).getKey() + " " + getModel().getEntryRowCount("entryentity"));
		}
	}

	/**
	 * extra is spliced inside "params", so it must be empty or start with a comma, as in
	 * ",\"pkId\":\"1001\"". The getConfig reply is dropped and only the loadData actions are
	 * returned.
	 */
	private static JSONArray open(String formId, String pageId, String extra) {
		FormServerTest.send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"" + formId + "\",\"pageId\":\"" + pageId + "\"" + extra + "}}");
		return FormServerTest.send("{\"cmd\":\"loadData\",\"pageId\":\"" + pageId + "\"}").getJSONArray("actions");
	}

	/**
	 * args must be JSON array text, and postData, when not null, JSON object text. Both are pasted
	 * in raw. The whole reply is returned so callers can read either "error" or "actions".
	 */
	private static JSONObject invoke(String pageId, String key, String method, String args, String postData) {
		return FormServerTest.send("{\"cmd\":\"invoke\",\"pageId\":\"" + pageId + "\",\"key\":\"" + key + "\",\"methodName\":\""
				+ method + "\",\"args\":" + args + (postData == null ? "" : ",\"postData\":" + postData) + "}");
	}

	/** The arguments of the first action of that name (and, when given, first argument), or null. */
	private static JSONArray find(JSONArray actions, String name, String firstArg) {
		// Linear scan in which the first match wins. With firstArg null only the action name is
		// compared.
		for (int i = 0; i < actions.size(); i++) {
			JSONObject action = actions.getJSONObject(i);
			JSONArray p = action.getJSONArray("p");
			if (name.equals(action.getString("a")) && (firstArg == null || firstArg.equals(p.getString(0)))) {
				return p;
			}
		}
		return null;
	}

	private static String value(JSONArray actions, String field) {
		// A setFieldProperty argument list is [field, property, value], so index 2 is the bound
		// value.
		return find(actions, "setFieldProperty", field).getString(2);
	}

	/** The entry rows of the bound grid data, as "text/qty" per row. */
	private static String rows(JSONArray actions) {
		StringBuilder text = new StringBuilder();
		// The third argument of the entryentity setEntryProperty holds "rows". Each row is an
		// array in which the test reads position 4 as text and position 5 as qty.
		for (Object row : find(actions, "setEntryProperty", "entryentity").getJSONObject(2).getJSONArray("rows")) {
			// Each row ends with a space, and trim removes the last one. No rows give "", and a
			// null cell prints "null", as in "/null".
			text.append(((JSONArray) row).get(4)).append('/').append(((JSONArray) row).get(5)).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void loadDataBindsDefaultsOrTheStoredBillWithItsEntryRows() {
		// Without pkId the new bill gets its default values and no entry rows.
		JSONArray created = open("demo_bill", "t1new", "");
		assertEquals("hello", value(created, "textfield"));
		assertEquals("1", value(created, "qtyfield"));
		assertEquals("", rows(created));
		JSONArray loaded = open("demo_bill", "t1load", ",\"pkId\":\"1001\"");
		assertEquals("B-1001", value(loaded, "billno"));
		assertEquals("stored", value(loaded, "textfield"));
		assertEquals("5", value(loaded, "qtyfield"));
		assertEquals("row1/1 row2/2", rows(loaded));
	}

	@Test
	public void loadDataShowsTheValuesCosTextEditPluginSets() {
		JSONArray actions = open("demo_costext", "t1cos", "");
		assertEquals("隐藏标题", value(actions, "textfield111"));
		assertEquals("缺省值", value(actions, "textfield31"));
		assertEquals("文本最大长度为20", value(actions, "textfield51"));
		assertEquals("文本最小长度为5", value(actions, "textfield5"));
		assertEquals("内容不可编辑", value(actions, "textfield461"));
		assertEquals("值已被锁定", value(actions, "textfield21"));
	}

	@Test
	public void postedHeaderAndEntryTextsReachTheModel() {
		// The stored bill is loaded first so that entry rows exist. Posted row "r":1 replaces the
		// second row's text, giving "row1/1 cell/2", so r counts from zero.
		open("demo_bill", "t1post", ",\"pkId\":\"1001\"");
		// "d29ybGQ=" and "Y2VsbA==" are Base64 of "world" and "cell"
		JSONArray actions = invoke("t1post", "", "updateView", "[]",
				"{\"textfield\":\"d29ybGQ=\",\"entryentity\":[{\"r\":1,\"k\":\"entrytext\",\"v\":\"Y2VsbA==\"}]}").getJSONArray("actions");
		assertEquals("world", value(actions, "textfield"));
		assertEquals("row1/1 cell/2", rows(actions));
	}

	@Test
	public void postBackRefusesTooLongTextAndLockedFields() {
		open("demo_bill", "t1long", "");
		// Base64 of "abcdefghijk", one character over the field's 10
		assertEquals("字段“Text”输入长度超出限定范围[0,10]。",
				invoke("t1long", "", "updateView", "[]", "{\"textfield\":\"YWJjZGVmZ2hpams=\"}").getString("error"));
		// Re-reading textfield after the refused post still gives the default "hello", so a
		// refused value never reaches the model.
		assertEquals("hello", value(invoke("t1long", "", "updateView", "[\"textfield\"]", null).getJSONArray("actions"), "textfield"));
		// Opened in VIEW status, where posting to textfield is refused as a change to a locked
		// field.
		open("demo_form", "t1view", ",\"status\":\"VIEW\"");
		assertEquals("无法修改锁定字段Text的值。",
				invoke("t1view", "", "updateView", "[]", "{\"textfield\":\"d29ybGQ=\"}").getString("error"));
	}

	@Test
	public void entryOperationsAddAndDeleteTheSelectedRow() {
		open("demo_bill", "t1op", ",\"pkId\":\"1001\"");
		// btnnewentry appends a row whose text is empty and whose qty is null, which rows prints
		// as "/null".
		assertEquals("row1/1 row2/2 /null", rows(invoke("t1op", "btnnewentry", "click", "[]", null).getJSONArray("actions")));
		// selRows [0] makes deleteentry remove the first row, leaving the second row and the new
		// one.
		assertEquals("row2/2 /null", rows(invoke("t1op", "tbmain", "itemClick", "[\"tbldel\",\"deleteentry\"]",
				"{\"entryentity\":{\"selRows\":[0],\"focusRow\":0}}").getJSONArray("actions")));
		// With no selected row and focusRow -1, the delete is refused with a notification and the
		// grid is not rebound.
		JSONArray refused = invoke("t1op", "tbmain", "itemClick", "[\"tbldel\",\"deleteentry\"]",
				"{\"entryentity\":{\"selRows\":[],\"focusRow\":-1}}").getJSONArray("actions");
		assertEquals("请选择要删除的分录行。", find(refused, "addNotificationMsg", null).getJSONObject(0).getString("content"));
		assertNull(find(refused, "setEntryProperty", "entryentity"));
	}

	/** The text of the message the response shows, or null. */
	private static String message(JSONObject response) {
		// Reads "msg" from the first argument of the first showMessage action.
		JSONArray p = find(response.getJSONArray("actions"), "showMessage", null);
		return p == null ? null : p.getJSONObject(0).getString("msg");
	}

	@Test
	public void buttonClickRunsItsOperationThenListenersUnlessBeforeClickCancels() {
		open("test_t1_click", "t1click", "");
		JSONObject plain = invoke("t1click", "btnplain", "click", "[]", null);
		// btnplain has no operation, so its reply holds only the listener's message.
		assertEquals(1, plain.getJSONArray("actions").size());
		assertEquals("btnplain 0", message(plain));
		assertEquals("btnadd 1", message(invoke("t1click", "btnadd", "click", "[]", null)));
		// "c3RvcA==" is Base64 of "stop": beforeClick cancels, so no row is added and no message shown
		assertNull(message(invoke("t1click", "btnadd", "click", "[]", "{\"note\":\"c3RvcA==\"}")));
		// Resetting note lets the click through, and the count stays 1 because the cancelled
		// btnadd click added no row.
		assertEquals("btnplain 1", message(invoke("t1click", "btnplain", "click", "[]", "{\"note\":\"\"}")));
	}

	@Test
	public void fieldEditUiStateOfHeaderAndEntryFields() {
		open("demo_bill", "t1ui", "");
		// control key, method, arguments, arguments of the action it answers
		String[][] cases = {
				{ "textfield", "setVisible", "[\"\",false]", "[{\"visible\":false,\"keys\":[\"textfield\"],\"policy\":\"s\"}]" },
				{ "textfield", "setEnable", "[\"p1\",false,-1]", "[{\"enable\":false,\"keys\":[\"textfield\"],\"policy\":\"p1\"}]" },
				{ "textfield", "setMustInput", "[true]", "[[\"textfield\",{\"mi\":true,\"item\":{\"mi\":true}}]]" },
				{ "entrytext", "setMustInput", "[true]", "[\"entryentity\",\"setColEditorProp\",\"entrytext\",\"mi\",true]" },
				{ "textfield", "setCaption", "[{\"zh_CN\":\"Title\"}]", "[[\"textfield\",{\"caption\":{\"zh_CN\":\"Title\"}}]]" },
				{ "entrytext", "setCaption", "[{\"zh_CN\":\"Row\"}]", "[\"entryentity\",\"setColProp\",\"entrytext\",\"header\",{\"zh_CN\":\"Row\"}]" } };
		// Only the first action's argument list is compared. Header fields answer with form-level
		// actions, while entry columns answer with grid actions on entryentity such as
		// setColEditorProp and setColProp.
		for (String[] c : cases) {
			JSONArray actions = invoke("t1ui", c[0], c[1], c[2], null).getJSONArray("actions");
			// The assertion message, such as "textfield.setVisible", names the failing case.
			assertEquals(c[0] + "." + c[1], JSON.parse(c[3]), actions.getJSONObject(0).getJSONArray("p"));
		}
	}
}

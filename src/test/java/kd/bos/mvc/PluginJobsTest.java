package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.operate.interaction.IInteractionRequest;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.dynplugin.FormDynamicPluginCache;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.gpt.GPTServiceImpl;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.form.mcontrol.mobtable.events.IMobTableHyperLinkClickListener;
import kd.bos.form.mcontrol.mobtable.events.MobTableHyperLinkClickEvent;
import kd.bos.form.mcontrol.mobtable.events.MobTablePrepareDataArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.CoreMutexHelper;
import kd.bos.form.operate.CreateOperationUtils;
import kd.bos.form.operate.NavigationCache;
import kd.bos.form.operate.OpFieldValueReader;
import kd.bos.form.operate.interaction.InteractionCallBackHandler;
import kd.bos.form.operate.interaction.InteractionHandler;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.plugin.KingScriptStore;
import kd.bos.form.plugin.MobFormDynamicProxyPlugin;
import kd.bos.form.plugin.MobFormViewPluginProxy;
import kd.bos.mvc.form.FormMutexService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPlugin;
import kd.bos.service.dynplugin.DynamicPluginService;
import kd.bos.service.dynplugin.DynamicPluginServiceImpl;
import kd.bos.service.metadata.MetadataService;
import kd.sdk.kingscript.lib.ScriptInfo;

/**
 * Plugin jobs (PL1-PL8) and mobile controls (M1-M3), run through the program's request handling.
 */
public class PluginJobsTest {

	private static JSONArray actions(String line) {
		return FormServerTest.send(line).getJSONArray("actions");
	}

	/** The payload of the first action on the control whose second argument is the method or property name. */
	private static JSONObject call(JSONArray actions, String key, String name) {
		for (int i = 0; i < actions.size(); i++) {
			JSONArray p = actions.getJSONObject(i).getJSONArray("p");
			if (p.size() > 2 && key.equals(p.get(0)) && name.equals(p.get(1))) {
				return p.getJSONObject(2);
			}
		}
		throw new AssertionError(name + " not in " + actions);
	}

	private static DynPlugin bind(long id, String form, String client, String event, String className,
			String codeType, String condition) {
		DynPlugin p = new DynPlugin();
		p.setId(id);
		p.setBindId(id);
		p.setFormNumber(form);
		p.setInterfacetype("1");
		p.setClient(client);
		p.setEventmethod(event);
		p.setClassName(className);
		p.setCodeType(codeType);
		p.setRuncondition(condition);
		((DynamicPluginServiceImpl) ServiceFactory.getService(DynamicPluginService.class)).addDynPlugin(p);
		FormDynamicPluginCache.clearCacheByDynPluginIds(Arrays.asList((Object) id));
		return p;
	}

	/** PL1: bound plugins run on form events, a run condition lets them through or not; mobile forms share the PC form's id. */
	@Test
	public void dynamicPluginsRunOnPcAndMobileForms() {
		bind(9401, "demo_plg_form", "1", "afterBindData", P4DynPlugin.class.getName(), "0", null);
		bind(9402, "demo_plg_form", "1", "propertyChanged", P4DynPlugin.class.getName(), "0",
				"{\"expression\":\"textfield = 'go'\"}");
		bind(9403, "demo_plg_form", "2", "afterBindData", P4DynPlugin.class.getName(), "0", null);
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_plg_form\",\"pageId\":\"p4pl1\"}}");
		String loaded = actions("{\"cmd\":\"loadData\",\"pageId\":\"p4pl1\"}").toJSONString();
		assertTrue(loaded, loaded.contains("bound demo_plg_form\""));
		String go = actions("{\"cmd\":\"invoke\",\"pageId\":\"p4pl1\",\"key\":\"\",\"methodName\":\"getPageId\",\"postData\":{\"textfield\":\"Z28=\"}}").toJSONString();
		assertTrue(go, go.contains("changed go"));
		String no = actions("{\"cmd\":\"invoke\",\"pageId\":\"p4pl1\",\"key\":\"\",\"methodName\":\"getPageId\",\"postData\":{\"textfield\":\"bm8=\"}}").toJSONString();
		assertFalse(no, no.contains("changed"));
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_plg_form_mob\",\"pageId\":\"p4pl1m\"}}");
		String mob = actions("{\"cmd\":\"loadData\",\"pageId\":\"p4pl1m\"}").toJSONString();
		assertTrue(mob, mob.contains("bound demo_plg_form_mob"));
	}

	/** PL2: the binding map is read from runtime metadata, else built from the design bindings and written back; invalidation reloads it. */
	@Test
	public void bindingCacheTiersAndInvalidation() {
		DynamicPluginService service = ServiceFactory.getService(DynamicPluginService.class);
		service.writeFormRuntimeMeta("p4_rt", "1-1", "{\"afterBindData\":[{\"className\":\"x.Rt\",\"codeType\":\"0\"}]}");
		assertEquals("x.Rt", FormDynamicPluginCache.getDynamicPlugins("p4_rt", "1", "afterBindData", "1").get(0).getClassName());
		assertTrue(FormDynamicPluginCache.getDynamicPlugins("p4_cache", "1", "afterBindData", "1").isEmpty());
		MetadataService meta = ServiceFactory.getService(MetadataService.class);
		DynPlugin p = new DynPlugin();
		p.setId(9411L);
		p.setBindId(9412L);
		p.setFormNumber("p4_cache");
		p.setInterfacetype("1");
		p.setClient("1");
		p.setEventmethod("afterBindData");
		p.setClassName("x.Design");
		((DynamicPluginServiceImpl) service).addDynPlugin(p);
		assertTrue(FormDynamicPluginCache.getDynamicPlugins("p4_cache", "1", "afterBindData", "1").isEmpty());
		FormDynamicPluginCache.clearCacheByDynPluginBindIds(Arrays.asList((Object) 9412L));
		assertEquals("x.Design", FormDynamicPluginCache.getDynamicPlugins("p4_cache", "1", "afterBindData", "1").get(0).getClassName());
		assertTrue(meta.loadFormRuntimeMeta("p4_cache", RuntimeMetaType.DynPlugin.getValue(), "1-1").contains("x.Design"));
	}

	/** PL2: the proxy plugin of a client and the event methods it carries. */
	@Test
	public void proxyPluginFactory() {
		Plugin mob = FormDynamicProxyPluginFactory.getProxyPlugin("1", "2", 3);
		assertEquals(MobFormDynamicProxyPlugin.class.getName(), mob.getClassName());
		assertEquals(3, mob.getRowKey());
		List<String> names = new ArrayList<>();
		for (Method m : FormDynamicProxyPluginFactory.getEventmethodList("1", "1")) {
			names.add(m.getName());
		}
		assertEquals("afterAddRow", names.get(0));
		assertFalse(names.contains("afterCopyData"));
		assertTrue(FormDynamicProxyPluginFactory.getEventmethodList("9", "1").isEmpty());
	}

	static void insertScript(String className, String script, String module, Timestamp modified) {
		DB.query(DBRoute.meta, "select fid from final table (insert into t_meta_pluginscript (fid, fclassname, fscriptnumber,"
				+ " fscriptcontext_tag, fscripttype, fmodifydate, fisv, fscriptmodule, fenginetype) values (?,?,?,?,?,?,?,?,?))",
				new Object[] { className, className, className, script, "1", modified, "p4isv", module, "1" }, rs -> rs.next());
	}

	/** PL3: a type-4 binding under "ALL" joins the form's plugin list and runs its script's event functions; the store reads t_meta_pluginscript. */
	@Test
	public void kingScriptPluginsAndStore() {
		insertScript("p4.ks.Hello", "function afterBindData(e) { e.getSource().showMessage('ks ' + e.getSource().getPageId()); }",
				"@cosmic/dev", new Timestamp(1700000000123L));
		bind(9421, "p4_ks", "1", "ALL", "p4.ks.Hello", "4", null);
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"p4_ks\",\"pageId\":\"p4pl3\"}}");
		String loaded = actions("{\"cmd\":\"loadData\",\"pageId\":\"p4pl3\"}").toJSONString();
		assertTrue(loaded, loaded.contains("ks p4pl3"));

		KingScriptStore store = new KingScriptStore();
		assertEquals(1, store.exists("p4.ks.None", "p4.ks.Hello"));
		assertEquals(-1, store.exists("p4.ks.None"));
		ScriptInfo info = store.load("p4.ks.Hello");
		assertEquals("1700000000123", info.getVersion());
		assertEquals("p4isv", info.getIsv());
		assertEquals(null, store.load("p4.ks.None"));
		assertTrue(store.listModuleTypes().get("@cosmic/dev").contains("p4.ks.Hello&v=1700000000123"));
	}

	/** M1: columns, rows, footer sum of the mobile table; a hyperlink click gets the cached row; an attachment click opens its column's upload view. */
	@Test
	public void mobileTable() {
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_mob_table\",\"pageId\":\"p4m1\",\"pkId\":\"2001\"}}");
		List<Map<String, Object>> clicked = new ArrayList<>();
		MobTable table = FormServer.getView("p4m1").getControl("mobtable");
		table.addHyperClickListener(new IMobTableHyperLinkClickListener() {
			@Override
			public void onPrepareData(MobTablePrepareDataArgs e) {
				e.getMobTableColKeys().add("colqty");
			}

			@Override
			public void hyperLinkClick(MobTableHyperLinkClickEvent evt) {
				clicked.add(evt.getRowDataMap());
			}
		});
		JSONArray loaded = actions("{\"cmd\":\"loadData\",\"pageId\":\"p4m1\"}");
		JSONArray columns = call(loaded, "mobtable", "createGridColumns").getJSONArray("columns");
		assertEquals("rk", columns.getJSONObject(0).getString("dataIndex"));
		JSONObject text = columns.getJSONObject(2);
		assertEquals(7, text.getIntValue("vi"));
		assertTrue(text.getBooleanValue("ln"));
		assertEquals("100px", text.getJSONObject("w").getString("zh_CN"));
		JSONObject qty = columns.getJSONObject(3);
		assertEquals(4, qty.getIntValue("vi"));
		assertEquals("D", qty.getJSONObject("editor").getString("nt"));
		assertEquals(3.75, call(loaded, "mobtable", "setFloatButtomData").getDoubleValue("colqty"), 0);
		assertEquals("[[0,1,\"apple\",1.5,{}],[1,2,\"pear\",2.25,{}]]", call(loaded, "mobtable", "data").getJSONArray("rows").toJSONString());
		actions("{\"cmd\":\"invoke\",\"pageId\":\"p4m1\",\"key\":\"mobtable\",\"methodName\":\"hyperLinkClick\",\"args\":[\"coltext\",1]}");
		assertEquals(2, clicked.get(0).size());
		assertEquals("1/2.25", clicked.get(0).get("rk") + "/" + clicked.get(0).get("colqty"));

		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"p4_mob\",\"pageId\":\"p4m1a\"}}");
		String attach = actions("{\"cmd\":\"invoke\",\"pageId\":\"p4m1a\",\"key\":\"mobtable\",\"methodName\":\"attachmentClick\",\"args\":[{\"c\":\"colattach\",\"r\":2}]}").toJSONString();
		assertTrue(attach, attach.contains("attach 2 true"));
	}

	/** M2: a tab bar item opens its associated form; switching to the tab activates that page. */
	@Test
	public void tabBarOpensAndActivatesForms() {
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_mob_tabbar\",\"pageId\":\"p4m2\"}}");
		JSONObject shown = actions("{\"cmd\":\"invoke\",\"pageId\":\"p4m2\",\"key\":\"tabhome\",\"methodName\":\"showForm\",\"args\":[{}]}")
				.getJSONObject(0);
		assertEquals("showForm", shown.getString("a"));
		JSONObject config = shown.getJSONArray("p").getJSONObject(0);
		assertEquals("demo_mobform", config.getString("formId"));
		String child = config.getString("pageId");
		JSONArray activated = actions("{\"cmd\":\"invoke\",\"pageId\":\"p4m2\",\"key\":\"tabhome\",\"methodName\":\"activeForm\",\"args\":[[{\"pageId\":\"" + child + "\"}]]}");
		assertEquals("sendDynamicFormAction", activated.getJSONObject(0).getString("a"));
		assertTrue(activated.toJSONString(), activated.toJSONString().contains("[\"" + child + "\"]"));
		assertTrue(FormServer.getView(child).getFormShowParameter().isHasRight());
	}

	/** M3: the mobile plugin proxy hands upload, locate, time zone, refresh and page close to the plugins. */
	@Test
	public void mobilePluginCallbacks() {
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"p4_mob\",\"pageId\":\"p4m3\"}}");
		IFormView view = FormServer.getView("p4m3");
		MobFormViewPluginProxy proxy = (MobFormViewPluginProxy) view.getService(FormViewPluginProxy.class);
		proxy.fireMobileUpload(new UploadEvent(view, new Object[0], "upkey", false));
		proxy.fireLocate(new LocateEvent(view, Collections.<String, Object>singletonMap("city", "SZ")));
		proxy.fireTimeZoneLocate(new TimeZoneLocationEvent(view, "Asia/Shanghai"));
		proxy.fireRefreshData();
		proxy.fireAfterMobilePageClose(new EventObject(view));
		String all = view.getActionResult().toString();
		for (String expected : new String[] { "upload upkey", "locate {city=SZ}", "zone Asia/Shanghai", "refresh", "closed" }) {
			assertTrue(all, all.contains(expected));
		}
	}

	/** PL4: a type-1 plugin row runs its script after /FormPlugin.js and the script's plugin sets a value on new data. */
	@Test
	public void scriptPluginOfTypeOne() {
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_plg_js\",\"pageId\":\"p4pl4\"}}");
		String loaded = actions("{\"cmd\":\"loadData\",\"pageId\":\"p4pl4\"}").toJSONString();
		assertTrue(loaded, loaded.contains("[\"textfield\",\"v\",\"hello p4pl4\"]"));
	}

	/** A test interaction request of an operation: a sponsor, an optional context and the infos of its validation. */
	static class P4Request implements IInteractionRequest {
		final List<IOperateInfo> infos = new ArrayList<>();
		InteractionContext context;
		boolean showMessage = true;

		@Override
		public InteractionContext getInteractionContext() {
			return context;
		}

		@Override
		public String getSponsor() {
			return "s1";
		}

		@Override
		public void addErrorInfo(OperateErrorInfo errorInfo) {
			infos.add(errorInfo);
		}

		@Override
		public List<IOperateInfo> getAllErrorOrValidateInfo() {
			return infos;
		}

		@Override
		public void setShowMessage(boolean showMessage) {
			this.showMessage = showMessage;
		}
	}

	private static OperateErrorInfo info(String message) {
		OperateErrorInfo info = new OperateErrorInfo();
		info.setLevel(ErrorLevel.Warning);
		info.setMessage(message);
		return info;
	}

	/** PL5: warnings ask to continue; a custom context is confirmed once per sponsor; a custom form's returned answer resumes the operation's listener. */
	@Test
	public void interactionConfirm() {
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"p4_mob\",\"pageId\":\"p4pl5\"}}");
		IFormView view = FormServer.getView("p4pl5");
		IFormPlugin plugin = view.getService(FormViewPluginProxy.class).getPlugIns().get(0);
		P4Request warn = new P4Request();
		warn.addErrorInfo(info("a"));
		warn.addErrorInfo(info("b"));
		InteractionHandler.doInteraction(view, warn, new OperateOption(), new ConfirmCallBackListener("w", plugin));
		P4Request one = new P4Request();
		one.addErrorInfo(info("short。"));
		InteractionHandler.doInteraction(view, one, new OperateOption(), new ConfirmCallBackListener("w", plugin));
		String shown = view.getActionResult().toString();
		assertFalse(warn.showMessage);
		assertTrue(shown, shown.contains("1. a\r\n2. b") && shown.contains("short，是否继续？"));

		P4Request cust = new P4Request();
		cust.context = new InteractionContext();
		cust.context.setSimpleMessage("again");
		cust.context.addCustOperateInfo(info("custom"));
		ConfirmCallBackListener listener = new ConfirmCallBackListener("op", plugin);
		InteractionHandler.doInteraction(view, cust, new OperateOption(), listener);
		assertTrue(view.getActionResult().toString().contains("custom，是否继续？"));
		OperateOption rerun = new OperateOption();
		rerun.putAll(listener.getOperateOption());
		InteractionHandler.doInteraction(view, cust, rerun, listener);
		assertEquals(ErrorLevel.FatalError, ((OperateErrorInfo) cust.infos.get(0)).getLevel());

		P4Request form = new P4Request();
		form.context = new InteractionContext();
		form.context.setCustShowFormId("demo_form");
		form.context.setCustShowParameter(new HashMap<String, Object>());
		InteractionHandler.doInteraction(view, form, new OperateOption(), new ConfirmCallBackListener("op", plugin));
		assertEquals("s1", view.getPageCache().get(InteractionCallBackHandler.CacheKey_InteractionSponore));
		String child = ((Map<?, ?>) ((List<?>) ((Map<?, ?>) view.getActionResult().get(0)).get("p")).get(0)).get("pageId").toString();
		actions("{\"cmd\":\"invoke\",\"pageId\":\"" + child + "\",\"key\":\"\",\"methodName\":\"returnDataToParent\",\"args\":[\"Yes\"]}");
		String resumed = actions("{\"cmd\":\"invoke\",\"pageId\":\"" + child + "\",\"key\":\"\",\"methodName\":\"close\"}").toJSONString();
		assertTrue(resumed, resumed.contains("confirm interactionhandler=Yes"));
	}

	/** PL6: navigation keys seeded from the custom parameter; the bill reader takes the bill number from the model; intent locks are exclusive per record. */
	@Test
	public void navigationReaderAndIntentLocks() {
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_bill\",\"pageId\":\"p4pl6\",\"pkId\":\"1001\","
				+ "\"customParams\":\"%7B%22navigation_billids%22%3A%22%5B1001%2C1002%5D%22%7D\"}}");
		actions("{\"cmd\":\"loadData\",\"pageId\":\"p4pl6\"}");
		IFormView view = FormServer.getView("p4pl6");
		NavigationCache.addPKValue(view, 1003);
		NavigationCache.delPKValue(view, 1001);
		assertEquals(Arrays.asList(1002, 1003), NavigationCache.getPKValuesFromCache(view));
		NavigationCache.putCachePKValue(view, 1002);
		assertEquals(1002L, NavigationCache.getCachePKValue(view));

		OpFieldValueReader reader = OpFieldValueReader.get(view);
		assertEquals("demo_bill", reader.getEntityNumber());
		assertEquals("B-1001", reader.getBillNo(null));
		assertEquals(0L, reader.getMainOrg(null));

		String key = CoreMutexHelper.requireIntent(view, "demo_bill", 1001, new StringBuilder());
		assertEquals(CoreMutexHelper.INTENT_KEY + "demo_bill_1001", key);
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_bill\",\"pageId\":\"p4pl6b\",\"pkId\":\"1001\"}}");
		assertEquals(null, CoreMutexHelper.requireIntent(FormServer.getView("p4pl6b"), "demo_bill", 1001, new StringBuilder()));
		new FormMutexService(view).releaseIntent(key);
		assertEquals(key, CoreMutexHelper.requireIntent(FormServer.getView("p4pl6b"), "demo_bill", 1001, new StringBuilder()));
		assertFalse(CoreMutexHelper.isOpenIntentLocks());
	}

	/** PL7: an operation of the form metadata is initialized from its meta; the base execute answers an empty result; entry operation metas. */
	@Test
	public void operationsFromMetadata() {
		AbstractOperate op = (AbstractOperate) FormMetadataCache.getFormOperation("demo_bill", "newentry");
		assertEquals("newentry", op.getType());
		assertEquals("New entry row", op.getOperateName().get("zh_CN"));
		assertEquals("entryentity", op.getParameter().get("entryId"));
		AbstractOperate plain = new AbstractOperate() {
		};
		plain.getParameter().put("kept", 1);
		Map<String, Object> meta = new HashMap<>();
		meta.put("key", "k");
		meta.put("parameter", Collections.singletonMap("entryId", "e"));
		plain.initialize(meta);
		assertEquals(2, plain.getParameter().size());
		assertTrue(plain.execute().isSuccess());

		Map<String, Object> created = CreateOperationUtils.createOperationByTypeAndId("deleteentry", "entryentity");
		assertEquals("deleteentry_" + created.get("Id"), created.get("Key"));
		assertEquals("删除分录", created.get("Name"));
		assertEquals("entryentity", ((Map<?, ?>) created.get("Parameter")).get("EntryId"));
		assertFalse(CreateOperationUtils.createOperationByTypeAndId("copyentry", "e").containsKey("Name"));
		assertTrue(CreateOperationUtils.createOperationByTypeAndId("newentry", " ").isEmpty());
	}

	/** PL8: a GPT action class is called by name; a class that is no action, or a failing action, answers ai.invokeGptAction. */
	@Test
	public void gptActions() throws Exception {
		GPTServiceImpl gpt = new GPTServiceImpl();
		String action = P4Plugin.GptAction.class.getName();
		assertEquals(Collections.singletonMap("ask", "why"), gpt.invokeGptAction(action, "invokeAction", "ask", Collections.singletonMap("q", "why")));
		for (String[] bad : new String[][] { { "java.util.ArrayList", null }, { action, "IllegalStateException" } }) {
			try {
				gpt.invokeGptAction(bad[0], "invokeAction", "fail", new HashMap<String, String>());
				throw new AssertionError(bad[0]);
			} catch (KDException e) {
				assertEquals("ai.invokeGptAction", e.getErrorCode().getCode());
				if (bad[1] != null) {
					assertEquals(bad[1], e.getErrorCode().getMessage());
				}
			}
		}
		assertEquals("IGPTAction", gpt.getObject(action).get("type"));
		assertEquals(0, gpt.getObject("p4.NoSuchAction").get("status"));
	}
}

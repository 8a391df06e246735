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

import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.dynplugin.FormDynamicPluginCache;
import kd.bos.form.dynplugin.FormDynamicPluginDesignReader;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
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
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.KingScriptStore;
import kd.bos.form.plugin.MobFormDynamicProxyPlugin;
import kd.bos.mvc.form.FormMutexService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.dynplugin.DynPluginBind;
import kd.bos.service.dynplugin.DynamicPluginService;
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

	private static String load(String formId, String pageId) {
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"" + formId + "\",\"pageId\":\"" + pageId + "\"}}");
		return actions("{\"cmd\":\"loadData\",\"pageId\":\"" + pageId + "\"}").toJSONString();
	}

	/**
	 * PL1: the shipped bindings of demo_plg_form: a plugin whose run condition fails is skipped and the next
	 * one runs (Java on new data, KingScript after binding), as is a dynamic plugin already on the view; the
	 * mobile form takes the "ALL" KingScript binding of its PC form, and its own failing binding on new data
	 * does not stop the passing Java one.
	 */
	@Test
	public void dynamicPluginsRunOnPcAndMobileForms() {
		String pc = load("demo_plg_form", "p4pl1");
		assertTrue(pc, pc.contains("[\"textfield\",\"v\",\"\"]") && pc.contains("[\"textfield21\",\"v\",\"值已被锁定\"]")
				&& pc.contains("ks p4pl1\""));
		String mob = load("demo_plg_form_mob", "p4pl1m");
		assertTrue(mob, mob.contains("ks p4pl1m\"") && mob.contains("[\"textfield21\",\"v\",\"值已被锁定\"]"));
		ServiceFactory.getService(DynamicPluginService.class).writeFormRuntimeMeta("p4_ks", "1-1",
				"{\"afterBindData\":[{\"className\":\"kd.bos.mvc.P4DynPlugin\"},{\"className\":\"demo.ks.HelloPlugin\",\"codeType\":\"4\"}]}");
		String skip = load("p4_ks", "p4pl1k");
		assertTrue(skip, skip.contains("ks p4pl1k") && skip.indexOf("bound") == skip.lastIndexOf("bound"));
	}

	/** PL3: the "ALL" KingScript plugin of the mobile form is a model listener and a mobile plugin: a changed field and the device location reach its script. */
	@Test
	public void allEventsKingScriptPluginGetsModelEventsAndMobileCallbacks() {
		load("demo_plg_form_mob", "p4pl3m");
		String changed = actions("{\"cmd\":\"invoke\",\"pageId\":\"p4pl3m\",\"key\":\"\",\"methodName\":\"getPageId\",\"args\":[],"
				+ "\"postData\":{\"textfield\":\"aGk=\"}}").toJSONString();
		assertTrue(changed, changed.contains("ks textfield = hi"));
		String located = onView("p4pl3m", "locate", "[{\"city\":\"SZ\"}]").toJSONString();
		assertTrue(located, located.contains("ks at SZ"));
	}

	/** PL2: the binding map is read from runtime metadata, else built from the design bindings and written back; invalidation reloads it. */
	@Test
	public void bindingCacheTiersAndInvalidation() {
		DynamicPluginService service = ServiceFactory.getService(DynamicPluginService.class);
		MetadataService meta = ServiceFactory.getService(MetadataService.class);
		assertTrue(FormDynamicPluginCache.getDynamicPlugins("p4_cache", "1", "afterBindData", "1").isEmpty());
		FormDynamicPluginCache.clearCacheByDynPluginBindIds(Arrays.asList((Object) 3L));
		service.writeFormRuntimeMeta("demo_plg_form", "1-1", "{\"afterBindData\":[{\"className\":\"x.Rt\"}]}");
		assertEquals("x.Rt", FormDynamicPluginCache.getDynamicPlugins("demo_plg_form", "1", "afterBindData", "1").get(0).getClassName());
		FormDynamicPluginCache.clearCacheByDynPluginIds(Arrays.asList((Object) 3L));
		assertEquals("demo.ks.HelloPlugin", FormDynamicPluginCache.getDynamicPlugins("demo_plg_form", "1", "afterBindData", "1").get(0).getClassName());
		assertTrue(meta.loadFormRuntimeMeta("demo_plg_form", RuntimeMetaType.DynPlugin.getValue(), "1-1").contains("CosTextEditPlugin"));
		DynPluginBind query = new DynPluginBind();
		query.setFormNumber("DEMO_PLG_FORM");
		query.setClient("2");
		assertEquals(4L, new FormDynamicPluginDesignReader().loadDynPluginBind(query).get(0).get("id"));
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

	/** PL3: the KingScript store reads t_meta_pluginscript: the first path it holds, a script with its version and isv. */
	@Test
	public void kingScriptStore() {
		KingScriptStore store = new KingScriptStore();
		assertEquals(1, store.exists("p4.ks.None", "demo.ks.HelloPlugin"));
		assertEquals(-1, store.exists("p4.ks.None"));
		ScriptInfo info = store.load("demo.ks.HelloPlugin");
		assertEquals(String.valueOf(Timestamp.valueOf("2024-01-02 03:04:05.678").getTime()), info.getVersion());
		assertEquals("demo", info.getIsv());
		assertEquals(null, store.load("p4.ks.None"));
	}

	/** M1: columns, rows, footer sum of the mobile table; a hyperlink click gets the cached row; an attachment click opens its column's upload view. */
	@Test
	public void mobileTable() {
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_mob_table\",\"pageId\":\"p4m1\",\"pkId\":\"2001\"}}");
		List<Map<String, Object>> clicked = new ArrayList<>();
		IFormView view = FormServer.getView("p4m1");
		AbstractFormPlugin plugin = new AbstractFormPlugin() {
			@Override
			public void registerListener(EventObject e) {
				((MobTable) getView().getControl("mobtable")).addHyperClickListener(new IMobTableHyperLinkClickListener() {
					@Override
					public void onPrepareData(MobTablePrepareDataArgs e) {
						e.getMobTableColKeys().add("colqty");
					}

					@Override
					public void hyperLinkClick(MobTableHyperLinkClickEvent evt) {
						clicked.add(evt.getRowDataMap());
					}
				});
			}
		};
		plugin.setView(view);
		view.getService(FormViewPluginProxy.class).registerPlugin(plugin);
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
		assertEquals("[[0,1,\"apple\",1.5,null,{}],[1,2,\"pear\",2.25,null,{}]]", call(loaded, "mobtable", "data").getJSONArray("rows").toJSONString());
		actions("{\"cmd\":\"invoke\",\"pageId\":\"p4m1\",\"key\":\"mobtable\",\"methodName\":\"hyperLinkClick\",\"args\":[\"coltext\",1]}");
		assertEquals(2, clicked.get(0).size());
		assertEquals("1/2.25", clicked.get(0).get("rk") + "/" + clicked.get(0).get("colqty"));
		JSONArray attach = actions("{\"cmd\":\"invoke\",\"pageId\":\"p4m1\",\"key\":\"mobtable\",\"methodName\":\"attachmentClick\",\"args\":[{\"c\":\"colattach\",\"r\":1}]}");
		assertEquals("getCustomerFile", attach.getJSONObject(0).getString("a"));
		assertEquals(JSONObject.parseObject("{\"lock\":true,\"row\":1,\"pageId\":\"p4m1\",\"key\":\"colattach\"}"), attach.getJSONObject(0).getJSONArray("p").get(0));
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

	/** Calls the view's method of that name with the JSON arguments. */
	private static JSONArray onView(String pageId, String method, String args) {
		return actions("{\"cmd\":\"invoke\",\"pageId\":\"" + pageId + "\",\"key\":\"\",\"methodName\":\"" + method + "\",\"args\":" + args + "}");
	}

	/** M3: the mobile view hands the client's upload, locate, time zone and refresh to its plugins; its close fires after-page-close. */
	@Test
	public void mobilePluginCallbacks() {
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"p4_mob\",\"pageId\":\"p4m3\"}}");
		String all = onView("p4m3", "upload", "[\"upkey\",[]]").toString() + onView("p4m3", "locate", "[{\"city\":\"SZ\"}]")
				+ onView("p4m3", "timeZoneLocate", "[\"Asia/Shanghai\"]") + onView("p4m3", "refresh", "[]") + onView("p4m3", "close", "[]");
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

	/** PL5: an operation's two warnings ask to continue, No leaves it, Yes runs it once more answered; its custom form's close resumes it. */
	@Test
	public void interactionConfirm() {
		actions("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"p4_mob\",\"pageId\":\"p4pl5\"}}");
		JSONObject confirm = onView("p4pl5", "invokeOperation", "[\"p4warn\"]").getJSONObject(0).getJSONArray("p").getJSONObject(0);
		assertEquals("p4warn 1. a\r\n2. b", confirm.getString("id") + " " + confirm.getString("detail"));
		assertTrue(onView("p4pl5", "confirmCallBack", "[\"p4warn\",7,null]").isEmpty());
		String yes = onView("p4pl5", "confirmCallBack", "[\"p4warn\",6,null]").toJSONString();
		assertTrue(yes, yes.contains("done {\\\"p4warn\\\":\\\"Yes\\\"}"));
		String child = onView("p4pl5", "invokeOperation", "[\"p4ask\"]").getJSONObject(0).getJSONArray("p").getJSONObject(0).getString("pageId");
		onView(child, "returnDataToParent", "[\"Yes\"]");
		String resumed = onView(child, "close", "[]").toJSONString();
		assertTrue(resumed, resumed.contains("done {\\\"p4ask\\\":\\\"Yes\\\"}"));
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

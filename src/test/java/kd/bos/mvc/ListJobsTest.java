/*
 * Tests a form server by sending it JSON commands (getConfig to open a page, loadData to fill a
 * list, invoke to call a control method) through FormServerTest.send. They check the returned
 * configs and actions, and look up the resulting views by page id with FormServer.getView. They
 * cover bill, lookup and mobile lists, preset and link-query row choice, and filter schemes that
 * are saved, defaulted, shared and deleted. They also cover cross-tenant lists and bills, user
 * column settings, filter-value serialization, base-data search and permission queries, F7 value
 * pushes and column compare operators. Each test opens a page with getConfig before it loads or
 * invokes anything on that page id, and no two tests share a page id.
 */
package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.CtsyBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.filter.ListColumnCompareHelper;
import kd.bos.filter.helper.BaseDataSearchHelper;
import kd.bos.filter.helper.DataPermFilterHelper;
import kd.bos.filter.helper.QueryBaseDataParameterWithDt;
import kd.bos.filter.helper.QueryLookUpdataParameter;
import kd.bos.form.CtsyFormShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageProxy;
import kd.bos.form.control.Control;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.list.IListColumnConfig;
import kd.bos.list.IListColumnGroupConfig;
import kd.bos.list.LinkQueryPkIdCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.list.query.SchemeQuery;
import kd.bos.mvc.form.CtsyFormView;
import kd.bos.mvc.list.CtsyListView;
import kd.bos.mvc.list.ListFilterModel;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.MobileListView;

/**
 * Lists and filters (L1-L9), cross-tenant lists (P5) and F7 value pushes (P9).
 */
public class ListJobsTest {

	/**
	 * Builds a getConfig command whose params object starts with the page id; params is pasted in
	 * unescaped, so it must be comma-separated JSON members. For example, open("x",
	 * "\"type\":\"list\"") sends {"cmd":"getConfig","params":{"pageId":"x","type":"list"}}.
	 */
	private static JSONObject open(String pageId, String params) {
		return FormServerTest.send("{\"cmd\":\"getConfig\",\"params\":{\"pageId\":\"" + pageId + "\"," + params + "}}");
	}

	/** The rows and selected keys that loadData sent to the list control. */
	private static JSONArray listData(String pageId) {
		// The rows are taken from the last action of the loadData reply, which must be
		// setListData. Index 2 of its p array holds the row objects and index 3 holds the selected
		// keys, as the tests read them.
		JSONArray actions = FormServerTest.send("{\"cmd\":\"loadData\",\"pageId\":\"" + pageId + "\"}").getJSONArray("actions");
		JSONArray p = actions.getJSONObject(actions.size() - 1).getJSONArray("p");
		assertEquals("setListData", p.getString(1));
		return p;
	}

	/**
	 * Round-trips the view's action result through fastjson so the tests can index it like a
	 * server reply; callers read element 0 right after a showForm.
	 */
	private static JSONArray actions(IFormView view) {
		return JSON.parseArray(JSON.toJSONString(view.getActionResult()));
	}

	@Test
	public void billListOpensWithToolbarOrAsLookup() {
		// A plain bill list opens as bos_list, and its caption is the bill's name plus a list
		// suffix. The toolbar is the last meta item, and its second item holds the dropdown whose
		// first two entries are import and a custom export.
		JSONObject config = open("l4a1", "\"type\":\"list\",\"billFormId\":\"demo_list_bill\"").getJSONObject("config");
		assertEquals("bos_list", config.getString("formId"));
		assertEquals("Orders列表", config.getJSONObject("caption").getString("zh_CN"));
		JSONArray items = config.getJSONObject("metas").getJSONArray("items");
		JSONObject toolbar = items.getJSONObject(items.size() - 1);
		assertEquals("toolbarap", toolbar.getString("id"));
		JSONArray drop = toolbar.getJSONArray("items").getJSONObject(1).getJSONArray("items");
		assertEquals("导入数据", drop.getJSONObject(0).getJSONObject("title").getString("zh_CN"));
		assertEquals("My export", drop.getJSONObject(1).getJSONObject("title").getString("zh_CN"));
		assertEquals("demo_list_bill", ((ListView) FormServer.getView("l4a1")).getBillFormId());

		// With lookUp set and multiSelect off, the same bill list opens as an F7 page. Its metas
		// carry the lookup flag and the selected-list panel, and the toolbar is dropped.
		config = open("l4a2", "\"type\":\"list\",\"billFormId\":\"demo_list_bill\",\"lookUp\":true,\"multiSelect\":false")
				.getJSONObject("config");
		assertTrue(config.getBooleanValue("isf7"));
		assertEquals(2, config.getIntValue("pageMode"));
		assertEquals(1, config.getIntValue("status"));
		String metas = config.getJSONObject("metas").toJSONString();
		assertTrue(metas.contains("\"islk\":true") && metas.contains("f7selectedlistap") && !metas.contains("toolbarap"));
	}

	@Test
	public void presetSelectionAndLinkQueryKeysChooseTheRows() {
		// Link-query keys restrict the rows to pks 11 and 20, while the preset selection 12 is
		// still sent as a selected key even though row 12 is not among them.
		open("l4b1", "\"type\":\"list\",\"billFormId\":\"demo_list_bill\",\"selectedRows\":[12],\"linkQueryPkIds\":[11,20]");
		JSONArray p = listData("l4b1");
		assertEquals(Arrays.asList(11, 20), ids(p.getJSONArray(2)));
		assertEquals(Arrays.asList(12), p.getJSONArray(3));
		// key ranges alone filter too, and survive serialization
		LinkQueryPkIdCollection ranges = new LinkQueryPkIdCollection();
		// The range 12 to 13 yields rows 12 and 13, so both bounds are included. The collection is
		// serialized and read back before it is set, so the range must survive that round trip.
		ranges.addLinkQueryLongPkRange(12L, 13L);
		((ListShowParameter) FormServer.getView("l4b1").getFormShowParameter())
				.setLinkQueryPkIdCollection(LinkQueryPkIdCollection.deSerialize(ranges.serialize()));
		assertEquals(Arrays.asList(12, 13), ids(listData("l4b1").getJSONArray(2)));
	}

	/**
	 * Collects each row's pk in row order; an empty array gives an empty list.
	 */
	private static List<Object> ids(JSONArray rows) {
		List<Object> ids = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			ids.add(rows.getJSONObject(i).get("pk"));
		}
		return ids;
	}

	@Test
	public void mobileListOpensItsMobileFormOrFailsWithoutOne() {
		// A mobilelist request opens the bill's mobile list form for the mobile client, in
		// single-select mode, as a MobileListView that loads four rows.
		JSONObject config = open("l4c1", "\"type\":\"mobilelist\",\"billFormId\":\"demo_list_bill\"").getJSONObject("config");
		assertEquals("mobile", config.getString("clienttype"));
		assertEquals("demo_list_mob", config.getString("formId"));
		assertEquals("mobapp", config.getString("appId"));
		assertFalse(config.getJSONObject("metas").getJSONArray("items").getJSONObject(0).getBooleanValue("ismul"));
		assertTrue(FormServer.getView("l4c1") instanceof MobileListView);
		assertEquals(4, listData("l4c1").getJSONArray(2).size());
		// demo_bill has no list, so the server answers with an error text instead of a config.
		assertTrue(open("l4c2", "\"type\":\"mobilelist\",\"billFormId\":\"demo_bill\"").getString("error").contains("此单据不存在列表"));
	}

	/**
	 * args is pasted in as raw JSON array text, and the reply's actions are returned. The share
	 * helpers pass an empty key to address the dialog page itself.
	 */
	private static JSONArray invoke(String pageId, String key, String method, String args) {
		return FormServerTest.send("{\"cmd\":\"invoke\",\"pageId\":\"" + pageId + "\",\"key\":\"" + key
				+ "\",\"methodName\":\"" + method + "\",\"args\":" + args + "}").getJSONArray("actions");
	}

	/** Saves a scheme from the list page's filter container; gives its id. */
	private static String saveScheme(String pageId, String name) {
		// Sends the scheme map as the single argument; the first action's p[2] is the saved
		// scheme, whose id is returned.
		return invoke(pageId, "filtercontainerap", "saveScheme", "[" + JSON.toJSONString(schemeMap(name)) + "]")
				.getJSONObject(0).getJSONArray("p").getJSONObject(2).getString("id");
	}

	/** The show parameter of the share dialog that the filter container's request opened. */
	private static FormShowParameter shareDialog(String pageId, String method, String schemeId) {
		// The first action of the reply opens the dialog, and p[0].pageId names its page, which is
		// then looked up to get its show parameter.
		JSONArray opened = invoke(pageId, "filtercontainerap", method, "[\"" + schemeId + "\"]");
		return FormServer.getView(opened.getJSONObject(0).getJSONArray("p").getJSONObject(0).getString("pageId"))
				.getFormShowParameter();
	}

	/** Closes the share dialog with these users chosen. */
	private static void share(FormShowParameter dialog, String userIds) {
		// The chosen user ids go back to the list page before the dialog closes. Passing "[]"
		// removes the share, as the scheme test shows.
		invoke(dialog.getPageId(), "", "returnDataToParent", "[" + userIds + "]");
		invoke(dialog.getPageId(), "", "close", "[]");
	}

	/** The scheme of that id as the list page's filter container lists it. */
	private static JSONObject listedScheme(String pageId, String schemeId) {
		// Asks the filter container to reload its scheme list and picks the scheme out of the
		// reply.
		return listedScheme(invoke(pageId, "filtercontainerap", "loadSchemeList", "[]"), schemeId);
	}

	private static JSONObject listedScheme(JSONArray loaded, String schemeId) {
		// The schemes are in p[2] of the first action. The result is null when no listed scheme
		// has that id, so callers that read fields from it would then fail.
		JSONArray schemes = loaded.getJSONObject(0).getJSONArray("p").getJSONArray(2);
		return schemes.stream().map(s -> (JSONObject) s).filter(s -> schemeId.equals(s.getString("id"))).findFirst().orElse(null);
	}

	/**
	 * Walks one scheme through its whole life: saved, made default, shared with user 100001,
	 * unshared, then deleted.
	 */
	@Test
	public void filterSchemesAreSavedDefaultedSharedAndDeletedFromTheListPage() {
		open("l4d1", "\"type\":\"list\",\"billFormId\":\"demo_list_bill\"");
		String id = saveScheme("l4d1", "Mine");
		assertEquals("Mine", new SchemeQuery().getScheme(id).getSchemeName());
		assertTrue(invoke("l4d1", "filtercontainerap", "setDefaultScheme", "[\"" + id + "\",true]").getJSONObject(0)
				.getJSONArray("p").getBooleanValue(2));
		FormShowParameter dialog = shareDialog("l4d1", "shareScheme", id);
		assertEquals("bos_share_filterscheme", dialog.getFormId());
		share(dialog, "[100001]");
		JSONObject listed = listedScheme("l4d1", id);
		// The owner sees the scheme as his default, listed with type 1 and the current user as
		// creator.
		assertEquals(Arrays.asList(true, 1, "Administrator"), Arrays.asList(listed.get("default"), listed.get("type"), listed.get("creator")));
		ListFilterModel model = ((ListView) FormServer.getView("l4d1")).getFilterModel();
		// After sharing, user 100001's share map has one entry for the scheme, with value 0.
		assertEquals(Collections.singletonMap(id, 0), model.getShareSchemeMap(100001L, Arrays.asList(id)));

		// The update dialog is opened on the share record, so its pk is the shared scheme id the
		// model keeps for this scheme.
		dialog = shareDialog("l4d1", "updateShareScheme", id);
		assertEquals(model.getSharedSchemeId(id), ((BillShowParameter) dialog).getPkId());
		share(dialog, "[]");
		// Closing the update dialog with no users leaves 100001 with no share of the scheme.
		assertTrue(model.getShareSchemeMap(100001L, Arrays.asList(id)).isEmpty());

		// The delete reply echoes the container key, the method and the scheme id, and afterwards
		// the scheme can no longer be read.
		assertEquals(Arrays.asList("filtercontainerap", "deleteScheme", id),
				invoke("l4d1", "filtercontainerap", "deleteScheme", "[\"" + id + "\"]").getJSONObject(0).getJSONArray("p"));
		assertNull(new SchemeQuery().getScheme(id));
	}

	@Test
	public void schemesAreListedInSavingOrder() {
		open("l4d6", "\"type\":\"list\",\"billFormId\":\"demo_list_bill\"");
		List<String> names = Arrays.asList("zeta", "alpha", "mid", "beta");
		// The names are saved in an order that is not alphabetical, so the check below tells
		// saving order apart from sorting by name.
		names.forEach(name -> saveScheme("l4d6", name));
		JSONArray schemes = invoke("l4d6", "filtercontainerap", "loadSchemeList", "[]").getJSONObject(0).getJSONArray("p").getJSONArray(2);
		// The filter keeps only these four names, which drops any other schemes the list returns;
		// the rest must keep the order in which they were saved.
		assertEquals(names, schemes.stream().map(s -> ((JSONObject) s).getString("schemeName")).filter(names::contains)
				.collect(Collectors.toList()));
	}

	@Test
	public void aSharedSchemeShowsTheReceiverHisOwnDefault() {
		open("l4d2", "\"type\":\"list\",\"billFormId\":\"demo_list_bill\"");
		String id = saveScheme("l4d2", "Ours");
		invoke("l4d2", "filtercontainerap", "setDefaultScheme", "[\"" + id + "\",true]");
		share(shareDialog("l4d2", "shareScheme", id), "[100001]");
		// the receiver's requests carry his user id, as from his session
		FormServerTest.send("{\"cmd\":\"getConfig\",\"userId\":\"100001\",\"params\":{\"pageId\":\"l4d3\",\"type\":\"list\","
				+ "\"billFormId\":\"demo_list_bill\"}}");
		// The shared prefix of the receiver's invoke commands; each use appends the method name
		// and the args.
		String load = "{\"cmd\":\"invoke\",\"userId\":\"100001\",\"pageId\":\"l4d3\",\"key\":\"filtercontainerap\",\"methodName\":";
		JSONObject shared = listedScheme(FormServerTest.send(load + "\"loadSchemeList\",\"args\":[]}").getJSONArray("actions"), id);
		// The receiver sees the scheme as type 2 and not as his default, although the owner made
		// it default.
		assertEquals(Arrays.asList(2, false), Arrays.asList(shared.get("type"), shared.get("default")));
		// The arguments are the flag first and then the scheme id, the reverse of
		// setDefaultScheme.
		FormServerTest.send(load + "\"setDefaultSchemeForShared\",\"args\":[true,\"" + id + "\"]}");
		assertTrue(listedScheme(FormServerTest.send(load + "\"loadSchemeList\",\"args\":[]}").getJSONArray("actions"), id)
				.getBooleanValue("default"));
		// The owner's listing still shows his own default after the receiver set one.
		assertTrue(listedScheme("l4d2", id).getBooleanValue("default"));
	}

	@Test
	public void updatingTheShareOfAnF7SchemeNotYetSharedOpensTheShareDialog() {
		// The list is opened as a lookup, so the F7 variant of the share update is used. For a
		// scheme with no share yet, it opens the plain share dialog and passes the scheme id as
		// the schemeid custom parameter.
		open("l4d4", "\"type\":\"list\",\"billFormId\":\"demo_list_bill\",\"lookUp\":true");
		String id = saveScheme("l4d4", "MineF7");
		FormShowParameter dialog = shareDialog("l4d4", "updateF7ShareScheme", id);
		assertEquals("bos_share_filterscheme", dialog.getFormId());
		assertEquals(id, dialog.getCustomParam("schemeid"));
	}

	@Test
	public void aListOpenedWithAnAppPassesItsUserTypeToTheShareDialog() {
		// Opening the list with an app makes the share dialog receive externalUserType "200".
		open("l4d5", "\"type\":\"list\",\"billFormId\":\"demo_list_bill\",\"app\":\"demo_app\"");
		String id = saveScheme("l4d5", "AppScheme");
		assertEquals("200", shareDialog("l4d5", "shareScheme", id).getCustomParam("externalUserType"));
	}

	/**
	 * Builds one saved-scheme payload with a single condition row whose FieldName, Compare and
	 * Value lists each hold one entry. The row is a LinkedHashMap, so its keys are serialized in
	 * the order they were put, and the lists are mutable ArrayLists.
	 */
	private static Map<String, Object> schemeMap(String name) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("FieldName", new ArrayList<>(Collections.singletonList("billno")));
		row.put("Compare", new ArrayList<>(Collections.singletonList("67")));
		row.put("Value", new ArrayList<>(Collections.singletonList("L-01")));
		Map<String, Object> map = new HashMap<>();
		map.put("schemeName", name);
		map.put("scheme", new ArrayList<>(Collections.singletonList(row)));
		return map;
	}

	@Test
	public void crossTenantListComesFromTheOtherTenantOrOpensLocally() {
		// A parent form opens a list for tenant demo, account acct2. The config pushed to the
		// parent keeps the requested page id and bill, and carries a nonce that is the SHA-256 hex
		// of "demo,acct2,true".
		open("l4p1", "\"formId\":\"demo_form\"");
		IFormView parent = FormServer.getView("l4p1");
		CtsyListShowParameter param = new CtsyListShowParameter("demo", "acct2", "demo_list_bill");
		param.setPageId("l4p2");
		parent.showForm(param);
		JSONObject config = actions(parent).getJSONObject(0).getJSONArray("p").getJSONObject(0);
		assertEquals("l4p2", config.getString("pageId"));
		assertEquals("demo_list_bill", config.getString("billFormId"));
		String nonce = config.getString("ctsynonce");
		assertEquals(DigestUtils.sha256Hex("demo,acct2,true"), nonce);
		// The nonce maps back to its plain value, so the receiving side can recover the tenant,
		// account and flag from it.
		assertEquals("demo,acct2,true", CtsyListShowParameter.getCtsynonceVal(nonce));
		assertTrue(FormServer.getView("l4p2") instanceof CtsyListView);
		// The remote page gets its own non-empty id, different from the local page id, and it is
		// registered under the local page id.
		String remotePageId = (String) param.getCustomParam("remotePageId");
		assertFalse(remotePageId.isEmpty() || "l4p2".equals(remotePageId));
		assertEquals(remotePageId, CtsyListShowParameter.getCtsyRemotePageId("l4p2"));
		assertEquals(config.getString("appId"), param.getServiceAppId());

		// Tenant "local" with account "0" opens in this tenant as an F7 list, bos_listf7, with no
		// nonce.
		CtsyListShowParameter local = new CtsyListShowParameter("local", "0", "demo_list_bill");
		parent.showForm(local);
		config = actions(parent).getJSONObject(0).getJSONArray("p").getJSONObject(0);
		assertEquals("bos_listf7", config.getString("formId"));
		assertTrue(config.getBooleanValue("isf7"));
		assertFalse(config.containsKey("ctsynonce"));

		// An unknown tenant fails at once with a KDBizException saying it is not reachable.
		try {
			parent.showForm(new CtsyListShowParameter("t3", "acct3", "demo_list_bill"));
			fail();
		} catch (KDBizException e) {
			assertTrue(e.getMessage().contains("not reachable"));
		}
	}

	/** P5: the other tenant opens the requested bill in the requested status; the own tenant opens it locally. */
	@Test
	public void crossTenantFormAndBillOpenRemotelyOrLocallyButNeedTenantAndAccount() {
		// _Type_ picks the show-parameter class for getConfig. The remote bill opens in the
		// requested status 2 with a nonce built from demo, acct5 and true.
		JSONObject config = open("l5p2", "\"_Type_\":\"CtsyBillShowParameter\",\"tenantCode\":\"demo\",\"accountId\":\"acct5\","
				+ "\"formId\":\"demo_bill\",\"pkId\":\"1001\",\"statusValue\":2").getJSONObject("config");
		assertEquals(2, config.getIntValue("status"));
		assertEquals(DigestUtils.sha256Hex("demo,acct5,true"), config.getString("ctsynonce"));
		assertTrue(FormServer.getView("l5p2") instanceof CtsyFormView);

		open("l5p1", "\"formId\":\"demo_form\"");
		IFormView parent = FormServer.getView("l5p1");
		// A local cross-tenant bill opens as a CtsyFormView with the plain bill form, no nonce and
		// no remote page id.
		CtsyBillShowParameter bill = new CtsyBillShowParameter("local", "0", "demo_bill");
		bill.setPageId("l5p3");
		parent.showForm(bill);
		config = actions(parent).getJSONObject(0).getJSONArray("p").getJSONObject(0);
		assertEquals("demo_bill", config.getString("formId"));
		assertFalse(config.containsKey("ctsynonce"));
		assertTrue(FormServer.getView("l5p3") instanceof CtsyFormView);
		assertNull(CtsyListShowParameter.getCtsyRemotePageId("l5p3"));

		// A tenant code that is only a space and a null account both fail with the same message,
		// which says that the tenant code and data center must not be empty.
		for (FormShowParameter blank : Arrays.asList(new CtsyFormShowParameter(" ", "acct5", "demo_form"),
				new CtsyBillShowParameter("demo", null, "demo_bill"))) {
			try {
				parent.showForm(blank);
				fail();
			} catch (KDBizException e) {
				assertEquals("租户编码和数据中心不能为空。", e.getMessage());
			}
		}
	}

	@Test
	public void listColumnGroupTakesTheUsersSavedColumnSettings() {
		// Group g holds a, subgroup s (holding c) and b. The user settings list only b and then s,
		// and they nest c under s.
		Col a = new Col("a");
		Col b = new Col("b");
		Col c = new Col("c");
		Group group = new Group("g", a, new Group("s", c), b);
		group.setUserConfigColumnSettings(JSON.parseObject("{\"visible\":\"1\",\"textAlign\":\"center\",\"fixed\":\"true\","
				+ "\"caption\":\"Mine\",\"items\":[{\"listFieldKey\":\"b\",\"textAlign\":\"right\",\"visible\":\"0\",\"fixed\":\"true\"},"
				+ "{\"listFieldKey\":\"s\",\"textAlign\":\"left\",\"visible\":\"2\",\"fixed\":\"false\",\"items\":"
				+ "[{\"listFieldKey\":\"c\",\"textAlign\":\"right\",\"visible\":\"8\",\"fixed\":\"false\"}]}]}"));
		JSONObject map = (JSONObject) JSON.toJSON(group.getListColumnConfigMap(EntityMetadataCache.getDataEntityType("demo_list_base")));
		// The group keeps its own caption G and ignores the user's caption, but it takes the
		// user's alignment.
		assertEquals("G", map.getString("caption"));
		assertEquals("center", map.getString("textAlign"));
		JSONArray items = map.getJSONArray("items");
		// The listed columns come in the user's order, b then s, while a, which the user did not
		// list, stays first with its default left alignment.
		assertEquals(Arrays.asList("a", "b", "s"), Arrays.asList(items.getJSONObject(0).getString("listFieldKey"),
				items.getJSONObject(1).getString("listFieldKey"), items.getJSONObject(2).getString("listFieldKey")));
		assertEquals("left", items.getJSONObject(0).getString("textAlign"));
		// The string settings are converted: visible "0" becomes 0 and fixed "true" becomes true.
		assertEquals(Arrays.asList("right", 0, true), Arrays.asList(items.getJSONObject(1).getString("textAlign"),
				items.getJSONObject(1).get("visible"), items.getJSONObject(1).get("fixed")));
		// Settings nested inside a subgroup reach its columns, so c gets visible 8.
		assertEquals(8, items.getJSONObject(2).getJSONArray("items").getJSONObject(0).getIntValue("visible"));
		// the factory settings ignore the user's
		JSONObject factory = (JSONObject) JSON.toJSON(group.getFactoryConfigColumnSetting());
		// The factory config keeps the default visible 3 and the declared order a, s, b, so b is
		// at index 2.
		assertEquals(3, factory.getIntValue("visible"));
		assertEquals("b", factory.getJSONArray("items").getJSONObject(2).getString("listFieldKey"));
	}

	/** A list column with its own values; the user's saved settings are set on it. */
	private static class Col implements IListColumnConfig {
		private final String key;
		private String align = "left";
		private int visible = 3;
		private boolean fixed;
		private Map<String, Object> user;

		Col(String key) {
			this.key = key;
		}

		public String getListFieldKey() { return key; }
		public LocaleString getCaption() { return new LocaleString(key.toUpperCase()); }
		public void setTextAlign(String textAlign) { align = textAlign; }
		public String getTextAlign() { return align; }
		public void setVisible(int visible) { this.visible = visible; }
		public int getVisible() { return visible; }
		public void setFixed(boolean fixed) { this.fixed = fixed; }
		public boolean isFixed() { return fixed; }
		public void setUserConfigColumnSettings(Map<String, Object> settings) { user = settings; }
		public Map<String, Object> getUserConfigColumnSettings() { return user; }
		public boolean isHeaderField() { return true; }
		public LocaleString getEntityCaption() { return null; }
	}

	/**
	 * A column that is also a group; its children are kept in the order given, in a fixed-size
	 * list.
	 */
	private static class Group extends Col implements IListColumnGroupConfig {
		private final List<IListColumnConfig> items;

		Group(String key, IListColumnConfig... items) {
			super(key);
			this.items = Arrays.asList(items);
		}

		public List<IListColumnConfig> getListColumnConfigList() { return items; }
	}

	@Test
	public void filterContainerValuesSurviveSerialization() {
		// Two fast-filter rows are built: one with two billno values and one holding only a Date
		// value.
		List<Map<String, List<Object>>> fast = new ArrayList<>();
		Map<String, List<Object>> row = new HashMap<>();
		row.put("FieldName", new ArrayList<>(Arrays.asList("billno")));
		row.put("Value", new ArrayList<>(Arrays.asList("L-011", "L-012")));
		fast.add(row);
		Map<String, List<Object>> dateRow = new HashMap<>();
		dateRow.put("Value", new ArrayList<>(Arrays.asList(new Date(1700000000000L))));
		fast.add(dateRow);
		FilterContainerFilterValues values = new FilterContainerFilterValues(fast, "schemefilter", new ArrayList<>(), "entry");
		// After a serialize and deSerialize round trip, the fast rows appear under "fastfilter"
		// with their values. The Date comes back equal, the scheme filter list is empty and the
		// entry entity key survives.
		FilterContainerFilterValues back = FilterContainerFilterValues.deSerialize(values.serialize());
		Map<String, List<Map<String, List<Object>>>> map = back.createMapFilterValues();
		assertEquals(Arrays.asList("L-011", "L-012"), map.get("fastfilter").get(0).get("Value"));
		assertEquals(Arrays.asList(new Date(1700000000000L)), map.get("fastfilter").get(1).get("Value"));
		assertTrue(map.get("schemefilter").isEmpty());
		assertEquals("entry", back.getEntryEntity());
	}

	@Test
	public void theExternalUserIsNotOfferedSchemeSharing() {
		// User 100002 can save a scheme, but asking to share it gives no actions at all, so no
		// dialog is opened.
		FormServerTest.asUser("100002", () -> {
			open("l4e1", "\"type\":\"list\",\"billFormId\":\"demo_list_bill\"");
			String id = saveScheme("l4e1", "Partner");
			assertTrue(invoke("l4e1", "filtercontainerap", "shareScheme", "[\"" + id + "\"]").isEmpty());
		});
	}

	@Test
	public void baseDataFuzzySearchFindsNumberOrName() {
		BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType("demo_list_base");
		List<String> show = Arrays.asList("id", "number", "name");
		// Searches "bolt" in number and name, shows id, number and name, and maps each shown field
		// to its index.
		QueryLookUpdataParameter query = new QueryLookUpdataParameter(dt, Arrays.asList("number", "name"), show, "bolt", 0,
				10, BaseDataSearchHelper.getFieldsIndexMap(dt, show));
		ListShowParameter para = new ListShowParameter();
		// The same fuzzy filter is added to the show parameter's QFilters, which the helper reads
		// through setPara.
		para.getListFilterParameter().getQFilters().add(BaseDataSearchHelper.getSearchFilter("bolt", Arrays.asList("number", "name"), "demo_list_base"));
		query.setPara(para);
		String rows = JSON.toJSONString(new BaseDataSearchHelper(query).queryLookUpdata());
		// The search text matches M-01 and S-01 and must exclude M-02; the rows text is the
		// failure message.
		assertTrue(rows, rows.contains("M-01") && rows.contains("S-01") && !rows.contains("M-02"));
	}

	@Test
	public void baseDataQueryKeepsTheRowsOfTheDataRuleOrOfThePermittedMainOrgs() {
		BasedataEntityType dt = (BasedataEntityType) EntityMetadataCache.getDataEntityType("demo_list_base");
		BasedataProp field = new BasedataProp();
		field.setName("material");
		field.setBaseEntityId("demo_list_base");
		Control edit = new Control();
		edit.setKey("material");
		List<String> numbers = new ArrayList<>();
		// Runs as user 100001 so the data permissions of that user apply; the list is declared
		// outside the lambda because the lambda can fill it but cannot assign it.
		FormServerTest.asUser("100001", () -> {
			DataPermFilterHelper helper = new DataPermFilterHelper("demoapp", "material",
					EntityMetadataCache.getDataEntityType("demo_list_bill"), 10, edit);
			// Queries once without main-org filtering and once with it, adding numbers in that
			// order. The first query gives M-02 and S-01, and the second gives M-01 and S-01.
			for (boolean mainOrg : new boolean[] { false, true }) {
				for (DynamicObject row : helper.queryBaseDataCollections(new QueryBaseDataParameterWithDt(field, dt,
						"demo_list_base", null, null, null, "id,number", mainOrg, null))) {
					numbers.add(row.getString("number"));
				}
			}
		});
		assertEquals(Arrays.asList("M-02", "S-01", "M-01", "S-01"), numbers);
	}

	@Test
	public void selectedBaseDataAndBillValuesArePushedToTheF7() {
		// Pushes two selected base-data rows, pks 2 and 3, into the F7 field of an open bill and
		// reads the action the view queued.
		open("l4f1", "\"formId\":\"demo_bill\"");
		IFormView view = FormServer.getView("l4f1");
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		rows.add(new ListSelectedRow(2, false));
		rows.add(new ListSelectedRow(3, false));
		MessageProxy.sendBaseDataSetValueAction("f7", "name", "material",
				(BasedataEntityType) EntityMetadataCache.getDataEntityType("demo_list_base"), rows, view, 0, -1, "setValue");
		JSONObject meta = actions(view).getJSONObject(0).getJSONArray("p").getJSONObject(2);
		// The pushed ids are strings, and each value is the row's name field in the order the rows
		// were selected.
		assertEquals(Arrays.asList("2", "3"), meta.getJSONArray("id"));
		assertEquals(Arrays.asList("Nut", "Bolt washer"), meta.getJSONArray("value"));
		// The collection is cleared and reused for a single referenced bill row, pk 13.
		rows.clear();
		rows.add(new ListSelectedRow(13, false));
		MessageProxy.sendRefBillSetValueAction("ref", "nosuchfield", "bill",
				(BillEntityType) EntityMetadataCache.getDataEntityType("demo_list_bill"), rows, view, 0, -1, "setValue");
		meta = actions(view).getJSONObject(0).getJSONArray("p").getJSONObject(2);
		// The display field does not exist, yet the pushed value is the bill number L-013.
		assertEquals(Arrays.asList("L-013"), meta.getJSONArray("value"));
	}

	@Test
	public void listColumnsGetTheirCompareOperators() {
		// A combo field gets one combo item per option, here 3, and a text field gets a non-empty
		// list of filter items.
		MainEntityType dt = EntityMetadataCache.getDataEntityType("demo_bill");
		Map<String, Object> combo = column();
		ListColumnCompareHelper.setColumnCompareOperators(FilterField.create(dt, "billstatus"), combo, new HashMap<>(),
				"billstatus", null, null, false);
		assertEquals(3, ((List<?>) combo.get("comboItems")).size());
		Map<String, Object> text = column();
		ListColumnCompareHelper.setColumnCompareOperators(FilterField.create(dt, "textfield"), text, new HashMap<>(),
				"textfield", null, null, false);
		assertFalse(((List<?>) text.get("filterItems")).isEmpty());
		Map<String, Object> seq = column();
		// With no filter field the column is marked as not filterable.
		ListColumnCompareHelper.setColumnCompareOperators(null, seq, new HashMap<>(), "x", null, null, false);
		assertEquals(Boolean.FALSE, seq.get("filter"));
	}

	/**
	 * Each column starts with an empty editor map, which is the shape in which
	 * setColumnCompareOperators receives it here.
	 */
	private static Map<String, Object> column() {
		Map<String, Object> column = new HashMap<>();
		column.put("editor", new HashMap<String, Object>());
		return column;
	}
}

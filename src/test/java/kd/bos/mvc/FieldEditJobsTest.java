/*
 * Exercises field editors through the same JSON request protocol: open sends getConfig, with an
 * optional pkId, and then loadData, while call sends one invoke and returns the whole response.
 * F4Plugin registers click, enter, focus and F7 listeners that write into the field "result",
 * which the tests read back from the server model through value. F7 clicks open list pages whose
 * ids shownPageId takes from the showForm action; ok then confirms a selection on them. Tests
 * wrapped in FormServerTest.asUser run as user 100001 to see data rules and permissions. Static
 * helpers such as the ORMUtil, flex metadata and assistant filter builders are also called
 * directly.
 */
package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.IFormView;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.flex.FlexSplitStatus;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.form.flex.IFieldFlexEdit;
import kd.bos.form.field.AssistantEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.ORMUtil;
import kd.bos.form.field.TextEdit;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.HandWrittenSignServiceStandIn;
import kd.bos.portal.service.IHandWrittenSignService;
import kd.bos.service.ServiceFactory;

/**
 * Field editors run through the program (jobs F4-F11): masked fields, text events, the signature,
 * the F7 basedata and assistant editors with their lists, the country/division look-ups and flex
 * fields.
 */
public class FieldEditJobsTest {

	/** Listens to the text field "note" and the basedata field "customer", writing into "result". */
	public static class F4Plugin extends AbstractFormPlugin implements ClickListener {
		@Override
		public void registerListener(EventObject e) {
			// The registered listeners are what make the click, enter and focus commands in the
			// text event test change "result".
			TextEdit note = getView().getControl("note");
			note.addClickListener(this);
			note.addEnterKeyListener(evt -> getModel().setValue("result", "enter:" + evt.getContent()));
			note.addInputFocusListener(evt -> getModel().setValue("result", "focus"));
			BasedataEdit customer = getView().getControl("customer");
			// Each F7 list opened from customer leaves out C03, so the list lists only pks 11 and
			// 12.
			customer.addBeforeF7SelectListener(evt -> evt.getCustomQFilters().add(new QFilter("number", "!=", "C03")));
			// Writes the number of picked rows, so one chosen row gives "picked:1".
			customer.addAfterF7SelectListener(evt -> getModel().setValue("result",
					"picked:" + evt.getListSelectedRowCollection().size()));
		}

		@Override
		public void beforeClick(BeforeClickEvent evt) {
			// The click is cancelled whenever note holds "stop", which the text event test checks
			// by clearing result and seeing it stay null.
			evt.setCancel("stop".equals(getModel().getValue("note")));
		}

		@Override
		public void click(EventObject evt) {
			getModel().setValue("result", "click");
		}
	}

	private static JSONObject open(String formId, String pageId, String pkId) {
		// Without a pkId the form opens with no record loaded.
		FormServerTest.send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"" + formId + "\",\"pageId\":\"" + pageId
				+ "\"" + (pkId == null ? "" : ",\"pkId\":\"" + pkId + "\"") + "}}");
		return FormServerTest.send("{\"cmd\":\"loadData\",\"pageId\":\"" + pageId + "\"}");
	}

	private static JSONObject call(String pageId, String key, String method, String args) {
		// No error check is made here, so tests can inspect either the actions or the error of the
		// response.
		return FormServerTest.send("{\"cmd\":\"invoke\",\"pageId\":\"" + pageId + "\",\"key\":\"" + key
				+ "\",\"methodName\":\"" + method + "\",\"args\":" + args + "}");
	}

	private static void assertActions(String expected, String pageId, String key, String method, String args) {
		// Both sides are parsed, so object key order does not matter but action order and array
		// order do.
		assertEquals(JSON.parseArray(expected), call(pageId, key, method, args).getJSONArray("actions"));
	}

	/** The page id of the form opened by the first showForm action. */
	private static String shownPageId(JSONObject response) {
		// If no showForm action is present, get() throws and the test fails.
		return response.getJSONArray("actions").stream().map(a -> (JSONObject) a).filter(a -> "showForm".equals(a.get("a")))
				.findFirst().get().getJSONArray("p").getJSONObject(0).getString("pageId");
	}

	private static Object value(String pageId, String key) {
		return FormServer.getView(pageId).getModel().getValue(key);
	}

	@Test
	public void maskedFieldShowsItsPlainTextAndDefaultFilterCarriesTheValue() {
		// The bound value keeps only the first and last characters, with the rest replaced by
		// asterisks.
		String bind = open("demo_fld_bill", "f4m", "1").getJSONArray("actions").toJSONString();
		assertTrue(bind, bind.contains("[\"phone\",\"v\",\"1*********8\"]"));
		assertTrue(bind, bind.contains("\"1*********1\""));
		// Row -1 addresses the header field: the plain text is sent together with the field's
		// privacy flags.
		assertActions("[{\"a\":\"invokeControlMethod\",\"p\":[\"phone\",\"setPlainText\",{\"v\":\"13812345678\"}]},"
				+ "{\"a\":\"updateControlMetadata\",\"p\":[[\"phone\",{\"item\":{\"privacy\":{\"canshowdetail\":false,\"isprivacy\":false}}}]]}]",
				"f4m", "phone", "getPlainText", "[-1]");
		// Values are set on the server and echoed by an unrelated request, and no echo may contain
		// a plain number. getPlainText for row 0 then returns the last value set.
		for (String phone : new String[] {"13900002222", "13900003333", "13900001111"}) {
			FormServer.getView("f4m").getModel().setValue("entryphone", phone, 0);
			String echo = call("f4m", "", "getPageId", "[]").toJSONString();
			assertFalse(echo, echo.contains(phone));
		}
		assertActions("[{\"a\":\"invokeControlMethod\",\"p\":[\"entryentity\",\"setPlainText\","
				+ "{\"fieldstates\":[{\"r\":0,\"k\":\"entryphone\",\"v\":\"13900001111\"}]}]}]",
				"f4m", "entryphone", "getPlainText", "[0]");
		IFormView view = FormServer.getView("f4m");
		// The header field's default filter carries the plain value, while the entry field has
		// none.
		assertEquals(JSON.parseArray("[{\"FieldName\":[\"phone\"],\"Value\":[\"13812345678\"],\"Compare\":[\"67\"]}]"),
				JSON.toJSON(((FieldEdit) view.getControl("phone")).getDefaultFilters()));
		assertTrue(((FieldEdit) view.getControl("entryphone")).getDefaultFilters().isEmpty());
		// With the MASK strategy set, asking for the plain text answers "No permission" instead.
		call("f4m", "entryphone", "setDesensitizeField", "[{\"strategy\":\"MASK\"}]");
		assertTrue(call("f4m", "entryphone", "getPlainText", "[0]").toJSONString().contains("No permission"));
	}

	@Test
	public void textEventsReachTheListenersAndSignatureBecomesTheDefault() {
		String bind = open("f4_fields", "f4t", null).getJSONArray("actions").toJSONString();
		// The bind asks the client to fire focus events for note.
		assertTrue(bind, bind.contains("[[\"note\",{\"fireFocusEvent\":true}]]"));
		call("f4t", "note", "click", "[]");
		assertEquals("click", value("f4t", "result"));
		call("f4t", "note", "enterKeyEvent", "[\"abc\"]");
		assertEquals("enter:abc", value("f4t", "result"));
		call("f4t", "note", "inputFocus", "[true]");
		assertEquals("focus", value("f4t", "result"));
		FormServer.getView("f4t").getModel().setValue("note", "stop");
		FormServer.getView("f4t").getModel().setValue("result", null);
		call("f4t", "note", "click", "[]");
		assertNull(value("f4t", "result"));

		open("demo_fld_bill", "f4g", "1");
		HandWrittenSignServiceStandIn signs = (HandWrittenSignServiceStandIn) ServiceFactory.getService(IHandWrittenSignService.class);
		long user = RequestContext.get().getCurrUserId();
		// The field's value becomes the user's default signature only when the argument is true.
		signs.save(user, null);
		call("f4g", "sign", "setAsDefaultSignature", "[false]");
		assertNull(signs.getDefaultSignature(user));
		call("f4g", "sign", "setAsDefaultSignature", "[true]");
		assertEquals("sig-data", signs.getDefaultSignature(user));
	}

	/** The list's OK with the rows of these primary keys selected on its grid. */
	private static String ok(String listPage, String pks) {
		// Confirms the list with the given pks as the selection of its billlistap grid; the
		// command names no control key.
		return FormServerTest.send("{\"cmd\":\"invoke\",\"pageId\":\"" + listPage
				+ "\",\"methodName\":\"ok\",\"postData\":{\"billlistap\":" + pks + "}}").toJSONString();
	}

	@Test
	public void f7ClickOpensTheFilteredListWhoseChoiceSetsHeaderAndEntryRows() {
		open("f4_fields", "f4c", null);
		String listPage = shownPageId(call("f4c", "customer", "click", "[]"));
		// The first loadData action of a list page carries its rows in the third argument, one
		// object per row with its pk.
		JSONArray list = FormServerTest.send("{\"cmd\":\"loadData\",\"pageId\":\"" + listPage + "\"}")
				.getJSONArray("actions").getJSONObject(0).getJSONArray("p").getJSONArray(2);
		assertEquals("[11,12]", JSON.toJSONString(list.stream().map(r -> ((JSONObject) r).get("pk")).toArray()));
		ok(listPage, "[13]"); // not in the filtered list: nothing picked
		assertNull(value("f4c", "result"));
		String closed = ok(shownPageId(call("f4c", "customer", "click", "[]")), "[12]");
		// The picked customer binds as [number, name, number], and the response also sends
		// frequent data.
		assertTrue(closed, closed.contains("[\"customer\",\"v\",[\"C02\",\"Banana\",\"C02\"]]"));
		assertTrue(closed, closed.contains("\"frequent\""));
		assertEquals("picked:1", value("f4c", "result"));

		open("demo_fld_bill", "f4e", "1");
		IFormView bill = FormServer.getView("f4e");
		String entryList = shownPageId(call("f4e", "entrycust", "click", "[]"));
		// Picking two customers from an entry field fills row 0 and adds row 1 for the second.
		String entryClosed = ok(entryList, "[12,13]");
		assertTrue(entryClosed, entryClosed.contains("[\"C02\",\"Banana\",\"C02\"],{},{},{},{}],[1,2,null,null,\"\",[\"C03\",\"Cherry\",\"C03\"]"));
		assertEquals(2, bill.getModel().getEntryRowCount("entryentity"));
		assertEquals("C02", ((DynamicObject) bill.getModel().getValue("entrycust", 0)).getString("number"));
		assertEquals("C03", ((DynamicObject) bill.getModel().getValue("entrycust", 1)).getString("number"));
	}

	@Test
	public void mobileF7PickSetsTheField() {
		open("demo_mobbill", "f4mb", null);
		String listPage = shownPageId(call("f4mb", "customer", "click", "[]"));
		assertEquals("demo_list_mob", FormServer.getView(listPage).getFormShowParameter().getFormId());
		// This mobile form applies no filter to the list, so C03 can be picked.
		ok(listPage, "[13]");
		assertEquals("C03", ((DynamicObject) value("f4mb", "customer")).getString("number"));
	}

	@Test
	public void f7FiltersSetOneAfterAnotherAllApply() {
		open("demo_fld_bill", "f4qf", "1");
		// The second setQFilter adds to the first rather than replacing it, so both C01 and C03
		// are left out.
		call("f4qf", "customer", "setQFilter", "[{\"property\":\"number\",\"cp\":\"!=\",\"value\":\"C01\"}]");
		call("f4qf", "customer", "setQFilter", "[{\"property\":\"number\",\"cp\":\"!=\",\"value\":\"C03\"}]");
		String listPage = shownPageId(call("f4qf", "customer", "click", "[]"));
		assertEquals(JSON.parseArray("[{\"pk\":12,\"number\":\"C02\",\"name\":\"Banana\"}]"), FormServerTest.send(
				"{\"cmd\":\"loadData\",\"pageId\":\"" + listPage + "\"}").getJSONArray("actions").getJSONObject(0).getJSONArray("p").get(2));
	}

	@Test
	public void lookupWhileTypingThenPickByIdOrTypedNumberOrName() {
		open("demo_fld_bill", "f4l", "1");
		// "C0" matches all three customers, and "next" false means no further page of matches.
		JSONObject lookup = call("f4l", "customer", "getLookUpList", "[[\"customer\",\"C0\"]]").getJSONArray("actions")
				.getJSONObject(0).getJSONArray("p").getJSONObject(2);
		// the last column, flexprops, is the one the base data controller adds
		assertEquals("[[\"11\",\"C01\",\"Apple\",\"1,2\"],[\"12\",\"C02\",\"Banana\",\"2\"],[\"13\",\"C03\",\"Cherry\",\"\"]]",
				lookup.getJSONArray("data").toJSONString());
		assertEquals(false, lookup.get("next"));
		call("f4l", "customer", "setItemByIdFromClient", "[[13]]");
		assertEquals("Cherry", ((DynamicObject) value("f4l", "customer")).getString("name"));
		// setItemByNumber accepts a number or a name. "C0" matches no customer exactly, so the
		// field ends up empty.
		call("f4l", "customer", "setItemByNumber", "[\"C01\"]");
		assertEquals(11L, ((DynamicObject) value("f4l", "customer")).getPkValue());
		call("f4l", "customer", "setItemByNumber", "[\"Banana\"]");
		assertEquals(12L, ((DynamicObject) value("f4l", "customer")).getPkValue());
		call("f4l", "customer", "setItemByNumber", "[\"C0\"]");
		assertNull(value("f4l", "customer"));
		// a lookup's text does not filter the picks of later requests
		call("f4l", "customer", "getLookUpList", "[[\"customer\",\"Ban\"]]");
		call("f4l", "customer", "setItemByIdFromClient", "[[13]]");
		assertEquals("Cherry", ((DynamicObject) value("f4l", "customer")).getString("name"));
	}

	@Test
	public void lookupsApplyTheDataRuleBeforeAndAfterAnF7Click() {
		// User 100001 is limited by a data rule, so the lookup shows C01 but not C02, and the F7
		// click leaves the lookup result unchanged.
		FormServerTest.asUser("100001", () -> {
			open("demo_fld_bill", "f4r", "1");
			String lookup = "[[\"customer\",\"C0\"]]";
			String before = call("f4r", "customer", "getLookUpList", lookup).toJSONString();
			assertTrue(before, before.contains("C01") && !before.contains("C02"));
			call("f4r", "customer", "click", "[]");
			assertEquals(before, call("f4r", "customer", "getLookUpList", lookup).toJSONString());
		});
	}

	@Test
	public void aFieldTheUserMayNotReadBindsMasked() {
		FormServerTest.asUser("100001", () -> {
			String bind = open("demo_fld_bill", "f4u", "1").getJSONArray("actions").toJSONString();
			// The sign field is bound as asterisks for a user who may not read it.
			assertTrue(bind, bind.contains("[\"sign\",\"v\",\"******\"]"));
		});
	}

	@Test
	public void quickAddOnAnEntityTheUserMayNotCreateIsRefused() {
		FormServerTest.asUser("100001", () -> {
			open("demo_fld_bill", "f4n", "1");
			// The notification's text is compared exactly as the server produces it.
			assertActions("[{\"a\":\"addNotificationMsg\",\"p\":[{\"duration\":3500,\"type\":1,"
					+ "\"content\":\"无“Demo customer”的“新增”权限，请联系管理员。\"}]}]", "f4n", "customer", "quickAddNew", "[\"New\"]");
		});
	}

	@Test
	public void theF7ListLeavesOutWhatTheDataRuleHides() {
		FormServerTest.asUser("100001", () -> {
			open("demo_fld_bill", "f4rl", null);
			// The list leaves out pk 12, and confirming 12 anyway leaves the field empty.
			String listPage = shownPageId(call("f4rl", "customer", "click", "[]"));
			assertEquals("[11,13]", listedPks(listPage));
			ok(listPage, "[12]");
			assertNull(value("f4rl", "customer"));
		});
	}

	/** The primary keys of the rows that the list page lists. */
	private static String listedPks(String listPage) {
		JSONArray rows = FormServerTest.send("{\"cmd\":\"loadData\",\"pageId\":\"" + listPage + "\"}").getJSONArray("actions")
				.getJSONObject(0).getJSONArray("p").getJSONArray(2);
		return JSON.toJSONString(rows.stream().map(r -> ((JSONObject) r).get("pk")).toArray());
	}

	@Test
	public void quickAddViewDetailShowMoreAndFrequentData() {
		open("demo_fld_bill", "f4q", "1");
		// Quick add opens the customer form demo_fld_base with status 0.
		JSONObject added = call("f4q", "customer", "quickAddNew", "[\"New\"]").getJSONArray("actions").getJSONObject(0)
				.getJSONArray("p").getJSONObject(0);
		assertEquals("demo_fld_base", added.getString("formId"));
		assertEquals(0, added.getIntValue("status"));
		// Row key -1 means the header field. The detail page id is the parent page id followed by
		// the picked pk 12.
		JSONObject detail = call("f4q", "customer", "viewDetail", "[{\"rowKey\":-1}]").getJSONArray("actions")
				.getJSONObject(0).getJSONArray("p").getJSONObject(0);
		assertEquals("f4q12", detail.getString("pageId"));
		assertEquals("Demo customer-Banana", detail.getJSONObject("caption").getString("zh_CN"));
		// Partial rows are filled in: row [11] comes back with its number and name and a null
		// fourth value, and ids are returned as strings.
		assertActions("[{\"a\":\"invokeControlMethod\",\"p\":[\"customer\",\"setFrequentData\",{\"type\":\"demo_fld_base\","
				+ "\"fieldType\":\"basedata\",\"data\":[[\"13\",\"C03\",\"Cherry\",4],[\"11\",\"C01\",\"Apple\",null]]}]}]",
				"f4q", "customer", "getFeqData", "[[[13,\"C03\",\"Cherry\",4],[11]]]");
	}

	@Test
	public void showMoreListsWhatItsSearchTextFinds() {
		open("demo_fld_bill", "f4sm", "1");
		// The showMore search text limits the list to Banana, pk 12.
		assertEquals("[12]", listedPks(shownPageId(call("f4sm", "customer", "showMore", "[\"Ban\"]"))));
	}

	@Test
	public void assistantListsNonLeafParentsAndLeafChildrenOfTheChosenParent() {
		open("demo_fld_asst", "f4s", null);
		// The parent list shows only non-leaf items, and once parent 201 is chosen the child
		// lookup lists its leaf children.
		String list = shownPageId(call("f4s", "asstparent", "click", "[]"));
		assertEquals("Colors", FormServer.getView(list).getFormShowParameter().getCaption());
		assertEquals("[[\"201\",\"01\",\"Warm\"],[\"204\",\"02\",\"Cool\"]]", lookupData("asstparent"));
		call("f4s", "asstparent", "setItemByIdFromClient", "[[201]]");
		assertEquals("[[\"202\",\"0101\",\"Red\"],[\"203\",\"0102\",\"Orange\"]]", lookupData("asstchild"));
		AssistantEdit edit = FormServer.getView("f4s").getControl("asstchild");
		// The filter doubles a single quote in the id and adds the parent condition only when a
		// parent id is given. Both the double space and the trailing space are part of the
		// expected text.
		assertEquals("FID = 'a''b'  and FParentId = '7'", edit.buildAsstFilter("a'b", "7"));
		assertEquals("FID = '5' ", edit.buildAsstFilter("5", null));
	}

	@Test
	public void assistantF7OffersOnlyTheDetailsTheOrganizationMayUse() {
		open("demo_fld_asst", "f4o", null);
		// With org 1 chosen, the child list offers only detail 202 under parent 201.
		call("f4o", "org", "setItemByIdFromClient", "[[1]]");
		call("f4o", "asstparent", "setItemByIdFromClient", "[[201]]");
		String list = shownPageId(call("f4o", "asstchild", "click", "[]"));
		assertEquals(JSON.parseArray("[{\"pk\":202,\"number\":\"0101\",\"name\":\"Red\"}]"), FormServerTest.send(
				"{\"cmd\":\"loadData\",\"pageId\":\"" + list + "\"}").getJSONArray("actions").getJSONObject(0).getJSONArray("p").get(2));
	}

	private static String lookupData(String key) {
		// This helper always asks page f4s, and an empty search text lists every item.
		return call("f4s", key, "getLookUpList", "[[\"" + key + "\",\"\"]]").getJSONArray("actions").getJSONObject(0)
				.getJSONArray("p").getJSONObject(2).getJSONArray("data").toJSONString();
	}

	@Test
	public void countriesAreaCodesWithPhoneRulesDivisionsAndBillTypeForms() {
		assertEquals(JSON.parseArray("[{\"id\":\"1\",\"name\":\"中国\"},{\"id\":\"2\",\"name\":\"法国\"},{\"id\":\"3\",\"name\":\"旧国\"}]"),
				JSON.toJSON(ORMUtil.getCountrys()));
		// China's entry gives its calling code, its digit count and its number segments, compared
		// as sets so that order is ignored. The first entry under "F" has no digit rule.
		Map<String, List<Map<String, Object>>> codes = ORMUtil.getCountryAndAreaCode();
		assertEquals("[F, Z]", codes.keySet().toString());
		Map<String, Object> china = codes.get("Z").get(0);
		assertEquals("+86", china.get("id"));
		assertEquals("11", china.get("digit"));
		assertEquals(new java.util.TreeSet<>(Arrays.asList("130", "133", "134", "135")), new java.util.TreeSet<>((java.util.Set<?>) china.get("segment")));
		assertNull(codes.get("F").get(0).get("digit"));
		assertEquals(JSON.parseArray("[{\"id\":\"1\",\"name\":\"省\"},{\"id\":\"2\",\"name\":\"市\"}]"),
				JSON.toJSON(ORMUtil.getAdmindivisionLevelsByCountryId("1")));
		assertEquals(JSON.parseArray("[{\"id\":\"11\",\"name\":\"深圳\"}]"), JSON.toJSON(ORMUtil.getAdminDivisionsByParentId("10")));
		Map<String, Object> info = ORMUtil.getAdminDivisionInfo("11");
		assertEquals(1L, info.get("countryId"));
		assertEquals("[广东, 深圳]", Arrays.toString((String[]) info.get("adminvisionAry")));
		assertEquals("demo_fld_bill", ORMUtil.getFormIdByBillTypeId(31L));
		assertEquals("demo_fld_layout", ORMUtil.getFormIdByBillTypeId(32L));
		// The map is copied into a TreeMap so its printed key order is fixed.
		assertEquals("{formId=demo_fld_layout_mob, isMobFormId=true}", new java.util.TreeMap<>(ORMUtil.getFormIdByBillTypeId(32L, true)).toString());
	}

	@Test
	public void flexMetadataFormattedValuesAndMergingSplitRows() {
		String bind = open("demo_fld_flexbill", "f4x", "1").getJSONArray("actions").toJSONString();
		// The bound entry row shows the flex value as "Banana;red" and includes the flex column
		// key entryflex__f2.
		assertTrue(bind, bind.contains("[0,1,null,null,[\"C01\",\"Apple\",\"C01\"],\"Banana;red\",") && bind.contains("\"entryflex__f2\""));
		// Flex control keys join the field key and the dimension id, so the first control for ids
		// 2 and 9 is auxflex__f2.
		CreateFlexMetaArgs args = new CreateFlexMetaArgs("demo_fld_flexbill", "auxflex", 1, Arrays.asList(2L, 9L));
		assertEquals("auxflex__f2", FlexFormMetaUtils.getFlexControl(args).get(0).getKey());
		assertEquals("demo_fld_flexbill", FlexFormMetaUtils.getFormConfig(args).getEntityTypeId());

		IFormView view = FormServer.getView("f4x");
		DynamicObject bill = view.getModel().getDataEntity();
		FlexProp flex = (FlexProp) view.getModel().getProperty("auxflex");
		assertEquals("Cust:Apple;Color:blue", FlexValueFormatUtils.getReportDisplayValue(bill, flex));
		// values as the client posts them: ids as numbers
		Map<String, String> values = JSON.parseObject("{\"f1\":12,\"f2\":\"green\"}", LinkedHashMap.class);
		List<IDataEntityProperty> dims = new java.util.ArrayList<>(EntityMetadataCache.getDataEntityType("demo_fld_flex").getProperties());
		// A customer id posted as the number 12 is resolved and shown as "C02 Banana".
		assertEquals("Cust:C02 Banana;Color:green", FlexValueFormatUtils.getReportDisplayValue(bill, flex, dims, values));

		IFieldFlexEdit splitter = new IFieldFlexEdit() {
		};
		// Saving the split state for s_entryflex__f2 stores the Merge status in the page cache
		// under entryflex.splitStatus, and splitting then returns false.
		splitter.splitSaveDelegate(view, "s_entryflex__f2");
		assertEquals(String.valueOf(FlexSplitStatus.Merge.getStatus()), view.getPageCache().get("entryflex.splitStatus"));
		assertTrue(!splitter.splitDelegate(view, "s_entryflex__f2", (edit, row) -> { }));
	}

	@Test
	public void anotherCustomerInARowResetsAndRebuildsItsFlexEditorAndTheHeaderFlexShowsItsValue() {
		JSONArray bind = open("demo_fld_flexbill", "f4xc", "1").getJSONArray("actions");
		assertEquals("[\"auxflex\",\"v\",\"Apple;blue\"]", bind.getJSONObject(0).getJSONArray("p").toJSONString());
		// Picking customer 12 first clears row 0's flex value. The fourth action rebuilds that
		// row's editor through setPartialFlexMeta.
		JSONArray picked = call("f4xc", "entrycust", "setItemByIdFromClient", "[[12]]").getJSONArray("actions");
		assertEquals("[\"entryentity\",\"entryflex\",0,\"\"]", picked.getJSONObject(0).getJSONArray("p").toJSONString());
		JSONArray rebuilt = picked.getJSONObject(3).getJSONArray("p");
		assertEquals("setPartialFlexMeta", rebuilt.getString(1));
		// C02 lists only the flex property 2 (the color)
		assertEquals(JSON.parseArray("[{\"id\":\"entryflex__f2\",\"caption\":\"Color\"}]"), rebuilt.getJSONObject(2).getJSONObject("entryflex_0")
				.getJSONArray("items").getJSONObject(0).getJSONArray("items"));
	}

	@Test
	public void aBlankCustomerClearsTheFlexRowAndAFlexlessCustomerEmptiesItsEditor() {
		open("demo_fld_flexbill", "f4xd", "1");
		// An empty number for row 0 clears both the customer and the row's flex value without an
		// error.
		assertNull(call("f4xd", "entrycust", "setItemByNumber", "[\"\",0]").getString("error"));
		IFormView bill = FormServer.getView("f4xd");
		assertNull(bill.getModel().getValue("entrycust", 0));
		assertNull(bill.getModel().getValue("entryflex", 0));
		// Cherry (13) uses no flex dimension: the client is told to empty row 0's editor
		JSONArray picked = call("f4xd", "entrycust", "setItemByIdFromClient", "[[13]]").getJSONArray("actions");
		assertEquals(new JSONObject(), picked.getJSONObject(1).getJSONArray("p").getJSONObject(2).getJSONObject("entryflex_0"));
	}
}

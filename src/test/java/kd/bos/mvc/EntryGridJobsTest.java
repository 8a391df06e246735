/*
 * Drives entry grids end to end by sending JSON commands through FormServerTest.send and checking
 * the client actions that come back. Each test first opens a form for record 2001 under its own
 * page id, so the views that FormServer keeps never collide. It then sends invoke commands to grid
 * methods and reads each action's name "a" and argument array "p". The helpers find, action, data,
 * rows, totals, columns and appended pull those arguments out, and configure drives the column
 * dialog as a child page. Some tests also read server state directly through FormServer.getView.
 */
package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.form.control.EntryGrid;
import kd.bos.userconfig.UserConfigQuery;

/**
 * Entry grids through the program's request handling (jobs G1-G11) on the sample forms
 * demo_grid_bill (entry with totals, currencies, sub entry) and demo_grid_card (card entry with an
 * embedded sub entry grid); record 2001 holds entry rows a..e.
 */
public class EntryGridJobsTest {

	/**
	 * getConfig must come first because it creates the page for the given id and loads record
	 * 2001; only the actions of the following loadData are returned.
	 */
	private static JSONArray open(String formId, String pageId) {
		FormServerTest.send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"" + formId + "\",\"pageId\":\"" + pageId
				+ "\",\"pkId\":\"2001\"}}");
		return FormServerTest.send("{\"cmd\":\"loadData\",\"pageId\":\"" + pageId + "\"}").getJSONArray("actions");
	}

	/**
	 * postData is spliced in as raw JSON text and is left out entirely when null. Any "error" in
	 * the response fails the calling test right here, before its own assertions run.
	 */
	private static JSONArray invoke(String pageId, String key, String method, String args, String postData) {
		JSONObject response = FormServerTest.send("{\"cmd\":\"invoke\",\"pageId\":\"" + pageId + "\",\"key\":\"" + key
				+ "\",\"methodName\":\"" + method + "\",\"args\":" + args + (postData == null ? "" : ",\"postData\":" + postData) + "}");
		assertNull(response.getString("error"));
		return response.getJSONArray("actions");
	}

	/** The arguments of the last action of that name with that first argument (and, when given, second), or null. */
	private static JSONArray find(JSONArray actions, String name, String first, String second) {
		// Scanning from the end returns the last match, because a later action for the same grid
		// supersedes earlier ones in one response. The second argument is read only when a second
		// value is given, so one-element argument arrays are safe to test.
		for (int i = actions.size() - 1; i >= 0; i--) {
			JSONArray p = actions.getJSONObject(i).getJSONArray("p");
			if (name.equals(actions.getJSONObject(i).getString("a")) && first.equals(p.getString(0))
					&& (second == null || second.equals(p.getString(1)))) {
				return p;
			}
		}
		return null;
	}

	/** The arguments of the first action of that name. */
	private static JSONArray action(JSONArray actions, String name) {
		// Unlike find, this returns the first match and checks only the action name.
		for (int i = 0; i < actions.size(); i++) {
			if (name.equals(actions.getJSONObject(i).getString("a"))) {
				return actions.getJSONObject(i).getJSONArray("p");
			}
		}
		return null;
	}

	/**
	 * If no data action for the grid exists, find returns null and the call throws, which fails
	 * the test. The grid data object is the third argument.
	 */
	private static JSONObject data(JSONArray actions, String grid) {
		return find(actions, "setEntryProperty", grid, "data").getJSONObject(2);
	}

	/** The rows of the bound grid data as "rk:text" (text at column 4). */
	private static String rows(JSONObject data) {
		// Column 0 holds the row key. For rows [[0,…,"a"],[1,…,"b"]] this gives "0:a 1:b". The
		// trim drops the trailing space, so an empty row list gives "".
		StringBuilder text = new StringBuilder();
		for (Object row : data.getJSONArray("rows")) {
			text.append(((JSONArray) row).get(0)).append(':').append(((JSONArray) row).get(4)).append(' ');
		}
		return text.toString().trim();
	}

	/**
	 * Five rows shown two per page give rowcount 5 and pagecount 3. dataindex maps a field to its
	 * position in each row array. Column 6 of a row holds its currency, whose first element is the
	 * currency number.
	 */
	@Test
	public void loadBindsTheFirstPageOfEntryRowsWithTheirCurrencyFormats() {
		JSONArray actions = open("demo_grid_bill", "g4bind");
		JSONObject data = data(actions, "entryentity");
		assertEquals("0:a 1:b", rows(data));
		assertEquals(5, data.getIntValue("rowcount"));
		assertEquals(3, data.getIntValue("pagecount"));
		assertEquals(7, data.getJSONObject("dataindex").getIntValue("entryamount"));
		assertEquals("JPY", data.getJSONArray("rows").getJSONArray(1).getJSONArray(6).getString(0));
		assertNotNull(find(actions, "invokeControlMethod", "entryentity", "createGridColumns"));
	}

	@Test
	public void formatsFollowTheCurrenciesOfTheRowsOnThePageAndOfTheHeader() {
		JSONObject fmt = find(open("demo_grid_bill", "g4fmt"), "setEntryProperty", "entryentity", "fmtinfo").getJSONObject(2);
		assertEquals(0, fmt.getJSONObject("currencyfmt").getJSONObject("JPY").getIntValue("amtprecision"));
		assertEquals("¥", fmt.getJSONObject("currencyfmt").getJSONObject("CNY").getString("sign"));
		assertEquals("CNY", fmt.getJSONObject("colfmt").getJSONObject("currency").getString("number"));
		fmt = find(invoke("g4fmt", "entryentity", "next", "[]", null), "setEntryProperty", "entryentity", "fmtinfo").getJSONObject(2);
		assertNull(fmt.getJSONObject("currencyfmt").get("JPY"));
		JSONArray cell = find(invoke("g4fmt", "entryentity", "updateCellFmt", "[\"entryamount\",3]", null), "updateCellFmt",
				"entryentity", null);
		assertEquals("[\"entryamount\"]", cell.getJSONObject(1).getJSONArray("3").toJSONString());
	}

	@Test
	public void pagingMovesThroughPagesAndKeepsThePageSizePerUser() {
		open("demo_grid_bill", "g4page");
		JSONObject next = data(invoke("g4page", "entryentity", "next", "[]", null), "entryentity");
		assertEquals("2:c 3:d", rows(next));
		assertEquals(2, next.getIntValue("pageindex"));
		JSONObject last = data(invoke("g4page", "entryentity", "setPageIndex", "[9]", null), "entryentity");
		assertEquals("4:e", rows(last));
		assertEquals(3, last.getIntValue("pageindex"));
		assertEquals("2:c 3:d", rows(data(invoke("g4page", "entryentity", "previous", "[]", null), "entryentity")));
		JSONObject four = data(invoke("g4page", "entryentity", "setPageRows", "[4]", null), "entryentity");
		assertEquals(2, four.getIntValue("pagecount"));
		try {
			String setting = new UserConfigQuery().getUserConfig("entrygridrowconfig_demo_grid_bill_entryentity",
					RequestContext.get().getCurrUserId()).getSetting();
			assertEquals(4, JSON.parseObject(setting).getIntValue("pageRows"));
		} finally {
			invoke("g4page", "entryentity", "setPageRows", "[2]", null);
		}
	}

	@Test
	public void totalsSumTheRowsSetTheSummaryFieldAndGiveUpOnMixedCurrencies() {
		// entryqty sums to 15.75 over all five rows, and the header field totalqty receives the
		// same value.
		JSONArray sums = open("demo_grid_bill", "g4sum");
		assertEquals("15.75", totals(sums).getString("entryqty"));
		assertEquals("15.75", find(sums, "setFieldProperty", "totalqty", null).getString(2));
		// entryamount (max) is given up: its rows hold CNY and JPY
		assertEquals("", totals(sums).getString("entryamount"));
		// a posted cell changes the totals incrementally, without binding the grid again
		sums = invoke("g4sum", "entryentity", "getSelectRows", "[]", "{\"entryentity\":[{\"r\":0,\"k\":\"entryqty\",\"v\":\"10\"}]}");
		// The posted cell travels with an invoke of getSelectRows. Setting row 0 to 10 raises the
		// total by 8.5, from 15.75 to 24.25, so row 0 held 1.5 before.
		assertEquals("24.25", totals(sums).getString("entryqty"));
		assertEquals("24.25", find(sums, "setFieldProperty", "totalqty", null).getString(2));
	}

	/** Form demo_grid_sum: the grid of demo_grid_bill summing with filter, entryqty averaged, entryamount counted, headamount summed. */
	@Test
	public void filteredTotalsOfAPagedGridAverageCountAndSumAllLoadedRowsOrTheFilteredOnes() {
		// Averaging entryqty over all five loaded rows gives 15.75 / 5 = 3.15, and counting
		// entryamount gives 5. headamount sums to ¥15.00.
		JSONObject totals = totals(open("demo_grid_sum", "g4avg"));
		assertEquals("3.15", totals.getString("entryqty"));
		assertEquals("5", totals.getString("entryamount"));
		assertEquals("¥15.00", totals.getString("headamount"));
		// The client filter keeps row keys 0 and 1. Their average of 1.75 means a sum of 3.5,
		// which is row 0's 1.5 plus 2.0 for row 1. The count becomes 2 and headamount becomes
		// ¥3.00.
		totals = totals(invoke("g4avg", "entryentity", "entryFilterChanged", "[[{\"reset\":false,\"rk\":[0,1]}]]", null));
		assertEquals("1.75", totals.getString("entryqty"));
		assertEquals("2", totals.getString("entryamount"));
		assertEquals("¥3.00", totals.getString("headamount"));
	}

	@Test
	public void serverFilterAndSortBindTheMatchingRowsAndRestoreTheClientState() {
		open("demo_grid_bill", "g4filter");
		// compare type 10 is "greater than"
		JSONArray filtered = invoke("g4filter", "entryentity", "getGridDataByFilter",
				"[[{\"FieldName\":[\"entryqty\"],\"Compare\":[\"10\"],\"Value\":[\"2\"]}]]", null);
		// Rows c, d and e pass the filter, so rowcount is 3 and the first page of two shows c and
		// d.
		assertEquals("2:c 3:d", rows(data(filtered, "entryentity")));
		assertEquals(3, data(filtered, "entryentity").getIntValue("rowcount"));
		// The grid sends the filter back through resetFilter so the client's filter state matches
		// the server's.
		assertEquals("entryqty", find(filtered, "invokeControlMethod", "entryentity", "resetFilter").getJSONArray(2).getJSONObject(0).getString("k"));
		JSONArray sorted = invoke("g4filter", "entryentity", "setRowSort", "[\"entryamount\",2]", null);
		// Sorting applies to the filtered rows only, and setGridSorting echoes the column's sort
		// value 2.
		assertEquals("2:c 4:e", rows(data(sorted, "entryentity")));
		assertEquals(2, find(sorted, "invokeControlMethod", "entryentity", "setGridSorting").getJSONObject(2).getIntValue("entryamount"));
		JSONArray cleared = invoke("g4filter", "entryentity", "getGridDataByFilter",
				"[[{\"FieldName\":[\"entryqty\"],\"Compare\":[\"10\"],\"Value\":[]}]]", null);
		// An empty Value list clears the filter but the sort stays in force, giving b and c first.
		// A sort value of 0 then gives back the entry order a, b.
		assertEquals("1:b 2:c", rows(data(cleared, "entryentity")));
		assertEquals("0:a 1:b", rows(data(invoke("g4filter", "entryentity", "setRowSort", "[\"entryamount\",0]", null), "entryentity")));
	}

	@Test
	public void rowOperationsInsertDeleteDragAndGoToTheNextRow() {
		open("demo_grid_bill", "g4rows");
		// Inserting with row 0 focused adds a row at index 1 and selects it. The entry now has six
		// rows, so seq at index 5 is 6.
		JSONArray inserted = invoke("g4rows", "entryentity", "seqOperationClick", "[\"insertentry\"]",
				"{\"entryentity\":{\"selRows\":[0],\"focusRow\":0}}");
		assertEquals(1, find(inserted, "selectRows", "entryentity", null).getIntValue(2));
		assertEquals(6, FormServer.getView("g4rows").getModel().getValue("seq", 5));
		// The delete removes row a, and the drag then moves b in front of the new blank row,
		// leaving b, blank, c, d, e.
		invoke("g4rows", "entryentity", "seqOperationClick", "[\"deleteentry\"]", "{\"entryentity\":{\"selRows\":[0],\"focusRow\":0}}");
		invoke("g4rows", "entryentity", "dragRows", "[[1],0]", null);
		// updateView with an empty key binds the grid again, which is what makes the rows readable
		// here.
		JSONObject data = data(invoke("g4rows", "", "updateView", "[\"entryentity\"]", null), "entryentity");
		assertEquals("0:b 1:", rows(data));
		assertEquals(5, data.getIntValue("rowcount"));
		// Going on from row 4, the last of the five rows, makes cellStartEdit target row 5.
		JSONArray next = invoke("g4rows", "entryentity", "handleGotoNextRow", "[{\"r\":4}]", null);
		assertEquals(5, find(next, "invokeControlMethod", "entryentity", "cellStartEdit").getJSONObject(2).getIntValue("r"));
	}

	@Test
	public void anAttachmentCellClickAsksForThatRowsFilesLockedWhenAsked() {
		open("demo_grid_bill", "g4attach");
		// The getCustomerFile request echoes the lock flag, row, page id and attachment field key
		// from the click.
		JSONObject upload = action(invoke("g4attach", "entryentity", "attachmentClick", "[{\"c\":\"entryattachment\",\"r\":1,\"l\":true}]", null),
				"getCustomerFile").getJSONObject(0);
		assertEquals(JSON.parseObject("{\"lock\":true,\"row\":1,\"pageId\":\"g4attach\",\"key\":\"entryattachment\"}"), upload);
	}

	/** Opens the column dialog, returns the data to the grid and closes it; answers the grid's actions. */
	private static JSONArray configure(String pageId, String firstColumn, String returnData) {
		// listFieldsControl opens ide_gridconfig as a child page, and that page's gridConfig
		// custom parameter lists the columns in their current order. The data returned to the
		// parent takes effect when the child closes, so the grid's actions arrive in the close
		// response wrapped in sendDynamicFormAction.
		JSONArray shown = invoke(pageId, "entryentity", "listFieldsControl", "[[]]", null);
		JSONObject config = action(shown, "showForm").getJSONObject(0);
		assertEquals("ide_gridconfig", config.getString("formId"));
		String child = config.getString("pageId");
		String gridConfig = FormServer.getView(child).getFormShowParameter().getCustomParam("gridConfig");
		assertEquals(firstColumn, JSON.parseArray(gridConfig).getJSONObject(0).getString("fieldKey"));
		invoke(child, "", "returnDataToParent", "[" + returnData + "]", null);
		JSONArray closed = invoke(child, "", "close", "[]", null);
		return action(closed, "sendDynamicFormAction").getJSONObject(0).getJSONArray("actions");
	}

	/** The columns of the last updateGridColumnMetaData call, or null. */
	private static String columns(JSONArray actions) {
		// A match is any action whose second argument is updateGridColumnMetaData, and the last
		// match wins. The null result tells a test that no column update was sent.
		String columns = null;
		for (int i = 0; i < actions.size(); i++) {
			JSONArray p = actions.getJSONObject(i).getJSONArray("p");
			if (p.size() > 2 && "updateGridColumnMetaData".equals(p.get(1))) {
				columns = p.getJSONObject(2).getJSONArray("columns").toJSONString();
			}
		}
		return columns;
	}

	/** The bottom values of all setFloatButtomData calls of the grid. */
	private static JSONObject totals(JSONArray actions) {
		// Later calls overwrite the earlier values for the same keys. With no calls the object is
		// empty, so getString yields null.
		JSONObject totals = new JSONObject();
		for (int i = 0; i < actions.size(); i++) {
			JSONArray p = actions.getJSONObject(i).getJSONArray("p");
			if (p.size() > 2 && "setFloatButtomData".equals(p.get(1))) {
				totals.putAll(p.getJSONObject(2));
			}
		}
		return totals;
	}

	@Test
	public void columnDialogSavesTheUsersLayoutAndResetRestoresTheMetadataColumns() {
		open("demo_grid_bill", "g4cols");
		// The layout is escaped twice because it sits as a string inside the gridConfig JSON
		// string.
		String layout = "[{\\\"fieldKey\\\":\\\"entryamount\\\"},{\\\"fieldKey\\\":\\\"entrytext\\\",\\\"hide\\\":true}]";
		JSONArray saved = configure("g4cols", "entrytext", "{\"action\":\"setConfig\",\"gridConfigKey\":\"entryentity\",\"gridConfig\":\"" + layout + "\"}");
		String expected = "[{\"dataIndex\":\"rk\"},{\"dataIndex\":\"seq\"},{\"dataIndex\":\"entryamount\"},{\"vi\":0,\"dataIndex\":\"entrytext\"},";
		// The saved layout moves entryamount right after rk and seq, and the hidden entrytext gets
		// "vi":0.
		assertEquals(expected, columns(saved).substring(0, expected.length()));
		// A fresh page of the same form binds identical columns, which shows that the layout is
		// stored per user rather than per page.
		assertEquals(columns(saved), columns(open("demo_grid_bill", "g4cols2")));
		// The dialog now opens with the saved order, entryamount first. After the reset, entrytext
		// is back at index 2 and a new page sends no column update at all.
		JSONArray reset = configure("g4cols", "entryamount", "{\"action\":\"reset\",\"gridConfigKey\":\"entryentity\",\"gridConfig\":\"[]\"}");
		assertEquals("entrytext", JSON.parseArray(columns(reset)).getJSONObject(2).getString("dataIndex"));
		assertNull(columns(open("demo_grid_bill", "g4cols3")));
	}

	@Test
	public void savedColumnWidthsKeepEachColumn() {
		open("demo_grid_bill", "g4width");
		invoke("g4width", "entryentity", "saveGridViewWidth", "[{\"entrytext\":120}]", null);
		invoke("g4width", "entryentity", "saveGridViewWidth", "[{\"entryqty\":80}]", null);
		String setting = new UserConfigQuery().getUserConfig("demo_grid_bill.FormSetting", RequestContext.get().getCurrUserId())
				.getSetting();
		// Two separate saves are merged into the one FormSetting value rather than the second
		// replacing the first.
		assertEquals(JSON.parseObject("{\"entrytext\":120,\"entryqty\":80}"), JSON.parseObject(setting));
	}

	@Test
	public void pastedRowsSetTextsAndBaseDataByNumberOrNameAddingMissingRows() {
		open("demo_grid_bill", "g4paste");
		// Cell updates are stopped around the paste and started again afterwards.
		invoke("g4paste", "entryentity", "setStopUpdateCell", "[true]", null);
		// Row key 6 lies beyond the five rows, so rows are added up to it (rowcount 7). The
		// currency "Yuan" is matched by name and becomes CNY.
		invoke("g4paste", "entryentity", "setRowDataByNumber",
				"[[{\"rk\":0,\"data\":{\"entrytext\":\"pasted\",\"entrycurrency\":\"JPY\"}},{\"rk\":6,\"data\":{\"entrycurrency\":\"Yuan\"}}]]", null);
		invoke("g4paste", "entryentity", "setStopUpdateCell", "[false]", null);
		// Moving to page 4 first makes the return to page 1 a page change, so page 1's rows are
		// bound again and can be read.
		invoke("g4paste", "entryentity", "setPageIndex", "[4]", null);
		JSONArray rows = data(invoke("g4paste", "entryentity", "setPageIndex", "[1]", null), "entryentity").getJSONArray("rows");
		assertEquals("pasted", rows.getJSONArray(0).getString(4));
		assertEquals("JPY", rows.getJSONArray(0).getJSONArray(6).getString(0));
		JSONObject last = data(invoke("g4paste", "entryentity", "setPageIndex", "[4]", null), "entryentity");
		// Seven rows at two per page make four pages, and page 4 holds only row 6, the one pasted
		// with "Yuan".
		assertEquals(7, last.getIntValue("rowcount"));
		assertEquals("CNY", last.getJSONArray("rows").getJSONArray(0).getJSONArray(6).getString(0));
	}

	@Test
	public void gridCommandsSendTheirClientActions() {
		open("demo_grid_bill", "g4ui");
		// Each grid command maps to one client control method. setRowLock sends the rows as the
		// string "[0,1]", and setMustInput sends "mi" as the editor property.
		assertEquals("[0,1]", find(invoke("g4ui", "entryentity", "setRowLock", "[true,[0,1]]", null), "invokeControlMethod",
				"entryentity", "rowlock").getJSONObject(2).getString("r"));
		assertNotNull(find(invoke("g4ui", "entryentity", "fullScreen", "[]", null), "invokeControlMethod", "entryentity", "gridFullScreen"));
		assertEquals("mi", find(invoke("g4ui", "entryentity", "setMustInput", "[\"entrytext\",true]", null), "invokeControlMethod",
				"entryentity", "setColEditorProp").getString(3));
		assertNotNull(find(invoke("g4ui", "entryentity", "setStopUpdateCell", "[true]", null), "stopUpdateGridCell", "entryentity", null));
	}

	@Test
	public void focusOnAnotherEntryRowBindsItsSubEntryRows() {
		open("demo_grid_bill", "g4sub");
		// Focusing entry row 1 through postData binds subentryentity with pr 1, the parent row,
		// and its single row b1.
		JSONObject sub = data(invoke("g4sub", "", "updateView", "[\"billno\"]", "{\"entryentity\":{\"focusRow\":1,\"selRows\":[1]}}"),
				"subentryentity");
		assertEquals(1, sub.getIntValue("pr"));
		assertEquals("0:b1", rows(sub));
	}

	@Test
	public void cardEntryBindsEmbeddedSubEntriesRunsItemOperationsAndSelectsCards() {
		JSONArray loaded = open("demo_grid_card", "g4card");
		// On a card entry the embedded sub entries arrive in updateControlStates, with one subdata
		// item for each of the five cards. The first card holds a1 and a2.
		JSONArray subdata = action(loaded, "updateControlStates").getJSONArray(0).getJSONObject(0).getJSONArray("subdata");
		assertEquals(5, subdata.size());
		assertEquals("0:a1 1:a2", rows(subdata.getJSONObject(0).getJSONObject("data")));
		assertEquals(6, data(invoke("g4card", "entryentity", "itemClick", "[\"btnnew\",\"newentry\"]", null), "entryentity").getIntValue("rowcount"));
		// Selecting a card first clears the client selection and then selects row 1.
		JSONArray selected = invoke("g4card", "entryentity", "selectCard", "[1]", null);
		assertNotNull(find(selected, "invokeControlMethod", "entryentity", "clearSelRows"));
		assertEquals(1, find(selected, "selectRows", "entryentity", null).getIntValue(2));
	}

	@Test
	public void moreCardsComeAPageAtATimeUntilTheLastCard() {
		open("demo_grid_card", "g4more");
		// The first two cards come with loadData, and each loadMoreRows appends the next page.
		// After the last page an empty append is sent and the page index stays at 3.
		assertEquals("2:c 3:d", rows(appended(invoke("g4more", "entryentity", "loadMoreRows", "[]", null))));
		assertEquals("4:e", rows(appended(invoke("g4more", "entryentity", "loadMoreRows", "[]", null))));
		assertEquals("", rows(appended(invoke("g4more", "entryentity", "loadMoreRows", "[]", null))));
		assertEquals(3, FormServer.getView("g4more").<EntryGrid>getControl("entryentity").getEntryState().getCurrentPageIndex());
	}

	private static JSONObject appended(JSONArray actions) {
		// Wraps the appendRows arguments in a "rows" object so rows() can format them like bound
		// grid data.
		JSONObject rows = new JSONObject();
		rows.put("rows", find(actions, "invokeControlMethod", "entryentity", "appendRows").getJSONArray(2));
		return rows;
	}

	@Test
	public void aChangedSubEntryCellIsEchoedWithItsParentRow() {
		open("demo_grid_card", "g4pr");
		// The echoed field state keeps pr 1, the parent row, next to r, k and v, so the client can
		// place the cell under the right card.
		JSONArray state = action(invoke("g4pr", "", "getPageId", "[]",
				"{\"subentryentity\":{\"pr\":1,\"fieldstates\":[{\"r\":0,\"k\":\"subtext\",\"v\":\"eHk=\",\"pr\":1}]}}"),
				"updateControlStates");
		assertEquals("[{\"r\":0,\"pr\":1,\"v\":\"xy\",\"k\":\"subtext\"}]",
				state.getJSONArray(0).getJSONObject(0).getJSONArray("fieldstates").toJSONString());
	}

	@Test
	public void aRowWhoseCurrencyChangesGetsThatCurrencysFormat() {
		open("demo_grid_bill", "g4rowfmt");
		// Picking currency id 2 in the entry sends that currency's format, with amount precision
		// 0, for row 0 alone through setCurrencyFmtInfo and setCustomProperties.
		JSONArray actions = invoke("g4rowfmt", "entrycurrency", "setItemByIdFromClient", "[[2]]", null);
		assertEquals(0, find(actions, "invokeControlMethod", "entryentity", "setCurrencyFmtInfo").getJSONObject(3)
				.getIntValue("amtprecision"));
		assertEquals(0, find(actions, "invokeControlMethod", "entryentity", "setCustomProperties").getIntValue(2));
	}

	@Test
	public void aChangedMaterialSendsItsRowsUnitFormatAndAChangedHeaderCurrencyItsColumnsFormat() {
		open("demo_grid_bill", "g4unit");
		// A material change sends row 0's unit format, giving entryunitqty precision 3. The header
		// currency change instead sends a column format keyed by the column "currency".
		JSONArray row = find(invoke("g4unit", "entrymaterial", "setItemByIdFromClient", "[[2]]", null), "invokeControlMethod", "entryentity",
				"setCustomProperties");
		assertEquals(0, row.getIntValue(2));
		assertEquals(3, row.getJSONObject(3).getJSONObject("fmtinfo").getJSONObject("unitfmt").getJSONObject("entryunitqty").getIntValue("precision"));
		JSONArray column = find(invoke("g4unit", "currency", "setItemByIdFromClient", "[[2]]", null), "invokeControlMethod", "entryentity",
				"setColFmtInfo");
		assertEquals("currency", column.getString(2));
		assertEquals(0, column.getJSONObject(3).getIntValue("amtprecision"));
	}

	@Test
		public void embeddedSubEntryBindsWithoutContextAndTakesTheSelectedFocusRow() {
		open("demo_grid_card", "g4emb");
		// Paging the embedded sub entry sends the sub data of all five cards through
		// updateControlStates rather than a grid data action. Selecting row 1 then makes it the
		// model's current sub entry row.
		JSONArray paged = invoke("g4emb", "subentryentity", "setPageIndex", "[1]", null);
		assertEquals(5, action(paged, "updateControlStates").getJSONArray(0).getJSONObject(0).getJSONArray("subdata").size());
		invoke("g4emb", "subentryentity", "selectRows", "[1]", null);
		assertEquals(1, FormServer.getView("g4emb").getModel().getEntryCurrentRowIndex("subentryentity"));
	}
}

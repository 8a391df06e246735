/*
 * Drives each control job end to end by posting JSON commands through FormServerTest.send. open
 * issues getConfig and then loadData for a page id, and invoke posts a control method call with
 * optional postData; both return the actions array the server answers with. Assertions then
 * examine either those actions, picked by action name and optionally by invoked method, or server
 * state: the view's controls, the page cache entries C4CtlPlugin writes under "c4.<event>", and
 * the attachment mappings. Each test opens pages under ids of its own, so no two tests share a
 * view or a cache.
 */
package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.entity.ca.CertInfo;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.form.builder.ListCellStyleBuilder;
import kd.bos.form.builder.ShowOpItemBuilder;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.KingScriptEdit;
import kd.bos.form.control.TimelineOptionKey;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentManagerServiceStandIn;

/**
 * Control jobs C2-C11 run through the program's request handling, on form c4_ctl (entity
 * demo_ctl_bill, test plugin {@link C4CtlPlugin}) and the sample form demo_ctl_bill.
 */
public class ControlJobsTest {

	/**
	 * MapSortField writes map keys in sorted order, so the expected JSON strings in
	 * payloadBuilders do not depend on map iteration order.
	 */
	private static final SerializerFeature SORTED = SerializerFeature.MapSortField;

	/**
	 * A null pkId leaves pkId out, so the form opens without loading a record. Only the loadData
	 * actions are returned and the getConfig answer is dropped. Ids are spliced into the JSON text
	 * as they are.
	 */
	private static JSONArray open(String formId, String pageId, String pkId) {
		FormServerTest.send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"" + formId + "\",\"pageId\":\"" + pageId + "\""
				+ (pkId == null ? "" : ",\"pkId\":\"" + pkId + "\"") + "}}");
		return FormServerTest.send("{\"cmd\":\"loadData\",\"pageId\":\"" + pageId + "\"}").getJSONArray("actions");
	}

	/** Invokes a control method; args and postData are JSON texts (postData may be null). */
	private static JSONArray invoke(String pageId, String key, String method, String args, String postData) {
		// args is spliced in as a JSON array literal of the method's parameters; postData, when
		// given, is an object keyed by control key holding that control's client state.
		JSONObject response = FormServerTest.send("{\"cmd\":\"invoke\",\"pageId\":\"" + pageId + "\",\"key\":\"" + key
				+ "\",\"methodName\":\"" + method + "\",\"args\":" + args + (postData == null ? "" : ",\"postData\":" + postData) + "}");
		// Fails with the server's error as message, so every invoke also asserts that the call
		// succeeded.
		assertNull(response.getString("error"), response.get("error"));
		return response.getJSONArray("actions");
	}

	private static IFormView view(String pageId) {
		return FormServer.getView(pageId);
	}

	/**
	 * Null when the event never reached the plugin on that page, which the drag test uses to show
	 * no event fired.
	 */
	private static String logged(String pageId, String event) {
		return view(pageId).getPageCache().get("c4." + event);
	}

	/** The arguments of the first action of that name (for invokeControlMethod: key, method, args...). */
	private static JSONArray find(JSONArray actions, String name, String method) {
		// Each action is an object with name "a" and parameter array "p"; the method is compared
		// with p[1] because invokeControlMethod parameters are control key, method, then
		// arguments. Null when nothing matches, which is how a test shows an action was not sent.
		for (Object o : actions) {
			JSONObject act = (JSONObject) o;
			if (name.equals(act.getString("a")) && (method == null || method.equals(act.getJSONArray("p").getString(1)))) {
				return act.getJSONArray("p");
			}
		}
		return null;
	}

	/**
	 * UTF-8 bytes in padded Base64, the client encoding that KDEncodeUtil.kdDecoding reverses.
	 */
	private static String b64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Scans the current attachment mappings for a file name; null when the file was never bound.
	 */
	private static AttachmentInfo mapped(String name) {
		for (AttachmentInfo info : new AttachmentManagerServiceStandIn().getMappings()) {
			if (name.equals(info.getName())) {
				return info;
			}
		}
		return null;
	}

	/** C2: uploads through the button and the toolbar reach the listeners and are bound to the bill. */
	@Test
	public void uploadBindsAttachmentsToTheBill() {
		// The pk 2001 gives the page a record, so bound attachments carry its pk and the bill
		// number CTL-2001.
		open("c4_ctl", "c4up", "2001");
		invoke("c4up", "btnupload", "upload", "[[{\"name\":\"c4a.txt\",\"url\":\"c4/a.txt\",\"newFormat\":\"true\"}]]", null);
		assertEquals("[btnupload, [c4/a.txt], [c4a.txt]]", logged("c4up", "upload"));
		AttachmentInfo info = mapped("c4a.txt");
		assertEquals(Arrays.asList("demo_ctl_bill", "CTL-2001", "2001", "btnupload"),
				Arrays.asList(info.getEntityNum(), info.getBillNo(), info.getPkId(), info.getControlKey()));
		// For a toolbar the first argument is the item key, yet the mapping records the toolbar
		// key tbmain as control key.
		invoke("c4up", "tbmain", "upload", "[\"tbitem\",[{\"name\":\"c4b.txt\",\"url\":\"c4/b.txt\"}]]", null);
		assertEquals("tbmain", mapped("c4b.txt").getControlKey());
		// The plugin cancels any upload that includes cancel.txt, so no mapping for it appears.
		invoke("c4up", "btnupload", "upload", "[[{\"name\":\"cancel.txt\",\"url\":\"c4/c.txt\",\"newFormat\":\"true\"}]]", null);
		assertNull(mapped("cancel.txt"));
		invoke("c4up", "btnupload", "remove", "[{\"name\":\"c4a.txt\"}]", null);
		assertEquals("[c4a.txt]", logged("c4up", "remove"));
		// A limitSize of 0 reaches the client dialog as Integer.MAX_VALUE, so zero reads as no
		// limit; pageId names the calling page.
		JSONObject dialog = find(invoke("c4up", "btnupload", "showUpload", "[{\"multiple\":true,\"limitSize\":0}]", null),
				"getCustomerFile", null).getJSONObject(0);
		assertEquals(Integer.MAX_VALUE, dialog.getIntValue("limitSize"));
		assertEquals("c4up", dialog.getString("pageId"));
	}

	/** C3: certificate data posted by the client; button image and badges. */
	@Test
	public void certInfoUrlAndBadges() {
		open("c4_ctl", "c4cert", null);
		// postData holds certificate data per control. The serial "12 34" loses its space, the
		// issuer distinguished name reduces to its CN value, and the toolbar's begin with a GMT
		// suffix is parsed while the button's begin without a time stays null.
		JSONArray acts = invoke("c4cert", "tbmain", "setBadgeInfo", "[\"bar1\",{\"count\":2}]",
				"{\"tbmain\":{\"certInfo\":{\"serialNumber\":\"12 34\",\"begin\":\"2024-01-02 03:04:05GMT\","
						+ "\"end\":\"2025-01-02T03:04:05.000Z\",\"issuer\":\"CN=Root CA,O=X\"}},"
						+ "\"btnupload\":{\"certInfo\":{\"serialNumber\":\"56\",\"begin\":\"2024-01-02\",\"end\":\"2025-01-02T03:04:05.000Z\"}}}");
		// On a toolbar the badge targets the item: p[0] is bar1, not tbmain, and the count object
		// sits at p[2].
		assertEquals(2, find(acts, "invokeControlMethod", "setBadgeInfo").getJSONObject(2).getIntValue("count"));
		assertEquals("bar1", find(acts, "invokeControlMethod", "setBadgeInfo").getString(0));
		CertInfo cert = ((Toolbar) view("c4cert").getControl("tbmain")).getCertInfo();
		assertEquals("1234", cert.getSerialNumber());
		assertEquals("Root CA", cert.getIssuer().toString());
		// The Date constructor used here counts years from 1900 and months from zero, so these
		// values equal the posted time of day in the JVM's zone.
		assertEquals(new Date(124, 0, 2, 3, 4, 5), cert.getBegin());
		CertInfo btnCert = ((Button) view("c4cert").getControl("btnupload")).getCertInfo();
		assertNull(btnCert.getBegin());
		assertEquals(new Date(125, 0, 2, 3, 4, 5), btnCert.getEnd());
		// setUrl becomes a setFieldProperty of imageKey; the quote and comma replacements turn the
		// JSON array text into the Arrays.toString form compared.
		assertEquals("[btnupload, imageKey, /img/a.png]",
				find(invoke("c4cert", "btnupload", "setUrl", "[\"/img/a.png\"]", null), "setFieldProperty", null).toString()
						.replace("\"", "").replace(",", ", "));
		// A null badge sends no action at all.
		assertTrue(invoke("c4cert", "btnupload", "setBadgeInfo", "[null]", null).isEmpty());
	}

	/** C4: tree commands go to the client and the server tree state follows the posted state. */
	@Test
	public void treeCommandsKeepTheTreeState() {
		open("c4_ctl", "c4tree", null);
		// Posted tree state: n1 and n2 checked, n2 focused.
		String posted = "{\"treeview\":{\"selNodes\":[{\"id\":\"n1\"},{\"id\":\"n2\"}],\"focus\":{\"id\":\"n2\"}}}";
		// uncheckNode goes to the client as uncheckNodes with a one-id list, and the server state
		// drops n1 while keeping the posted n2 and focus.
		assertEquals("[treeview, uncheckNodes, [n1]]",
				find(invoke("c4tree", "treeview", "uncheckNode", "[\"n1\"]", posted), "invokeControlMethod", null).toString()
						.replace("\"", "").replace(",", ", "));
		TreeView tree = view("c4tree").getControl("treeview");
		assertEquals(Arrays.asList("n2"), tree.getTreeState().getCheckedNodeIds());
		assertEquals("n2", tree.getTreeState().getFocusNodeId());
		// Deleting the node that was both checked and focused clears both from the state.
		invoke("c4tree", "treeview", "deleteNode", "[\"n2\"]", null);
		assertTrue(tree.getTreeState().getCheckedNodeIds().isEmpty());
		assertNull(tree.getTreeState().getFocusNode());
		invoke("c4tree", "treeview", "focusNode", "[{\"id\":\"n3\",\"text\":\"Three\"}]", null);
		assertEquals("n3", tree.getTreeState().getFocusNodeId());
		// The id list is sent as JSON text at p[2].
		JSONArray acts = invoke("c4tree", "treeview", "checkNodeWithoutChild", "[{\"id\":\"n4\"}]", null);
		assertEquals("[\"n4\"]", find(acts, "invokeControlMethod", "checkNodeWithoutChild").getString(2));
		invoke("c4tree", "treeview", "checkNode", "[{\"id\":\"n6\"}]", null);
		// Checked ids accumulate in call order: n4 from checkNodeWithoutChild, then n6.
		assertEquals(Arrays.asList("n4", "n6"), tree.getTreeState().getCheckedNodeIds());
		// Clearing every node also clears the focus.
		invoke("c4tree", "treeview", "deleteAllNodes", "[]", null);
		assertNull(tree.getTreeState().getFocusNodeId());
		invoke("c4tree", "treeview", "focusNode", "[{\"id\":\"n5\"}]", null);
		// reading the checked nodes stores nothing, so the focused node stays the selection
		assertTrue(tree.getTreeState().getCheckedNodeIds().isEmpty());
		assertEquals("n5", tree.getTreeState().getSelectedNodes().get(0).get("id"));
	}

	/** C4: client tree events reach the listeners; a node dropped onto itself is no move. */
	@Test
	public void treeEventsReachListeners() {
		open("c4_ctl", "c4tev", null);
		// Arguments are parent id, then node id.
		invoke("c4tev", "treeview", "treeNodeClick", "[\"root\",\"n1\"]", null);
		assertEquals("[root, n1]", logged("c4tev", "treeNodeClick"));
		// The listener receives only node id and checked flag, not the parent.
		invoke("c4tev", "treeview", "treeNodeCheck", "[\"root\",\"n1\",true]", null);
		assertEquals("[n1, true]", logged("c4tev", "treeNodeCheck"));
		// Arguments are node, old parent and new parent; a new parent equal to the node itself
		// counts as no move, so nothing is logged.
		invoke("c4tev", "treeview", "treeNodeDrag", "[\"n1\",\"root\",\"n1\"]", null);
		assertNull(logged("c4tev", "treeNodeDragged"));
		invoke("c4tev", "treeview", "treeNodeDrag", "[\"n1\",\"root\",\"n2\"]", null);
		assertEquals("[n1, root, n2]", logged("c4tev", "treeNodeDragged"));
		// Expanded ids first, collapsed ids second.
		invoke("c4tev", "treeview", "notifyFoldingStatus", "[[\"n1\"],[\"n2\"]]", null);
		assertEquals("[[n1], [n2]]", logged("c4tev", "folding"));
	}

	/** C5: the form designer opens a document, relays events and content, and deletes a referenced field after confirmation. */
	@Test
	public void formDesignerOpenRelayAndConfirmedDelete() {
		open("c4_ctl", "c4fd", null);
		// The designer config turns ext limits off although the meta sets EnableGlobalExtLimits,
		// and the raw document is kept in the page cache under designer_content.
		JSONArray acts = invoke("c4fd", "designer", "open", "[\"MobFormModel\",{\"formmeta\":{\"Isv\":\"y\",\"MasterId\":\"none\","
				+ "\"EnableGlobalExtLimits\":true}}]", null);
		assertEquals(false, find(acts, "invokeControlMethod", "open").getBoolean(3));
		assertEquals(false, find(acts, "invokeControlMethod", "setDesignerConfig").getJSONObject(2).getBoolean("enableExtLimits"));
		assertTrue(view("c4fd").getPageCache().get("designer_content").contains("EnableGlobalExtLimits"));
		// The param arrives Base64-encoded under kdEncodingKey and reaches the listener decoded as
		// a map; the field type TextField is not part of the logged values.
		invoke("c4fd", "designer", "click", "[\"f1\",\"TextField\",\"Rules\",{\"kdEncodingKey\":\"" + b64("{\"a\":1}") + "\"}]", null);
		assertEquals("[f1, Rules, {a=1}]", logged("c4fd", "propertyClick"));
		// Posted content under kdEncodingKey replaces the designer content, both as cached text
		// and as the control's parsed map.
		invoke("c4fd", "designer", "resetSideBar", "[[\"x\"]]", "{\"designer\":{\"kdEncodingKey\":\"" + b64("{\"items\":[1]}") + "\"}}");
		assertEquals("{\"items\":[1]}", view("c4fd").getPageCache().get("designer_content"));
		assertEquals(Arrays.asList(1), ((FormDesigner) view("c4fd").getControl("designer")).getContent().get("items"));

		// A rule expression that mentions fld1 makes that field referenced, so deleting it shows
		// the confirmation form bos_devp_deletefiled instead of sending doDelete at once.
		view("c4fd").getPageCache().put("realtimemetadata", "{\"items\":[{\"Id\":\"r1\",\"Key\":\"rule1\",\"Expr\":\"fld1 > 0\"}]}");
		acts = invoke("c4fd", "designer", "deleteConfirm", "[[{\"id\":\"id1\",\"key\":\"fld1\",\"isEntity\":false}]]", null);
		JSONObject shown = find(acts, "showForm", null).getJSONObject(0);
		assertEquals("bos_devp_deletefiled", shown.getString("formId"));
		assertTrue(find(acts, "invokeControlMethod", "doDelete") == null);
		// The confirmation runs as a child page: its returned data names the ids, and closing it
		// sends doDelete with those ids to the parent's designer in the same response.
		String child = shown.getString("pageId");
		invoke(child, "", "returnDataToParent", "[{\"deleteFiledList\":[{\"id\":\"id1\"}],\"fromitem\":\"designer\"}]", null);
		String sent = invoke(child, "", "close", "[]", null).toJSONString();
		assertTrue(sent, sent.contains("[\"designer\",\"doDelete\",[\"id1\"]]"));
	}

	/** C5: a field nobody references is deleted at once and its key remembered once. */
	@Test
	public void unreferencedFieldIsDeletedAtOnce() {
		open("c4_ctl", "c4fd2", null);
		// Both rounds delete at once because nothing references fld2, yet deletefiledkey keeps the
		// key a single time.
		for (int i = 0; i < 2; i++) {
			JSONArray acts = invoke("c4fd2", "designer", "deleteConfirm", "[[{\"id\":\"id2\",\"key\":\"fld2\",\"isEntity\":false}]]", null);
			assertEquals("[\"id2\"]", find(acts, "invokeControlMethod", "doDelete").getString(2));
		}
		assertEquals("[\"fld2\"]", view("c4fd2").getPageCache().get("deletefiledkey"));
	}

	/** C5: process and data-model designers open their documents and relay their events. */
	@Test
	public void processAndDataModelDesigners() {
		open("c4_ctl", "c4kf", null);
		// The process designer opens its document as KFlowModel at p[2]; its bar click args are
		// action and page id.
		assertEquals("KFlowModel", find(invoke("c4kf", "kflow", "open", "[{\"a\":1}]", null), "invokeControlMethod", "open").getString(2));
		invoke("c4kf", "kflow", "designerBarClick", "[\"save\",\"p1\"]", null);
		assertEquals("[Click, null, {pageId=p1, key=save}]", logged("c4kf", "designerBarClick"));
		assertEquals("PhysicalDataModel",
				find(invoke("c4kf", "dmdesigner", "open", "[{\"b\":1}]", null), "invokeControlMethod", "open").getString(2));
		invoke("c4kf", "dmdesigner", "designerBarClick", "[\"close\"]", null);
		// Unlike the process designer, here the bar item key is set and a missing page id becomes
		// an empty string.
		assertEquals("[Click, close, {pageId=, key=close}]", logged("c4kf", "designerBarClick"));
		invoke("c4kf", "dmdesigner", "tableClick", "[{\"table\":\"t1\"}]", null);
		assertEquals("[{table=t1}]", logged("c4kf", "tableClick"));
	}

	/** C6: editor text and selection (client-encoded, or as set when it only looks like Base64), module paths, scriptlets and editor actions. */
	@Test
	public void kingScriptEditor() {
		open("c4_ctl", "c4ks", null);
		KingScriptEdit edit = view("c4ks").getControl("codeedit");
		// Text and selection are both posted in client encoding, and the editor keeps them
		// decoded; the config request reaches the listener with an empty param map.
		invoke("c4ks", "codeedit", "getCodeEditorConfig", "[]",
				"{\"codeedit\":{\"v\":\"" + b64("var a = 1;") + "\",\"selection\":\"" + b64("a") + "\"}}");
		assertEquals("var a = 1;", edit.getText());
		assertEquals("a", edit.getSelectionText());
		assertEquals("[getCodeEditorConfig, {}]", logged("c4ks", "codeEditorAction"));
		// setText goes out as plain text in property v and is kept on the server.
		assertEquals("[codeedit, v, test]",
				find(invoke("c4ks", "codeedit", "setText", "[\"test\"]", null), "setFieldProperty", null).toString()
						.replace("\"", "").replace(",", ", "));
		assertEquals("test", edit.getText());
		// Short, blank and code-like texts all read back exactly as set, as "test" did, though its
		// length of four also fits the Base64 shape.
		for (String text : new String[] { "OK", "Hi", "   ", "let a = 1;" }) {
			invoke("c4ks", "codeedit", "setText", "[\"" + text + "\"]", null);
			assertEquals(text, edit.getText());
		}

		// The first module path points at getScript.do for the mapped script, followed by a
		// version parameter whose value is not checked.
		JSONArray paths = find(invoke("c4ks", "codeedit", "requestModule", "[{\"modules\":[\"@cosmic/dev\"]}]", null),
				"invokeControlMethod", "setCodeEditorModules").getJSONArray(2);
		assertTrue(paths.toString(), paths.get(0).toString().startsWith("/serverscript/getScript.do?path=demo.ks.HelloPlugin&v="));

		// The fragment tree contains the Model group and the fragment id that
		// getCodeEditorFragment then resolves to its display name.
		String tree = find(invoke("c4ks", "codeedit", "getCodeEditorFragmentTree", "[]", null), "invokeControlMethod", null).toJSONString();
		assertTrue(tree, tree.contains("\"Model\"") && tree.contains("ks.model.setvalue"));
		assertEquals("Set a field value", find(invoke("c4ks", "codeedit", "getCodeEditorFragment", "[\"ks.model.setvalue\"]", null),
				"invokeControlMethod", null).getJSONObject(2).getString("name"));
	}

	/** C7: data grid columns and rows from the listeners; row selection and operation-column clicks. */
	@Test
	public void dataGridColumnsRowsAndClicks() {
		JSONArray acts = open("c4_ctl", "c4dg", null);
		// Column order is rk, seq, name, ops, and the operation column at index 3 is typed
		// operationcolumn.
		JSONArray cols = find(acts, "invokeControlMethod", "setColumns").getJSONObject(2).getJSONArray("columns");
		assertEquals(Arrays.asList("rk", "seq", "name", "ops"), cols.stream().map(c -> ((JSONObject) c).getString("dataIndex"))
				.collect(java.util.stream.Collectors.toList()));
		assertEquals("operationcolumn", cols.getJSONObject(3).getString("type"));
		JSONObject data = find(acts, "invokeControlMethod", "setData").getJSONObject(2).getJSONObject("data");
		// Rows are value arrays in column order: rk from the plugin, seq null because it is never
		// set, and an empty list for the operation column; dataindex maps ops to position 3.
		assertEquals("[[0,null,\"Alice\",[]],[1,null,\"Bob\",[]]]", data.getJSONArray("rows").toJSONString());
		assertEquals(3, data.getJSONObject("dataindex").getIntValue("ops"));
		assertEquals("[\"name\"]", data.getJSONArray("postcols").toJSONString());
		// Arguments are row index and row data; the listener sees ADD_ROW with that data.
		invoke("c4dg", "datagrid", "addRowSelection", "[1,[1,null,\"Bob\"]]", null);
		assertEquals("[ADD_ROW, [1, null, Bob]]", logged("c4dg", "selectRow"));
		// Clearing gives CLEAR_ALL with no selected row, so null is logged.
		invoke("c4dg", "datagrid", "clearPageSelection", "[]", null);
		assertEquals("[CLEAR_ALL, null]", logged("c4dg", "selectRow"));
		// Arguments are row index, row data, item key and operation key; the empty operation key
		// logs as empty and the row key 0 comes from the selected row.
		invoke("c4dg", "datagrid", "itemClick", "[0,[0,null,\"Alice\"],\"edit\",\"\"]", null);
		assertEquals("[edit, , 0]", logged("c4dg", "itemClick"));
	}

	/** C8: a selected tab with an opened page joins the items; batch close closes it; menu clicks and tab page actions. */
	@Test
	public void tabSelectItemsCloseAndTabPage() {
		open("c4_ctl", "c4tab", null);
		// The child form opens under page id c4tabkid, and selecting a tab with that key adds it
		// to the items after tabpage1.
		open("demo_form", "c4tabkid", null);
		invoke("c4tab", "tabap", "selectTab", "[\"c4tabkid\"]", null);
		assertEquals("[c4tabkid]", logged("c4tab", "tabSelected"));
		Tab tab = view("c4tab").getControl("tabap");
		assertEquals("c4tabkid", tab.getCurrentTab());
		List<String> keys = new ArrayList<>();
		tab.getItems().forEach(c -> keys.add(c.getKey()));
		assertEquals(Arrays.asList("tabpage1", "c4tabkid"), keys);
		// Batch close removes the child view and sends closeWindow naming its page.
		JSONArray acts = invoke("c4tab", "tabap", "batchCloseTabs", "[[\"c4tabkid\"]]", null);
		assertNull(view("c4tabkid"));
		assertEquals("[{\"pageId\":\"c4tabkid\"}]", find(acts, "closeWindow", null).getJSONArray(0).toJSONString());
		// A menu click carries no selected row, so the last logged value is null.
		invoke("c4tab", "tabap", "menuInfoClick", "[\"tabap\",\"m1\",\"\"]", null);
		assertEquals("[tabap, m1, null]", logged("c4tab", "itemClick"));

		// A tab page message goes out as property m.
		assertEquals("[\"tabpage1\",\"m\",\"3 new\"]",
				find(invoke("c4tab", "tabpage1", "setMessage", "[\"3 new\"]", null), "setFieldProperty", null).toJSONString());
		acts = invoke("c4tab", "tabpage1", "setBadgeInfo", "[{\"count\":4}]", null);
		assertEquals(4, find(acts, "invokeControlMethod", "setBadgeInfo").getJSONObject(2).getIntValue("count"));
		// The tip form opens targeted at the tab page, with the element id passed in custParam.
		JSONObject tips = find(invoke("c4tab", "tabpage1", "showFormByTips", "[\"demo_form\",\"el1\",\"hover\"]", null), "showForm", null)
				.getJSONObject(0).getJSONObject("openStyle");
		assertEquals("tabpage1", tips.getString("targetKey"));
		assertEquals("el1", tips.getJSONObject("custParam").getString("elementId"));
	}

	/** C8: batch close with no listener still closes the tabs, once. */
	@Test
	public void batchCloseWithoutListenersClosesOnce() {
		// demo_ctl_bill has no batch-close listener; comparing the whole response shows exactly
		// one closeWindow action.
		open("demo_ctl_bill", "c4tabs", null);
		assertEquals(JSON.parseArray("[{\"a\":\"closeWindow\",\"p\":[[{\"pageId\":\"k1\"}]]}]"),
				invoke("c4tabs", "tabap", "batchCloseTabs", "[[\"k1\"]]", null));
	}

	/** C9: the form root sends the compiled scripts of the form's JS plugins. */
	@Test
	public void formRootSendsPageJs() {
		JSONArray acts = open("demo_ctl_bill", "c4js", null);
		// The first script of the first setPageJS parameter carries the compiled text, its form id
		// and an empty encode.
		JSONObject script = find(acts, "setPageJS", null).getJSONArray(0).getJSONObject(0);
		assertEquals("function afterBindData(){}", script.getString("compile"));
		assertEquals("demo_ctl_bill", script.getString("formId"));
		assertEquals("", script.getString("encode"));
	}

	/** C10: axes and series built by the plugin are pushed with the bind; a chart click reaches the listener. */
	@Test
	public void chartPushAndClick() {
		JSONArray acts = open("c4_ctl", "c4ch", null);
		JSONObject option = null;
		// Keeps the last action whose parameters address chart property data; its third parameter
		// is the chart option.
		for (Object o : acts) {
			JSONArray p = ((JSONObject) o).getJSONArray("p");
			if ("chart".equals(p.getString(0)) && "data".equals(p.getString(1))) {
				option = p.getJSONObject(2);
			}
		}
		assertEquals(JSON.parse("[{\"name\":\"month\",\"type\":\"category\",\"data\":[\"Jan\",\"Feb\"]}]"), option.getJSONArray("xAxis"));
		JSONObject series = option.getJSONArray("series").getJSONObject(0);
		assertEquals("sales", series.getString("name"));
		assertEquals("[5,7]", series.getJSONArray("data").toJSONString());
		// The bar series also arrives with its label shown, which the plugin never sets.
		assertTrue(series.getJSONObject("label").getBooleanValue("show"));
		// The data index travels inside the click args and reaches the listener through getArgs.
		invoke("c4ch", "chart", "chartClick", "[{\"name\":\"Feb\",\"seriesName\":\"sales\",\"value\":7,\"dataIndex\":1}]", null);
		assertEquals("[sales, Feb, 7, 1]", logged("c4ch", "chartClick"));
	}

	/** C11: payload builders and timeline option keys. */
	@Test
	public void payloadBuilders() {
		CellStyle style = new CellStyle();
		style.setRow(2);
		style.setFieldKey("amount");
		style.setForeColor("#f00");
		ListCellStyleBuilder cells = new ListCellStyleBuilder();
		cells.addAll(Arrays.asList(style));
		// The cell style is written with short keys: c for field, r for row, and s holding fc for
		// the fore color.
		assertEquals("[{\"c\":\"amount\",\"r\":2,\"s\":{\"fc\":\"#f00\"}}]", JSON.toJSONString(cells.getResult(), SORTED));
		Map<String, Object> op = new ShowOpItemBuilder().setColumn("ops").setRowKey(3).setOperationKeys(Arrays.asList("edit")).build();
		// The op item map uses colId, opks and rowKey, sorted here by SORTED.
		assertEquals("{\"colId\":\"ops\",\"opks\":[\"edit\"],\"rowKey\":3}", JSON.toJSONString(op, SORTED));
		// The option map built from a text and a key holds no empty string value.
		assertFalse(new TimelineOptionKey(new kd.bos.dataentity.entity.LocaleString("Plan"), "k1").toMap().containsValue(""));
	}
}

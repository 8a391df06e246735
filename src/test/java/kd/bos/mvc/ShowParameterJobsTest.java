/*
 * Tests how show parameters and form metadata behave, driving pages through FormServerTest.send
 * with getConfig, invoke and loadData commands and checking both the returned config JSON and the
 * view that FormServer keeps under each page id. Page ids such as t3b1 are shared state: a test
 * opens a page by id, then reads the same view back through FormServer.getView, so each id must
 * stay unique across the class. Other tests call the show parameter classes, FormMetadataCache and
 * EntityMetadataCache directly, without a page. Two tests change global state: a system property
 * and the thread's context class loader. Both restore it in finally blocks.
 */
package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.mvc.parameter.ParameterView;
import kd.bos.orm.query.QFilter;
import kd.bos.parameter.ParameterShowParameter;
import kd.bos.parameter.ParameterShowParameter.SystemParameterType;

/**
 * Show parameters and form metadata: client configs by form type (P1), JSON round trip (P2),
 * app and permission ids (P3), parameter form factories (P4), metadata reads (P6), the local
 * metadata cache (P7) and tree filters (P11).
 */
public class ShowParameterJobsTest {

	/**
	 * The params fragment is spliced raw into the JSON after pageId, so it must be one or more
	 * valid JSON members with no surrounding braces. Only the "config" object of the reply is
	 * returned.
	 */
	private static JSONObject open(String pageId, String params) {
		return FormServerTest.send("{\"cmd\":\"getConfig\",\"params\":{\"pageId\":\"" + pageId + "\"," + params + "}}")
				.getJSONObject("config");
	}

	@Test
	public void billConfigStatusFollowsTheOpenRequest() {
		// According to these three asserts, a bill opened with no pkId gets status 0, one opened
		// with a pkId gets 1, and an explicit VIEW status gets 2.
		assertEquals(0, open("t3b0", "\"formId\":\"demo_bill\"").getIntValue("status"));
		assertEquals(1, open("t3b1", "\"formId\":\"demo_bill\",\"pkId\":\"1001\"").getIntValue("status"));
		assertEquals(2, open("t3b2", "\"formId\":\"demo_bill\",\"pkId\":\"1001\",\"status\":\"VIEW\"").getIntValue("status"));
		assertTrue(FormServer.getView("t3b1") instanceof BillView);
		assertEquals("1001", ((BillShowParameter) FormServer.getView("t3b1").getFormShowParameter()).getPkId());
	}

	@Test
	public void mobileAndParameterFormsOpenInTheirOwnViews() {
		JSONObject form = open("t3m1", "\"formId\":\"demo_mobform\",\"locate\":true");
		// The locate request flag comes back as islocate, and the position is Default because the
		// request sets none.
		assertEquals("mobile", form.getString("clienttype"));
		assertTrue(form.getBooleanValue("islocate"));
		assertEquals("Default", form.getString("position"));
		assertTrue(FormServer.getView("t3m1") instanceof MobileFormView);
		JSONObject bill = open("t3m2", "\"formId\":\"demo_mobbill\",\"pkId\":\"5\"");
		assertEquals("mobile", bill.getString("clienttype"));
		assertTrue(FormServer.getView("t3m2") instanceof MobileBillView);
		open("t3p1", "\"formId\":\"demo_param\"");
		assertTrue(FormServer.getView("t3p1") instanceof ParameterView);
	}

	@Test
	public void showParameterSurvivesItsJson() {
		BillShowParameter bill = new BillShowParameter();
		bill.setFormId("demo_bill");
		bill.setPkId("1001");
		bill.setStatus(OperationStatus.VIEW);
		bill.setCaption("My bill");
		bill.setCustomParam("org", "100");
		bill.setCloseCallBack(new CloseCallBack("kd.bos.mvc.T3Plugin", "pick"));
		// The round trip goes through the type-tagged JSON of FormShowParameter, so the read
		// object must come back as a BillShowParameter for the subclass casts below.
		FormShowParameter read = FormShowParameter.fromJsonString(FormShowParameter.toJsonString(bill));
		assertTrue(read instanceof BillShowParameter);
		assertEquals("1001", ((BillShowParameter) read).getPkId());
		assertEquals(OperationStatus.VIEW, read.getStatus());
		// VIEW maps to the numeric bill status 2, matching the status 2 asserted for the VIEW open
		// above.
		assertEquals(2, ((BillShowParameter) read).getBillStatusValue().intValue());
		assertEquals("My bill", read.getCaption());
		assertEquals("100", read.getCustomParam("org"));
		assertEquals("pick", read.getCloseCallBack().getActionId());
		assertEquals(bill.getPageId(), read.getPageId());
	}

	/** A type-tagged show parameter from the client: showForm opens bill 1001, and a cross-tenant form through the other tenant. */
	@Test
	public void showFormTakesATypedShowParameterFromTheClient() {
		open("t3t0", "\"formId\":\"demo_form\"");
		// The _Type_ member tells the server which show parameter class to build from the client's
		// argument. Each call appends the type name and the rest of the object to this prefix.
		String show = "{\"cmd\":\"invoke\",\"pageId\":\"t3t0\",\"key\":\"\",\"methodName\":\"showForm\",\"args\":[{\"_Type_\":";
		FormServerTest.send(show + "\"BillShowParameter\",\"formId\":\"demo_bill\",\"pkId\":\"1001\",\"pageId\":\"t3t1\"}]}");
		// The page id t3t1 was chosen inside the client's parameter, so loadData can address the
		// opened bill directly and find its bill number B-1001.
		String bill = FormServerTest.send("{\"cmd\":\"loadData\",\"pageId\":\"t3t1\"}").toJSONString();
		assertTrue(bill, bill.contains("[\"billno\",\"v\",\"B-1001\"]"));
		String ctsy = FormServerTest.send(show + "\"CtsyFormShowParameter\",\"tenantCode\":\"demo\",\"accountId\":\"a1\","
				+ "\"formId\":\"demo_form\",\"pageId\":\"t3t2\"}]}").toJSONString();
		assertTrue(ctsy, ctsy.contains("\"ctsynonce\""));
	}

	@Test
	public void appIdPermissionItemSettingKeyAndPageId() {
		// The customParams value is percent-encoded JSON, the same encoding used by the request in
		// the navigation test.
		assertEquals("demo_app", open("t3s1", "\"formId\":\"demo_bill\",\"customParams\":\"%7B%22ServiceAppId%22%3A%22demo_app%22%7D\"")
				.getString("appId"));
		// An app value that resolves to nothing falls back to bos, while 1demoapp resolves to
		// demo_app.
		assertEquals("bos", open("t3s2", "\"formId\":\"demo_bill\",\"app\":\"nosuchapp\"").getString("appId"));
		assertEquals("demo_app", open("t3s3", "\"formId\":\"demo_bill\",\"app\":\"1demoapp\"").getString("appId"));
		BillShowParameter bill = (BillShowParameter) FormServer.getView("t3s1").getFormShowParameter();
		// The permission item id depends on pk and status. With no pk it matches the copy case
		// asserted at the end, and with a pk it differs between EDIT and VIEW. The ids are
		// compared as opaque strings.
		assertEquals("47156aff000000ac", bill.getPermissionItemId());
		bill.setPkId(1001L);
		bill.setStatus(OperationStatus.EDIT);
		assertEquals("4715a0df000000ac", bill.getPermissionItemId());
		bill.setStatus(OperationStatus.VIEW);
		assertEquals("47150e89000000ac", bill.getPermissionItemId());
		bill.setCustomParam("iscopy", true);
		assertEquals("47156aff000000ac", bill.getPermissionItemId());
		assertEquals("demo_bill.FormSetting", bill.getSettingKey());
		MobileBillShowParameter mobile = new MobileBillShowParameter();
		mobile.setFormId("demo_mobbill");
		assertEquals("demo_mobbill.MFormSetting", mobile.getSettingKey());
		// Once the show type is NewWindow, the generated page id starts with root and the page
		// serves as its own root page.
		mobile.getOpenStyle().setShowType(ShowType.NewWindow);
		assertTrue(mobile.getPageId().startsWith("root"));
		assertEquals(mobile.getPageId(), mobile.getRootPageId());
	}

	@Test
	public void runtimeMetaChangesWhenVersionAndFieldsDiffer() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("demo_mobform");
		FormConfig opened = FormMetadataCache.getFormConfig("demo_mobform");
		parameter.setFormConfig(opened);
		assertFalse(parameter.isRuntimeMetaChanged());
		// The config is changed only after it was handed to the parameter. Setting version and
		// field hash on it is enough to make the parameter report changed metadata.
		opened.setVersion("1");
		opened.setFieldHashCode("h1");
		assertTrue(parameter.isRuntimeMetaChanged());
	}

	@Test
	public void parameterFormFactories() {
		ParameterShowParameter option = ParameterShowParameter.createUserOptionShowParameter("demo_mobbill", "x");
		assertEquals("demo_param", option.getFormId());
		assertEquals(ShowType.Modal, option.getOpenStyle().getShowType());
		assertEquals("demo_mobbill", option.getCustomParam("bindformid"));
		assertEquals("x", option.getCustomParam("extend"));
		assertEquals("demo_param", ParameterShowParameter.createBillParameterShowParameter("demo_mobbill").getFormId());
		// demo_bill gets no parameter form from either factory, whereas demo_mobbill maps to
		// demo_param.
		assertNull(ParameterShowParameter.createUserOptionShowParameter("demo_bill", "x"));
		assertNull(ParameterShowParameter.createBillParameterShowParameter("demo_bill"));

		ParameterShowParameter system = ParameterShowParameter.createSystemParameterShowParameter("fi", 7L, 8L);
		assertEquals("demo_param", system.getFormId());
		assertEquals(7L, ((Number) system.getCustomParam("orgid")).longValue());
		assertEquals(8L, ((Number) system.getCustomParam("acctbookid")).longValue());
		assertEquals("cloud/fi", ParameterShowParameter
				.createSystemParameterShowParameter(SystemParameterType.CLOUD, "fi", 7L, 8L).getCustomParam("subsystem"));
		// The PUBLIC type and the fi subsystem yield null, and so does the gl subsystem on the
		// next line. Only fi with the default or CLOUD type yields a form here.
		assertNull(ParameterShowParameter.createSystemParameterShowParameter(SystemParameterType.PUBLIC, "fi", 7L, 8L));
		assertNull(ParameterShowParameter.createSystemParameterShowParameter("gl", 7L, 8L));
	}

	@Test
	public void runtimeMetadataReads() {
		// The upper-case form id still resolves, as does the operation key NewEntry below.
		FormConfig config = FormMetadataCache.getFormConfig("DEMO_BILL");
		assertEquals("bill", config.getModelType());
		Button button = FormMetadataCache.getControl("demo_bill", "btnnewentry");
		assertEquals("newentry", button.getOperationKey());
		assertEquals("newentry", ((AbstractOperate) FormMetadataCache.getFormOperation("demo_bill", "NewEntry")).getOperateKey());
		// Without the gray-upgrade property, demo_upgrading has no resolvable app and reading it
		// throws metaNotFound.
		try {
			FormMetadataCache.getFormAppId("demo_upgrading");
			fail();
		} catch (KDException e) {
			assertEquals(BosErrorCode.metaNotFound.getCode(), e.getErrorCode().getCode());
		}
		// The property is set for one call only. Clearing it in finally keeps later tests from
		// seeing the gray-upgrade path.
		System.setProperty("appgroup.grayupgrade", "true");
		try {
			assertEquals("demo_app", FormMetadataCache.getFormAppId("demo_upgrading"));
		} finally {
			System.clearProperty("appgroup.grayupgrade");
		}
	}

	/** P6: the field tree of a shipped entity: the primary key is a node, base data children get dotted ids, entries restart. */
	@Test
	public void entityTypeTreeDotsNestedBasedataAndRestartsInEntries() {
		TreeNode root = FormMetadataCache.getEntityTypeTree(EntityMetadataCache.getDataEntityType("demo_fld_flexbill"));
		assertEquals("demo_fld_flexbill", root.getId());
		assertEquals("[id, customer[customer.id, customer.number, customer.name, customer.flexprops], auxflex[auxflex.id, auxflex.flex__f1["
				+ "auxflex.flex__f1.id, auxflex.flex__f1.number, auxflex.flex__f1.name, auxflex.flex__f1.flexprops], auxflex.flex__f2], "
				+ "entryentity[entrycust[entrycust.id, entrycust.number, entrycust.name, entrycust.flexprops], entryflex[entryflex.id, "
				+ "entryflex.flex__f1[entryflex.flex__f1.id, entryflex.flex__f1.number, entryflex.flex__f1.name, entryflex.flex__f1.flexprops], "
				+ "entryflex.flex__f2]]]",
				ids(root.getChildren()));
	}

	/** P6: the field tree builds for every shipped entity; a base data field's own base data fields stop at their plain fields. */
	@Test
	public void entityTypeTreeBuildsForEveryShippedEntity() throws Exception {
		// Turning the resource URL into a File works only while the metadata resources sit in a
		// plain directory, not inside a jar.
		File dir = new File(FormMetadataCache.class.getResource("/metadata/demo_bill.json").toURI()).getParentFile();
		for (File file : dir.listFiles()) {
			// A file counts as an entity only if its text holds an "entity" key. Other metadata
			// files are skipped.
			if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("\"entity\"")) {
				MainEntityType type = EntityMetadataCache.getDataEntityType(file.getName().replace(".json", ""));
				assertEquals(type.getName(), FormMetadataCache.getEntityTypeTree(type).getId());
			}
		}
		// Child 6 of the administrative division tree is its parent field. Its own base data
		// fields parent.country and parent.parent expand only to their plain fields, with no
		// deeper nesting.
		TreeNode parent = FormMetadataCache.getEntityTypeTree(EntityMetadataCache.getDataEntityType("bd_admindivision")).getChildren().get(6);
		assertEquals("[parent[parent.id, parent.name, parent.simplespell, parent.fullname, parent.level, parent.country[parent.country.id, "
				+ "parent.country.number, parent.country.name, parent.country.areacode, parent.country.simplespell, parent.country.description, "
				+ "parent.country.twocountrycode, parent.country.enable], parent.parent[parent.parent.id, parent.parent.name, "
				+ "parent.parent.simplespell, parent.parent.fullname, parent.parent.level]]]", ids(Arrays.asList(parent)));
	}

	/**
	 * Renders each node as its id followed by the bracketed rendering of its children, with
	 * nothing added for null or empty children. For example, a customer node with children
	 * customer.id and customer.number renders as "customer[customer.id, customer.number]", and
	 * List.toString joins siblings with ", " inside brackets.
	 */
	private static String ids(List<TreeNode> nodes) {
		List<String> ids = new ArrayList<>();
		for (TreeNode node : nodes) {
			ids.add(node.getId() + (node.getChildren() == null || node.getChildren().isEmpty() ? "" : ids(node.getChildren())));
		}
		return ids.toString();
	}

	@Test
	public void localCacheServesReadMetadataUntilRemoved() throws Exception {
		File dir = Files.createTempDirectory("t3meta").toFile();
		File file = new File(dir, "metadata/test_t3_cached.json");
		file.getParentFile().mkdirs();
		// The metadata file holds only a FormConfig, which is enough for getFormConfig to read
		// modelType form.
		Files.write(file.toPath(), "{\"formConfig\":{\"_Type_\":\"FormConfig\",\"modelType\":\"form\"}}"
				.getBytes(StandardCharsets.UTF_8));
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// The directory URL from toURI ends in a slash, so the loader searches it as a directory.
		// Because the old loader is its parent, all other resources still resolve.
		thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, loader));
		try {
			assertEquals("form", FormMetadataCache.getFormConfig("test_t3_cached").getModelType());
		} finally {
			thread.setContextClassLoader(loader);
		}
		// The temp directory is no longer on the class path at this point, so this read can
		// succeed only from the local cache filled by the first read.
		assertEquals("form", FormMetadataCache.getFormConfig("test_t3_cached").getModelType());
		FormMetadataCache.removeLocalCache("test_t3_cached");
		try {
			// After removeLocalCache the file is unreachable again, so the read must fail with
			// metaNotFound.
			FormMetadataCache.getFormConfig("test_t3_cached");
			fail();
		} catch (KDException e) {
			assertEquals(BosErrorCode.metaNotFound.getCode(), e.getErrorCode().getCode());
		}
	}

	@Test
	public void treeFiltersSurviveTheListParameterJson() {
		ListShowParameter list = new ListShowParameter();
		list.setFormId("bos_list");
		QFilter filter = new QFilter("billno", "=", "A1").or("textfield", "like", "%h%");
		// The list holds a null beside the real filter. The JSON round trip drops it, so exactly
		// one filter remains.
		list.getTreeFilterParameter().setQFilters(Arrays.asList(filter, null));
		ListShowParameter read = (ListShowParameter) FormShowParameter.fromJsonString(FormShowParameter.toJsonString(list));
		List<QFilter> filters = read.getTreeFilterParameter().getQFilters();
		assertEquals(1, filters.size());
		assertEquals(filter.toString(), filters.get(0).toString());
		DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("demo_bill"));
		bill.set("textfield", "oh");
		// billno is unset, but textfield "oh" matches the like pattern "%h%", and the filter joins
		// the two conditions with or, so the test passes.
		assertTrue(filters.get(0).test(bill));
	}
}

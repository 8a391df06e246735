/*
 * Passes single request lines to FormServer.handle and checks the parsed replies for opening
 * forms, errors, cancelled opens, controls rebuilt on every request, and the line-based serve
 * loop. send is package-private so the other tests in the package reuse it. asUser switches the
 * request context's user for one batch of requests and puts the previous user back even when a
 * request throws.
 */
package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;

/**
 * Opening forms through the program's request handling (job R1).
 */
public class FormServerTest {

	static JSONObject send(String line) {
		return JSON.parseObject(FormServer.handle(line));
	}

	/** Sends the requests as the shipped user of this id, set as the request context's user. */
	static void asUser(String userId, Runnable requests) {
		// The same context object is read, changed and restored, and the finally block keeps a
		// failed request from leaving later tests under another user.
		RequestContext context = RequestContext.get();
		String before = context.getUserId();
		context.setUserId(userId);
		try {
			requests.run();
		} finally {
			context.setUserId(before);
		}
	}

	@Test
	public void getConfigOpensTheFormAndKeepsItsView() {
		JSONObject config = send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_form\",\"pageId\":\"r1\"}}")
				.getJSONObject("config");
		assertEquals("demo_form", config.getString("formId"));
		assertEquals("r1", config.getString("pageId"));
		assertEquals("Demo form", config.getJSONObject("caption").getString("zh_CN"));
		assertNotNull(FormServer.getView("r1"));
	}

	@Test
	public void unknownFormAnswersAnErrorAndTheNextLineStillWorks() {
		// An unknown form is answered with an "error" field, not an exception, and the following
		// line still opens demo_form.
		assertEquals("metadata not found: nosuchform",
				send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"nosuchform\"}}").getString("error"));
		assertNotNull(send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_form\"}}").getJSONObject("config"));
	}

	@Test
	public void preOpenFormCancelAnswers403AndOpensNoView() {
		// The encoded custom params make this form's open cancelled. The cancel is reported inside
		// "config" with a message and an error code, and no view is kept under r1c.
		JSONObject config = send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"test_cancelform\",\"pageId\":\"r1c\","
				+ "\"customParams\":\"%7B%22deny%22%3A1%7D\"}}").getJSONObject("config");
		assertTrue(config.getBooleanValue("cancel"));
		assertEquals("denied", config.getString("cancelMessage"));
		assertNotNull(config.get("errorCode"));
		assertNull(FormServer.getView("r1c"));
	}

	/**
	 * Returns the first action whose name and first argument match. get() throws
	 * NoSuchElementException when there is none.
	 */
	private static JSONObject find(JSONObject response, String action, String key) {
		return response.getJSONArray("actions").stream().map(a -> (JSONObject) a)
				.filter(a -> action.equals(a.get("a")) && key.equals(a.getJSONArray("p").get(0))).findFirst().get();
	}

	@Test
	public void eachRequestStartsFromControlsBuiltAnew() {
		send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_mob_table\",\"pageId\":\"r6m\",\"pkId\":\"2001\"}}");
		// The second pass must see the same 5 columns and the same row values as the first, which
		// shows that controls do not carry state from the previous request.
		for (int i = 0; i < 2; i++) {
			JSONObject loaded = send("{\"cmd\":\"loadData\",\"pageId\":\"r6m\"}");
			assertEquals(5, find(loaded, "invokeControlMethod", "mobtable").getJSONArray("p").getJSONObject(2)
					.getJSONArray("columns").size());
			assertEquals(2, find(loaded, "setEntryProperty", "mobtable").getJSONArray("p").getJSONObject(2)
					.getJSONArray("rows").getJSONArray(1).getIntValue(1));
		}
		send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"c4_ctl\",\"pageId\":\"r6d\"}}");
		send("{\"cmd\":\"loadData\",\"pageId\":\"r6d\"}");
		for (int i = 0; i < 2; i++) {
			// The same check through updateView on a bound datagrid: 4 columns on each of two
			// calls.
			JSONObject bound = send("{\"cmd\":\"invoke\",\"pageId\":\"r6d\",\"key\":\"\",\"methodName\":\"updateView\",\"args\":[\"datagrid\"]}");
			assertEquals(4, find(bound, "invokeControlMethod", "datagrid").getJSONArray("p").getJSONObject(2)
					.getJSONArray("columns").size());
		}
	}

	@Test
	public void responsesAreStrictJsonAndPushedMessagesFollowTheirResponse() throws Exception {
		String requests = "{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_grid_bill\",\"pageId\":\"r6j\"}}\n"
				+ "{\"cmd\":\"loadData\",\"pageId\":\"r6j\"}\n"
				+ "{\"cmd\":\"invoke\",\"pageId\":\"r6j\",\"key\":\"entryentity\",\"methodName\":\"updateCellFmt\",\"args\":[\"entryamount\",3]}\n"
				+ "{\"cmd\":\"invoke\",\"pageId\":\"r6j\",\"key\":\"\",\"methodName\":\"showLoading\",\"args\":[\"wait\"]}\n";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// serve writes one reply line per request line, and a pushed message follows as its own
		// line right after the reply that caused it. Four requests therefore give the 5 lines
		// asserted below.
		FormServer.serve(new BufferedReader(new StringReader(requests)), new PrintStream(bytes, true, "UTF-8"));
		String[] lines = bytes.toString("UTF-8").split("\n");
		// Nashorn's JSON.parse follows the strict JSON grammar, so every line must be standard
		// JSON and not just something fastjson accepts.
		ScriptEngine js = new ScriptEngineManager().getEngineByName("nashorn");
		for (String line : lines) {
			js.put("line", line);
			js.eval("JSON.parse(line)");
		}
		// updateCellFmt answers with a map keyed by the format number, listing its columns.
		assertTrue(lines[2], lines[2].contains("{\"3\":[\"entryamount\"]}"));
		// showLoading with only a text returns no actions in its reply, and the loading mask
		// arrives as the push line that follows.
		assertEquals("{\"actions\":[]}", lines[3]);
		assertEquals(JSON.parse("{\"push\":{\"pageId\":\"r6j\",\"data\":[{\"a\":\"setPageLoading\",\"p\":[{\"visible\":true,\"text\":\"wait\","
				+ "\"type\":\"default\",\"pageId\":\"r6j\"}]}]}}"), JSON.parse(lines[4]));
		assertEquals(5, lines.length);
	}
}

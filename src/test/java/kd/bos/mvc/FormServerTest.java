package kd.bos.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Opening forms through the program's request handling (job R1).
 */
public class FormServerTest {

	static JSONObject send(String line) {
		return JSON.parseObject(FormServer.handle(line));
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
		assertEquals("metadata not found: nosuchform",
				send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"nosuchform\"}}").getString("error"));
		assertNotNull(send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"demo_form\"}}").getJSONObject("config"));
	}

	@Test
	public void preOpenFormCancelAnswers403AndOpensNoView() {
		JSONObject config = send("{\"cmd\":\"getConfig\",\"params\":{\"formId\":\"test_cancelform\",\"pageId\":\"r1c\","
				+ "\"customParams\":\"%7B%22deny%22%3A1%7D\"}}").getJSONObject("config");
		assertTrue(config.getBooleanValue("cancel"));
		assertEquals("denied", config.getString("cancelMessage"));
		assertNotNull(config.get("errorCode"));
		assertNull(FormServer.getView("r1c"));
	}
}

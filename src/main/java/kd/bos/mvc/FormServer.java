package kd.bos.mvc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

/**
 * The start of the program: reads client requests, one JSON object a line, from standard input
 * (or the file given as the first argument) and prints one JSON response a line. The open views
 * are kept by page id. Settings come from system properties (see {@link RequestContext}).
 * <ul>
 * <li>{@code {"cmd":"getConfig","params":{...}}} opens a form: answers {@code {"config":{...}}}.</li>
 * </ul>
 * Any failure answers {@code {"error":"<message>"}}.
 */
public class FormServer {

	private static final Map<String, IFormView> views = new ConcurrentHashMap<>();

	public static IFormView getView(String pageId) {
		return pageId == null ? null : views.get(pageId);
	}

	public static void removeView(String pageId) {
		views.remove(pageId);
	}

	public static void main(String[] args) throws IOException {
		RequestContext.setDefault(RequestContext.fromSystemProperties());
		InputStream in = args.length > 0 ? new FileInputStream(args[0]) : System.in;
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					out.println(handle(line));
				}
			}
		}
	}

	/**
	 * Handles one request line and gives the response line.
	 */
	public static String handle(String line) {
		Map<String, Object> response;
		try {
			JSONObject request = JSON.parseObject(line);
			String cmd = request.getString("cmd");
			if ("getConfig".equals(cmd)) {
				response = getConfig(request.getJSONObject("params"));
			} else {
				throw new IllegalArgumentException("unknown cmd: " + cmd);
			}
		} catch (Throwable e) {
			response = new LinkedHashMap<>(1);
			String message = e.getMessage();
			response.put("error", message == null ? e.toString() : message);
		}
		return JSON.toJSONString(response, SerializerFeature.DisableCircularReferenceDetect);
	}

	private static Map<String, Object> getConfig(Map<String, Object> params) {
		FormShowParameter parameter = FormShowParameter.createFormShowParameter(new LinkedHashMap<>(params));
		Map<String, Object> config = parameter.createClientConfig(params);
		if (config.get("errorCode") == null) {
			FormView view = (FormView) parameter.createView();
			view.initialize(parameter);
			views.put(view.getPageId(), view);
		}
		Map<String, Object> response = new LinkedHashMap<>(1);
		response.put("config", config);
		return response;
	}

	static List<Object> actions(IFormView view) {
		return view.getActionResult();
	}
}

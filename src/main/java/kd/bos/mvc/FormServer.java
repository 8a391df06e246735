package kd.bos.mvc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;

/**
 * The start of the program: reads client requests, one JSON object a line, from standard input
 * (or the file given as the first argument) and prints one JSON response a line. The open views
 * are kept by page id. Settings come from system properties (see {@link RequestContext}).
 * <ul>
 * <li>{@code {"cmd":"getConfig","params":{...}}} opens a form: answers {@code {"config":{...}}}.</li>
 * <li>{@code {"cmd":"loadData","pageId":"..."}} creates or loads the form's data and binds the
 * controls: answers {@code {"actions":[...]}}.</li>
 * <li>{@code {"cmd":"invoke","pageId":"...","key":"...","methodName":"...","args":[...],
 * "postData":{...}}} applies the posted values through the controls' postBack, then calls the
 * method on the control of that key, or on the view when the key is empty.</li>
 * </ul>
 * Actions of other views that the request touched (opened or closed forms) come as
 * "sendDynamicFormAction" actions. Any failure answers {@code {"error":"<message>"}}. Messages
 * that the request sent through the push channel follow its response, one
 * {@code {"push":{"pageId":"...","data":...}}} line each. Each request starts from the views'
 * controls built anew. A request may name the user of its session ({@code "userId"}); else the
 * user is that of the settings.
 */
public class FormServer {

	private static final Map<String, IFormView> views = new ConcurrentHashMap<>();

	/**
	 * The views that the current request opened, closed or called back, besides its own.
	 */
	private static final List<IFormView> touchedViews = Collections.synchronizedList(new ArrayList<>());

	/**
	 * The lines pushed to the client during the current request.
	 */
	private static final List<String> pushes = Collections.synchronizedList(new ArrayList<>());

	private static int requestCount;

	/**
	 * The number of the current request.
	 */
	public static int getRequestCount() {
		return requestCount;
	}

	/**
	 * Pushes a message to the client page: it is printed after the current response.
	 */
	public static void push(String pageId, String json) {
		Map<String, Object> push = new LinkedHashMap<>(2);
		push.put("pageId", pageId);
		push.put("data", JSON.parse(json, Feature.OrderedField));
		pushes.add(toJson(Collections.singletonMap("push", push)));
	}

	private static String toJson(Object value) {
		return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect,
				SerializerFeature.WriteNonStringKeyAsString);
	}

	public static IFormView getView(String pageId) {
		return pageId == null ? null : views.get(pageId);
	}

	public static void putView(IFormView view) {
		views.put(view.getPageId(), view);
		touchedViews.add(view);
	}

	/**
	 * Drops a closed view; its last actions, and those of its parent, go out with the current
	 * response.
	 */
	public static void closeView(IFormView view) {
		views.remove(view.getPageId());
		touchedViews.add(view);
		IFormView parent = getView(view.getFormShowParameter().getParentPageId());
		if (parent != null) {
			touchedViews.add(parent);
		}
	}

	public static void main(String[] args) throws IOException {
		RequestContext.setDefault(RequestContext.fromSystemProperties());
		InputStream in = args.length > 0 ? new FileInputStream(args[0]) : System.in;
		serve(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)),
				new PrintStream(System.out, true, "UTF-8"));
	}

	/**
	 * Answers each request line, followed by the lines it pushed.
	 */
	public static void serve(BufferedReader reader, PrintStream out) throws IOException {
		try (BufferedReader in = reader) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					out.println(handle(line));
					for (String push : pushes) {
						out.println(push);
					}
				}
			}
		}
	}

	/**
	 * Handles one request line and gives the response line.
	 */
	public static String handle(String line) {
		Map<String, Object> response = new LinkedHashMap<>(1);
		touchedViews.clear();
		pushes.clear();
		requestCount++;
		ThreadCache.clear();
		IFormView view = null;
		try {
			JSONObject request = JSON.parseObject(line);
			if (request.containsKey("userId")) {
				RequestContext session = RequestContext.fromSystemProperties();
				session.setUserId(request.getString("userId"));
				RequestContext.set(session);
			}
			String cmd = request.getString("cmd");
			if ("getConfig".equals(cmd)) {
				response.put("config", getConfig(request.getJSONObject("params")));
			} else if ("loadData".equals(cmd)) {
				view = requireView(request.getString("pageId"));
				((FormView) view).loadData();
				response.put("actions", actions(view));
			} else if ("invoke".equals(cmd)) {
				view = requireView(request.getString("pageId"));
				invoke(view, request);
				response.put("actions", actions(view));
			} else {
				throw new IllegalArgumentException("unknown cmd: " + cmd);
			}
			return toJson(response);
		} catch (Throwable e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			if (view != null) {
				try {
					actions(view);
				} catch (RuntimeException discarded) {
					// the actions of a failed request are dropped either way
				}
			}
			Map<String, Object> error = new LinkedHashMap<>(1);
			error.put("error", cause.getMessage() == null ? cause.toString() : cause.getMessage());
			return JSON.toJSONString(error);
		} finally {
			RequestContext.set(null);
		}
	}

	private static IFormView requireView(String pageId) {
		IFormView view = getView(pageId);
		if (view == null) {
			throw new KDException(BosErrorCode.variableNotFound, "pageId " + pageId);
		}
		return view;
	}

	private static Map<String, Object> getConfig(Map<String, Object> params) {
		FormShowParameter parameter = params.containsKey("_Type_") ? FormShowParameter.fromJsonString(JSON.toJSONString(params))
				: FormShowParameter.createFormShowParameter(new LinkedHashMap<>(params));
		if (parameter.getRootPageId() == null) {
			parameter.setRootPageId(parameter.getPageId());
		}
		Map<String, Object> config = parameter.createClientConfig(params);
		if (config.get("errorCode") == null) {
			FormView view = (FormView) parameter.createView();
			view.initialize(parameter);
			views.put(view.getPageId(), view);
		}
		return config;
	}

	/**
	 * The actions of the view, with those of the other views touched by the request (opened,
	 * called back or closed) sent along as "sendDynamicFormAction"; the queues are emptied.
	 */
	private static List<Object> actions(IFormView view) {
		for (IFormView other : new ArrayList<>(touchedViews)) {
			if (other != view) {
				view.sendFormAction(other);
			}
		}
		return view.getActionResult();
	}

	private static void invoke(IFormView view, JSONObject request) throws Exception {
		JSONObject postData = request.getJSONObject("postData");
		if (postData != null) {
			for (Map.Entry<String, Object> entry : postData.entrySet()) {
				Control control = view.getControl(entry.getKey());
				if (control == null) {
					throw new KDException(BosErrorCode.variableNotFound, "control " + entry.getKey());
				}
				Object value = entry.getValue();
				if (control instanceof FieldEdit) {
					((FieldEdit) control).postBack(value, -1, -1);
				} else {
					control.postBack(value);
				}
			}
		}
		String key = request.getString("key");
		Object target = view;
		if (StringUtils.isNotBlank(key)) {
			target = view.getControl(key);
			if (target == null) {
				throw new KDException(BosErrorCode.variableNotFound, "control " + key);
			}
		}
		String methodName = request.getString("methodName");
		JSONArray args = request.getJSONArray("args");
		List<Object> argList = args == null ? new ArrayList<>() : args;
		Method best = null;
		Object[] bestArgs = null;
		int bestScore = -1;
		for (Method method : target.getClass().getMethods()) {
			if (!method.getName().equals(methodName) || Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			Object[] converted = convertArgs(method, argList);
			if (converted == null) {
				continue;
			}
			// on a tie the overload an interface declares wins over an adapter; then the signature decides
			int score = score(method, argList) * 2 + (declaredByInterface(target.getClass(), method) ? 1 : 0);
			if (score > bestScore || score == bestScore && method.toString().compareTo(best.toString()) < 0) {
				best = method;
				bestArgs = converted;
				bestScore = score;
			}
		}
		if (best == null) {
			throw new NoSuchMethodException(target.getClass().getSimpleName() + "." + methodName + " with "
					+ argList.size() + " arguments");
		}
		best.invoke(target, bestArgs);
	}

	private static boolean declaredByInterface(Class<?> cls, Method method) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Class<?> itf : c.getInterfaces()) {
				try {
					itf.getMethod(method.getName(), method.getParameterTypes());
					return true;
				} catch (NoSuchMethodException e) {
					// not declared by this interface
				}
			}
		}
		return false;
	}

	/**
	 * The arguments converted to the method's parameter types (a varargs tail packed into its
	 * array), or null when they do not fit.
	 */
	private static Object[] convertArgs(Method method, List<Object> args) {
		Type[] types = method.getGenericParameterTypes();
		Class<?>[] classes = method.getParameterTypes();
		int n = types.length;
		boolean packVarArgs = method.isVarArgs() && !(args.size() == n && args.get(n - 1) instanceof List);
		if (packVarArgs ? args.size() < n - 1 : args.size() != n) {
			return null;
		}
		Object[] result = new Object[n];
		try {
			for (int i = 0; i < n; i++) {
				if (packVarArgs && i == n - 1) {
					Class<?> component = classes[i].getComponentType();
					Object array = Array.newInstance(component, args.size() - i);
					for (int j = i; j < args.size(); j++) {
						Array.set(array, j - i, convert(args.get(j), component, component));
					}
					result[i] = array;
				} else {
					result[i] = convert(args.get(i), types[i], classes[i]);
				}
			}
		} catch (RuntimeException e) {
			return null;
		}
		return result;
	}

	private static Object convert(Object arg, Type type, Class<?> cls) {
		if (arg == null) {
			if (cls.isPrimitive()) {
				throw new IllegalArgumentException("null for " + cls);
			}
			return null;
		}
		if (cls.isInstance(arg) && !(arg instanceof JSONObject) && !(arg instanceof JSONArray)) {
			return arg;
		}
		if (arg instanceof String && !cls.isPrimitive() && !Number.class.isAssignableFrom(cls) && !cls.isEnum()) {
			try {
				return cls.getConstructor(String.class).newInstance(arg);
			} catch (ReflectiveOperationException e) {
				// no text constructor: converted below
			}
		}
		if (arg instanceof JSONObject && ((JSONObject) arg).containsKey("_Type_") && FormShowParameter.class.isAssignableFrom(cls)) {
			return cls.cast(FormShowParameter.fromJsonString(JSON.toJSONString(arg)));
		}
		if (arg instanceof JSONObject || arg instanceof JSONArray) {
			return JSON.parseObject(JSON.toJSONString(arg), type);
		}
		Object value = TypeUtils.cast(arg, type, null);
		if (value == null) {
			throw new IllegalArgumentException(arg + " for " + cls);
		}
		return value;
	}

	/**
	 * How well the JSON arguments match the parameter types, to choose among overloads.
	 */
	private static int score(Method method, List<Object> args) {
		Class<?>[] classes = method.getParameterTypes();
		int score = method.isVarArgs() ? 0 : 1;
		for (int i = 0; i < Math.min(args.size(), classes.length); i++) {
			Object arg = args.get(i);
			Class<?> cls = classes[i];
			if (arg == null) {
				continue;
			}
			if (arg instanceof Number && (cls.isPrimitive() || Number.class.isAssignableFrom(cls))) {
				score += 3;
			} else if (arg instanceof Boolean && (cls == boolean.class || cls == Boolean.class)) {
				score += 3;
			} else if (arg instanceof String && (cls == String.class || cls.isEnum())) {
				score += 3;
			} else if (arg instanceof Collection && (Collection.class.isAssignableFrom(cls) || cls.isArray())) {
				score += 3;
			} else if (arg instanceof Map && !cls.isPrimitive() && cls != String.class && !cls.isArray()) {
				score += 2;
			}
		}
		return score;
	}
}

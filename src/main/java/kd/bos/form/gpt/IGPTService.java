package kd.bos.form.gpt;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Service through which the GPT assistant runs actions of the form layer: classes that
 * implement {@link IGPTFormAction} or {@link IGPTAction}, named by class name.
 */
public interface IGPTService {

	/**
	 * Creates the action class and calls its method with the arguments; returns what the
	 * method returns.
	 */
	Object invokeGptAction(String clazz, String method, Object... args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException;

	/**
	 * Describes the action class: its kind ("type") and whether it is an action ("status").
	 */
	Map<String, Object> getObject(String clazz) throws InvocationTargetException;
}

/*
 * Creates an object from a class name through TypesContainer and either runs a named method on it
 * by reflection or reports which GPT action interface it implements. invokeGptAction calls the
 * method only when the instance is an IGPTFormAction or IGPTAction, logs any failure, and turns an
 * InvocationTargetException into a KDBizException carrying the target's message. getObject never
 * throws for a bad class name; it records the outcome in a map under "status" and "type".
 */
package kd.bos.form.gpt;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;

import org.apache.commons.lang.reflect.MethodUtils;

/**
 * GPT 的服务实现
 *
 */
public class GPTServiceImpl implements IGPTService {
	
	private static Log logger = LogFactory.getLog(GPTServiceImpl.class);
	
	@Override
	public Object invokeGptAction(String clazz, String method, Object... args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		logger.info(String.format("invoke Gpt Action class: %s , method:%s begin", clazz, method));
		Object result  = false;
		try {
			Object obj = TypesContainer.createInstance(clazz);
			if( obj instanceof IGPTFormAction  || obj instanceof IGPTAction) {
				// MethodUtils finds a method by name that fits the argument types; anything the
				// target throws arrives wrapped in InvocationTargetException.
				result = MethodUtils.invokeMethod(obj, method, args);
			}else {
				// This exception is caught just below, logged, and rethrown unchanged by the final
				// throw.
				throw new KDBizException(new ErrorCode("ai.invokeGptAction", "invalid invoke. %s"), new Object[]{String.format("invalid invoke. class:%s", clazz)});
			}
		}catch (Exception e) {
			logger.error(String.format("Invoke class: %s , method: %s Error! msg:%s, stack:%s", clazz, method, e.getMessage(),ExceptionUtils.getExceptionStackTraceMessage(e)));
			if(e instanceof InvocationTargetException) {
				InvocationTargetException ite = (InvocationTargetException) e;
				//获取InvocationTargetException对应的 target,通过其获取具体的msg
				//如果没有msg则输出对应的Class
				Throwable t = ite.getTargetException();
				// A target exception without a message, such as a bare NullPointerException, gives
				// the message "NullPointerException".
				String msg = t.getMessage();
				if(null == msg) {
					msg = t.getClass().getSimpleName();
				}
				// 用于明确返回给前端
				throw new KDBizException(t, new ErrorCode("ai.invokeGptAction", msg), new Object[]{msg});
			}
			throw e;
		}
		
		return result;
	}
	
	@Override
	public Map<String, Object> getObject(String clazz) throws InvocationTargetException {
		// Start and end text are gathered here and logged as one info line at the end.
		StringBuilder builder = new StringBuilder();
		builder.append("invoke Gpt Action class: ").append(clazz).append(" begin");
		Map<String, Object> result  = new HashMap<String, Object>(16);
		// 反射出错的情况下为0
		int status = 1;
		// Stays empty when the instance implements neither GPT interface.
		String type = "";
		try {
			Object obj = TypesContainer.createInstance(clazz);
			if (obj instanceof IGPTFormAction) {
				type = "IGPTFormAction";
			}else if (obj instanceof IGPTAction) {
				type = "IGPTAction";
			}
			result.put("type", type);
		}catch(Exception e) {
			status = 0;
			logger.error(String.format("GPT clazz:%s instance error, err:%s", clazz, e.getMessage()),e);
		}
		result.put("status", status);
		builder.append("invoke Gpt Action class: ").append(clazz).append(" end");
		logger.info(builder.toString());
		return result;
	}	
}

package kd.bos.form.gpt;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IGPTAction {
	/**
	 * GPT 通用的全局类型动作, 无需指定formId
	 * 
	 * actionName 是标识此次动作的类型
	 * 
	 * params 此次动作所需要的内容
	 * 
	 */
	Map<String,String> invokeAction(String actionName, Map<String, String> params);
}

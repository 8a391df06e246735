package kd.bos.form.gpt;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * GPT 的对应的动作接口
 */
@SdkPublic
public interface IGPTFormAction {
    
    /**
     * 通过formId和action操作指定页面
     * 
     */
    Map<String, String> invokeAction(String formId, String actionName, Map<String, String> params);
}

/*
 * Declares the callbacks a mobile form plugin receives. uploadFile and locate have no body, so
 * every implementer must supply them. The time zone, refresh, client-command and page-close hooks
 * have empty defaults and are overridden only when needed.
 */
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

/**
 * -------------------------------------------- <br>
 * 移动窗体插件接口,移动应用B面开发时使用 <br>
 * -------------------------------------------- <br>
 *
 *
 */
@SdkPublic
public interface IMobFormPlugin {

    /**
     * 上传文件后的回调方法
     * 
     * @param e
     */
    void uploadFile(EventObject e);

    /**
     * 定位事件回调方法
     * 
     * @param e
     */
    void locate(LocateEvent e);

    /**
     * 时区回调方法
     * 
     * @param e
     */
    default void timeZoneLocate(TimeZoneLocationEvent e) {};
    /**
     * app中刷新时调用
     */
    default void refreshData() {};
    
    /**
     * Exposed to scripts through KSMethod; the empty default leaves the map and operation key
     * untouched.
     */
    @KSMethod
    default void beforeExecClientCmd(Map<String, Object> map, String operateKey) {};

    /**
     * Empty default, so implementers that ignore page close need not override it.
     */
    default void afterMobilePageClose(EventObject e){};
}

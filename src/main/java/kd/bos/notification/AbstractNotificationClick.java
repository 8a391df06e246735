/*
 * Base for callbacks run after a notification's form is opened. setContext stores the form view,
 * the notification form info and the notification id, and subclasses read them back through the
 * getters. closeCallBack does nothing unless a subclass overrides it.
 */
package kd.bos.notification;

import kd.bos.form.IFormView;
import kd.sdk.annotation.SdkPublic;

/**
 * 表单打开后回调的一些操作需要继承这个类
 */
@SdkPublic
public abstract class AbstractNotificationClick implements INotificationClick {
    private IFormView formView;
    private NotificationFormInfo notificationFormInfo;
    private String notificationId;

    /**
     * Must be called before the getters are used, otherwise they return null.
     */
    @Override
    public void setContext(IFormView formView,
                           NotificationFormInfo notificationFormInfo,
                           String notificationId){
        this.formView = formView;
        this.notificationFormInfo = notificationFormInfo;
        this.notificationId = notificationId;
    }

    @Override
    public void closeCallBack(){

    }

    public IFormView getFormView() {
        return formView;
    }

    public NotificationFormInfo getNotificationFormInfo() {
        return notificationFormInfo;
    }

    public String getNotificationId(){
        return notificationId;
    }
}

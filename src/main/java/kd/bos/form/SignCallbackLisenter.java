/*
 * Serializable signing-callback listener whose default method does nothing, so implementers
 * override it only when needed.
 */
package kd.bos.form;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface SignCallbackLisenter extends Serializable {
    /**
     * 签署回调
     * 
     * @param signCallBackEvent
     */
    default void signCallback(SignCallbackEvent signCallBackEvent) {
    }

}

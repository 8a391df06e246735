/*
 * A toolbar menu item: a Button with a script-accessible localized name and an integer
 * interaction-type setting, stored as a simple property with default 0.
 */
package kd.bos.form.control;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 工具栏-菜单项
 */
@KSObject
@SdkPublic
public class MenuItem extends Button {

    @KSMethod
    public LocaleString getName(){
        return name;
    }

    @KSMethod
    public void setName(LocaleString name) {
        this.name = name;
    }

    /**
     * Package-private, so classes in this package can read it directly besides the script-exposed
     * getter and setter.
     */
    LocaleString name;

    /**
     * Starts at 0, matching the declared default "0".
     */
    private int interactionTypes = 0;

    @SimplePropertyAttribute(name = "InteractionTypes")
    @DefaultValueAttribute(value = "0")
    public int getInteractionTypes() {
        return interactionTypes;
    }

    public void setInteractionTypes(int interactionTypes) {
        this.interactionTypes = interactionTypes;
    }


}

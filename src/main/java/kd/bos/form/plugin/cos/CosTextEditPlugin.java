/*
 * Fills six text fields of a newly created form with localized sample strings, each loaded through
 * ResManager by its resource key from the bos-form-metadata project.
 */
package kd.bos.form.plugin.cos;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * description:多行文本控件插件
 */
public class CosTextEditPlugin extends AbstractFormPlugin {
    /**
     * Resource project name shared by all six lookups below.
     */
    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    /**
     * Runs once the new data exists, so each setValue writes into the fresh model. Each field is
     * paired with a resource key whose numeric suffix runs from 0 to 5.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        this.getModel().setValue("textfield111",
                ResManager.loadKDString("隐藏标题", "CosTextEditPlugin_0", BOS_FORM_METADATA, new Object[0]));
        this.getModel().setValue("textfield31",
                ResManager.loadKDString("缺省值", "CosTextEditPlugin_1", BOS_FORM_METADATA, new Object[0]));
        this.getModel().setValue("textfield51",
                ResManager.loadKDString("文本最大长度为20", "CosTextEditPlugin_2", BOS_FORM_METADATA, new Object[0]));
        this.getModel().setValue("textfield5",
                ResManager.loadKDString("文本最小长度为5", "CosTextEditPlugin_3", BOS_FORM_METADATA, new Object[0]));
        this.getModel().setValue("textfield461",
                ResManager.loadKDString("内容不可编辑", "CosTextEditPlugin_4", BOS_FORM_METADATA, new Object[0]));
        this.getModel().setValue("textfield21",
                ResManager.loadKDString("值已被锁定", "CosTextEditPlugin_5", BOS_FORM_METADATA, new Object[0]));
    }
}

/*
 * Mobile variant of the bill show parameter. It adds a "mobile" client type and a screen position
 * to the bill client config, selects the mobile bill view and a separate setting key, and
 * registers bill proxy plugins with the mobile flag set.
 */
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.plugin.Plugin;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPlugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/*
 *  单据类移动端的表单show参数
 */
@KSObject
@SdkPublic
public class MobileBillShowParameter extends BillShowParameter
{
    @Override
    @SdkInternal
    public Map<String,Object> createClientConfig(Map<String, Object> setting)
    {
        // Starts from the bill config, so the bill "status" entry is kept and the mobile entries
        // are added on top.
        Map<String,Object> config = super.createClientConfig(setting);
        config.put("clienttype","mobile"); 
        // The position defaults to Default; setPosition accepts null, which is then placed in the
        // config as is.
        config.put("position", this.position);
        return config;
    }

    @SdkInternal
    MobileFormPosition position = MobileFormPosition.Default;
    @KSMethod
    public void setPosition(MobileFormPosition value)
    {
        this.position = value;
    }

    @KSMethod
    public MobileFormPosition getPosition()
    {
        return this.position;
    }

    @Override
    @SdkInternal
    protected String getViewClass()
    {
        return "kd.bos.mvc.bill.MobileBillView";
    }

    @Override
    @SdkInternal
    public String getSettingKey()
    {
        // For form id "x" the key is "x.MFormSetting", giving each form its own mobile setting
        // key.
        return getFormId()+".MFormSetting";
    }

    @Override
    @SdkInternal
    public Plugin getDynProxyPlugin()
    {
        // Differs from the desktop bill parameter only in the second argument, "2" instead of "1";
        // the plugin count plus one is passed the same way.
        return FormDynamicProxyPluginFactory.getProxyPlugin("2","2", formConfig.getPlugins().size() + 1);
    }

	@Override
	protected void registerKingScriptDynamicPlugin() {
		KingScriptFormDynamicProxyPlugin proxyPlugin = KingScriptFormDynamicProxyPluginFactory
				.create(KingScriptFormDynamicProxyPluginFactory.PluginObject.createBillPluginProxy(
						this.formConfig.getPlugins(), this.getFormId(), true));
		proxyPlugin.register();
	}
}

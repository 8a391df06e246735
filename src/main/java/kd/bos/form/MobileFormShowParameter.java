/*
 * Show parameter for mobile forms. It extends the parent's client config with a mobile client
 * type, a position and a locate flag. It also names a mobile view class and builds its dynamic
 * proxy plugins from the form config's plugin list.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.MobileFormPosition;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPlugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 移动端FormShowParamter
 */
@SdkPublic
public class MobileFormShowParameter extends FormShowParameter {
    /**
     * Defaults to false; sent to the client as islocate.
     */
    boolean isLocate = false;

    /**
     * 设置客户端配置项
     */
    @Override
    @SdkInternal
    public Map<String, Object> createClientConfig(Map<String, Object> setting) {
        // Starts from the parent config and adds three mobile keys; a parent key with the same
        // name is replaced.
        Map<String, Object> config = super.createClientConfig(setting);
        config.put("clienttype", "mobile");
        config.put("position", this.getPosition());
        config.put("islocate", this.isLocate());
        return config;
    }

    /**
     * Stays MobileFormPosition.Default unless setPosition is called.
     */
    MobileFormPosition position = MobileFormPosition.Default;

    public void setPosition(MobileFormPosition value) {
        this.position = value;
    }

    public MobileFormPosition getPosition() {
        return position;
    }

    @SdkInternal
    public boolean isLocate() {
        return isLocate;
    }

    @SdkInternal
    public void setLocate(boolean isLocate) {
        this.isLocate = isLocate;
    }

    /**
     * 获取移动端视图实现类的类名
     */
    @Override
    protected String getViewClass() {
        // Class name of the view implementation created for this parameter.
        return "kd.bos.mvc.form.MobileFormView";
    }
    
    @Override
    @SdkInternal
    public Plugin getDynProxyPlugin()
    {
    	  // The last argument is one more than the number of configured plugins; for example, 3
    	  // plugins give 4.
    	  return FormDynamicProxyPluginFactory.getProxyPlugin("1", "2", formConfig.getPlugins().size() + 1);
    }

	@Override
	@SdkInternal
    protected  void registerKingScriptDynamicPlugin(){
		// Wraps the form's configured plugins for this form id into one proxy and registers it.
		KingScriptFormDynamicProxyPlugin proxyPlugin = KingScriptFormDynamicProxyPluginFactory.create(
        		KingScriptFormDynamicProxyPluginFactory.PluginObject.createFormPluginProxy(
        				 formConfig.getPlugins(),this.getFormId(),true));
	 	proxyPlugin.register();
	}
}

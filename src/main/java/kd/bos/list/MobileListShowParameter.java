/*
 * Parameters for opening a list on mobile. These replace the desktop view class, form config
 * lookup, client config and plugin proxies with mobile versions. The mobile list form config is
 * found in FormMetadataCache by billFormId, and several methods depend on it.
 * getFormConfigFromMeta merges that config into the list form's config and stores it as
 * formConfig. The two plugin methods read formConfig, so they need it to be set first.
 * createClientConfig marks the client as mobile and adds the position, height, menu and
 * single-select control entry.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileFormPosition;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.SelectedDisplayField;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPlugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * A container of parameters for opening a mobile list.<br/>
 * 显示移动列表的参数类。<br/>
 * @Description 移动端列表参数
 **/
@KSObject
@SdkPublic
public class MobileListShowParameter extends ListShowParameter {

    private static final long serialVersionUID = -8746351261927203361L;
    
    private static final String METAS = "metas";
    
    /**
     * 移动单据-列表模板id
     */
    public static final String MobileListTemplateId = "766c473d000001ac";
    
    @SdkInternal
    public static final String MobileListBillListApId = "1DRUs1sCNW";
    
    /**
     * When multi-select, all selected data should be displayed on form.<br/>
     * 多选时是否显示选中的条目
     */
    private SelectedDisplayField selectedDisplayField;
    
    @Override
    protected String getViewClass() {
        return "kd.bos.mvc.list.MobileListView";
    }
    
    public MobileListShowParameter() {
        super();
        // Mobile lists start in single-select mode, and callers must call setMultiSelect(true) to
        // allow multi-select.
        this.setMultiSelect(false);//默认为单选数据
    }
    
    /**
     * Returns true if multi-select is allowed.<br/>
     * 获取是否允许多选数据
     */
    @Override
    @SimplePropertyAttribute(name = "MultiSelect")
    @KSMethod
    public boolean isMultiSelect() {
    	return this.multiSelect;
    }
    
    /**
     * When multi-select, all selected data should be displayed on form.<br/>
     * 多选时是否显示选中的条目
     */
    @ComplexPropertyAttribute
    public SelectedDisplayField getSelectedDisplayField() {
        return selectedDisplayField;
    }
    
    /**
     * When multi-select, all selected data should be displayed on form.<br/>
     * 多选时是否显示选中的条目
     */
    public void setSelectedDisplayField(SelectedDisplayField selectedDisplayField) {
        this.selectedDisplayField = selectedDisplayField;
    }
    
    @Override
    public String getServiceAppId() {
        // The app id comes from the "ServiceAppId" custom parameter if set, otherwise from the
        // bill's mobile list config, otherwise from the parent class. A bill id with no mobile
        // list config throws a business exception asking the user to save in the designer first.
        String serviceAppId = (String) this.getCustomParam("ServiceAppId");
    	if (StringUtils.isBlank(serviceAppId)) {
	    	if ( !StringUtils.isBlank(billFormId) ) {
	    		if(FormMetadataCache.getMobListFormConfig(billFormId) == null) {
	    			 throw new KDBizException(BosErrorCode.bOS, ResManager.loadKDString("请在设计器中保存之后再预览。",
	    					 "MobileListShowParameter_0", "bos-form-metadata", new Object[0]));
	    		}
	    		return convertBOSAppId(FormMetadataCache.getMobListFormConfig(billFormId).getAppId());
	    	}
    		return super.getServiceAppId();
    	}
    	return convertBOSAppId(serviceAppId);
    }
    
    @Override
    protected Map<String, Object> setClientCfg(Map<String, Object> clientCfg) {
        // Returns the config unchanged, so nothing is added at this step.
        return clientCfg;
    }
    
    @Override
    public Map<String,Object> createClientConfig(Map<String,Object> setting) {

	    Map<String,Object> config = getClientConfig(setting);
	    
	    config.put("clienttype", "mobile");

        config.put("position",getPosition());
        config.put("height", getHeight());
        
        // Any existing metas map is reused, and one is created only when absent.
        Map<String,Object> metas = (Map<String,Object>) config.get(METAS);
        if( metas == null ) 
	    { 
	    	metas = new HashMap<>();
	        config.put(METAS,metas);
	    }
        
		// 加载移动端列表菜单数据
		FormConfig fConfig = FormMetadataCache.getMobListFormConfig(billFormId);
		if (fConfig != null) {
			Map<String, Object> menu = fConfig.getMenu();
			metas.put("menu", menu);
		}
		
        List<Map<String, Object>> list = new ArrayList<>();
        
        // In single-select mode, the control "billlistap" gets ismul false. In multi-select mode
        // the items list stays empty, and either way it replaces any earlier metas "items".
        if (!this.isMultiSelect()) {// 单选时将单据列表设为非多选
        	Map<String, Object> ctl = new HashMap<>();
            ctl.put("id", "billlistap");
            ctl.put("ismul", false);
            list.add(ctl);
        }

        metas.put("items", list);
        config.put(METAS, metas);
        
        // 选择移动列表时，赋值为可编辑状态
		if (isLookUp()) {
			// Opening the list for lookup sets the form status to EDIT.
			config.put("status", OperationStatus.EDIT.getValue());
		}
        return config;
    }
    
    @Override
    protected void getFormConfigFromMeta() {
        // When the bill has a mobile list config, that config supplies the form id if none is set
        // and also supplies the user's list options. Without one, the form id falls back to
        // "bos_moblist" and the method ends in the exception below.
        FormConfig listConfig = FormMetadataCache.getMobListFormConfig(billFormId);
        if (listConfig != null) {
            if (StringUtils.isBlank(getFormId())) {
                setFormId(listConfig.getListFormId());
            }
            // 从用户配置中查询列表设置
            queryListUserOption(listConfig);
        } else if (StringUtils.isBlank(getFormId())) {
            //如果找不到单据对应的移动列表，则获取默认的列表
            setFormId("bos_moblist");
        }
        
        FormConfig config = null;
        if (listConfig != null) {
            // The list form's config gets the plugins of the mobile list config appended, along
            // with its caption, list form id and show-title flag.
            config = FormMetadataCache.getFormConfig(getFormId());
            config.getPlugins().addAll(listConfig.getPlugins());
            config.setCaption(listConfig.getCaption());
            config.setListFormId(listConfig.getListFormId());
            config.setShowTitle(listConfig.isShowTitle());
            setFormConfig(config);
        } else {
        	throw new KDException(BosErrorCode.bOS,
					ResManager.loadKDString("此单据不存在列表，请检查", "MobileListShowParameter_1", "bos-form-metadata",
							new Object[0]));
        }
    }
    
    /**
     * Defaults to MobileFormPosition.Default and is visible within the package.
     */
    MobileFormPosition position = MobileFormPosition.Default;
    private String height;
    
    @KSMethod
    public void setPosition(MobileFormPosition value){
        position = value;
    }
    
    @KSMethod
    public MobileFormPosition getPosition(){
        return position;
    }
    
    @KSMethod
    public void setHeight(String value){
        height = value;
    }
    
    @KSMethod
    public String getHeight(){
        return height;
    }
    
    @Override
    protected void addListToolbar(List<Map<String, Object>> list){
    }

    @Override
    public String getSettingKey() {
        // Example: bill form "abc" gives the key "abc.MListSetting".
        return getBillFormId() + ".MListSetting";
    }

    @Override
    @SdkInternal
    public Plugin getDynProxyPlugin() {
        // Reads formConfig, so it must run after the form config has been set, and passes the
        // plugin count plus one.
        return FormDynamicProxyPluginFactory.getProxyPlugin("3", "2", formConfig.getPlugins().size()+1);
    }

    @Override
    protected void registerKingScriptDynamicPlugin() {
        // Builds a King Script list-plugin proxy over the form's plugins for this bill and
        // registers it, so formConfig must already be set.
        KingScriptFormDynamicProxyPlugin proxyPlugin = 
            KingScriptFormDynamicProxyPluginFactory.create(
                KingScriptFormDynamicProxyPluginFactory.PluginObject.createListPluginProxy(formConfig.getPlugins(), getBillFormId(), true));
        proxyPlugin.register();
    }
}

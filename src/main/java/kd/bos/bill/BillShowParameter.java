/*
 * Carries the parameters for opening a bill-type form view: the primary key, bill operation
 * status, cached page, bill type, layout scheme choices, permission entity, and route and archive
 * keys. They are exposed as simple serializable properties and, for most of them, to scripts. It
 * overrides the base show parameter to choose the bill view class, add the bill status to the
 * client config, pick a permission item from the key, copy flag and status, and register
 * bill-specific dynamic proxy plugins. billStatus follows the base status whenever setStatus is
 * called, and can also be set directly or from its integer value.
 */
package kd.bos.bill;

import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.dynplugin.FormDynamicProxyPluginFactory;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPlugin;
import kd.bos.form.dynplugin.KingScriptFormDynamicProxyPluginFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/*
 * 单据类表单show参数（非List）
 */
@KSObject
@SdkPublic
public class BillShowParameter extends FormShowParameter
{
    private static final long serialVersionUID = 3450890008879192958L;
    
    private Object pkId;
    /**
     * Starts as ADDNEW, so a parameter whose status is never set opens as a new bill;
     * getBillStatusValue and createClientConfig read this field without a null check.
     */
    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;
    private String cachePageId;
    private String billTypeId;
    private Long layoutMainOrgId;
    private Long layoutSchemeId;
    private boolean disableLayoutScheme = false;
    private String permissionEntityId;
    private boolean enableUserReentrant;
    /**
     * Both keys default to an empty string rather than null, so a form that never sets them reads
     * "".
     */
    private String routeKey = "";
    private String archiveKey = "";


    /**
     * 将路由Key传递给表单使用
     */
    @SimplePropertyAttribute
    public String getRouteKey() {
        return routeKey;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }


    /**
     * 将归档Key传递给表单使用
     */
    @SimplePropertyAttribute
    public String getArchiveKey() {
        return archiveKey;
    }

    public void setArchiveKey(String archiveKey) {
        this.archiveKey = archiveKey;
    }


    @SimplePropertyAttribute
    public boolean isEnableUserReentrant() {
        return enableUserReentrant;
    }

    public void setEnableUserReentrant(boolean enableUserReentrant) {
        this.enableUserReentrant = enableUserReentrant;
    }
    
    /**
    * 根据权限实体决定的平台权限id
    * 
    */
    @SimplePropertyAttribute
    public String getPermissionEntityId()
    {
		return this.permissionEntityId;
	}

	public void setPermissionEntityId(String permissionEntityId)
    {
		this.permissionEntityId = permissionEntityId;
	}
    
    @SimplePropertyAttribute
    @KSMethod
    public Object getPkId()
    {
        return pkId;
    }
    
    @KSMethod
    public void setPkId(Object pkId)
    {
        this.pkId = pkId;
    }
    
    @SimplePropertyAttribute
    @KSMethod
    public String getCachePageId() {
		return cachePageId;
	}
    
    @KSMethod
	public void setCachePageId(String cachePageId) {
		this.cachePageId = cachePageId;
	}
    
    /**
     * 单据类型
     */
    @SimplePropertyAttribute
   	@KSMethod
   	public String getBillTypeId() {
   		return billTypeId;
   	}

	@KSMethod
	public void setBillTypeId(String billTypeId) {
		this.billTypeId = billTypeId;
	}

   	
    @SimplePropertyAttribute
    @KSMethod
    public Long getLayoutMainOrgId() {
        return layoutMainOrgId;
    }

    @KSMethod
    public void setLayoutMainOrgId(Long layoutMainOrgId) {
        this.layoutMainOrgId = layoutMainOrgId;
    }

    @SimplePropertyAttribute
    @KSMethod
    public Long getLayoutSchemeId() {
        return layoutSchemeId;
    }

    @KSMethod
    public void setLayoutSchemeId(Long layoutSchemeId) {
        this.layoutSchemeId = layoutSchemeId;
    }
    
    /**
     * 是否不执行布局方案调整的逻辑
     */
    @SimplePropertyAttribute
    @KSMethod
    public boolean isDisableLayoutScheme() {
        return disableLayoutScheme;
    }

    public void setDisableLayoutScheme(boolean disableLayoutScheme) {
        this.disableLayoutScheme = disableLayoutScheme;
    }

    @Override
    @SdkInternal
    protected String getViewClass()
    {
        return "kd.bos.mvc.bill.BillView";
    }

    @Override
    @SdkInternal
    public IFormView createViewForWebApi()
    {
        return TypesContainer.createInstance("kd.bos.mvc.bill.BillViewForWebApi");
    }

    @KSMethod
    public BillOperationStatus getBillStatus()
    {
        return this.billStatus;
    }

    @Override
    public void setStatus(OperationStatus value)
    {
        super.setStatus(value);
        // Maps the generic status to the bill status through their shared integer value, keeping
        // getBillStatus in step with the base status; value must be non-null here.
        this.billStatus = BillOperationStatus.forValue(value.getValue());
    }

    public void setBillStatus(BillOperationStatus billStatus)
    {
        // Accepts null, in which case getBillStatusValue, createClientConfig and
        // getPermissionItemId fail when they dereference billStatus.
        this.billStatus = billStatus;
    }
    
    @SdkInternal
    @SimplePropertyAttribute
    @KSMethod
    public Integer getBillStatusValue() {
    	return this.billStatus.getValue();
    }
    
    public void setBillStatusValue(Integer value) {
    	this.billStatus = BillOperationStatus.forValue(value);
    }

    @Override
    @SdkInternal
    public Map<String,Object> createClientConfig(Map<String, Object> settting)
    {
        Map<String,Object> config = super.createClientConfig(settting);
        // Written after the base config is built, so any "status" entry the base added is replaced
        // by the bill status integer.
        config.put("status", this.billStatus.getValue());
        return config;
    }

    @Override
   	public String getPermissionItemId() {
   		String perm = "";
   		// The order of checks decides the result: a null pkId wins over the copy flag, and the
   		// copy flag wins over the status. For example, pkId null with status 1 still returns the
   		// first item. The copy check only tests that the custom param is present, so any value
   		// counts, including false.
   		if(pkId == null) {
   			//新增状态下不检查具体单据权限，只检查是否对单据具有新增权限。
   			perm = "47156aff000000ac";
   		} else if(getCustomParam("iscopy") != null) {
     		// iscopy为true说明是通过复制新增打开单据，权限点检查时不检入具体单据权限。
     		perm = "47156aff000000ac";
     	} else if(billStatus.getValue() == 1) {
   			perm = "4715a0df000000ac";
   		} else {
   			perm = "47150e89000000ac";
   		}
   		return perm;
   	}
    
    @SdkInternal
    public boolean isLayout()
    {
        // Always false for bill parameters; only a subclass override can change it.
        return false;
    }

    @Override
    @SdkInternal
    public Plugin getDynProxyPlugin()
    {
        // The third argument is the configured plugin count plus one, so three configured plugins
        // give 4.
        return FormDynamicProxyPluginFactory.getProxyPlugin("2", "1", formConfig.getPlugins().size() + 1);
    }

	@Override
	protected void registerKingScriptDynamicPlugin() {
		// Builds a bill plugin proxy over the configured plugins with the mobile flag false; the
		// mobile subclass passes true.
		KingScriptFormDynamicProxyPlugin proxyPlugin = KingScriptFormDynamicProxyPluginFactory
				.create(KingScriptFormDynamicProxyPluginFactory.PluginObject.createBillPluginProxy(
						this.formConfig.getPlugins(), this.getFormId(), false));
		proxyPlugin.register();
	}
}

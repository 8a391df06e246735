/*
 * Show parameter that opens a form in a given tenant and data center, identified by tenantCode and
 * accountId. createClientConfig first requires both values to be non-blank. For the caller's own
 * tenant it uses the normal form config. For any other tenant it uses a remote "form" config from
 * CtsyListShowParameter. The view class is switched to a tenant-aware view, and runtime metadata
 * is never reported as changed.
 */
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class CtsyFormShowParameter extends FormShowParameter implements ICtsyShowParameter {

	private static final String BOS_FORM_METADATA = "bos-form-metadata";
	
	private static final long serialVersionUID = 1L;

	private String tenantCode;

	private String accountId;

	/**
	 * 获取租户编码
	 * 
	 * @return 租户编码
	 */
	@SimplePropertyAttribute
	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	/**
	 * 获取数据中心ID
	 * 
	 * @return 数据中心ID
	 */
	@SimplePropertyAttribute
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * Builds "$" + tenantCode + "$" + accountId + "$CtsyList". For example, "t1" and "a1" give
	 * "$t1$a1$CtsyList", and a null field appears as "null".
	 */
	public String getCloseCallBackActionIdSuffix() {
		return new StringBuilder().append("$").append(tenantCode).append("$").append(accountId).append("$")
				.append("CtsyList").toString();
	}

	public CtsyFormShowParameter() {
	}

	@Override
	protected String getViewClass() {
		return "kd.bos.mvc.form.CtsyFormView";
	}

	public CtsyFormShowParameter(String tenantCode, String accountId, String formId) {
		this.tenantCode = tenantCode;
		this.accountId = accountId;
		this.setFormId(formId);
	}

	@Override
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {

		// Both identifiers are checked before either branch, so a blank value fails even for the
		// caller's own tenant.
		if (StringUtils.isBlank(tenantCode) || StringUtils.isBlank(accountId)) {
			throw new KDBizException(ResManager.loadKDString("租户编码和数据中心不能为空。",
					"CtsyListShowParameter_0", BOS_FORM_METADATA, new Object[0]));
		}
		if (CtsyListShowParameter.isSelfTenant(this)) {
			return super.createClientConfig(setting);
		}
		Map<String, Object> config = CtsyListShowParameter.getRemoteConfig(this, "form");
		
		// Hands callBuilderFunc both the builder's transformation of the remote config and a
		// fallback that returns that config unchanged.
		return callBuilderFunc(()-> this.formShowParameterBuilder.createClientConfig(config),()->config);
		
	}

	@Override
	public boolean isRuntimeMetaChanged() {
		
		// Always false, whatever the tenant.
		return false;
	}
}

/*
 * Extends the bill show parameter with a tenant code and account id so a bill can be opened for a
 * given tenant and data center. Building the client config requires both values. It uses the
 * normal bill config when the target is the caller's own tenant, and otherwise fetches a remote
 * "bill" config through the list parameter helper. It also switches to a separate view class and
 * always reports runtime metadata as unchanged.
 */
package kd.bos.bill;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.ICtsyShowParameter;
import kd.bos.list.CtsyListShowParameter;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 中台组织多帐套多数据中心远程表单
 */

@KSObject
@SdkPublic
public class CtsyBillShowParameter extends BillShowParameter implements ICtsyShowParameter {

    private static final String BOS_FORM_METADATA = "bos-form-metadata";
	private static final long serialVersionUID = 1L;
	
	private String tenantCode;
	private String accountId;

	@Override
	@SimplePropertyAttribute
    public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	@Override
	@SimplePropertyAttribute
    public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getCloseCallBackActionIdSuffix() {
		StringBuilder sb = new StringBuilder();
		// For tenant "t1" and account "a1" the suffix is "$t1$a1$CtsyList"; unset fields are
		// appended as "null".
		sb.append("$").append(tenantCode).append("$").append(accountId); // 拼接唯一性
		sb.append("$").append("CtsyList");// 标识列表页发起
		return sb.toString();
	}
	
	@Override
    protected String getViewClass()
    {
        return "kd.bos.mvc.form.CtsyFormView";
    }
	
	public CtsyBillShowParameter() {}
	
	public CtsyBillShowParameter(String tenantCode, String accountId, String formId) {
		this.tenantCode = tenantCode;
		this.accountId = accountId;
		this.setFormId(formId);
	}
	
	@Override
	public Map<String, Object> createClientConfig(Map<String, Object> setting) {
		// Checked before the tenant test, so both the local and the remote path reject a blank
		// tenant code or account id with a business exception.
		if(StringUtils.isBlank(tenantCode) || StringUtils.isBlank(accountId)) {
			throw new KDBizException(
					ResManager.loadKDString("租户编码和数据中心不能为空。", "CtsyListShowParameter_0", BOS_FORM_METADATA));
		}
		if(CtsyListShowParameter.isSelfTenant(this)) {
			return super.createClientConfig(setting);
		} else {
			Map<String, Object> config = CtsyListShowParameter.getRemoteConfig(this, "bill");
			// Hands callBuilderFunc two suppliers: one that passes the remote config through
			// formShowParameterBuilder, and one that returns the remote config unchanged.
			// callBuilderFunc decides which one is used.
			return callBuilderFunc(() -> formShowParameterBuilder.createClientConfig(config),() -> config);
		}
	}
	
	@Override
    public boolean isRuntimeMetaChanged() {
    	return false;
    }
}

package kd.bos.form;

/**
 * A show parameter that opens a form of another tenant (cross-tenant form).
 */
public interface ICtsyShowParameter {

	String getTenantCode();

	String getAccountId();
}

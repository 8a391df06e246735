package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

/**
 * The context of the request the current thread works for: user, account, tenant, language,
 * organization and client type. A context is set per thread with {@link #set(RequestContext)}
 * (threads started later inherit it). A thread without one sees the process default, built once
 * from the system properties {@code kd.context.userId}, {@code kd.context.accountId},
 * {@code kd.context.tenantId}, {@code kd.context.tenantCode}, {@code kd.context.lang},
 * {@code kd.context.orgId} and {@code kd.context.client}.
 */
public class RequestContext {

	private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

	private static volatile RequestContext defaultContext;

	private String userId;
	private String userName;
	private String accountId;
	private String tenantId;
	private String tenantCode;
	private Lang lang = Lang.zh_CN;
	private long orgId;
	private String client = "web";
	private String traceId = UUID.randomUUID().toString().replace("-", "");
	private String globalSessionId = UUID.randomUUID().toString().replace("-", "");

	/**
	 * The context of the current thread, or the process default when none was set.
	 */
	public static RequestContext get() {
		RequestContext rc = CURRENT.get();
		if (rc != null) {
			return rc;
		}
		RequestContext def = defaultContext;
		if (def == null) {
			synchronized (RequestContext.class) {
				if (defaultContext == null) {
					defaultContext = fromSystemProperties();
				}
				def = defaultContext;
			}
		}
		return def;
	}

	/**
	 * Makes the given context the current thread's context; null removes it.
	 */
	public static void set(RequestContext context) {
		if (context == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(context);
		}
	}

	/**
	 * Replaces the process default that threads without their own context see.
	 */
	public static void setDefault(RequestContext context) {
		defaultContext = context;
	}

	/**
	 * Builds a context from the kd.context.* system properties.
	 */
	public static RequestContext fromSystemProperties() {
		RequestContext rc = new RequestContext();
		rc.setUserId(System.getProperty("kd.context.userId", "100000"));
		rc.setUserName(System.getProperty("kd.context.userName", "administrator"));
		rc.setAccountId(System.getProperty("kd.context.accountId", "0"));
		rc.setTenantId(System.getProperty("kd.context.tenantId", "local"));
		rc.setTenantCode(System.getProperty("kd.context.tenantCode", "local"));
		Lang lang = Lang.from(System.getProperty("kd.context.lang", "zh_CN"));
		rc.setLang(lang == null ? Lang.zh_CN : lang);
		rc.setOrgId(Long.parseLong(System.getProperty("kd.context.orgId", "100000")));
		rc.setClient(System.getProperty("kd.context.client", "web"));
		return rc;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The user id as a number; 0 when no numeric user id is set.
	 */
	public long getCurrUserId() {
		if (userId == null || userId.trim().isEmpty()) {
			return 0L;
		}
		try {
			return Long.parseLong(userId.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public void setTenantCode(String tenantCode) {
		this.tenantCode = tenantCode;
	}

	public Lang getLang() {
		return lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	/**
	 * The client type: "mobile" for mobile clients, "web" otherwise.
	 */
	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getGlobalSessionId() {
		return globalSessionId;
	}

	public void setGlobalSessionId(String globalSessionId) {
		this.globalSessionId = globalSessionId;
	}
}

package kd.bos.entity.filter;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A saved filter scheme of a list or filter control: owner, form, names per language, flags and
 * the rows (kept Base64-encoded in {@link #getScheme()}).
 */
public class FilterScheme {

	private String id;
	private String formId;
	private long userId;
	private String schemeName;
	private LocaleString localeName;
	private String description;
	private String scheme;
	private boolean share;
	private boolean fixed;
	private boolean isDefault;
	private Date createTime;

	@SimplePropertyAttribute(name = "id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "formId")
	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	/** Owner of the scheme. */
	@SimplePropertyAttribute(name = "userId")
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	@SimplePropertyAttribute(name = "schemeName")
	public String getSchemeName() {
		return schemeName;
	}

	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
	}

	/**
	 * The scheme name in every language; a scheme saved with a plain name gets that name in
	 * the default language.
	 */
	@SimplePropertyAttribute(name = "localeName")
	public LocaleString getLocaleName() {
		if ((localeName == null || localeName.isEmpty()) && schemeName != null && !schemeName.isEmpty()) {
			localeName = new LocaleString(schemeName);
		}
		if (localeName == null) {
			localeName = new LocaleString();
		}
		return localeName;
	}

	public void setLocaleName(LocaleString localeName) {
		this.localeName = localeName;
	}

	/** Readable text of the rows. */
	@SimplePropertyAttribute(name = "description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The rows, Base64-encoded. */
	@SimplePropertyAttribute(name = "scheme")
	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	/** Shared with other users. */
	@SimplePropertyAttribute(name = "share")
	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}

	/** Preset scheme: cannot be deleted or shared. */
	@SimplePropertyAttribute(name = "fixed")
	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	@SimplePropertyAttribute(name = "default")
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	@SimplePropertyAttribute(name = "createTime")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Name and description by language, taken from {@link #getLocaleName()}.
	 */
	public Map<String, LocaleFilterScheme> getLocaleFilterScheme() {
		Map<String, LocaleFilterScheme> result = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : getLocaleName().entrySet()) {
			if (entry.getValue() != null) {
				result.put(entry.getKey(), new LocaleFilterScheme(entry.getValue(), description));
			}
		}
		if (result.isEmpty() && schemeName != null) {
			result.put(LocaleValue.DEFAULT_LANG, new LocaleFilterScheme(schemeName, description));
		}
		return result;
	}
}

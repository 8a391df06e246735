package kd.bos.entity.param;

/**
 * The bill parameters of an entity that the form layer reads: fuzzy lookup settings and the
 * mobile lookup list settings.
 */
public class BillParam {

	private FuzzySearch fuzzySearch;
	private MobileListF7Config mobileListF7Config = new MobileListF7Config();

	/** The configured fuzzy lookup; null when the entity has none. */
	public FuzzySearch getFuzzySearch() {
		return fuzzySearch;
	}

	public void setFuzzySearch(FuzzySearch fuzzySearch) {
		this.fuzzySearch = fuzzySearch;
	}

	/** The mobile lookup list settings; never null. */
	public MobileListF7Config getMobileListF7Config() {
		return mobileListF7Config;
	}

	public void setMobileListF7Config(MobileListF7Config mobileListF7Config) {
		this.mobileListF7Config = mobileListF7Config == null ? new MobileListF7Config() : mobileListF7Config;
	}
}

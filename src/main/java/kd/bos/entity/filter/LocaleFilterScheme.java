package kd.bos.entity.filter;

/**
 * The name and description of a filter scheme in one language.
 */
public class LocaleFilterScheme {

	private String name;
	private String description;

	public LocaleFilterScheme() {
	}

	public LocaleFilterScheme(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

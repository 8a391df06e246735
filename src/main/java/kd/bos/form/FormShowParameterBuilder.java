package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.TypesContainer;

/**
 * A hook that lets a deployment change how show parameters of one kind build their client
 * config and which view class they create. A builder for the show parameter class with simple
 * name X is named by the system property "kd.bos.form.builder.X"; without it there is none.
 * A method that returns null keeps the parameter's own result.
 */
public abstract class FormShowParameterBuilder {
	private static final String PROPERTY_PREFIX = "kd.bos.form.builder.";

	private FormShowParameter formShowParameter;

	/**
	 * The builder configured for show parameters of that class (simple name), or null.
	 */
	public static FormShowParameterBuilder create(String showParameterSimpleName) {
		String className = System.getProperty(PROPERTY_PREFIX + showParameterSimpleName);
		if (className == null || className.trim().isEmpty()) {
			return null;
		}
		return (FormShowParameterBuilder) TypesContainer.createInstance(className.trim());
	}

	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public void setFormShowParameter(FormShowParameter formShowParameter) {
		this.formShowParameter = formShowParameter;
	}

	/**
	 * The client config to send instead of the one built, or null to keep it.
	 */
	public Map<String, Object> createClientConfig(Map<String, Object> config) {
		return null;
	}

	/**
	 * The client config of a list to send instead of the one built, or null to keep it.
	 */
	public Map<String, Object> createListClientConfig(Map<String, Object> config) {
		return null;
	}

	/**
	 * The view class to create instead of the parameter's own, or null to keep it.
	 */
	public String getViewClass() {
		return null;
	}
}

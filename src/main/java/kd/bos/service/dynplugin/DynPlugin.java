package kd.bos.service.dynplugin;

import java.io.Serializable;

/**
 * A dynamic plugin bound to a form: the plugin class (or script), the event it handles, when it
 * runs, and where it is bound (form, interface type, client). A JSON bean: it is stored as the
 * form's runtime metadata and read back.
 */
public class DynPlugin implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long bindId;
	private String formNumber;
	private String interfacetype;
	private String client;
	private String className;
	private String eventmethod;
	private String runcondition;
	private String codeType = "0";

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The id of the bind record that attaches the plugin to the form.
	 */
	public Long getBindId() {
		return bindId;
	}

	public void setBindId(Long bindId) {
		this.bindId = bindId;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	/**
	 * The interface type of the form: "1" form, "2" bill, "3" list.
	 */
	public String getInterfacetype() {
		return interfacetype;
	}

	public void setInterfacetype(String interfacetype) {
		this.interfacetype = interfacetype;
	}

	/**
	 * The client: "1" web, "2" mobile.
	 */
	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * The name of the plugin event the plugin handles.
	 */
	public String getEventmethod() {
		return eventmethod;
	}

	public void setEventmethod(String eventmethod) {
		this.eventmethod = eventmethod;
	}

	/**
	 * The run condition as JSON {"filterString": ..., "expression": ...}; blank for always.
	 */
	public String getRuncondition() {
		return runcondition;
	}

	public void setRuncondition(String runcondition) {
		this.runcondition = runcondition;
	}

	/**
	 * The code type as a number: "0" Java class, "4" script.
	 */
	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
}

/*
 * Holds the filter values handed to the plugin service's bind-record lookup; a new instance has
 * every criterion null and so selects all records.
 */
package kd.bos.service.dynplugin;

import java.io.Serializable;

/**
 * The criteria for reading bind records of dynamic plugins; each criterion left null matches
 * every record.
 */
public class DynPluginBind implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each set criterion is compared with the record value as text ignoring case, so an id of 7L
	 * selects a record whose id is 7.
	 */
	private Long id;
	/**
	 * Selects by the id of the plugin a bind record attaches, not by the bind record's own id.
	 */
	private Long dynPluginId;
	private String formNumber;
	private String interfacetype;
	private String client;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDynPluginId() {
		return dynPluginId;
	}

	public void setDynPluginId(Long dynPluginId) {
		this.dynPluginId = dynPluginId;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	public String getInterfacetype() {
		return interfacetype;
	}

	public void setInterfacetype(String interfacetype) {
		this.interfacetype = interfacetype;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}
}

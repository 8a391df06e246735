/*
 * Event naming which tree node and which suffix icon were clicked, both as string ids that setters
 * can change after construction.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeSuffixIconClickEvent extends EventObject{
	
	private String nodeId;
	private String iconId;
	/**
	 * Constructs a EventObject.
	 *
	 * @param source The object on which the Event initially occurred.
	 */
	public TreeSuffixIconClickEvent(Object source) {
		// With this constructor nodeId and iconId stay null until their setters are called.
		super(source);
	}
	
	public TreeSuffixIconClickEvent(Object source,String nodeId,String iconId) {
		super(source);
		this.nodeId = nodeId;
		this.iconId = iconId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}
	
	


}

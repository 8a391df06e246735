/*
 * Mutable holder that pairs the name of an operation's source with its event object; both are set
 * in the constructor and can be replaced through the setters.
 */
package kd.bos.form;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class OperateParameter {

	public String getSourceName(){
		return sourceName;
	}
	
	public Object getSourceEvent() {
		return sourceEvent;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setSourceEvent(Object sourceEvent) {
		this.sourceEvent = sourceEvent;
	}

	public OperateParameter(String sourceName,Object sourceEvent)
	{
		this.sourceName = sourceName;
		this.sourceEvent = sourceEvent;
	}
	
	String sourceName;
	Object sourceEvent;
}

package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * The actions a designer bar reports.
 */
@SdkPublic
public enum DesignerBarAction {

	/**
	 * An item of the designer bar was clicked.
	 */
	Click
}

package kd.bos.form.control;

import kd.bos.form.control.events.DesignerBarEvent;
import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the bar of a designer control.
 */
@SdkPublic
public interface DesignerBarListener {

	/**
	 * An item of the designer bar was clicked.
	 */
	void designerBarClick(DesignerBarEvent e);
}

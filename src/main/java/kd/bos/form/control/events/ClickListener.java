package kd.bos.form.control.events;

import java.util.EventObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Listens for clicks on a control. click receives a ClickEvent, or a ChartClickEvent for charts.
 */
@SdkPublic
public interface ClickListener {

	/**
	 * Before the click is handled; the listener may cancel it.
	 */
	default void beforeClick(BeforeClickEvent evt) {
	}

	/**
	 * The control was clicked.
	 */
	default void click(EventObject evt) {
	}
}

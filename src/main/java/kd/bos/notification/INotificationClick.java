package kd.bos.notification;

import kd.bos.form.IFormView;

/**
 * Handles a click on a notification shown to the user: it gets the page, the stored
 * notification and its id, and is called back when the form it opened closes.
 */
public interface INotificationClick {

	void setContext(IFormView formView, NotificationFormInfo notificationFormInfo, String notificationId);

	/**
	 * Reacts to the click.
	 */
	void click();

	/**
	 * Called when the form opened by the click is closed.
	 */
	void closeCallBack();
}

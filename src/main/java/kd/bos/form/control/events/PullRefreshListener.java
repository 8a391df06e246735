package kd.bos.form.control.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for pull-to-refresh on a mobile card list.
 */
@SdkPublic
public interface PullRefreshListener {

	/**
	 * The list was pulled.
	 */
	void pullRefesh(PullRefreshEvent e);
}

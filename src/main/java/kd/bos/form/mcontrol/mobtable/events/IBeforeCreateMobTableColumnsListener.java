package kd.bos.form.mcontrol.mobtable.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the columns of a mobile table being created.
 */
@SdkPublic
public interface IBeforeCreateMobTableColumnsListener {

	/**
	 * Before the columns are sent.
	 */
	void beforeCreateMobTableColumns(BeforeCreateMobTableColumnsEvent event);
}

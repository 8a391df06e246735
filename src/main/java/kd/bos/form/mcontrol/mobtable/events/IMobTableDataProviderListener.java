package kd.bos.form.mcontrol.mobtable.events;

import kd.sdk.annotation.SdkPublic;

/**
 * Supplies the data provider of a mobile table (replaced by IMobTablePackageDataHandlerListener).
 */
@SdkPublic
public interface IMobTableDataProviderListener {

	/**
	 * Set a provider on the event to replace the default one.
	 */
	void createMobTableDataProvider(MobTableDataProviderEvent event);
}

package kd.bos.form.mcontrol.mobtable.events;

import kd.bos.form.mcontrol.mobtable.IMobTablePackageDataHandler;
import kd.sdk.annotation.SdkPublic;

/**
 * Supplies the handler that loads and packs the rows of a mobile table.
 */
@SdkPublic
public interface IMobTablePackageDataHandlerListener {

	/**
	 * The handler for this table, or null to leave the choice to the next listener or the default.
	 */
	IMobTablePackageDataHandler createPackageDataHandler(MobTablePackageDataHandlerArgs args);
}

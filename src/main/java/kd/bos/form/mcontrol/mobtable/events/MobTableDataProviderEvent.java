package kd.bos.form.mcontrol.mobtable.events;

import java.util.EventObject;
import kd.bos.form.mcontrol.mobtable.IMobTablePackageDataHandler;
import kd.sdk.annotation.SdkPublic;

/**
 * Asks the listeners for a data provider of a mobile table (the handler that loads and packs its rows).
 */
@SdkPublic
public class MobTableDataProviderEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public MobTableDataProviderEvent(Object source) {
		super(source);
	}

	private IMobTablePackageDataHandler mobTableDataProvider;

	public IMobTablePackageDataHandler getMobTableDataProvider() {
		return mobTableDataProvider;
	}

	public void setMobTableDataProvider(IMobTablePackageDataHandler mobTableDataProvider) {
		this.mobTableDataProvider = mobTableDataProvider;
	}
}

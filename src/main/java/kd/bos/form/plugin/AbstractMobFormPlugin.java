package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.bill.events.LocateEvent;

/**
 * Base class of mobile form plugins: a form plugin that also receives the device events
 * (uploads, location), all as no-ops.
 */
public abstract class AbstractMobFormPlugin extends AbstractFormPlugin implements IMobFormPlugin {

	@Override
	public void uploadFile(EventObject e) {
	}

	@Override
	public void locate(LocateEvent e) {
	}
}

package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.events.LocateEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.TimeZoneLocationEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.MobFormViewPluginProxy;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.service.ServiceFactory;

/**
 * The view of a form opened on a mobile client. The device's callbacks (upload, location, time
 * zone, refresh) come to the view and go on to its plugins.
 */
public interface IMobileView extends IFormView {

	/**
	 * Files the device uploaded for the callback key: the plugins get them in an upload event.
	 */
	default void upload(String callbackKey, List<Map<String, Object>> attachs) {
		((MobFormViewPluginProxy) getService(FormViewPluginProxy.class)).fireMobileUpload(new UploadEvent(this,
				attachs.toArray(), callbackKey, ServiceFactory.getService(IAttachmentService.class).isEncrptyPath()));
	}

	/**
	 * The location the device reported.
	 */
	default void locate(Map<String, Object> location) {
		getService(FormViewPluginProxy.class).fireLocate(new LocateEvent(this, location));
	}

	/**
	 * The time zone the device reported.
	 */
	default void timeZoneLocate(String timeZone) {
		getService(FormViewPluginProxy.class).fireTimeZoneLocate(new TimeZoneLocationEvent(this, timeZone));
	}

	/**
	 * The app asked to refresh the page.
	 */
	default void refresh() {
		getService(FormViewPluginProxy.class).fireRefreshData();
	}
}

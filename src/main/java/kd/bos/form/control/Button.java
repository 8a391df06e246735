/*
 * Implements a form button control that turns client clicks, item clicks, uploads and removals
 * into events for registered plugin listeners, and pushes changes back to the client through the
 * view proxy. Clicks run in two phases: before-listeners may cancel, then the bound operation is
 * invoked and click listeners run. Uploads and removals follow the same pattern, with listener
 * calls, a cancel check and after-listeners. A successful upload is then packaged into attachment
 * records, permission-cached and mapped to the bill. Every listener call is wrapped in a trace
 * span of type "plugin" named after the listener class and callback.
 */
package kd.bos.form.control;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BadgeInfo;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.CertInfo;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentModel;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.FieldType;
import kd.bos.mservice.attachment.IAttachmentManagerService;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.upload.UploadOption;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 表单按钮
 */
@KSObject
@SdkPublic public class Button extends TipsSupport implements ISuportClick {
	
	/**
	 * Span type shared by every EntityTracer span opened around a listener callback, so all plugin
	 * time is grouped under one type.
	 */
	private static final String SPAN_TYPE_PLUGIN = "plugin";
	/**
	 * 绑定的操作
	 */
	private String operationKey;
	
	private static final Log log = LogFactory.getLog(Button.class);
	
	/**
	 * 按钮点击事件
	 */
	protected java.util.List<ClickListener> buttonClickListeners = new ArrayList<ClickListener>();
	
	/**
	 * 按钮标签点击事件
	 */
	protected java.util.List<ItemClickListener> itemClickListeners = new ArrayList<ItemClickListener>();
	
	@KSMethod
	@Override
	public void addClickListener(ClickListener listener) {
		// Listeners are called in registration order, and the list does not filter duplicates, so
		// adding one listener twice makes it run twice.
		buttonClickListeners.add(listener);
	}
	
	@Override
	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}
	
	/**
	 * 获得绑定的操作
	 * @return 操作标识
	 */
	@SimplePropertyAttribute
	@KSMethod
	public String getOperationKey() {
		return operationKey;
	}
	
	/**
	 * 设置绑定的操作
	 * @param operationKey：操作标识
	 */
	@KSMethod
	public void setOperationKey(String operationKey) {
		// Read by click(); a null or blank key means a click only fires listener events and
		// invokes no operation.
		this.operationKey = operationKey;
	}
	
	/**
	 * Does nothing, so data binding leaves the button unchanged.
	 */
	@Override
	@SdkInternal
	public void bindData(BindingContext object){
		
	}
	
	/**
	 * 弹出上传框
	 */
	@SdkInternal @Deprecated @KSMethod
	public void showUpload(UploadOption option) {
		IClientViewProxy clientViewProxy =
				(IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		Map<String, Object> params = new HashMap<String, Object>();
		// pageId and key are always sent; the option-dependent entries are added only when option
		// is non-null.
		params.put("pageId", this.getView().getPageId());
		params.put("key", this.getKey());
		if (option != null) {
			params.put("multiple", option.isMultiple());
			params.put("title", option.getTitle());
			params.put("suffix", option.getSuffix());
			// A limit of zero or less is sent as Integer.MAX_VALUE; for example 0 becomes
			// 2147483647, while 5 stays 5.
			if (option.getLimitSize() <= 0) {
				params.put("limitSize", Integer.MAX_VALUE);
			} else {
				params.put("limitSize", option.getLimitSize());
			}
		}
		clientViewProxy.addAction("getCustomerFile", params);
	}
	
	/**
	 * 触发按钮点击事件
	 */
	@KSMethod
	public void click() {
		BeforeClickEvent e = new BeforeClickEvent(this);
		// Any before-listener may set cancel on e; the check below then skips both the operation
		// and the click listeners.
		fireBeforeClick(e);
		// 如果不被其它插件取消，才会触发后续逻辑
		if (!e.isCancel()) {
			// 存在绑定的操作标识，执行操作
			if (StringUtils.isNotBlank(operationKey)) {
				// The operation is invoked before fireClick, so it starts ahead of every click
				// listener.
				this.getView().invokeOperation(operationKey);
			}
			// The same event object from the before phase is passed on, which works because
			// fireClick takes a ClickEvent and accepts e.
			fireClick(e);
		}
	}
	
	/**
	 * 触发按钮标签点击事件
	 *
	 * @param id
	 *            点击的uieleemnt id
	 * @param operationKey
	 *            如果传递了该参数，则点击标签时会自动触发该operationkey的点击事件
	 */
	@KSMethod
	public void itemClick(String id, String operationKey) {
		// The operationKey parameter shadows the field, so item clicks use the key sent with the
		// item and never the button's bound key.
		BeforeItemClickEvent e = new BeforeItemClickEvent(this, id, operationKey);
		fireBeforeItemClick(e);
		// 如果不被其它插件取消，才会触发后续逻辑
		if (!e.isCancel()) {
			// 存在绑定的操作标识，执行操作
			if (StringUtils.isNotBlank(operationKey)) {
				this.getView().invokeOperation(operationKey);
			}
			// Unlike click(), a new ItemClickEvent is built here instead of reusing the before
			// event.
			fireItemClick(id, operationKey);
		}
	}
	
	private void fireItemClick(String id, String operationKey) {
		ItemClickEvent evt = new ItemClickEvent(this, id, operationKey);
		for (ItemClickListener l : itemClickListeners) {
			if (isNotOverride(l.getClass(), "itemClick", evt, ItemClickEvent.class)) {
				// try-with-resources closes the trace span even when the listener throws, and the
				// exception then stops the remaining listeners.
				try (EntityTraceSpan span = EntityTracer
						.create(Button.SPAN_TYPE_PLUGIN, l.getClass().getName() + ".itemClick")) {
					l.itemClick(evt);
				}
			}
		}
		
	}
	
	private void fireBeforeItemClick(BeforeItemClickEvent e) {
		for (ItemClickListener l : itemClickListeners) {
			if (isNotOverride(l.getClass(), "beforeItemClick", e,
					BeforeItemClickEvent.class)) {
				try (EntityTraceSpan span = EntityTracer
						.create(Button.SPAN_TYPE_PLUGIN, l.getClass().getName() + ".beforeItemClick")) {
					l.beforeItemClick(e);
				}
			}
		}
	}
	
	private void fireBeforeClick(BeforeClickEvent e) {
		for (ClickListener l : buttonClickListeners) {
			if (isNotOverride(l.getClass(), "beforeClick", e, BeforeClickEvent.class)) {
				try (EntityTraceSpan span = EntityTracer
						.create(Button.SPAN_TYPE_PLUGIN, l.getClass().getName() + ".beforeClick")) {
					l.beforeClick(e);
				}
			}
		}
	}
	
	private void fireClick(ClickEvent e) {
		if (buttonClickListeners != null) {
			for (ClickListener l : buttonClickListeners) {
				if (isNotOverride(l.getClass(), "click", e, ClickEvent.class)) {
					try (EntityTraceSpan span = EntityTracer
							.create(Button.SPAN_TYPE_PLUGIN, l.getClass().getName() + ".click")) {
						l.click(e);
					}
				}
			}
		}
	}
	
	protected java.util.List<UploadListener> uploadListeners = new ArrayList<UploadListener>();
	
	@KSMethod
	public void addUploadListener(UploadListener listener) {
		uploadListeners.add(listener);
	}
	
	/**
	 * Every upload listener receives one shared BeforeUploadEvent that wraps the attachment list;
	 * no cancel check follows here.
	 */
	public void beforeUpload(java.util.List<Map<String, Object>> attachs) {
		BeforeUploadEvent evt = new BeforeUploadEvent(this, attachs);
		for (UploadListener l : uploadListeners) {
			try (EntityTraceSpan span = EntityTracer
					.create(Button.SPAN_TYPE_PLUGIN, l.getClass().getName() + ".beforeUpload")) {
				l.beforeUpload(evt);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void upload(java.util.List<Map<String, Object>> attachs) {
		IAttachmentService service = ServiceFactory.getService(IAttachmentService.class);
		IAttachmentManagerService managerService = ServiceFactory.getService(IAttachmentManagerService.class);
		
		// Only Map entries add a name and url; String.valueOf turns a missing key into the text
		// "null".
		java.util.List<String> fileNameList = new ArrayList<>(attachs.size());
		java.util.List<String> urlList = new ArrayList<>(attachs.size());
		boolean newFormat = false;
		for (Object attach : attachs) {
			if (attach instanceof Map) {
				Map attachMap = (Map) attach;
				fileNameList.add(String.valueOf(attachMap.get("name")));
				urlList.add(String.valueOf(attachMap.get("url")));
				
				// The flag is overwritten for each map, so the last map decides. For example,
				// "true" followed by a map without the key gives false, because
				// parseBoolean("null") is false.
				newFormat = Boolean.parseBoolean(String.valueOf(attachMap.get("newFormat")));
			}
		}
		
		UploadEvent evt;
		// The new format passes parallel arrays of urls and names; the old format passes the raw
		// attachment maps.
		if (newFormat) {
			evt = new UploadEvent(this, urlList.toArray(), fileNameList.toArray(), null, getKey(), service.isEncrptyPath());
		} else {
			evt = new UploadEvent(this, attachs.toArray(), getKey(), service.isEncrptyPath());
		}
		for (UploadListener l : uploadListeners) {
			try (EntityTraceSpan span = EntityTracer
					.create(Button.SPAN_TYPE_PLUGIN, l.getClass().getName() + ".upload")) {
				l.upload(evt);
			}
		}
		
		// Any upload listener can cancel; afterUpload and all attachment bookkeeping below run
		// only when none did.
		if (evt.isCancel()) {
			return;
		}
		for (UploadListener l : uploadListeners) {
			try (EntityTraceSpan span = EntityTracer
					.create(Button.SPAN_TYPE_PLUGIN, l.getClass().getName() + ".afterUpload")) {
				l.afterUpload(evt);
			}
		}
		
		// The upload counts as web only when the request client is not "mobile" and the view is
		// not an IMobileView.
		boolean isWeb = !"mobile".equals(RequestContext.get().getClient())
				&& !(getView() instanceof IMobileView);
		
		MainEntityType dataEntityType = getModel().getDataEntityType();
		String billNo = "";
		// A bill number is read only for bill entities that have a bill-number property
		// configured; otherwise it stays "".
		if (dataEntityType instanceof BillEntityType &&
				StringUtils.isNotBlank(((BillEntityType) dataEntityType).getBillNo())) {
			billNo = getModel().getDataEntity()
					.getString(((BillEntityType) dataEntityType).getBillNo());
		}
		String name = getModel().getDataEntityType().getName();
		String parentPageId = getView().getFormShowParameter().getParentPageId();
		String parentName = "";
		// The parent form name is filled in only when this page was opened from a parent page.
		if(StringUtils.isNotEmpty(parentPageId)){
			parentName = getView().getViewNoPlugin(parentPageId).getModel().getDataEntityType().getName();
		}
		AttachmentModel attachmentModel = new AttachmentModel(isWeb, this.getKey(), billNo, name, parentName, FieldType.Button,
				String.valueOf(view.getModel().getDataEntity().getPkValue()));
		java.util.List<AttachmentInfo> infos = managerService.packageAttachmentInfo(attachs, attachmentModel);
		
		// If packaging yields no attachment infos, nothing is cached or mapped.
		if (infos.isEmpty()) {
			return;
		}
		
		//本地附件缓存鉴权
		for (AttachmentInfo info : infos){
			// Each info with a download url has its temp-file permission cached against this
			// form's id and service app id.
			if (StringUtils.isNotEmpty(info.getDownloadUrl())){
				UrlUtil.cacheTempFilePermissionParam(info.getDownloadUrl(),
						view.getFormShowParameter().getFormId(), view.getFormShowParameter().getServiceAppId());
			}
		}
		
		// The file-to-bill mapping is written first, then afterDoOperation runs with the Upload
		// type.
		managerService.syncWriteFileBillMapping(infos);
		managerService.afterDoOperation(infos, AttachmentOpType.Upload);
	}
	
	public void remove(Map<String, Object> attach) {
		// Removal uses the two-phase pattern of upload: remove listeners, a cancel check, then
		// afterRemove listeners.
		UploadEvent evt = new UploadEvent(this, attach, getKey());
		for (UploadListener l : uploadListeners) {
			try (EntityTraceSpan span = EntityTracer
					.create(Button.SPAN_TYPE_PLUGIN, l.getClass().getName() + ".remove")) {
				l.remove(evt);
			}
		}
		if (evt.isCancel()) {
			return;
		}
		for (UploadListener l : uploadListeners) {
			try (EntityTraceSpan span = EntityTracer
					.create(Button.SPAN_TYPE_PLUGIN, l.getClass().getName() + ".afterRemove")) {
				l.afterRemove(evt);
			}
		}
	}

	@KSMethod
	public CertInfo getCertInfo(){
		CertInfo certInfo = new CertInfo();
		// Certificate data comes from this control's client view state under "certInfo". It must
		// hold serialNumber, publicKey, begin, end and issuer.
		IClientViewProxy viewProxy = (IClientViewProxy) ((Control) getView().getControl(key)).clientViewProxy;
		Map<String, Object> states = (Map<String, Object>) viewProxy.getViewState(key);
		Map<String, Object> info = (Map<String, Object>) states.get("certInfo");
		certInfo.setSerialNumber((String)info.get("serialNumber"));
		certInfo.setPublicKey((String) info.get("publicKey"));
		// begin and end become null when their text does not match the ISO shape accepted by
		// fromISODate.
		certInfo.setBegin(fromISODate((String) info.get("begin")));
		certInfo.setEnd(fromISODate((String) info.get("end")));
		certInfo.setIssuer((LocaleString) info.get("issuer"));
		return certInfo;
	}

	private Date formatDate(String time){
		// A new SimpleDateFormat is built on each call; a parse failure is logged and yields null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return sdf.parse(time);
		} catch (ParseException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	private Date fromISODate(String time){
		// Only a four-digit year, two-digit fields, a 'T', three fractional digits and a trailing
		// 'Z' are accepted; anything else gives null.
		if (!time.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.\\d{3}Z")){
			return null;
		}
		// The 'T' becomes a space and the fraction with 'Z' is dropped, leaving the yyyy-MM-dd
		// HH:mm:ss text that formatDate parses.
		time = time.replaceFirst("T", " ").replaceFirst(".\\d{3}Z", "");
		return formatDate(time);
	}

	@KSMethod
	public void setUrl(String url) {
		IClientViewProxy clientViewProxy =
				(IClientViewProxy) this.getView().getService(IClientViewProxy.class);
		// The url is sent to the client as this control's imageKey property.
		clientViewProxy.setFieldProperty(this.getKey(), "imageKey", url);
	}

	@KSMethod
	public void setBadgeInfo(BadgeInfo info) {
		// A null badge sends nothing to the client.
		if (info != null) {
			clientViewProxy.invokeControlMethod(getKey(), "setBadgeInfo", info);
		}
	}
	
}

/*
 * Toolbar control that handles item clicks, uploads, certificate reads and badge updates, all
 * through listeners registered on it. A click first fires a cancellable before-event to every
 * click listener. If that is not cancelled, it runs the item's bound operation and then fires the
 * click event. An upload builds one event and passes it to upload listeners. If no listener
 * cancels it, the afterUpload hooks run and the attachment service packages the files and records
 * their link to the current bill. getCertInfo reads certificate fields from the client view state,
 * and setBadgeInfo pushes a badge to a client item.
 */
package kd.bos.form.control;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BadgeInfo;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.CertInfo;
import kd.bos.form.IMobileView;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.BeforeUploadEvent;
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
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class Toolbar extends Container {

	private static final Log log = LogFactory.getLog(Toolbar.class);
	private static final String SPAN_TYPE_PLUGIN = "plugin";
	private static final String I_ATTACHMENT_MANAGER_SERVICE = "IAttachmentManagerService";

	/**
	 * Listeners are called in the order they were registered.
	 */
	protected List<ItemClickListener> barItemClickListeners = new ArrayList<>();

	@Override
	@KSMethod
	public void addItemClickListener(ItemClickListener barItemClickListener) {
		// Each listener is kept only once, judged by contains (equals), so registering it twice
		// still means a single call per event.
		if (!barItemClickListeners.contains(barItemClickListener))
			barItemClickListeners.add(barItemClickListener);
	}

	/**
	 * 有参数时，操作键由控件标识加参数组成
	 */
	@Override
	@SdkInternal
	public String getOpKey(String method, Object[] args) {
		if (args == null) {
			return super.getOpKey(method, args);
		}
		// With arguments, the key is the control key plus the array text; for key "tb" and args
		// {"a", 1} this gives "tb[a, 1]".
		return this.key + Arrays.toString(args);
	}

	public void itemClick(String barItemKey, String operationKey) {

		BeforeItemClickEvent bbarItemClickEvent = new BeforeItemClickEvent(this, barItemKey, operationKey);
		// Every before-listener runs even after one of them cancels, because cancellation is
		// checked only once the loop is done.
		fireBeforeItemClick(bbarItemClickEvent);
		if (!bbarItemClickEvent.isCancel()) {
			// 调用按钮绑定的操作
			if (StringUtils.isNotBlank(operationKey)) {
				// The bound operation runs before the click listeners, so they run after it has
				// finished.
				getView().invokeOperation(operationKey);
			}
			ItemClickEvent barItemClickEvent = new ItemClickEvent(this, barItemKey, operationKey);
			fireItemClick(barItemClickEvent);
		}
	}

	private void fireBeforeItemClick(BeforeItemClickEvent event) {
		for (ItemClickListener listener : barItemClickListeners) {
			if (!isNotOverride(listener.getClass(), "beforeItemClick", event, BeforeItemClickEvent.class)) {
				continue;
			}
			// Each listener call sits in its own trace span named after the listener class;
			// try-with-resources closes the span even when the listener throws, and that exception
			// then stops the remaining listeners.
			try (EntityTraceSpan entityTraceSpan = EntityTracer.create(SPAN_TYPE_PLUGIN,
					listener.getClass().getName() + ".fireBeforeItemClick", EntityTraceHint.getHintLinkAPM())) {
				listener.beforeItemClick(event);
			}
		}
	}

	private void fireItemClick(ItemClickEvent event) {
		for (ItemClickListener listener : barItemClickListeners) {
			if (!isNotOverride(listener.getClass(), "itemClick", event, ItemClickEvent.class)) {
				continue;
			}
			try (EntityTraceSpan entityTraceSpan = EntityTracer.create(SPAN_TYPE_PLUGIN,
					listener.getClass().getName() + ".itemClick", EntityTraceHint.getHintLinkAPM())) {
				listener.itemClick(event);
			}
		}
	}

	/**
	 * Unlike click listeners, upload listeners are not checked for duplicates.
	 */
	protected List<UploadListener> uploadListeners = new ArrayList<>();

	@KSMethod
	public void addUploadListener(UploadListener listener) {
		uploadListeners.add(listener);
	}

	public void beforeUpload(String formItemId, List<Map<String, Object>> attachInfos) {
		// All listeners share one event object, so a change made by one listener is visible to the
		// next.
		BeforeUploadEvent event = new BeforeUploadEvent(this, formItemId, attachInfos);
		for (UploadListener listener : uploadListeners) {
			try (EntityTraceSpan entityTraceSpan = EntityTracer.create(SPAN_TYPE_PLUGIN,
					listener.getClass().getName() + ".beforeUpload")) {
				listener.beforeUpload(event);
			}
		}
	}

	public void upload(String formItemId, List<Map<String, Object>> attachInfos) {

		IAttachmentService sysAttachmentService = ServiceFactory.getService(IAttachmentService.class);
		IAttachmentManagerService attachManager = (IAttachmentManagerService) ServiceFactory
				.getService(I_ATTACHMENT_MANAGER_SERVICE);

		// tmpFileIds，names 兼容新老版本
		List<String> names = new ArrayList<>(attachInfos.size());
		List<String> tmpFileIds = new ArrayList<>(attachInfos.size());
		boolean newFormat = false;
		// 循环每一个附件信息
		for (Object obj : attachInfos) {

			// Entries that are not maps are skipped here, but they stay in attachInfos, which is
			// still passed to the old-format event and to packaging.
			if (obj instanceof Map) {
				@SuppressWarnings("rawtypes")
				Map attachInfo = (Map) obj;
				// A missing key becomes the text "null" through String.valueOf.
				String name = String.valueOf(attachInfo.get("name"));
				names.add(name);
				String filedId = String.valueOf(attachInfo.get("url"));
				tmpFileIds.add(filedId);
				// The flag is overwritten on each entry, so the last map decides the format; an
				// empty list leaves it false and takes the old-format path.
				newFormat = Boolean.parseBoolean(String.valueOf(attachInfo.get("newFormat")));
			}
		}

		UploadEvent event = null;
		if (newFormat) {
			event = new UploadEvent(this, tmpFileIds.toArray(), names.toArray(), null, formItemId,
					sysAttachmentService.isEncrptyPath());
		} else {
			event = new UploadEvent(this, attachInfos.toArray(), formItemId, sysAttachmentService.isEncrptyPath());
		}
		for (UploadListener listener : uploadListeners) {
			try (EntityTraceSpan entityTraceSpan = EntityTracer.create(SPAN_TYPE_PLUGIN,
					listener.getClass().getName() + ".upload")) {
				listener.upload(event);
			}
		}
		// Cancellation is checked only after every upload listener has run.
		if (event.isCancel()) {
			return;
		}

		for (UploadListener listener : uploadListeners) {
			try (EntityTraceSpan entityTraceSpan = EntityTracer.create(SPAN_TYPE_PLUGIN,
					listener.getClass().getName() + ".afterUpload")) {
				listener.afterUpload(event);
			}
		}

		// 绑定单据关系
		boolean ispc = !"mobile".equals(RequestContext.get().getClient()) && !(getView() instanceof IMobileView);
		MainEntityType mainEntityType = getModel().getDataEntityType();

		// 单据编号
		String billnoPropName = "";

		// 判断根实体类型是否是单据实体类型
		if (mainEntityType instanceof BillEntityType) {
			BillEntityType billEntType = (BillEntityType) mainEntityType;
			if (StringUtils.isNotBlank(billEntType.getBillNo())) {
				// This holds the value of the bill number field read from the data entity, and it
				// stays "" for non-bill entities or when no bill number property is set.
				billnoPropName = getModel().getDataEntity().getString(billEntType.getBillNo());
			}
		}

		String billFormId = this.getModel().getDataEntityType().getName();
		// A new, unsaved entity with a null primary key is recorded with an empty id.
		AttachmentModel attachmentModel = new AttachmentModel(ispc, this.getKey(), billnoPropName, billFormId,
				FieldType.Button,
				this.view.getModel().getDataEntity().getPkValue() == null ? "" : String.valueOf(this.view.getModel().getDataEntity().getPkValue()));

		List<AttachmentInfo> addAttInfo = attachManager.packageAttachmentInfo(attachInfos, attachmentModel);
		// If nothing was packaged, no mapping is written and no after-operation hook fires.
		if (addAttInfo.isEmpty()) {
			return;
		}
		for (AttachmentInfo attInfo : addAttInfo) {
			// Each download URL gets a temporary permission entry tied to this form id and app id,
			// so the file can be fetched from this form.
			if (StringUtils.isNotEmpty(attInfo.getDownloadUrl())) {
				// URL中添加该临时文件的可下载权限的参数
				UrlUtil.cacheTempFilePermissionParam(attInfo.getDownloadUrl(), this.view.getFormShowParameter().getFormId(),
						this.view.getFormShowParameter().getServiceAppId());
			}
		}


		// The file-to-bill mapping is written before the after-operation hook, so that hook sees
		// the stored mapping.
		attachManager.syncWriteFileBillMapping(addAttInfo);

		attachManager.afterDoOperation(addAttInfo, AttachmentOpType.Upload);
	}

	@KSMethod
	public CertInfo getCertInfo() {
		CertInfo certInfo = new CertInfo();
		@SuppressWarnings("unchecked")
		Map<String, Object> states = (Map<String, Object>) getView().getControl(this.key).clientViewProxy
				.getViewState(this.key);
		@SuppressWarnings("unchecked")
		Map<String, String> info = (Map<String, String>) states.get("certInfo");
		String serialNum = info.get("serialNumber");
		// Whitespace is removed from the serial number, so "0A 1B" is stored as "0A1B".
		serialNum = StringUtils.deleteWhitespace(serialNum);

		certInfo.setSerialNumber(serialNum);
		certInfo.setPublicKey(info.get("publicKey"));
		certInfo.setCertName(info.get("certName"));
		certInfo.setBegin(fromISODate(info.get("begin")));
		certInfo.setEnd(fromISODate(info.get("end")));
		certInfo.setIssuer(getIssuer(info.get("issuer")));
		certInfo.setCertIssuer(info.get("issuer"));
		return certInfo;
	}

	private LocaleString getIssuer(String issuer) {
		// Takes the text between the first "=" and the first ","; for "CN=Demo CA,O=X" this gives
		// "Demo CA", so the input must contain both characters in that order.
		issuer = issuer.substring(issuer.indexOf("=") + 1, issuer.indexOf(","));
		LocaleString localeIssuer = new LocaleString(issuer);
		return localeIssuer;
	}

	private Date formatDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Times are read as UTC; text that cannot be parsed is logged and gives null.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return sdf.parse(time);
		} catch (ParseException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	/**
	 * <h1>将带有T的ISO时间或以GMT结尾的时间解析为日期，其它格式返回null.</h1>
	 */
	private Date fromISODate(String time) {

		// The "." before the milliseconds matches any character; the first replacement turns the T
		// into a space and the second strips the three digits and the Z, leaving text that
		// formatDate can parse.
		if (time.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.\\d{3}Z")) {
			time = time.replaceFirst("T", " ").replaceFirst(".\\d{3}Z", "");
			return this.formatDate(time);
		} else if (time.matches("\\d{4}-\\d{2}-\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}GMT")) {
			// Only the "GMT" suffix is removed before parsing; the text is still parsed as UTC.
			time = time.replace("GMT", "");
			return this.formatDate(time);
		}
		return null;
	}

	public void setBadgeInfo(String formItemId, BadgeInfo badgeInfo) {
		// Nothing is sent when the badge is null or the item id is empty.
		if (badgeInfo != null && kd.bos.util.StringUtils.isNotEmpty(formItemId))
			clientViewProxy.invokeControlMethod(formItemId, "setBadgeInfo", badgeInfo);
	}
}

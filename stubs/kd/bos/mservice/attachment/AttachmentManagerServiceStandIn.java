// Stand-in for the attachment micro-service's manager: packages uploaded files into attachment
// records and keeps the file-to-bill mappings and the operation log in this process.
package kd.bos.mservice.attachment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.url.UrlService;

/**
 * Binds uploaded files to bills. {@link #getMappings()} and {@link #getOperations()} show what
 * was recorded.
 */
public class AttachmentManagerServiceStandIn implements IAttachmentManagerService {

	private static final List<AttachmentInfo> MAPPINGS = new CopyOnWriteArrayList<>();
	private static final List<String> OPERATIONS = new CopyOnWriteArrayList<>();

	/**
	 * Entries that are not maps, or that have neither a url nor a name, are skipped. The
	 * download URL is the attachment server URL of the file's url.
	 */
	@Override
	public List<AttachmentInfo> packageAttachmentInfo(List<Map<String, Object>> attachments, AttachmentModel model) {
		List<AttachmentInfo> result = new ArrayList<>();
		if (attachments == null) {
			return result;
		}
		for (Object obj : attachments) {
			if (!(obj instanceof Map)) {
				continue;
			}
			Map<?, ?> map = (Map<?, ?>) obj;
			String url = map.get("url") == null ? null : String.valueOf(map.get("url"));
			String name = map.get("name") == null ? null : String.valueOf(map.get("name"));
			if ((url == null || url.isEmpty()) && (name == null || name.isEmpty())) {
				continue;
			}
			AttachmentInfo info = new AttachmentInfo();
			info.setUid(map.get("uid") == null ? UUID.randomUUID().toString() : String.valueOf(map.get("uid")));
			info.setName(name);
			info.setUrl(url);
			info.setDownloadUrl(url == null || url.isEmpty() ? null : UrlService.getAttachmentFullUrl(url));
			Object size = map.get("size");
			info.setSize(size instanceof Number ? ((Number) size).longValue() : 0L);
			info.setEntityNum(model.getEntityNum());
			info.setBillNo(model.getBillNo());
			info.setPkId(model.getPkId());
			info.setControlKey(model.getControlKey());
			info.setFieldType(model.getFieldType());
			result.add(info);
		}
		return result;
	}

	@Override
	public void syncWriteFileBillMapping(List<AttachmentInfo> attachments) {
		if (attachments != null) {
			MAPPINGS.addAll(attachments);
		}
	}

	@Override
	public void afterDoOperation(List<AttachmentInfo> attachments, AttachmentOpType opType) {
		if (attachments == null) {
			return;
		}
		for (AttachmentInfo info : attachments) {
			OPERATIONS.add(opType + ":" + info.getEntityNum() + ":" + info.getPkId() + ":" + info.getName());
		}
	}

	public List<AttachmentInfo> getMappings() {
		return new ArrayList<>(MAPPINGS);
	}

	public List<String> getOperations() {
		return new ArrayList<>(OPERATIONS);
	}
}

package kd.bos.fileservice;

import kd.bos.service.ServiceFactory;

/**
 * Hands out the file services, the implementations of {@link FileService} registered as a
 * service.
 */
public final class FileServiceFactory {

	private FileServiceFactory() {
	}

	public static FileService getAttachmentFileService() {
		return ServiceFactory.getService(FileService.class);
	}
}

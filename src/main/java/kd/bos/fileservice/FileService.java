package kd.bos.fileservice;

/**
 * The file service where attachments are stored.
 */
public interface FileService {
}

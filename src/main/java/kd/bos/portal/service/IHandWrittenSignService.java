package kd.bos.portal.service;

/**
 * Keeps users' default hand-written signatures.
 */
public interface IHandWrittenSignService {

	/**
	 * Saves the signature (as the client sent it) as the user's default one.
	 */
	void save(long userId, String signature);
}

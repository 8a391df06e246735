package kd.bos.form.rule;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * The RSA key pair that protects password fields on their way from the client: the client
 * encrypts with the public key sent in the form config, and the server decrypts with the
 * private key. The pair is created on first use and can be renewed.
 */
public class DecodeRulesHandle {
	private static final String ALGORITHM = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static final int KEY_SIZE = 2048;

	private static volatile KeyPair keyPair;

	private DecodeRulesHandle() {
	}

	private static synchronized KeyPair renewKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
			generator.initialize(KEY_SIZE);
			keyPair = generator.generateKeyPair();
			return keyPair;
		} catch (GeneralSecurityException e) {
			throw new KDException(e, BosErrorCode.bOS, e.getMessage());
		}
	}

	private static KeyPair getKeyPair() {
		KeyPair pair = keyPair;
		if (pair == null) {
			synchronized (DecodeRulesHandle.class) {
				pair = keyPair;
				if (pair == null) {
					pair = renewKeyPair();
				}
			}
		}
		return pair;
	}

	/**
	 * The public key (X.509, Base64).
	 */
	public static String getRsaPublicKey() {
		return getRsaPublicKey(false);
	}

	/**
	 * The public key (X.509, Base64); with forceNew a new key pair is made first, so content
	 * encrypted with the old key can no longer be read.
	 */
	public static String getRsaPublicKey(boolean forceNew) {
		KeyPair pair = forceNew ? renewKeyPair() : getKeyPair();
		return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
	}

	/**
	 * Decrypts Base64 content that the client encrypted with the public key. A null value stays
	 * null.
	 *
	 * @throws KDException with {@code BosErrorCode.nullError} when no key pair exists yet, and
	 *                     with {@code BosErrorCode.paramError} when the value is not a string or
	 *                     cannot be decrypted with the current key
	 */
	public static Object decryptRsaContent(Object value) {
		if (value == null) {
			return null;
		}
		if (!(value instanceof String)) {
			throw new KDException(BosErrorCode.paramError, "value");
		}
		KeyPair pair = keyPair;
		if (pair == null) {
			throw new KDException(BosErrorCode.nullError, "keyPair");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
			byte[] plain = cipher.doFinal(Base64.getDecoder().decode((String) value));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new KDException(BosErrorCode.paramError, e.getMessage());
		}
	}
}

package kd.bos.dataentity.privacy;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.exception.KDException;

/**
 * Privacy rules of fields, taken from the field metadata: a simple property with privacy type 0
 * is shown in plain text; type 1 is masked and its plain text may be viewed on click
 * ("CLICKVIEW"); any other type is masked with no viewing ("MASK"). Masking keeps the first and
 * last character and replaces the others with '*'.
 */
public class PrivacyCenterUtils {

	public static final String STRATEGY_PLAINTEXT = "PLAINTEXT";

	public static final String STRATEGY_CLICKVIEW = "CLICKVIEW";

	public static final String STRATEGY_MASK = "MASK";

	private PrivacyCenterUtils() {
	}

	private static int privacyType(IDataEntityProperty prop) {
		return prop instanceof ISimpleProperty ? ((ISimpleProperty) prop).getPrivacyType() : 0;
	}

	/**
	 * The display strategy of the field on that terminal.
	 */
	public static String getDesensitizeStrategy(IDataEntityProperty prop, String terminal, DynamicObject dataEntity) {
		int type = privacyType(prop);
		if (type == 0) {
			return STRATEGY_PLAINTEXT;
		}
		return type == 1 ? STRATEGY_CLICKVIEW : STRATEGY_MASK;
	}

	/**
	 * True when the field's values are masked.
	 */
	public static boolean isDesensitizeField(IDataEntityProperty prop, String lang, String terminal,
			DynamicObject dataEntity) {
		return privacyType(prop) != 0;
	}

	/**
	 * The masked value of a desensitized field; the value itself for other fields.
	 */
	public static Object getDesensitizeValue(IDataEntityProperty prop, String lang, String terminal,
			DynamicObject dataEntity, Object value) {
		if (value == null || privacyType(prop) == 0) {
			return value;
		}
		if (value instanceof ILocaleValue) {
			LocaleValue masked = new LocaleValue();
			for (Map.Entry<String, String> entry : ((ILocaleValue) value).entrySet()) {
				masked.put(entry.getKey(), mask(entry.getValue()));
			}
			return masked;
		}
		return mask(value.toString());
	}

	/**
	 * Fails with {@link PrivacyDataConstant#ERRORCODE} when the plain text of the field may not be
	 * viewed.
	 */
	public static void checkDecryptPermission(IDataEntityProperty prop, String terminal, String operateTerminal,
			DynamicObject dataEntity) {
		if (STRATEGY_MASK.equals(getDesensitizeStrategy(prop, terminal, dataEntity))) {
			throw new KDException(PrivacyDataConstant.ERRORCODE, new Object[] { prop.getName() });
		}
	}

	/**
	 * True when the field is stored encrypted.
	 */
	public static boolean isEncryptField(IDataEntityProperty prop) {
		return prop instanceof ISimpleProperty && ((ISimpleProperty) prop).isEncrypt();
	}

	/**
	 * True when the field is masked; masked fields are not searchable.
	 */
	public static boolean isDesenAndNoSearch(IDataEntityProperty prop) {
		return privacyType(prop) != 0;
	}

	private static String mask(String text) {
		if (text == null) {
			return null;
		}
		int length = text.length();
		if (length <= 2) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < length; i++) {
				sb.append('*');
			}
			return sb.toString();
		}
		StringBuilder sb = new StringBuilder(length);
		sb.append(text.charAt(0));
		for (int i = 1; i < length - 1; i++) {
			sb.append('*');
		}
		return sb.append(text.charAt(length - 1)).toString();
	}
}

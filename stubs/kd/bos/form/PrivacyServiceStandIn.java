// Stand-in for the privacy center's service of a view: keeps, for the fields of one view, how a
// plugin set them to be masked, and answers a property carrying that masking.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.privacy.DesensitizeField;

/**
 * The masking of each field set with {@link #setDesensitizeField}: its strategy becomes the
 * privacy type of the property answered for the field (plain text 0, viewable on click 1, masked
 * 2); the masking rule is the privacy utilities' own.
 */
public class PrivacyServiceStandIn implements IPrivacyService {

	private final Map<String, IDataEntityProperty> fields = new ConcurrentHashMap<>();

	@Override
	public IDataEntityProperty getDesenProp(String fieldKey) {
		return fields.get(fieldKey);
	}

	@Override
	public void setDesensitizeField(String fieldKey, DesensitizeField desensitizeField) {
		if (desensitizeField == null) {
			fields.remove(fieldKey);
			return;
		}
		String strategy = desensitizeField.getStrategy();
		DynamicSimpleProperty prop = new DynamicSimpleProperty(fieldKey, String.class);
		prop.setPrivacyType(PrivacyCenterUtils.STRATEGY_PLAINTEXT.equals(strategy) ? 0
				: PrivacyCenterUtils.STRATEGY_CLICKVIEW.equals(strategy) ? 1 : 2);
		fields.put(fieldKey, prop);
	}
}

// Stand-in for the flex metadata micro-service's builder of flex form metadata: it builds the
// metadata of a flex field from the shipped entity metadata of the flex type behind the field.
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormConfig;

/**
 * The flex form of a flex field: one editor per flex property in use. Flex property id n is the
 * dimension "fn" of the flex entity, held in its property "flex__fn", and gets the editor
 * "&lt;flexKey&gt;__fn" captioned with that property's display name.
 */
public class RuntimeFlexMetaStandIn {

	private final CreateFlexMetaArgs args;

	private final List<IDataEntityProperty> dimensions = new ArrayList<>();

	public RuntimeFlexMetaStandIn(CreateFlexMetaArgs args) {
		this.args = args;
		MainEntityType flexType = FlexEntityMetaUtils.getBasedataPropFlexEntityType(args.getFormId(), args.getFlexKey(),
				args.getFlexTypeId(), args.getPropertyIds());
		for (Long id : args.getPropertyIds()) {
			IDataEntityProperty prop = flexType == null ? null : flexType.getProperties().get("flex__f" + id);
			if (prop != null) {
				dimensions.add(prop);
			}
		}
	}

	public FormConfig getFormConfig() {
		FormConfig config = new FormConfig();
		config.setEntityTypeId(args.getFormId());
		return config;
	}

	/**
	 * The client metadata: the flex key and one item group with an item (id, caption) per
	 * dimension.
	 */
	public Map<String, Object> getClientFormMeta() {
		List<Map<String, Object>> items = new ArrayList<>();
		for (IDataEntityProperty prop : dimensions) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", key(prop));
			item.put("caption", prop.getDisplayName().getDefaultItem());
			items.add(item);
		}
		Map<String, Object> group = new LinkedHashMap<>();
		group.put("items", items);
		Map<String, Object> meta = new LinkedHashMap<>();
		meta.put("flexKey", args.getFlexKey());
		meta.put("items", Collections.singletonList(group));
		return meta;
	}

	/**
	 * The editors as type-tagged JSON: a base data editor for a base data dimension, a text
	 * editor otherwise.
	 */
	public List<String> getControls() {
		List<String> controls = new ArrayList<>();
		for (IDataEntityProperty prop : dimensions) {
			controls.add("{\"_Type_\":\"" + (prop instanceof BasedataProp ? "BasedataEdit" : "TextEdit") + "\",\"key\":\""
					+ key(prop) + "\"}");
		}
		return controls;
	}

	private String key(IDataEntityProperty prop) {
		return args.getFlexKey() + prop.getName().substring("flex".length());
	}
}

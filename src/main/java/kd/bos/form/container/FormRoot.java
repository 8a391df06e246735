/*
 * Root container of a form that sends the page's enabled script plugins to the client when data is
 * bound. bindData first runs the inherited binding. It then loads each enabled plugin's script
 * record by the plugin key and reads the script content JSON stored on that record. From these it
 * queues one setPageJS client action listing, per script, its compiled code, an encode marker and
 * the plugin's source number as formId. Disabled plugins and scripts with blank content are left
 * out, and nothing is sent when no entry remains.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.Plugin;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class FormRoot extends Container {

	private int ruleCount; // 规则数量

	/**
	 * Starts as an empty list so bindData can call isEmpty right away; a list passed to
	 * setJsPlugins must not be null for the same reason.
	 */
	private List<Plugin> jsPlugins = new ArrayList<>();

	@KSMethod
    @SimplePropertyAttribute
	public int getRuleCount() {
		return ruleCount;
	}

	@KSMethod
	public void setRuleCount( int ruleCount ) {
		this.ruleCount = ruleCount;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	public List<Plugin> getJsPlugins() {
		return jsPlugins;
	}

	public void setJsPlugins(List<Plugin> jsPlugins) {
		this.jsPlugins = jsPlugins;
	}

	@Override
	public void bindData(BindingContext bctx) {
		super.bindData(bctx);
		if (jsPlugins.isEmpty())
			return;
		// The plugin key (getFpk) is both the id used to load the record and the map key. This
		// lets each loaded record's key map back to its Plugin to obtain the formId; two plugins
		// with the same key leave only the later one in the map.
		Map<String, Plugin> scriptMap = new HashMap<>(jsPlugins.size());
		List<String> scriptIds = new ArrayList<>(jsPlugins.size());
		for (Plugin jsPlugin : getJsPlugins()) {
			if (jsPlugin.isEnabled()) {
				scriptIds.add(jsPlugin.getFpk());
				scriptMap.put(jsPlugin.getFpk(), jsPlugin);
			}
		}
		Map<Object, DynamicObject> scriptObjMap = BusinessDataReader.loadFromCache(scriptIds.toArray(),
				EntityMetadataCache.getDataEntityType("ide_pluginscript"));
		List<Map<String, Object>> result = new ArrayList<>(scriptObjMap.size());
		for (Map.Entry<Object, DynamicObject> scriptObj : scriptObjMap.entrySet()) {
			DynamicObject script = scriptObj.getValue();
			String scriptId = (String) scriptObj.getKey();
			String scriptContentStr = script.getString("txt_scriptcontext_tag");
			if (StringUtils.isNotBlank(scriptContentStr)) {
				Map<String, String> scriptContent = SerializationUtils.fromJsonString(scriptContentStr, Map.class);
				Map<String, Object> itemResult = new HashMap<>(1);
				itemResult.put("compile", scriptContent.get("Compile"));
				// Only the presence of Encode is used here: when present, the entry gets an empty
				// encode value, not the stored one.
				String encode = scriptContent.get("Encode");
				if (encode != null)
					itemResult.put("encode", "");
				Plugin plugin = scriptMap.get(scriptId);
				itemResult.put("formId", plugin.getSourceNumber());
				result.add(itemResult);
			}
		}
		if (!result.isEmpty()) {
			IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
			proxy.addAction("setPageJS", result);
		}
	}


}

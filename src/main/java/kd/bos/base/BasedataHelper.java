package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.plugin.Plugin;

/**
 * Helpers for base data entities.
 */
public class BasedataHelper {

	private BasedataHelper() {
	}

	/**
	 * Creates the controller plugins registered on a base data entity, in order: one instance of
	 * each enabled class plugin (type 0). A null list gives an empty list.
	 */
	public static List<IBasedataController> createPlugin(List<Plugin> plugins) {
		List<IBasedataController> controllers = new ArrayList<>();
		if (plugins == null) {
			return controllers;
		}
		for (Plugin plugin : plugins) {
			if (plugin == null || !plugin.isEnabled() || plugin.getType() != 0 || plugin.getClassName() == null
					|| plugin.getClassName().isEmpty()) {
				continue;
			}
			controllers.add((IBasedataController) TypesContainer.createInstance(plugin.getClassName()));
		}
		return controllers;
	}
}

package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.userconfig.UserConfig;

/**
 * The current user's personal layout of an entry grid (columns, order, widths), saved as a user
 * setting under {@link #buildUserConfigKey(String, String)} as a JSON list of rows, so that the
 * form's user config service reads the same record.
 */
public class GridConfigDAO {

	/**
	 * The user setting key of a grid's layout: "&lt;formId&gt;.&lt;entryId&gt;.gridconfig".
	 */
	public static String buildUserConfigKey(String formId, String entryId) {
		return formId + "." + entryId + ".gridconfig";
	}

	/**
	 * The saved layout rows; empty when the user saved none.
	 */
	@SuppressWarnings("unchecked")
	public List<GridConfigurationRow> getGridConfig(String formId, String entryId) {
		UserConfig config = new UserConfigQuery().getUserConfig(buildUserConfigKey(formId, entryId), currentUserId());
		String setting = config.getSetting();
		if (setting == null || setting.trim().isEmpty()) {
			return new ArrayList<>();
		}
		List<GridConfigurationRow> rows = SerializationUtils.fromJsonStringToList(setting, GridConfigurationRow.class);
		return rows == null ? new ArrayList<>() : rows;
	}

	/**
	 * Saves the layout rows, replacing the saved ones.
	 */
	public boolean saveGridConfig(String formId, String entryId, List<GridConfigurationRow> rows) {
		UserConfig config = new UserConfig();
		config.setKey(buildUserConfigKey(formId, entryId));
		config.setUserId(currentUserId());
		config.setSetting(SerializationUtils.toJsonString(rows == null ? new ArrayList<>() : rows));
		return new UserConfigWriter().saveUserConfig(config, new StringBuilder());
	}

	/**
	 * Drops the saved layout, so the grid shows its designed one again.
	 */
	public void deleteGridConfig(String formId, String entryId) {
		UserConfigStore.delete(buildUserConfigKey(formId, entryId), currentUserId());
	}

	private static long currentUserId() {
		RequestContext rc = RequestContext.get();
		return rc == null ? 0L : rc.getCurrUserId();
	}
}

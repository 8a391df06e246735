/*
 * Keeps the state that list column controls share. Each IListColumn getter returns its field, and
 * each setter replaces that field without checks. Most getters carry SimplePropertyAttribute, but
 * getUserConfigColumnSettings does not. The user's settings come from outside, for example from
 * the saved items of a column group.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;

/**
 * Base of the column controls of a list: the column's field key, caption, alignment,
 * visibility bits, whether it is fixed, and the user's saved settings.
 */
public abstract class AbstractListColumn extends Control implements IListColumn {
	private String listFieldKey;
	private LocaleString caption;
	private String textAlign;
	private int visible;
	private boolean fixed;
	/**
	 * Stays null until set; ListColumnGroupConfigUtil sets it only when a group's saved items hold
	 * a map under this column's list field key.
	 */
	private Map<String, Object> userConfigColumnSettings;

	@Override
	@SimplePropertyAttribute
	public String getListFieldKey() {
		return listFieldKey;
	}

	@Override
	public void setListFieldKey(String listFieldKey) {
		this.listFieldKey = listFieldKey;
	}

	@Override
	@SimplePropertyAttribute
	public LocaleString getCaption() {
		return caption;
	}

	@Override
	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@Override
	@SimplePropertyAttribute
	public String getTextAlign() {
		return textAlign;
	}

	@Override
	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	@Override
	@SimplePropertyAttribute
	public int getVisible() {
		return visible;
	}

	@Override
	public void setVisible(int visible) {
		this.visible = visible;
	}

	@Override
	@SimplePropertyAttribute
	public boolean isFixed() {
		return fixed;
	}

	@Override
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	@Override
	public Map<String, Object> getUserConfigColumnSettings() {
		return userConfigColumnSettings;
	}

	@Override
	public void setUserConfigColumnSettings(Map<String, Object> userConfigColumnsSetting) {
		// Stores the caller's map itself, not a copy, so later changes to that map show through
		// this column.
		this.userConfigColumnSettings = userConfigColumnsSetting;
	}
}

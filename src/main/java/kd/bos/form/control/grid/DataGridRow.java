/*
 * Represents a row as an ordered list of raw entries, some of which are keyed placeholders.
 * setValue fills placeholders by key, and get resolves the placeholders into a plain list of
 * values. DataGridRowBuilder creates rows whose placeholders follow the grid's column order.
 */
package kd.bos.form.control.grid;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DataGridRow {
	
	private List<Object> rawRow;
	
	public DataGridRow() {
		rawRow = new ArrayList<>();
	}
	
	/**
	 * Entries that are not placeholders are never touched. Every placeholder whose key matches is
	 * set, not only the first one, and an unknown key changes nothing.
	 */
	public void setValue(String key, Object value) {
		for (Object obj : getRawRowList()) {
			if (obj instanceof PlaceHolder) {
				if (StringUtils.equals(key, ((PlaceHolder) obj).getKey())) {
					((PlaceHolder) obj).setValue(value);
				}
			}
		}
	}
	
	public void add(Object value) {
		rawRow.add(value);
	}
	
	
	private List<Object> getRawRowList() {
		return rawRow;
	}
	
	/**
	 * Builds a new list on each call with each placeholder replaced by its current value; for
	 * example [rk placeholder, seq placeholder, "x"] gives [null, null, "x"].
	 */
	public List<Object> get() {
		List<Object> newRow = new ArrayList<>();
		for (Object obj : getRawRowList()) {
			if (obj instanceof PlaceHolder) {
				newRow.add(((PlaceHolder) obj).getValue());
			} else {
				newRow.add(obj);
			}
		}
		return newRow;
	}
	
	
	static class PlaceHolder {
		private String key;
		private Object value;
		
		public PlaceHolder(String key) {
			this.key = key;
		}
		
		public PlaceHolder(String key, Object value) {
			this.key = key;
			this.value = value;
		}
		
		public String getKey() {
			return key;
		}
		
		public void setKey(String key) {
			this.key = key;
		}
		
		public Object getValue() {
			return value;
		}
		
		public void setValue(Object value) {
			this.value = value;
		}
	}
	
	
}

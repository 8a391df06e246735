/*
 * Turns CellStyle objects into entries for the "setCellStyle" client action. Each style becomes
 * its own map, with the row under "r", the field key under "c" and the setStyles() map under "s",
 * and is appended to the inherited result list.
 */
package kd.bos.form.builder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.CellStyle;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ListCellStyleBuilder extends StyleActionBuilder<CellStyle> {

	@Override
	public String getMethodName() {
		return "setCellStyle";
	}
	 
	@Override
	public StyleActionBuilder<CellStyle> addAll(List<CellStyle> cellStyles) {
		Map<String, Object> style = new HashMap<>();
		for (CellStyle cs : cellStyles) {
			style = new HashMap<>();
			style.put("r", cs.getRow());
			Map<String, Object> st = cs.setStyles();
			style.put("c", cs.getFieldKey());
			style.put("s", st);
			result.add(style);
		}
		return this;
	}
}

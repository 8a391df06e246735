/*
 * Mobile table column for decimal numbers; its editor adds a zero-show flag and a scale, which
 * defaults to 10.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DecimalMobTableColumn extends MobTableColumn
{
	private boolean zeroShow;

	private int scale = 10;
	private int summary;

	@KSMethod
	@SimplePropertyAttribute
	public boolean isZeroShow()
	{
		return zeroShow;
	}

	public void setZeroShow(boolean zeroShow)
	{
		this.zeroShow = zeroShow;
	}

	@KSMethod
	@SimplePropertyAttribute
	@DefaultValueAttribute("10")
	public int getScale()
	{
		return scale;
	}

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	@SimplePropertyAttribute
	public int getSummary()
	{
		return summary;
	}

	public void setSummary(int summary)
	{
		this.summary = summary;
	}

	protected Map<String, Object> createEditor()
	{
		// type and nt keep any value from the metadata editor, but zs and sc always take this
		// column's settings, so sc is 10 unless setScale changed it; summary is not written.
		Map<String, Object> editor = super.createEditor();
		editor.putIfAbsent("type", "number");
		editor.putIfAbsent("nt", "D");
		editor.put("zs", isZeroShow());
		editor.put("sc", getScale());

		return editor;
	}

}

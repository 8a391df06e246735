/*
 * Mobile table column that shows amounts, adding number formatting flags to the base column's
 * editor map. The summary value is only stored and exposed as a property and is not written into
 * the editor.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class AmountMobTableColumn extends MobTableColumn
{
	private static final String MAIN_CURRENCY = "_MainCurrency_";
	private static final String NUMBER = "number";
	private static final String AMOUNT = "amount";

	private boolean noDisplayScaleZero;
	private boolean zeroShow;
	private int summary;

	@KSMethod
	@SimplePropertyAttribute
	public boolean isNoDisplayScaleZero()
	{
		return noDisplayScaleZero;
	}

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero)
	{
		this.noDisplayScaleZero = noDisplayScaleZero;
	}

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
		// The map starts from the editor found in the column metadata, so putIfAbsent keeps any
		// type, number kind or currency source already set there, while the scale-zero and
		// zero-show flags always overwrite.
		Map<String, Object> editor = super.createEditor();
		editor.putIfAbsent("type", NUMBER);
		editor.putIfAbsent("nt", AMOUNT);
		editor.put("sz", isNoDisplayScaleZero());
		editor.put("zs", isZeroShow());
		editor.putIfAbsent("sf", MAIN_CURRENCY);
		return editor;
	}
}

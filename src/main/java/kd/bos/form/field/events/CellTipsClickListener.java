package kd.bos.form.field.events;

/**
 * Listener of clicks on a field cell's tips.
 */
public interface CellTipsClickListener {

	void clickTips(CellTipsClickEvent evt);
}

/*
 * Single-method callback that receives a TreeSuffixIconClickEvent to handle.
 */
package kd.bos.form.control.events;

public interface TreeSuffixIconClickListener {
	void treeSuffixIconClick(TreeSuffixIconClickEvent evt);
	
}

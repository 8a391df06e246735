/*
 * Adds no members, so it behaves exactly like the ComboEdit field editor it extends.
 */
package kd.bos.form.field;

public class RadioOptGroupEdit extends ComboEdit {

}

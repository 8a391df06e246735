package kd.bos.form.field;

/**
 * The editor of a combo (drop-down) field; its items come from the field's combo property.
 */
public class ComboEdit extends FieldEdit {
}

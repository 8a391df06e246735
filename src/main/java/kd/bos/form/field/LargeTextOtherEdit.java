package kd.bos.form.field;

/**
 * The editor of a large text field; grids show the field's companion "&lt;key&gt;_tag" text
 * when it has one.
 */
public class LargeTextOtherEdit extends TextEdit {
}

package kd.bos.form.field;

/**
 * The editor of an organization dimension inside a flex editor; its field name has the form
 * "$$&lt;flexKey&gt;__&lt;dimension&gt;" and its value lives in the flex control's model.
 */
public class OrgFlexEdit extends OrgEdit {
}

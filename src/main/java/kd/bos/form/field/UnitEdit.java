package kd.bos.form.field;

/**
 * The editor of a measure unit field (a basedata field whose precision formats quantities).
 */
public class UnitEdit extends BasedataEdit {
}

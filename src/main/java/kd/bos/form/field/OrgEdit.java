package kd.bos.form.field;

/**
 * The editor of an organization field (a basedata field over the org records of an org
 * function).
 */
public class OrgEdit extends BasedataEdit {
}

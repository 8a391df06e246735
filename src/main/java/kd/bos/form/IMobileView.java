package kd.bos.form;

/**
 * The view of a form opened on a mobile client.
 */
public interface IMobileView extends IFormView {
}

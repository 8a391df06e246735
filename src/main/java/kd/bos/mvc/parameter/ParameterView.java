package kd.bos.mvc.parameter;

import kd.bos.mvc.form.FormView;

/**
 * The view of an open parameter form.
 */
public class ParameterView extends FormView {
}

package kd.bos.form;

import kd.bos.form.control.Control;

/**
 * Base of the controls that can show a tips popup next to them (buttons and field editors).
 */
public class TipsSupport extends Control {
}

package kd.bos.bill;

import kd.bos.form.IFormView;

/**
 * The view of a bill page: a form view whose show parameter is a {@link BillShowParameter}.
 */
public interface IBillView extends IFormView {
}

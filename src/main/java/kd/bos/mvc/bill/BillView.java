package kd.bos.mvc.bill;

import kd.bos.bill.IBillView;
import kd.bos.mvc.form.FormView;

/**
 * The view of an open bill.
 */
public class BillView extends FormView implements IBillView {
}

/*
 * tableClick has an empty default body, so overriding it is optional.
 */
package kd.bos.form.control.events.datamodel;

public interface TableClickListener {
    default void tableClick(TableClickEvent tableClickEvent){}
}

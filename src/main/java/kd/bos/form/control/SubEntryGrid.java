package kd.bos.form.control;

import kd.sdk.annotation.SdkPublic;

/**
 * An entry grid bound to a sub-entry: it shows the sub-entry rows of the current row of the parent entry, so it is bound again whenever the parent grid focus row changes (see EntryGrid.focusedRowChanged).
 */
@SdkPublic
public class SubEntryGrid extends EntryGrid {
}

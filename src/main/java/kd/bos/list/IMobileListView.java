package kd.bos.list;

/**
 * The view of a list page opened on a mobile client.
 */
public interface IMobileListView extends IListView {
}

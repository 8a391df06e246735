package kd.bos.form;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.ControlViewProxy;
import kd.bos.form.control.TreeView;

/**
 * The queue of actions a page sends back to the browser client, and the client state posted
 * with the request (view states of controls, entry and tree states).
 */
public interface IClientViewProxy {

	/**
	 * Queues a client action with one parameter.
	 */
	void addAction(String actionName, Object param);

	/**
	 * Drops every queued action with that name, so only a later one is sent.
	 */
	void removeAction(String actionName);

	/**
	 * Queues a notification message ({content, type, duration, ...}).
	 */
	void addNotificationMsg(Map<String, Object> param);

	/**
	 * Queues a call of a method of the client control with that key.
	 */
	void invokeControlMethod(String key, String methodName, Object... args);

	/**
	 * Like {@link #invokeControlMethod}, but the call is queued ahead of the calls queued so far.
	 */
	void preInvokeControlMethod(String key, String methodName, Object... args);

	/**
	 * Drops the queued control calls that the predicate accepts.
	 */
	void removeInvokeControlMethod(Predicate<ICallParameter> predicate);

	/**
	 * Drops the queued calls of that method on the control with that key.
	 */
	void removeInvokeControlMethod(String key, String methodName);

	/**
	 * Sets a property of the client control with that key.
	 */
	void setFieldProperty(String key, String property, Object value);

	/**
	 * Sets a property of the client entry grid with that key.
	 */
	void setEntryProperty(String key, String property, Object value);

	/**
	 * Sets the value of one cell of an entry grid.
	 */
	void setEntryFieldValue(AbstractGrid grid, String key, int rowIndex, Object value);

	/**
	 * Drops the row updates queued for the entry grid with that key.
	 */
	void clearEntryRowActions(String key);

	/**
	 * Selects rows of the entry grid with that key and moves the focus to a row.
	 */
	void selectRows(String key, int[] rowIndexes, int focusRowIndex);

	/**
	 * Re-sends the number formats of the given cells (row index to field keys).
	 */
	void updateCellFmt(String key, Map<Integer, List<String>> rowsFmtMapping);

	/**
	 * Stops (or resumes) sending cell updates of the grid with that key.
	 */
	void stopUpdateGridCell(String key, boolean stop);

	/**
	 * Stops (or resumes) sending row selections of the grid with that key.
	 */
	void stopSelectGridRow(String key, boolean stop);

	/**
	 * Whether the grid with that key is in the named state (for example "StopUpdateCell").
	 */
	boolean isState(String key, String state);

	/**
	 * Registers a grid whose summary row is computed lazily, just before the response is sent.
	 */
	void addLazySummaryGrid(String key);

	/**
	 * The metadata state kept for a control key (properties changed at run time).
	 */
	Map<String, Object> getControlMetaState(String key);

	/**
	 * Changes one metadata property of a control and queues the change for the client.
	 */
	void setControlMetaState(String key, String property, Object value);

	/**
	 * The queued visibility changes of an entry under that key, or null.
	 */
	Object getVisibleState(String key);

	/**
	 * Queues a visibility change of entry fields.
	 */
	void setVisibleState(String key, Map<String, Object> state);

	/**
	 * The queued lock changes under that key, or null.
	 */
	Object getLockState(String key);

	/**
	 * Queues a lock (enable) change of entry fields.
	 */
	void setLockState(String key, Map<String, Object> state);

	/**
	 * Queues a must-input change of entry fields.
	 */
	void setMustInputState(String key, Map<String, Object> state);

	/**
	 * The client state posted for the control with that key.
	 */
	Object getViewState(String key);

	/**
	 * Stores a value as if the client had posted it for the control with that key.
	 */
	void postBack(String key, Object value);

	/**
	 * The tree state of the tree control with that key (one shared instance per key).
	 */
	TreeView.TreeState getTreeState(String key);

	/**
	 * Checks the nodes on the client and in the tree state.
	 */
	void checkNodes(String key, List<TreeNode> nodes);

	/**
	 * Checks the nodes, without their children, in the tree state.
	 */
	void checkNodesWithoutChild(String key, List<TreeNode> nodes);

	/**
	 * The proxy kept for controls of that class, created on first use; its control states are
	 * sent with the response.
	 */
	ControlViewProxy getControlViewProxy(Class<?> controlClass);

	/**
	 * Marks that the response must carry the queued actions even if nothing else changes.
	 */
	void queueActions();
}

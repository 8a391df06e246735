/*
 * Two lists hold the outgoing actions. preActions holds only calls that must go first. actions
 * holds, in call order, both finished action maps and CallParameter objects. Those objects become
 * maps only when getActionResult drains the lists, so queued control calls can still be found and
 * removed by key and method until then. Flags such as StopUpdateCell are kept as "key.state"
 * strings, and setEntryFieldValue checks them to drop cell updates. Control view proxies, one per
 * control class, add "updateControlStates" actions when queueActions runs.
 */
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ICallParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.ControlViewProxy;
import kd.bos.form.control.EmbedSubEntryViewProxy;
import kd.bos.form.control.TreeView;

/**
 * The client proxy of one view: queues the actions for the browser in the order they are given
 * and keeps the state that the client posted (view state, control meta state, visibility, lock
 * and tree state) for the controls to read. Each action is a map {a: name, p: [arguments]};
 * {@link #getActionResult()} hands the queue to the host and empties it.
 */
public class ClientViewProxy implements IClientViewProxy {

	private final IFormView view;

	/**
	 * Receives only CallParameter entries, which getActionResult emits ahead of every other
	 * action.
	 */
	private final List<Object> preActions = new ArrayList<>();

	private final List<Object> actions = new ArrayList<>();

	/**
	 * Values posted by the client through postBack; the maps behind tree states are stored here
	 * too.
	 */
	private final Map<String, Object> viewStates = new HashMap<>();

	private final Map<String, Map<String, Object>> metaStates = new HashMap<>();

	private final Map<String, Object> visibleStates = new HashMap<>();

	private final Map<String, Object> lockStates = new HashMap<>();

	/**
	 * The key part is lowercased, so state lookups ignore the control key's case.
	 */
	private final Set<String> states = new HashSet<>();

	/**
	 * Insertion order is kept and a grid added twice appears once.
	 */
	private final Set<String> lazySummaryGrids = new LinkedHashSet<>();

	private final Map<Class<?>, ControlViewProxy> controlViewProxies = new HashMap<>();

	public ClientViewProxy(IFormView view) {
		this.view = view;
	}

	/**
	 * A queued call of a control method, so that it can be found again by key and method.
	 */
	private static class CallParameter implements ICallParameter {
		private final String key;
		private final String methodName;
		private final Object[] args;

		CallParameter(String key, String methodName, Object[] args) {
			this.key = key;
			this.methodName = methodName;
			this.args = args;
		}

		@Override
		public String getkey() {
			return key;
		}

		@Override
		public String getmethodname() {
			return methodName;
		}

		@Override
		public Object[] getargs() {
			return args;
		}

		Map<String, Object> toAction() {
			List<Object> p = new ArrayList<>();
			p.add(key);
			p.add(methodName);
			// Null args add no extra parameters. For example, key "grid1", method "refresh" and
			// args {1} give p = ["grid1", "refresh", 1].
			p.addAll(Arrays.asList(args == null ? new Object[0] : args));
			return action("invokeControlMethod", p);
		}
	}

	private static Map<String, Object> action(String name, List<Object> p) {
		// Insertion order makes "a" serialize before "p".
		Map<String, Object> act = new LinkedHashMap<>(2);
		act.put("a", name);
		act.put("p", p);
		return act;
	}

	private void queue(String name, Object... args) {
		actions.add(action(name, new ArrayList<>(Arrays.asList(args))));
	}

	@Override
	public void addAction(String actionName, Object param) {
		// The param becomes the single element of p, even when it is itself a list or null.
		queue(actionName, param);
	}

	@Override
	public void removeAction(String actionName) {
		// Only map actions match, by exact name; queued control calls and pre-actions are kept.
		actions.removeIf(act -> act instanceof Map && actionName.equals(((Map<?, ?>) act).get("a")));
	}

	@Override
	public void addNotificationMsg(Map<String, Object> param) {
		queue("addNotificationMsg", param);
	}

	@Override
	public void invokeControlMethod(String key, String methodName, Object... args) {
		// Stored as a CallParameter rather than a map so removeInvokeControlMethod can still find
		// it.
		actions.add(new CallParameter(key, methodName, args));
	}

	@Override
	public void preInvokeControlMethod(String key, String methodName, Object... args) {
		preActions.add(new CallParameter(key, methodName, args));
	}

	@Override
	public void removeInvokeControlMethod(Predicate<ICallParameter> predicate) {
		// Filters both lists; plain map actions never match.
		Predicate<Object> p = act -> act instanceof ICallParameter && predicate.test((ICallParameter) act);
		preActions.removeIf(p);
		actions.removeIf(p);
	}

	@Override
	public void removeInvokeControlMethod(String key, String methodName) {
		// Key and method name are compared ignoring case, unlike the exact name match in
		// removeAction.
		removeInvokeControlMethod(
				call -> key.equalsIgnoreCase(call.getkey()) && methodName.equalsIgnoreCase(call.getmethodname()));
	}

	@Override
	public void setFieldProperty(String key, String property, Object value) {
		queue("setFieldProperty", key, property, value);
	}

	@Override
	public void setEntryProperty(String key, String property, Object value) {
		queue("setEntryProperty", key, property, value);
	}

	@Override
	public void setEntryFieldValue(AbstractGrid grid, String key, int rowIndex, Object value) {
		// While the grid has StopUpdateCell on, the cell value is dropped rather than queued.
		if (!isState(grid.getKey(), "StopUpdateCell")) {
			queue("setEntryFieldValue", grid.getKey(), key, rowIndex, value);
		}
	}

	@Override
	public void clearEntryRowActions(String key) {
		// Removes setEntryFieldValue and setEntryProperty maps whose first parameter, the grid or
		// entry key, matches ignoring case; control calls are untouched.
		actions.removeIf(act -> act instanceof Map && ("setEntryFieldValue".equals(((Map<?, ?>) act).get("a"))
				|| "setEntryProperty".equals(((Map<?, ?>) act).get("a")))
				&& key.equalsIgnoreCase(String.valueOf(((List<?>) ((Map<?, ?>) act).get("p")).get(0))));
	}

	@Override
	public void selectRows(String key, int[] rowIndexes, int focusRowIndex) {
		queue("selectRows", key, rowIndexes, focusRowIndex);
	}

	@Override
	public void updateCellFmt(String key, Map<Integer, List<String>> rowsFmtMapping) {
		queue("updateCellFmt", key, rowsFmtMapping);
	}

	@Override
	public void stopUpdateGridCell(String key, boolean stop) {
		// The state is set before queuing, so later setEntryFieldValue calls in the same request
		// already see it.
		setState(key, "StopUpdateCell", stop);
		queue("stopUpdateGridCell", key, stop);
	}

	@Override
	public void stopSelectGridRow(String key, boolean stop) {
		setState(key, "StopSelectRow", stop);
		queue("stopSelectGridRow", key, stop);
	}

	private void setState(String key, String state, boolean on) {
		if (on) {
			// For example, key "Entry1" with state "StopSelectRow" stores "entry1.StopSelectRow";
			// the state part keeps its case.
			states.add(key.toLowerCase() + "." + state);
		} else {
			states.remove(key.toLowerCase() + "." + state);
		}
	}

	@Override
	public boolean isState(String key, String state) {
		// Only the key is lowercased, so state names must match exactly.
		return states.contains(key.toLowerCase() + "." + state);
	}

	/**
	 * Records a grid whose totals are computed once, when the actions are handed over.
	 */
	@Override
	public void addLazySummaryGrid(String key) {
		lazySummaryGrids.add(key);
	}

	/**
	 * The grids recorded by {@link #addLazySummaryGrid(String)}; the record is emptied.
	 */
	public Set<String> takeLazySummaryGrids() {
		// The caller gets a snapshot and the record starts empty for the next round.
		Set<String> keys = new LinkedHashSet<>(lazySummaryGrids);
		lazySummaryGrids.clear();
		return keys;
	}

	@Override
	public Map<String, Object> getControlMetaState(String key) {
		// Null when no property was ever set for the key.
		return metaStates.get(key);
	}

	@Override
	public void setControlMetaState(String key, String property, Object value) {
		// The key's map is created on its first property.
		metaStates.computeIfAbsent(key, k -> new HashMap<>()).put(property, value);
	}

	@Override
	public Object getVisibleState(String key) {
		return visibleStates.get(key);
	}

	@Override
	public void setVisibleState(String key, Map<String, Object> state) {
		// Recorded for getVisibleState and also sent to the client; setLockState does the same for
		// locks.
		visibleStates.put(key, state);
		queue("setVisibleState", key, state);
	}

	@Override
	public Object getLockState(String key) {
		return lockStates.get(key);
	}

	@Override
	public void setLockState(String key, Map<String, Object> state) {
		lockStates.put(key, state);
		queue("setLockState", key, state);
	}

	@Override
	public void setMustInputState(String key, Map<String, Object> state) {
		// Unlike visibility and lock, the must-input state is only sent and never kept locally.
		queue("setMustInputState", key, state);
	}

	@Override
	public Object getViewState(String key) {
		return viewStates.get(key);
	}

	@Override
	public void postBack(String key, Object value) {
		// Only stored for later reads; nothing is sent to the client.
		viewStates.put(key, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public TreeView.TreeState getTreeState(String key) {
		Object state = viewStates.get(key);
		// A missing or non-map value is replaced by an empty map stored back, so the TreeState and
		// viewStates share one map and changes to the tree state persist.
		if (!(state instanceof Map)) {
			state = new HashMap<String, Object>();
			viewStates.put(key, state);
		}
		return new TreeView.TreeState(key, (Map<String, Object>) state);
	}

	@Override
	public void checkNodes(String key, List<TreeNode> nodes) {
		checkNodesWithoutChild(key, nodes);
		queue("checkNodes", key, nodes);
	}

	/**
	 * Keeps the nodes as checked in the tree's state, without telling the client.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void checkNodesWithoutChild(String key, List<TreeNode> nodes) {
		// Round-trips the nodes through JSON so TreeState.check receives plain maps.
		getTreeState(key).check((List<Map<String, Object>>) (List<?>) JSON.parseArray(JSON.toJSONString(nodes), Map.class));
	}

	@Override
	public ControlViewProxy getControlViewProxy(Class<?> controlClass) {
		// Whatever class is asked for, the proxy created is an EmbedSubEntryViewProxy bound to
		// this view, made once per class.
		return controlViewProxies.computeIfAbsent(controlClass, c -> new EmbedSubEntryViewProxy(this, view));
	}

	@Override
	public void queueActions() {
		for (ControlViewProxy proxy : controlViewProxies.values()) {
			List<Map<String, Object>> controlsState = proxy.getControlsState();
			if (controlsState != null && !controlsState.isEmpty()) {
				// The list placed in the action is a copy, separate from the proxy's own list.
				queue("updateControlStates", new ArrayList<>(controlsState));
			}
			// Reset even when nothing was queued for it.
			proxy.resetActions();
		}
	}

	/**
	 * The queued actions, pre-invoked calls first, as maps {a, p}; the queue is emptied.
	 */
	public List<Object> getActionResult() {
		// Runs first so the proxies' control states join the actions before the lists are drained.
		queueActions();
		List<Object> result = new ArrayList<>(preActions.size() + actions.size());
		for (Object call : preActions) {
			// The cast holds because preActions only ever receives CallParameter objects.
			result.add(((CallParameter) call).toAction());
		}
		for (Object act : actions) {
			result.add(act instanceof CallParameter ? ((CallParameter) act).toAction() : act);
		}
		// Both lists are cleared so each action is handed over only once.
		preActions.clear();
		actions.clear();
		return result;
	}
}

/*
 * Server-side counterpart of a client tree control. Operation methods send commands to the client
 * through the view's IClientViewProxy, and several also edit the TreeState that the proxy keeps
 * for this control, so server reads match what the client was told. The client reports state
 * changes through postBack, which merges them into that same TreeState. Node events (click, double
 * click, check, drag, child query, suffix icon, folding) are passed to the listeners registered
 * for them, in registration order. Each call except suffix icon clicks runs inside a trace span
 * named after the listener class.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.entity.tree.SuffixIconProps;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.tree.TreeNodePartialVariables;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.control.events.TreeSuffixIconClickEvent;
import kd.bos.form.control.events.TreeSuffixIconClickListener;
import kd.bos.form.control.events.TreeViewListener;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Control that pairs client commands with local updates to the tree state held by the view's
 * client proxy.
 */
@KSObject
@SdkPublic
public class TreeView extends Control {

    /**
     * Key in the TreeState map that holds the focused node as a map with an "id" entry.
     */
    private static final String FOCUS = "focus";
    /**
     * Key in the TreeState map that holds the list of checked node maps; whether this key exists
     * decides what getSelectedNodes returns.
     */
    private static final String SEL_NODES = "selNodes";
    private static final String SPAN_TYPE_PLUGIN = "plugin";

    /**
     * Listener lists start as null and are created on the first add. Dispatch methods skip a null
     * list, so no event goes out before a listener is registered.
     */
    protected List<TreeNodeClickListener> treeNodeClickListeners;
    protected List<TreeNodeQueryListener> treeNodeQueryListeners;
    protected List<TreeViewListener> treeViewListeners;
    protected List<TreeNodeCheckListener> treeNodeCheckListeners;
    protected List<TreeNodeDragListener> treeNodeDragListeners;

    @Override
    public void postBack(Object value) {
        if (value instanceof Map) {
            if (EntityTracer.isRealtime()) { // 仅在realtime模式下记录trace
                try (EntityTraceSpan postBackSpan = EntityTracer.create("TreeView", "postBack")) {
                    postBackSpan.addTag("key", getKey());
                    postBackSpan.addLocaleTag("value", value);
                }
            }
            // Each entry the client sent overwrites the same key in the shared state map; keys it
            // did not send keep their old values. For example, a postBack of {focus: X} replaces
            // the focus and leaves selNodes as it was.
            Map<String, Object> states = (Map<String, Object>) value;
            TreeState treeState = getTreeState();
            for (Entry<String, Object> state : states.entrySet()) {
                treeState.state.put(state.getKey(), state.getValue());
            }
        } else {
            super.postBack(value);
        }

    }

    @KSMethod
    public void expand(String nodeid) {
        // Only forwards the command; the server-side TreeState is not changed by expanding,
        // showing or collapsing.
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "expand", nodeid);
    }

    @KSMethod
    public void showNode(String nodeid) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "showNode", nodeid);
    }

    @KSMethod
    public void collapse(String nodeid) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "collapse", nodeid);
    }

    @KSMethod
    public void deleteNode(String nodeid) {
        deleteNodes(Collections.singletonList(nodeid));
    }

    @KSMethod
    public void deleteNodes(List<String> nodes) {
        // A null or empty list returns before any client call, so no empty delNodes command is
        // sent.
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "delNodes", nodes);
        // Runs after the client command. It removes the ids from the checked list and clears the
        // focus if the focused node is among them.
        getTreeState().delete(nodes);
    }

    @KSMethod
    public void deleteAllNodes() {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "delAllNodes");
        // Empties the whole state map, so both the checked list and the focus are gone afterwards.
        getTreeState().clear();
    }

    @KSMethod
    public void updateNode(TreeNode node) {
        if (node == null) {
            return;
        }
        updateNodes(Collections.singletonList(node));
    }

    @KSMethod
    public void updateNodes(List<TreeNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        // Update and add commands only go to the client; TreeState is not touched, so a checked or
        // focused entry keeps the node data it had before.
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "updateNodes", nodes);
    }

    @KSMethod
    public void updateNodeProps(List<TreeNodePartialVariables> nodes) {
        if (CollectionUtils.isEmpty(nodes)) {
            return;
        }

        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "updateNodeProps", nodes);
    }

    @KSMethod
    public void setRestrictCheckEffectiveArea(boolean restrictCheckEffectiveArea) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // Sent as a field property instead of a control method, so it sets a client property
        // rather than running a client action.
        proxy.setFieldProperty(getKey(), "restrictCheckEffectiveArea", restrictCheckEffectiveArea);
    }

    @KSMethod
    public void addNode(TreeNode node) {
        addNodes(Collections.singletonList(node));
    }

    @KSMethod
    public void addNodes(List<TreeNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "addNodes", nodes);
    }

    @KSMethod
    public void checkNode(TreeNode node) {
        // A mutable list is needed because checkNodes strips nulls from the list it receives.
        List<TreeNode> nodeList = new ArrayList<>(1);
        nodeList.add(node);
        checkNodes(nodeList);
    }

    @KSMethod
    public void checkNodes(List<TreeNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        // Nulls are removed from the caller's list itself, so the list must be modifiable, and the
        // caller sees the change.
        nodes.removeIf(Objects::isNull);
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.checkNodes(getKey(), nodes);

    }

    @KSMethod
    public void checkNodeWithoutChild(TreeNode node) {
        // Wrapped in an ArrayList because the removeIf in checkNodesWithoutChild needs a
        // modifiable list.
        checkNodesWithoutChild(new ArrayList<>(Collections.singletonList(node)));
    }

    @KSMethod
    public void checkNodesWithoutChild(List<TreeNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        nodes.removeIf(Objects::isNull);
        // 前端走 invoke
        List<String> idList = new ArrayList<>(nodes.size());
        nodes.forEach(node -> idList.add(node.getId()));
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(key, "checkNodeWithoutChild", idList);
        proxy.checkNodesWithoutChild(key, nodes);
    }

    @KSMethod
    public void unCheckNodeWithoutChild(String nodeid) {
        unCheckNodesWithoutChild(Collections.singletonList(nodeid));
    }

    @KSMethod
    public void unCheckNodesWithoutChild(List<String> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "unCheckNodeWithoutChild", nodes);
        // Shares TreeState.uncheck with uncheckNodes: both remove only the listed ids from
        // selNodes, so nodes under them stay checked in the server state.
        getTreeState().uncheck(nodes);
    }

    @KSMethod
    public void uncheckNode(String nodeid) {
        uncheckNodes(Collections.singletonList(nodeid));
    }

    @KSMethod
    public void uncheckNodes(List<String> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return;
        }
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "uncheckNodes", nodes);
        getTreeState().uncheck(nodes);
    }

    @KSMethod
    public void focusNode(TreeNode node) {
        if (node == null) {
            return;
        }
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "focusNode", node.getId());
        // The JSON round trip turns the TreeNode into a plain map, so the stored focus has the
        // same map form that getFocusNode copies and getFocusNodeId reads "id" from.
        getTreeState().focus(SerializationUtils.fromJsonString(
            SerializationUtils.toJsonString(node), Map.class));
    }

    @KSMethod
    public void setRootVisible(boolean visible) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "rootVisible", visible);
    }

    @KSMethod
    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        if (treeNodeClickListeners == null) {
            // The raw ArrayList still only holds TreeNodeClickListener, because this method is the
            // only one that adds to the list.
            treeNodeClickListeners = new ArrayList();
        }
        treeNodeClickListeners.add(listener);
    }

    @KSMethod
    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        if (treeNodeQueryListeners == null) {
            treeNodeQueryListeners = new ArrayList<>();
        }
        treeNodeQueryListeners.add(listener);
    }

    @KSMethod
    public void addTreeViewListener(TreeViewListener listener) {
        if (treeViewListeners == null) {
            treeViewListeners = new ArrayList<>();
        }
        treeViewListeners.add(listener);
    }

    @KSMethod
    public void notifyFoldingStatus(List<String> expandNodes, List<String> collapseNodes) {
        // The listeners are called whatever the notifyFoldingStatus field holds. That field only
        // controls whether the client is asked to report folding.
        if (treeViewListeners != null) {
            for (TreeViewListener treeViewListener : treeViewListeners) {
                // A listener exception ends the loop, so later listeners are not called;
                // try-with-resources still closes the span.
                try (EntityTraceSpan span =
                    EntityTracer.create(SPAN_TYPE_PLUGIN,
                        treeViewListener.getClass().getName() + ".notifyFoldingStatus")) {
                    treeViewListener.changeFoldingStatus(expandNodes, collapseNodes);
                }
            }
        }
    }

    @KSMethod
    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        if (treeNodeCheckListeners == null) {
            treeNodeCheckListeners = new ArrayList<>();
        }
        treeNodeCheckListeners.add(listener);
    }

    @KSMethod
    public void addTreeNodeDragListener(TreeNodeDragListener listener) {
        if (this.treeNodeDragListeners == null) {
            this.treeNodeDragListeners = new ArrayList<>();
        }
        this.treeNodeDragListeners.add(listener);
    }

    @KSMethod
    public void treeNodeDrag(String nodeId, Object fromParentId, Object toParentId) {
        // Dropping a node onto itself fires no event. nodeId must be non-null, since equals is
        // called on it.
        if (nodeId.equals(toParentId)) {
            // 拖自己到自己，不做处理
            return;
        }
        // One event object is built and shared by every drag listener.
        TreeNodeDragEvent evt = new TreeNodeDragEvent(this, nodeId, fromParentId, toParentId);

        if (this.treeNodeDragListeners != null) {
            for (TreeNodeDragListener listener : this.treeNodeDragListeners) {
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
                    listener.getClass().getName() + ".treeNodeDragged")) {
                    listener.treeNodeDragged(evt);
                }
            }
        }
    }

    @KSMethod
    public void treeNodeCheck(String parentNodeId, String nodeId, Boolean checked) {
        // The checked flag is a Boolean object and is passed to listeners as given, so it may be
        // null.
        TreeNodeCheckEvent evt = new TreeNodeCheckEvent(this, parentNodeId, nodeId, checked);

        if (treeNodeCheckListeners != null) {
            for (TreeNodeCheckListener treeNodeCheckListener : treeNodeCheckListeners) {
                try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN,
                    treeNodeCheckListener.getClass().getName() + ".treeNodeCheck")) {
                    treeNodeCheckListener.treeNodeCheck(evt);
                }
            }
        }
    }

    @KSMethod
    public void treeNodeClick(String parentNodeId, String nodeId) {
        // Single and double clicks both go to treeNodeClickListeners; each listener gets a new
        // event built from the same parent and node ids.
        TreeNodeEvent evt = new TreeNodeEvent(this, parentNodeId, nodeId);
        if (treeNodeClickListeners != null) {
            for (Iterator it = treeNodeClickListeners.iterator(); it.hasNext();) {
                TreeNodeClickListener listener = (TreeNodeClickListener) it.next();
                try (EntityTraceSpan span =
                    EntityTracer.create(SPAN_TYPE_PLUGIN,
                        listener.getClass().getName() + ".treeNodeClick")) {
                    listener.treeNodeClick(evt);
                }
            }
        }
    }

    @KSMethod
    public void treeNodeDoubleClick(String parentNodeId, String nodeId) {
        TreeNodeEvent evt = new TreeNodeEvent(this, parentNodeId, nodeId);
        if (treeNodeClickListeners != null) {
            for (Iterator it = treeNodeClickListeners.iterator(); it.hasNext();) {
                TreeNodeClickListener listener = (TreeNodeClickListener) it.next();
                try (EntityTraceSpan span =
                    EntityTracer.create(SPAN_TYPE_PLUGIN,
                        listener.getClass().getName() + ".treeNodeDoubleClick")) {
                    listener.treeNodeDoubleClick(evt);
                }
            }
        }
    }

    public void queryTreeNodeChildren(String parentId, String nodeId) {
        TreeNodeEvent evt = new TreeNodeEvent(this, parentId, nodeId);
        // Listeners are expected to supply the children of nodeId; this method only passes on the
        // request and sends nothing to the client itself.
        if (treeNodeQueryListeners != null)
            for (Iterator it = treeNodeQueryListeners.iterator(); it.hasNext();) {
                TreeNodeQueryListener listener = (TreeNodeQueryListener) it.next();
                try (EntityTraceSpan span =
                    EntityTracer.create(SPAN_TYPE_PLUGIN,
                        listener.getClass().getName() + ".queryTreeNodeChildren")) {
                    listener.queryTreeNodeChildren(evt);
                }
            }
    }

    /**
     * Unlike the other listener lists, this one is created with the object, so it is never null.
     */
    private List<TreeSuffixIconClickListener> treeSuffixIconClickListeners = new ArrayList<>(8);

    private boolean dragEnable;

    /**
     * 添加树节点后缀图标点击监听器
     * 
     * @param treeSuffixIconClickListener
     *            树节点后缀图标点击监听器
     */
    public void addTreeSuffixIconClickListeners(
        TreeSuffixIconClickListener treeSuffixIconClickListener) {
        treeSuffixIconClickListeners.add(treeSuffixIconClickListener);
    }

    /**
     * 树节点后缀图标点击事件
     * 
     * @param nodeId
     *            树节点id
     * @param iconId
     *            图标id
     */
    public void treeSuffixIconClick(String nodeId, String iconId) {
        // These calls are not traced. Each listener gets its own new event object.
        if (!treeSuffixIconClickListeners.isEmpty()) {
            for (TreeSuffixIconClickListener treeSuffixIconClickListener : treeSuffixIconClickListeners) {
                TreeSuffixIconClickEvent treeSuffixIconClickEvent =
                    new TreeSuffixIconClickEvent(this, nodeId, iconId);
                treeSuffixIconClickListener.treeSuffixIconClick(treeSuffixIconClickEvent);
            }
        }
    }

    @KSMethod
    public TreeState getTreeState() {
        // Looked up through the proxy on each call. Methods that change it edit the state the
        // proxy holds, not a detached copy.
        IClientViewProxy proxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        return proxy.getTreeState(getKey());
    }

    /**
     * 是否多选
     */
    @KSMethod
    public void setMulti(boolean isMulti) {
        // Without a view this does nothing. The multi-select flag goes to the client as the "im"
        // control metadata entry.
        if (view != null) {
            Map<String, Object> ctl = new HashMap<>(1);
            ctl.put("im", isMulti);
            view.updateControlMetadata(getKey(), ctl);
        }
    }

    @SdkPublic
    @KSObject
    public static class TreeState {

        private String key;

        /**
         * The constructor replaces this default with the caller's map itself, not a copy, so edits
         * made here reach the map the proxy holds.
         */
        private Map<String, Object> state = new HashMap<String, Object>();

        public TreeState(String key, Map<String, Object> state) {
            this.key = key;
            this.state = state;
        }

        void clear() {
            this.state.clear();
        }

        /**
         * Clears the checked entries first, then drops the focus only when the focused node's id
         * is in the list. With no focus, nodeId stays null, and the focus test fails unless nodes
         * contains null.
         */
        void delete(List<String> nodes) {
            uncheck(nodes);
            Map<String, Object> focusNode = getFocusNode();
            Object nodeId = null;
            if (focusNode != null) {
                nodeId = focusNode.get("id");
            }
            if (state.containsKey(FOCUS) && nodes.contains(nodeId)) {
                state.remove(FOCUS);
            }
        }

        /**
         * Matches by the "id" value of each stored map. Ids not in the list, and nodes not
         * checked, are left alone.
         */
        void uncheck(List<String> nodes) {
            if (state.containsKey(SEL_NODES)) {
                ((List<Map>)state.get(SEL_NODES))
                        .removeIf(node -> nodes.contains(node.get("id")));
            }
        }

        void focus(Map<String, Object> node) {
            state.put(FOCUS, node);
        }

        /**
         * Creates selNodes on first use, so getSelectedNodes switches from the focus to the
         * checked list from then on.
         */
        public final void check(List<Map<String, Object>> nodes) {
            if (!state.containsKey(SEL_NODES)) {
                state.put(SEL_NODES, new ArrayList<Map<String, Object>>());
            }
            List<Map<String, Object>> selNodes =
                (List<Map<String, Object>>)state.get(SEL_NODES);
            // The known ids are collected once before adding. An incoming id already stored is
            // skipped, but an id repeated within nodes itself is added each time. For example,
            // stored [a] with nodes [a, b, b] gives [a, b, b].
            List<String> idList = new ArrayList<>(selNodes.size());
            selNodes.forEach(node -> {
                idList.add((String)node.get("id"));
            });
            nodes.forEach(node -> {
                if (!idList.contains(node.get("id"))) {
                    selNodes.add(node);
                }
            });
        }

        /**
         * Reads without storing, so with no selNodes list getSelectedNodes keeps taking the
         * focus node.
         */
        @KSMethod
        public final List<Map<String, Object>> getCheckedNodes() {
            List<Map<String, Object>> selNodes =
                (List<Map<String, Object>>)state.get(SEL_NODES);
            if (selNodes == null) {
                selNodes = new ArrayList<>();
            }
            // 返回浅拷贝用于避免 selNodes 被在外边 remove 或 clear，导致状态丢失
            return new ArrayList<>(selNodes);
        }

        @KSMethod
        public final List<String> getCheckedNodeIds() {
            // Builds on the copy from getCheckedNodes, so the result is empty when no checked list
            // exists.
            List<Map<String, Object>> selNodes = getCheckedNodes();
            List<String> idList = new ArrayList<>(selNodes.size());
            selNodes.forEach(node -> {
                idList.add((String)node.get("id"));
            });
            return idList;
        }

        @KSMethod
        public final Map<String, Object> getFocusNode() {
            Map<String, Object> node = (Map<String, Object>)state.get(FOCUS);
            // Returns a new map copied from the stored focus, so changes to it do not reach the
            // state; returns null when there is no focus.
            return node == null ? node : new HashMap<>(node);
        }

        @KSMethod
        public final String getFocusNodeId() {
            Map<String, Object> node = getFocusNode();
            // Returns null both when there is no focus and when the focus map has no "id" entry.
            if (node != null && node.containsKey("id")) {
                return (String)node.get("id");
            }
            return null;
        }

        /**
         * 获取主要的节点集合
         * 1.多选时，选中节点集合
         * 2.单选时，焦点节点集合
         * @return 主要的节点集合
         */
        @KSMethod
        public final List<Map<String, Object>> getSelectedNodes() {
            List<Map<String, Object>> selNodes = new ArrayList<>();
            // The presence of the key decides the case, not whether the list has entries. An empty
            // selNodes list gives an empty result even when a node has focus.
            if (state.containsKey(SEL_NODES)) {
                selNodes.addAll(getCheckedNodes());
            } else {
                // Without a checked list, the result holds at most one node: a copy of the focus
                // map, or nothing.
                Map<String, Object> focus = getFocusNode();
                if (focus != null) {
                    selNodes.add(focus);
                }
            }
            return selNodes;
        }

        /**
         * 获取主要的节点ID集合
         * 1.多选时，选中节点ID集合
         * 2.单选时，焦点节点ID集合
         * @return 主要的节点ID集合
         */
        @KSMethod
        public final List<String> getSelectedNodeId() {
            // Ids keep the order of getSelectedNodes; an entry without "id" adds a null.
            List<Map<String, Object>> selNodes = getSelectedNodes();
            List<String> idList = new ArrayList<>(selNodes.size());
            selNodes.forEach(node -> {
                idList.add((String)node.get("id"));
            });
            return idList;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

    }

    /**
     * Exposed as the DragEnable simple property. The setter only changes this field and sends
     * nothing to the client.
     */
    @SimplePropertyAttribute(name = "DragEnable")
    public boolean isDragEnable() {
        return dragEnable;
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    private boolean notifyFoldingStatus = false;

    @KSMethod
    public boolean isNotifyFoldingStatus() {
        return this.notifyFoldingStatus;
    }

    @KSMethod
    public void setNotifyFoldingStatus(boolean notifyFoldingStatus) {
        // The client property is sent before the field changes, so isNotifyFoldingStatus reflects
        // the last value sent from this control.
        IClientViewProxy proxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty(getKey(), "notifyFoldingStatus", notifyFoldingStatus);
        this.notifyFoldingStatus = notifyFoldingStatus;
    }

    @KSMethod
    public void setSuffixIconProps(SuffixIconProps suffixIconProps) {
        // Sent as control metadata under the "suffixIconProps" key; setMulti uses the same
        // metadata route.
        Map<String, Object> suffixIcon = new HashMap<>(8);
        //suffixIconProps元数据
        suffixIcon.put("suffixIconProps", suffixIconProps);
        getView().updateControlMetadata(getKey(), suffixIcon);
    }
}

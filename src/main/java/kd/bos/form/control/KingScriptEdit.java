/*
 * Serves a script code editor running in the client. Editor requests for configuration, debug
 * messages or other actions become KingScriptEditorEvent objects, tagged with a key and handed to
 * every registered listener. Module requests go to a script engine from ProjectInitializerManager,
 * and the returned module paths are sent back as request URLs. Text is read from the control's
 * view state and decoded, and setText pushes text to the client. Script fragments and the fragment
 * tree come from ScriptletService and are returned to the client through invokeControlMethod.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.KingScriptEditorEvent;
import kd.bos.script.ProjectInitializerManager;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.utils.KDEncodeUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.kingscript.engine.KingScriptEngine;
import kd.sdk.kingscript.exception.EnginePoolNotReadyException;
import kd.sdk.kingscript.exception.ScriptException;
import kd.sdk.kingscript.scriptlet.ScriptletInfoJson;
import kd.sdk.kingscript.scriptlet.ScriptletService;
import kd.sdk.kingscript.scriptlet.ScriptletTreeJson;

import org.apache.commons.collections4.CollectionUtils;

@KSObject
@SdkPublic
public class KingScriptEdit extends Control {

    /**
     * Prefix added to each module path sent to the client; for example, the path "a/b" becomes
     * "/serverscript/getScript.do?path=a/b".
     */
    private static final String api = "/serverscript/getScript.do?path=";

    private static final String GET_CODEEDITOR_GPT_CONFIG = "getCodeEditorGptConfig";

    private static final String GET_CODEEDITOR_CONFIG = "getCodeEditorConfig";
    private static final String SEND_CODE_EDITOR_DEBUG_PROTOCOL = "sendCodeEditorDebugProtocol";
    /**
     * All editor events go to every listener here, so listeners tell events apart by the event
     * key.
     */
    private List<KingScriptEditorListener> scriptEditorListeners = new ArrayList<>();

    public void addScriptEditorListener(KingScriptEditorListener Listener) {
        // There is no duplicate check, so a listener added twice handles each event twice.
        this.scriptEditorListeners.add(Listener);
    }

    @SdkInternal
    public void getCodeEditorConfig() {
        if (this.scriptEditorListeners != null) {
            KingScriptEditorEvent e = new KingScriptEditorEvent();
            e.setKey(GET_CODEEDITOR_CONFIG);
            // An empty map rather than null, so listeners can read the param without a null check.
            e.setParam(new HashMap<>(0));
            for (KingScriptEditorListener l : scriptEditorListeners) {
                l.codeEditorAction(e);
            }
        }
    }

    @SdkInternal
    public void getCodeEditorGptConfig() {
        if (this.scriptEditorListeners != null) {
            KingScriptEditorEvent e = new KingScriptEditorEvent();
            e.setKey(GET_CODEEDITOR_GPT_CONFIG);
            e.setParam(new HashMap<>(0));
            for (KingScriptEditorListener l : scriptEditorListeners) {
                l.codeEditorAction(e);
            }
        }
    }

    @SdkInternal
    public void codeEditorAction(String key, Map<String, Object> param) {
        if (this.scriptEditorListeners != null) {
            KingScriptEditorEvent e = new KingScriptEditorEvent();
            e.setKey(key);
            e.setParam(param);
            for (KingScriptEditorListener l : scriptEditorListeners) {
                l.codeEditorAction(e);
            }
        }
    }

    @SdkInternal
    public void requestModule(Map<String, Object> args) {
        // When args is null or empty, or lacks "modules", the method returns without calling the
        // client, so the editor gets no module list.
        if (Objects.isNull(args) || args.isEmpty() || !args.containsKey("modules")) {
            return;
        }
        // Unchecked cast; the "modules" entry must be a list of strings.
        List<String> modules = (List<String>)args.get("modules");
        // Starts as an empty map, so if getting the engine fails, the client still receives an
        // empty path list after the tip is shown.
        Map<String, List<String>> scriptRequestPaths = Collections.emptyMap();
        // try-with-resources closes the engine even when listModuleTypes throws.
        try (KingScriptEngine engine = ProjectInitializerManager.getEngine(false)) {
            scriptRequestPaths = engine.listModuleTypes(modules.toArray(new String[modules.size()]));
        } catch (EnginePoolNotReadyException e) {
            // A pool that is not ready is reported as a tip, with the exception message filled
            // into the localized text; the method then carries on.
            this.getView().showTipNotification(
                String.format(ResManager.loadKDString("脚本引擎池正在初始化，请稍候再试。(%s)", "KingScriptEdit_0", "bos-form-metadata"),
                    e.getMessage()));
        } catch (ScriptException e) {
            this.getView().showTipNotification(
                String.format(ResManager.loadKDString("脚本引擎获取失败:%s", "KingScriptEdit_1", "bos-form-metadata"), e.getMessage()));
        }
        IClientViewProxy proxy = ((IClientViewProxy)this.getView().getService(IClientViewProxy.class));
        List<String> allScriptRequestPaths = new ArrayList<>();
        // Flattens the per-module path lists in the map's iteration order, so the order across
        // modules follows the map's iteration and not the request order.
        for (List<String> value : scriptRequestPaths.values()) {
            allScriptRequestPaths.addAll(value);
        }
        List<String> pathList = new ArrayList<>(10);
        if (allScriptRequestPaths != null) {
            allScriptRequestPaths.forEach((String path) -> pathList.add(KingScriptEdit.api + path));
        }
        // The list is always sent, even when empty; for example, one returned path "x" becomes
        // ["/serverscript/getScript.do?path=x"].
        proxy.invokeControlMethod(getKey(), "setCodeEditorModules", pathList);
    }

    @SdkInternal
    public void sendCodeEditorDebugProtocol(Map<String, Object> args) {
        if (this.scriptEditorListeners != null) {
            KingScriptEditorEvent e = new KingScriptEditorEvent();
            e.setKey(SEND_CODE_EDITOR_DEBUG_PROTOCOL);
            // The debug payload goes unchanged to listeners under the fixed key
            // "sendCodeEditorDebugProtocol".
            e.setParam(args);
            for (KingScriptEditorListener l : scriptEditorListeners) {
                l.codeEditorAction(e);
            }
        }
    }

    @KSMethod
    public String getText() {
        // "v" is the view-state entry holding the full editor text.
        return this.getTextByKey("v");
    }

    @KSMethod
    public String getSelectionText() {
        return this.getTextByKey("selection");
    }

    private String getTextByKey(String key) {
        // Reads the entry "v" or "selection" of the posted view state (or a plain posted string)
        // and decodes it with KDEncodeUtil.
        IClientViewProxy proxy = (IClientViewProxy)this.view.getService(IClientViewProxy.class);
        Object state = proxy.getViewState(this.getKey());
        // A state that is neither a map nor a String throws ClassCastException here.
        String content = (String)(state instanceof Map ? ((Map<?, ?>)state).get(key) : state);
        return KDEncodeUtil.kdDecoding(content);

    }

    @Override
    @SdkInternal
    public void postBack(Object postValue) {
        // Only delegates to Control, adding no handling of its own.
        super.postBack(postValue);
    }

    @SuppressWarnings("unused")
    private String getPostDataKey() {
        return this.getKey() + "_pd";
    }

    @KSMethod
    public void setText(String text) {

        IClientViewProxy proxy = (IClientViewProxy)this.view.getService(IClientViewProxy.class);
        // Sets the client's "v" property and posts the same text back under the control key, so
        // the client display and the posted state get the same value.
        proxy.setFieldProperty(this.getKey(), "v", text);
        proxy.postBack(this.getKey(), text);
    }

    /**
     *
     * 获取脚本片段树形结构
     *
     */
    @SdkInternal
    public void getCodeEditorFragmentTree() {
        // A new service is created on each call, and the whole tree goes to the client in one
        // call.
        ScriptletService scriptletService = ScriptletService.create();
        List<ScriptletTreeJson> tree = scriptletService.getCodeEditorFragmentTree();
        IClientViewProxy proxy = ((IClientViewProxy)this.getView().getService(IClientViewProxy.class));
        proxy.invokeControlMethod(getKey(), "setCodeEditorFragmentTree", tree);
    }

    /**
     *
     * 获取脚本片段
     *
     */
    @SdkInternal
    public void getCodeEditorFragment(String args) {
        ScriptletService scriptletService = ScriptletService.create();
        // The single id is wrapped in a one-element array, and only the first result is sent; null
        // is sent when there is none.
        List<ScriptletInfoJson> result = scriptletService.getCodeEditorFragment(new String[] {args});
        IClientViewProxy proxy = ((IClientViewProxy)this.getView().getService(IClientViewProxy.class));
        proxy.invokeControlMethod(getKey(), "setCodeEditorFragment",
            CollectionUtils.isNotEmpty(result) ? result.get(0) : null);

    }
}

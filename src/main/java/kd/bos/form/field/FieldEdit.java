/*
 * Binds one data-model field to a form control and keeps the client in step with it. On binding,
 * `bindData` reads the raw value through `getBindingValue`, masks it through the privacy checks,
 * replaces it with asterisks when field-permission rules forbid reading, and then sends it to the
 * client. On posting, `postBack` validates the value and checks the field lock before writing it
 * to the model. Other methods send client actions for visibility, enablement, required input,
 * caption, focus and plaintext reveal. State is shared through the lazily cached property fields,
 * the client view proxy's control meta state, the model's `fieldControlRule` context variable and
 * the show parameter's `skipCheckFieldRule` custom parameter.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IMobileView;
import kd.bos.form.IPrivacyService;
import kd.bos.form.TipsSupport;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EmbedSubEntryGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.lang.Lang;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.PermRes;
import kd.bos.permission.model.perm.req.field.FieldControlRules2RuleReq;
import kd.bos.privacy.DesensitizeField;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 字段绑定。
 */
@KSObject
@SdkPublic
public class FieldEdit extends TipsSupport {

    /**
     * Resource project name passed to ResManager.loadKDString when the localized lock-violation
     * message is built in postBack.
     */
    private static final String BOS_FORM_METADATA = "bos-form-metadata";

    /**
     * 调用链类型名定义
     */
    private final static String SPAN_TYPE_FIELDEDIT = "FieldEdit";

    /**
     * 调用链属性名定义
     */
    private final static String SPAN_TAG_FIELDKEY = "fieldKey";
    /**
     * Trace tag that carries the rejected posted value when postBack records an exception span.
     */
    private final static String SPAN_TAG_VALUE = "value";

    private final static String DESENSITIZE_FIELD = "desensitizeField";

    private final static String CONTROLMETASTATE = "controlMetaState";

    /**
     * Key for the policy name in the header-field setVisible and setEnable action payloads.
     */
    private final static String POLICY = "policy";

    /**
     * Key for the visibility flag in header setVisible payloads, and the state name read and
     * invoked in oldsetVisible.
     */
    private final static String VISIBLE = "visible";
    /**
     * 映射的字段。(数据模型中的各字段Key)
     */
    private String fieldKey;
    /**
     * 映射字段所属的分录。
     */
    private String entryKey;
    //行内子分录
    private String entryControlKey;

    /**
     * Any negative value means no grid row is recorded; getGridMustInputIndex turns every negative
     * value into -1.
     */
    private int gridMustInputIndex = -1; // entryKey下fieldKey必录的行号


    /**
     * Combined with a non-negative gridMustInputIndex, this sends setMustInput through
     * EntryGrid.setChildMustInput instead of a column-editor update.
     */
    private boolean isGridMustInput = false; //标识当前控件是否界面编辑器中必录

    /**
     * Cached by getProperty on first lookup and not refreshed afterwards; bindData and
     * sendUpdateAction use this field directly, so they depend on getProperty having run first,
     * which the default getFieldValue path does.
     */
    @SdkInternal
    protected IDataEntityProperty prop;

    /**
     * 是否是平铺字段。针对导航面板之类的没有绑定字段的控件。
     */
    private boolean is_FlatField;

    /**
     * postDataCheck overrides set this message; postBack uses it as the text of the KDBizException
     * it throws when the check fails.
     */
    @SdkInternal
    protected String postErrorMessage;

    /**
     * The explicitly set name; getDisplayName lets a caption stored by setCaption override it, and
     * falls back to the property's name when it is blank.
     */
    private LocaleString displayName;

    /**
     * Filled only when IPrivacyService returns a property; while it stays null,
     * getDesensitizeProperty asks the service again on every call before falling back to
     * getProperty.
     */
    private IDataEntityProperty desenProp = null;

    /**
     * Policy name passed to EntryGrid.setChildMustInput, which keeps must-input changes made from
     * here under a policy of their own.
     */
    private static final String POLICY_MUST_INPUT = "policy_FieldEdit";

    /**
     * The set holds one element, the control key, not the field key; the two differ when
     * setFieldKey bound another field.
     */
    public Set<String> getFilterKeys() {
        Set<String> set = new HashSet<>();
        set.add(this.getKey());
        return set;
    }

    /**
     * 前端回传时，需设置到模型，支持校验
     *
     * @param value 数据
     * @param rowIndex 所指分录行号
     * @param parentRowIndex 所指分录的父分录行号，没有则填-1
     */
    public void postBack(Object value, int rowIndex, int parentRowIndex) {
        // Validation runs first and the lock check second, and the model is written only if both
        // pass. Each failure records a trace exception tagged with the field key and the value,
        // then throws, so a rejected value never reaches the model.
        if (!this.postDataCheck(value)) {
            KDBizException e = new KDBizException(BosErrorCode.variableNotValid, postErrorMessage);
            Map<String, Object> tags = new HashMap<>(2);
            tags.put(SPAN_TAG_FIELDKEY, this.getFieldKey());
            tags.put(SPAN_TAG_VALUE, value);
            EntityTracer.throwException(SPAN_TYPE_FIELDEDIT, "postBack", null, e, tags);
            throw e;
        }
        if (!this.checkEditFieldStatus()) {
            // The message includes getDisplayName, so a caption changed at runtime through
            // setCaption appears in the error text.
            KDBizException e = new KDBizException(BosErrorCode.variableNotValid, String.format(ResManager.loadKDString("无法修改锁定字段%s的值。",
                    "FieldEdit_0", BOS_FORM_METADATA, new Object[0]), this.getDisplayName()));
            Map<String, Object> tags = new HashMap<>(2);
            tags.put(SPAN_TAG_FIELDKEY, this.getFieldKey());
            tags.put(SPAN_TAG_VALUE, value);
            EntityTracer.throwException(SPAN_TYPE_FIELDEDIT, "postBack", null, e, tags);
            throw e;
        }
        // Delegating to the model lets its own change handling run; rowIndex and parentRowIndex
        // pass through unchanged for entry and inline sub-entry rows.
        this.view.getModel().setValue(this.getFieldKey(), value, rowIndex, parentRowIndex);
    }

    public FieldEdit() {
        super();
    }

    @KSMethod
    @SimplePropertyAttribute
    public String getFieldKey() {
        // When no field key has been set, the control key is adopted and stored, so a key assigned
        // later is not followed once this getter has run.
        if (fieldKey == null) {
            fieldKey = this.key;
        }
        return fieldKey;
    }

    /**
     * ctrl的序列化判断
     */
    public boolean shouldSerializeFieldKey() {
        // Returns true when an explicit field key differs from the control key; while fieldKey is
        // still null it also returns true, because equals(null) is false.
        return !this.key.equals(this.fieldKey);
    }

    /**
     * 设置数据绑定字段。
     */
    public void setFieldKey(final String key) {
        this.fieldKey = key;
    }

    /**
     * 绑定字段值。
     */
    @Override
    public void bindData(BindingContext bctx) {
        // The order matters: the raw value is masked first, then the read-permission check can
        // overwrite the result entirely, so a forbidden field shows asterisks even if masking
        // produced something else. Each trace span is created only when realtime tracing is on and
        // is closed in finally.
        Object value = this.getBindingValue(bctx);
        //脱敏
        EntityTraceSpan span = null;
        try {
            if (EntityTracer.isRealtime()) {
                span = EntityTracer.create("FieldEdit", "getDesensitizeValue", EntityTraceHint.getHintDisLinkAPM());
            }
            value = this.getDesensitizeValue(bctx, value);
        } finally {
            if (span != null) {
                span.close();
            }
        }
        //需要判断是否有可读字段授权字段集
        boolean canRead = true;
        EntityTraceSpan spanCanRead = null;
        try {
            if (EntityTracer.isRealtime()) {
                spanCanRead = EntityTracer.create("FieldEdit", "canRead", EntityTraceHint.getHintDisLinkAPM());
            }
            canRead = this.canRead();
        } finally {
            if (spanCanRead != null) {
                spanCanRead.close();
            }
        }

        if (!canRead) {
            // A localized value is replaced by a LocaleValue so the client still receives the
            // locale structure it expects for that field type.
            if (value instanceof ILocaleValue) {
                value = new LocaleValue("******");
            } else {
                value = "******";
            }
        }

        // prop is normally filled by getProperty during getBindingValue; without a resolved
        // property, nothing is sent to the client.
        if (prop == null) {
            return;
        }
        sendUpdateAction(bctx, value);
    }

    protected void sendUpdateAction(BindingContext bctx, Object value) {
        // Entry fields go to the grid cell for the row in bctx; an embedded sub-entry grid uses
        // its own view proxy and also needs the parent row index. Header fields set the control's
        // "v" property.
        if (this.prop.getParent() instanceof EntryType) {
            EntryGrid grid = this.getEntryGrid();
            if (grid instanceof EmbedSubEntryGrid) {
                ((EmbedSubEntryGrid) grid).getControlViewProxy()
                        .setEntryFieldValue(grid, this.getKey(), bctx.getRowIndex(), bctx.getParentRowIndex(), value);
            } else {
                this.clientViewProxy.setEntryFieldValue(grid, this.getKey(), bctx.getRowIndex(), value);
            }
        } else {
            this.clientViewProxy.setFieldProperty(this.getKey(), "v", value);
        }
    }

    /**
     * 获取脱敏
     *
     * @param bctx 绑定值上下文
     * @param value 数据
     * @return 脱敏展示
     */
    protected Object getDesensitizeValue(BindingContext bctx, Object value) {
        // Without a privacy property the value passes through untouched. For a desensitize field
        // the state is always pushed to the client, masked or not, so an earlier masked state is
        // cleared. Example: strategy "CLICKVIEW" masks the value and sends state (true, true);
        // "PLAINTEXT" keeps the value and sends (false, false); any other strategy masks it and
        // sends (true, false).
        IDataEntityProperty property = this.getDesensitizeProperty();
        if (property == null) {
            return value;
        }
        if (this.isDesensitizeField()) {
            boolean isDesensitizedState = false;
            boolean canShowDetail = false;
            if (this.isDesensitized(bctx)) {
                String strategy = PrivacyCenterUtils.getDesensitizeStrategy(property, "FORM",
                        this.getModel().getDataEntity());
                if (!"PLAINTEXT".equals(strategy)) {
                    value = this.getDesensitizeValue(value);
                    isDesensitizedState = true;
                    if ("CLICKVIEW".equals(strategy)) {
                        canShowDetail = true;
                    }
                }
            }
            // A blank entry key means a header field, whose state is kept per control; entry
            // fields keep state per row.
            if (StringUtils.isEmpty(this.getEntryKey())) {
                this.setDesensitizedState(bctx, isDesensitizedState, canShowDetail);
            } else {
                this.setEntryDesensitizedState(bctx, isDesensitizedState, canShowDetail);
            }
        }
        return value;
    }

    /**
     * 获取将要设置到控件上的值。
     */
    public Object getBindingValue(BindingContext bctx) {
        // Hook for subclasses to shape the client value; the default returns the raw property
        // value from the binding context's data entity.
        return this.getFieldValue(bctx);
    }

    protected Object getFieldValue(BindingContext bctx) {
        // For entry fields, bctx holds the row object, so the same property read works for headers
        // and rows alike.
        IDataEntityProperty property = this.getProperty();
        if (property == null) {
            return null;
        }
        return property.getValue(bctx.getDataEntity());
    }

    /**
     * 获取数据实体属性。
     */
    @KSMethod
    public IDataEntityProperty getProperty() {
        // Returns null without a view. Otherwise the first call with a non-blank field key looks
        // up the property in the data model and caches it; a blank key leaves the cache empty and
        // returns null.
        if (view == null) {
            return null;
        }

        if (prop == null && StringUtils.isNotBlank(this.getFieldKey())) {
            prop = view.getService(IDataModel.class).getProperty(this.getFieldKey());
        }

        return prop;
    }

    @KSMethod
    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(final String entryKey) {
        this.entryKey = entryKey;
    }

    @KSMethod
    public String getEntryControlKey() {
        return entryControlKey;
    }

    public void setEntryControlKey(String entryControlKey) {
        this.entryControlKey = entryControlKey;
    }

    private int getGridMustInputIndex() {
        // Normalizes every negative stored index to -1, so callers only need to test for "> -1".
        if (gridMustInputIndex > -1) {
            return gridMustInputIndex;
        }
        return -1;
    }

    public void setGridMustInputIndex(int gridMustInputIndex) {
        this.gridMustInputIndex = gridMustInputIndex;
    }

    public boolean isGridMustInput() {
        return isGridMustInput;
    }

    public void setGridMustInput(boolean gridMustInput) {
        isGridMustInput = gridMustInput;
    }

    /**
     * 获取该字段所属分录的控件。
     */
    protected EntryGrid getEntryGrid() {
        // For entry fields, the inline sub-entry control named by entryControlKey wins when
        // present; if it is missing, the control named by entryKey is used. Without an entry key,
        // the grid is looked up under the name of the property's parent entity, which needs prop
        // already resolved. The result is cast to EntryGrid.
        EntryGrid grid = null;
        if (this.entryKey != null) {
            if (StringUtils.isNotBlank(entryControlKey)) {
                // 行内子分录控件
                grid = (EntryGrid)this.view.getControl(this.getEntryControlKey());
            }
            if (grid == null) {
                grid = (EntryGrid)this.view.getControl(entryKey);
            }
        } else {
            grid = (EntryGrid) this.view.getControl(this.prop.getParent().getName());
        }
        return grid;
    }

    /**
     * 设置字段可见性。
     *
     * @param policy 策略。
     * @param enable 可见性。
     */
    public void setVisible(String policy, boolean enable) {
        // A blank policy becomes "s", so every visibility change sent by this method carries a
        // named policy.
        if (StringUtils.isBlank(policy)) {
            policy = "s";
        }
        // Entry fields record state o=policy, k=[control key], vi=visible on the entry control;
        // header fields queue a "setVisible" action with policy, visible and a one-element keys
        // array.
        if (this.getProperty().getParent() instanceof EntryType) {
            Map<String, Object> fieldMap = new HashMap<>();
            List<String> keys = new ArrayList<>(1);
            keys.add(this.key);
            fieldMap.put("o", policy);
            fieldMap.put("k", keys);
            fieldMap.put("vi", enable);
            clientViewProxy.setVisibleState(entryKey, fieldMap);
        } else {
            Map<String, Object> visableMap = new HashMap<>();
            if (StringUtils.isNotBlank(policy)) {
                visableMap.put(POLICY, policy);
            } else {
                visableMap.put(POLICY, "");
            }
            visableMap.put(VISIBLE, enable);
            visableMap.put("keys", new String[] {this.getKey()});
            this.clientViewProxy.addAction("setVisible", visableMap);
        }
    }

    /**
     * Older form of setVisible that builds the whole state structure [{o: policy, v: [{k, vi}]}]
     * and sends it to the entry control.
     */
    public void oldsetVisible(String policy, boolean enable) {
        if (StringUtils.isBlank(policy)) {
            policy = "s";
        }
        if (this.getProperty().getParent() instanceof EntryType) {
            List<Map<String, Object>> visibleState =
                    (List<Map<String, Object>>) this.clientViewProxy.getVisibleState(VISIBLE);
            Map<String, Object> policyMap = null;
            // With no stored state, a list with one group for this policy is created, and the
            // search loop below then finds that group.
            if (visibleState == null) {
                visibleState = new ArrayList<>();
                policyMap = new HashMap<>();
                policyMap.put("o", policy);
                policyMap.put("v", new ArrayList<>());
                visibleState.add(policyMap);
            }
            // Each policy keeps one group; the first group whose "o" matches is reused.
            for (Map<String, Object> map : visibleState) {
                String oString = (String) map.get("o");
                if (StringUtils.equals(oString, policy)) {
                    policyMap = map;
                    break;
                }
            }
            if (policyMap == null) {
                policyMap = new HashMap<>();
                policyMap.put("o", policy);
                policyMap.put("v", new ArrayList<>());
                visibleState.add(policyMap);
            }
            List<Map<String, Object>> keys = (List<Map<String, Object>>) policyMap.get("v");
            Map<String, Object> fieldMap = null;
            if (keys == null) {
                keys = new ArrayList<>();
            }
            // Looks for an entry already recorded for this control key within the policy group.
            for (Map<String, Object> map : keys) {
                String kString = (String) map.get("k");
                if (StringUtils.equals(kString, this.key)) {
                    fieldMap = map;
                    break;
                }
            }
            // 记录该字段的可见性
            if (fieldMap == null) {
                // A new entry is added only when none exists for this key, so an earlier entry for
                // the same key stays as it was.
                fieldMap = new HashMap<>();
                fieldMap.put("k", this.key);
                fieldMap.put("vi", enable);
                keys.add(fieldMap);
            }
            this.clientViewProxy.invokeControlMethod(entryKey, VISIBLE, visibleState);
        } else {
            Map<String, Object> visableMap = new HashMap<>();
            if (StringUtils.isNotBlank(policy)) {
                visableMap.put(POLICY, policy);
            } else {
                visableMap.put(POLICY, "");
            }
            visableMap.put(VISIBLE, enable);
            visableMap.put("keys", new String[] {this.getKey()});
            this.clientViewProxy.addAction("setVisible", visableMap);
        }
    }

    /**
     * 设置字段可用性。
     *
     * @param enable 可用性。
     */
    @KSMethod
    public void setEnable(String policy, boolean enable, int row) {
        // Defaults a blank policy to "s", as in setVisible.
        if (StringUtils.isBlank(policy)) {
            policy = "s";
        }
        // Entry fields send o=policy, k=key, r=row and l=enable as lock state on the entry control
        // and return; header fields queue a "setEnable" action with policy, enable and keys.
        if (this.getProperty().getParent() instanceof EntryType) {
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("o", policy);
            fieldMap.put("k", key);
            fieldMap.put("r", row);
            fieldMap.put("l", enable);
            clientViewProxy.setLockState(entryKey, fieldMap);
            return;
        } else {
            Map<String, Object> enableMap = new HashMap<>();
            if (StringUtils.isNotBlank(policy)) {
                enableMap.put(POLICY, policy);
            } else {
                enableMap.put(POLICY, "");
            }
            enableMap.put("enable", enable);
            enableMap.put("keys", new String[] {this.getKey()});
            this.clientViewProxy.addAction("setEnable", enableMap);
        }
    }

    /**
     * Older form of setEnable that keeps per-policy lock data [{o, v:[{k, l, r:[rows]}]}] and
     * invokes "lock" on the entry control.
     */
    @KSMethod
    public void oldsetEnable(String policy, boolean enable, int row) {
        if (StringUtils.isBlank(policy)) {
            policy = "s";
        }
        if (this.getProperty().getParent() instanceof EntryType) {
            // 按策略存储分录字段的锁定信息，如:[{o, v: [{k, l, r}]}]
            List<Map<String, Object>> lockState =
                    (List<Map<String, Object>>) this.clientViewProxy.getLockState("lock");
            Map<String, Object> policyMap = null;
            if (lockState == null) {
                lockState = new ArrayList<>();
                policyMap = new HashMap<>();
                policyMap.put("o", policy);
                policyMap.put("v", new ArrayList<>());
                lockState.add(policyMap);
            }
            // The first group whose "o" equals the policy is reused; otherwise one is created
            // below and appended.
            for (Map<String, Object> map : lockState) {
                String oString = (String) map.get("o");
                if (StringUtils.equals(oString, policy)) {
                    policyMap = map;
                    break;
                }
            }
            if (policyMap == null) {
                policyMap = new HashMap<>();
                policyMap.put("o", policy);
                policyMap.put("v", new ArrayList<>());
                lockState.add(policyMap);
            }
            // 该策略下各字段的锁定信息
            List<Map<String, Object>> keys = (List<Map<String, Object>>) policyMap.get("v");
            // 该字段的策略锁定信息
            Map<String, Object> fieldMap = null;
            if (keys == null) {
                keys = new ArrayList<>();
            }
            for (Map<String, Object> map : keys) {
                String kString = (String) map.get("k");
                if (StringUtils.equals(kString, this.key)) {
                    fieldMap = map;
                    break;
                }
            }
            String.valueOf(enable);
            // 记录分录该字段的可用性
            if (fieldMap == null) {
                // A new entry stores l as the inverse of enable, so it records "locked", starting
                // with an empty row list.
                fieldMap = new HashMap<>();
                fieldMap.put("k", this.key);
                fieldMap.put("l", !enable);
                fieldMap.put("r", new ArrayList<>());
                keys.add(fieldMap);
            }
            // 该字段的锁定行
            List<Integer> rows = (List<Integer>) fieldMap.get("r");
            // Attaches a row list when an existing entry has none, so the row added next is kept
            // in the state.
            if (rows == null) {
                rows = new ArrayList<>();
                fieldMap.put("r", rows);
            }
            // Each call appends the row, so calling twice for the same row lists it twice.
            rows.add(row);
            this.clientViewProxy.invokeControlMethod(entryKey, "lock", lockState);
        } else {
            Map<String, Object> enableMap = new HashMap<>();
            if (StringUtils.isNotBlank(policy)) {
                enableMap.put(POLICY, policy);
            } else {
                enableMap.put(POLICY, "");
            }
            enableMap.put("enable", enable);
            enableMap.put("keys", new String[] {this.getKey()});
            this.clientViewProxy.addAction("setEnable", enableMap);
        }
    }

    @KSMethod
    public void setText(String text) {
        // Sets only the client display text through the view's IClientViewProxy; the model value
        // is not changed.
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty(this.getKey(), "text", text);
    }

    /**
     * 设置字段必填性。
     *
     * <pre>
     * FieldEdit 审核人 = this.getControl("fbasedataid2");
     * 审核人.setMustInput(true);   // 必填规则生效
     * 审核人.setMustInput(false);  // 必填规则废除
     * </pre>
     *
     * @param value 必填性。
     */
    @KSMethod
    public void setMustInput(boolean value) {
        // Header fields update control metadata. Entry fields pick a route: a grid-must-input
        // editor with a recorded index goes through setChildMustInput with this class's policy,
        // whatever the grid type; otherwise a card entry updates control metadata, an inline
        // sub-entry sets the column editor's "mi" on entryControlKey, and any other grid sets it
        // on entryKey.
        if (entryKey != null) {
            EntryGrid entryGrid = this.getEntryGrid();
            // 卡片分录
            if (entryGrid instanceof CardEntry) {
                if (this.isGridMustInput() && this.getGridMustInputIndex() > -1) { // 界面编辑器的编辑项
                    entryGrid.setChildMustInput(POLICY_MUST_INPUT, value, this.getGridMustInputIndex(), this.getKey());
                } else {
                    this.setMustInputClient(value);
                }
            } else if (StringUtils.isNotBlank(this.entryControlKey)) {
                // 单据体子分录控件(行内子分录)
                if (this.isGridMustInput() && this.getGridMustInputIndex() > -1) { // 界面编辑器的编辑项
                    entryGrid.setChildMustInput(POLICY_MUST_INPUT, value, this.getGridMustInputIndex(), this.getKey());
                } else {
                    clientViewProxy.invokeControlMethod(entryControlKey, "setColEditorProp", this.getKey(), "mi", value);
                }
            } else {
                if (this.isGridMustInput() && this.getGridMustInputIndex() > -1) { // 界面编辑器的编辑项
                    entryGrid.setChildMustInput(POLICY_MUST_INPUT, value, this.getGridMustInputIndex(), this.getKey());
                } else {
                    clientViewProxy.invokeControlMethod(entryKey, "setColEditorProp", this.getKey(), "mi", value);
                }
            }
        } else {
            this.setMustInputClient(value);
        }
    }

    /**
     * 同步客户端值
     * @param value 必录
     */
    private void setMustInputClient(boolean value) {
        // "mi" is set both on the control and under "item" (its editor), so both client levels
        // receive the required flag.
        Map<String, Object> prop = new HashMap<>(1);
        prop.put("mi", value);
        Map<String, Object> editor = new HashMap<>(1);
        editor.put("mi", value);
        prop.put("item", editor);
        // 发出控件的属性变化消息命令，指示客户端更新控件属性。
        view.updateControlMetadata(this.getKey(), prop);
    }

    /**
     * 设置字段是否向上触发事件。
     *
     * @param value 是否向上触发事件。
     */
    public void setFireEvtUp(boolean value) {
        // Same two-level shape as setMustInputClient, using the "fu" flag instead of "mi".
        Map<String, Object> prop = new HashMap<>(1);
        prop.put("fu", value);
        Map<String, Object> editor = new HashMap<>(1);
        editor.put("fu", value);
        prop.put("item", editor);
        // 发出控件的属性变化消息命令，指示客户端更新控件属性。
        view.updateControlMetadata(this.getKey(), prop);
    }

    @KSMethod
    public void setCaption(LocaleString caption) {
        // Entry fields change the grid column header; header fields change the control's caption
        // metadata.
        if (entryKey != null) {
            // 更新分录的次级属性。
            this.clientViewProxy.invokeControlMethod(entryKey, "setColProp", this.getKey(), "header", caption);
        } else {
            Map<String, Object> prop = new HashMap<>(1);
            prop.put("caption", caption);
            // 发出控件的属性变化消息命令，指示客户端更新控件属性。
            this.view.updateControlMetadata(this.getKey(), prop);
        }
        // 用于更新表单的说明。
        this.clientViewProxy.setControlMetaState(this.getCaptionCacheKey(), "disn", caption);
    }

    /**
     * Example: control key "amount" gives "amount.disn", the meta-state key that setCaption writes
     * and getDisplayName reads.
     */
    private String getCaptionCacheKey() {
        return key + "." + "disn";
    }

    @KSMethod
    public void setFocus(boolean focus) {
        // Sends the focus flag as a client property of this control; the model is not involved.
        IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty(this.getKey(), "focus", focus);
    }

    public List<Map<String, List<Object>>> getDefaultFilters() {
        List<Map<String, List<Object>>> defaultFilterList = new ArrayList<>();
        // Entry fields yield an empty list. Header fields yield one filter whose FieldName, Value
        // and Compare lists each hold one item: the field key, the model's current value and the
        // field's default compare type. This requires the property to implement IFieldHandle.
        if (this.getProperty().getParent() instanceof EntryType) {
            return defaultFilterList;
        }
        Map<String, List<Object>> commonFilter = new HashMap<>();
        List<Object> compareList = new ArrayList<>();
        compareList.add(((IFieldHandle) this.getProperty()).getDefaultCompareTypeId());
        List<Object> nameList = new ArrayList<>();
        nameList.add(this.getFieldKey());
        List<Object> valueList = new ArrayList<>();
        valueList.add(this.getModel().getValue(this.getFieldKey()));
        commonFilter.put("FieldName", nameList);
        commonFilter.put("Value", valueList);
        commonFilter.put("Compare", compareList);
        defaultFilterList.add(commonFilter);
        return defaultFilterList;
    }

    /**
     * 是否是平铺字段。平铺字段没有绑定数据，仅提供显示。例如：导航面板平铺的字段。
     */
    @SimplePropertyAttribute
    public boolean isFlatField() {
        return this.is_FlatField;
    }

    /**
     * 设置平铺字段标识。
     *
     * @param isFlatField 是否平铺字段
     */
    public void setFlatField(boolean isFlatField) {
        this.is_FlatField = isFlatField;
    }

    /**
     * 前端回传时数据校验
     *
     * @return 都是有效数据返回true，否则返回false. 通过postErrorMessage传递错误信息
     */
    protected boolean postDataCheck(Object value) {
        // The default accepts every value; overrides return false and set postErrorMessage, which
        // makes postBack throw.
        return true;
    }

    /**
     * 是否要自动回车
     */
    protected void addNewLineIfKeyField(int size, int rowIndex) {
        // Acts only for entry fields whose entry allows quick add, and only when this field is the
        // entry's key field. Example: 5 rows, rowIndex 4, size 1 gives 4+1 >= 5, so a row is
        // appended; rowIndex 2 gives 3 < 5, so nothing happens.
        IDataEntityProperty property = this.getProperty();
        IDataEntityType propParentType = property.getParent();
        if (propParentType instanceof EntryType) {
            EntryType parent = (EntryType) propParentType;
            if (!parent.isQuickAdd()) {
                return;
            }
            this.getEntryGrid();
            IDataModel model = (IDataModel) this.view.getService(IDataModel.class);
            int rowCount = model.getEntryRowCount(parent.getName());
            String keyField = parent.getKeyField();
            if ((rowIndex + size) >= rowCount && StringUtils.isNotBlank(keyField) && keyField.equals(property.getName())) {
                // 需要自动往下增加一行
                model.createNewEntryRow(parent.getName());
            }
        }
    }

    /**
     * 检验当前字段是否可以编辑
     *
     * @return 可编辑返回true
     */
    public boolean checkEditFieldStatus() {
        boolean checkCanEdit = true;
        Integer lock = this.getLockIntegerVal();
        // The check runs unless the system property "checkfieldlock" is set to something other
        // than "true"; its default is "true".
        if (!"true".equals(System.getProperty("checkfieldlock", "true"))) {
            return checkCanEdit;
        }
        try {
            // The status starts from the show parameter. An Integer "status" kept in control meta
            // state overrides it; without that meta entry, a bill's status field value converted
            // by convertStatus is used instead.
            int status = this.getView().getFormShowParameter().getStatusValue();
            BillStatusProp statusProp = null;
            Map<String, Object> metaStatusMap = this.clientViewProxy.getControlMetaState("status");
            if (metaStatusMap != null && metaStatusMap.containsKey("status")) {
                Object staObj = metaStatusMap.get("status");
                if (staObj instanceof Integer) {
                    status = (Integer) staObj;
                }
            } else {
                MainEntityType mainEntityType = this.getModel().getDataEntityType();
                if (mainEntityType instanceof BillEntityType) {
                    String billStatusKey = ((BillEntityType) mainEntityType).getBillStatus();
                    if (StringUtils.isNotBlank(billStatusKey)) {
                        statusProp = (BillStatusProp) mainEntityType.getProperty(billStatusKey);
                    }
                }
                if (statusProp != null) {
                    String dbStatus = (String) statusProp.getValue(this.getModel().getDataEntity());
                    status = this.convertStatus(dbStatus);
                }

            }
            Map<String, Object> controlMetaState = this.clientViewProxy.getControlMetaState(this.getFieldKey());
            // The lock value is a bitmask with bit 1<<status per status: 2 << (status - 1) equals
            // 1 << status. Example: status 2 tests mask 4. Entry fields use the control's lock
            // only when no per-field meta state exists.
            if (status != -1) {
                if (getProperty() != null && getProperty().getParent() instanceof EntryType) {
                    if (controlMetaState == null) {
                        checkCanEdit = (lock & (2 << (status - 1))) > 0 ? false : true;
                    }
                } else {
                    // Header precedence: an explicit "lockControl" boolean, then a per-field lock
                    // mask "l", then view status, which is always locked, then the control's own
                    // lock value. For status 0 that last case tests bit 1.
                    if (controlMetaState != null && controlMetaState.containsKey("lockControl")) {
                        checkCanEdit = (Boolean) controlMetaState.get("lockControl");
                    } else if (controlMetaState != null && controlMetaState.containsKey("l")) {
                        Integer lockVal = (Integer) controlMetaState.get("l");
                        checkCanEdit = (lockVal & (2 << (status - 1))) > 0 ? false : true;
                    } else if (status == BillOperationStatus.VIEW.getValue()) {
                        checkCanEdit = false;
                    } else {
                        if (!ObjectUtils.isEmpty(lock)) {
                            checkCanEdit = (lock & (status == 0 ? 1 : (2 << (status - 1)))) > 0 ? false : true;
                        }
                    }
                }
            } else {
                // A status of -1 skips the lock masks entirely; only an explicit "lockControl"
                // entry can change the result.
                if (controlMetaState != null && controlMetaState.containsKey("lockControl")) {
                    checkCanEdit = (Boolean) controlMetaState.get("lockControl");
                }
            }
        } catch (Exception ec) {
        }
        // Any exception thrown inside the try is dropped, and the value reached so far is
        // returned; that value starts as true.
        return checkCanEdit;
    }

    /**
     * 转换BillStatusProp的状态值为form的状态
     *
     * @param status BillStatusProp属性值
     * @return form状态枚举BillOperationStatus值 未找到默认0
     */
    private int convertStatus(String status) {
        // Accepts both letter codes and words. Example: "B" and "submit" both give SUBMIT; any
        // other string leaves 0.
        int result = 0;
        switch (status) {
            case "A":
            case "new":
                result = BillOperationStatus.ADDNEW.getValue();
                break;
            case "edit":
                result = BillOperationStatus.EDIT.getValue();
                break;
            case "view":
                result = BillOperationStatus.VIEW.getValue();
                break;
            case "B":
            case "submit":
                result = BillOperationStatus.SUBMIT.getValue();
                break;
            case "C":
            case "audit":
                result = BillOperationStatus.AUDIT.getValue();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 配置了字段禁止查看授权，自动进行字段隐私
     *
     * @return 可查看返回true
     */
    protected boolean canRead() {
        //默认可以查看
        boolean readable = true;
        // Once set to true in the show parameter, later controls on the same form skip the
        // permission lookup entirely.
        Boolean skipCheck = (Boolean) this.getView().getFormShowParameter().getCustomParam("skipCheckFieldRule");
        if (skipCheck != null && skipCheck) {
            return readable;
        }
        //第一次取到后放到模型的上下文变量中
        FieldControlRule frule = (FieldControlRule) this.getView().getModel().getContextVariable("fieldControlRule");
        // Rules are fetched once per model for the current user, the form's permission app and the
        // entity, and are resolved against the header data entity only. The resulting rule is
        // cached in the model context variable "fieldControlRule".
        if (frule == null) {
            long userId = RequestContext.get().getCurrUserId();
            String mainOrg = this.getModel().getDataEntityType().getMainOrg();
            PermissionService permissionService = (PermissionService) ServiceFactory.getService(PermissionService.class);
            EntityType entityType = this.getModel().getDataEntityType();
            FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId,
                    this.getView().getFormShowParameter().getCheckRightAppId(), entityType.getName());
            // With no rules, no rule for this record's primary key, or an empty can-not-read set,
            // the skip flag is set and the field counts as readable, so the lookup is not
            // repeated.
            if (fieldControlRules == null) {
                this.getView().getFormShowParameter().getCustomParams().put("skipCheckFieldRule", true);
                return readable;
            }
            MainEntityType dataEntityType = this.getModel().getDataEntityType();
            PermissionControlType permissionControlType =
                    (null == dataEntityType) ? null : dataEntityType.getPermissionControlType();
            String dimension = (null == permissionControlType) ? "" : permissionControlType.getDimension();
            String dataDimensionField =
                    (null == permissionControlType) ? "" : permissionControlType.getDataDimensionField();
            DynamicObject dyn = this.getModel().getDataEntity();
            DynamicObjectCollection doc = new DynamicObjectCollection();
            doc.add(dyn);
            FieldControlRules2RuleReq req =
                    new FieldControlRules2RuleReq(doc, fieldControlRules, mainOrg, dimension, dataDimensionField);
            PermRes<Map<String, FieldControlRule>> fieldControlRuleMapPermRes =
                    permissionService.fieldControlRules2RuleMap(req);
            Map<String, FieldControlRule> fieldControlRuleMap = fieldControlRuleMapPermRes.getData();
            frule = fieldControlRuleMap.get(String.valueOf(dyn.getPkValue()));
            if (null == frule) {
                this.getView().getFormShowParameter().getCustomParams().put("skipCheckFieldRule", true);
                return readable;
            }
            if (null == frule.getCanNotReadFields() || frule.getCanNotReadFields().isEmpty()) {
                this.getView().getFormShowParameter().getCustomParams().put("skipCheckFieldRule", true);
                return readable;
            }
            this.getView().getModel().putContextVariable("fieldControlRule", frule);
        }
        //根据授权结果判断
        if (frule.getCanNotReadFields().contains(this.getFieldKey())) {
            readable = false;
        }
        return readable;

    }

    /**
     * 是否是脱敏字段
     *
     * @return 是脱敏字段返回true
     */
    public boolean isDesensitizeField() {
        EntityTraceSpan span = null;
        try {
            if (EntityTracer.isRealtime()) {
                span = EntityTracer.create("FieldEdit", "isDesensitizeField", EntityTraceHint.getHintDisLinkAPM());
            }
            // Returns false without a model or privacy property; otherwise the privacy center
            // decides per current language, the "FORM" scene and the header data entity.
            IDataModel dataModel = this.getModel();
            IDataEntityProperty property = this.getDesensitizeProperty();
            if (dataModel == null || property == null) {
                return false;
            }
            boolean isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(property, Lang.get().toString(), "FORM",
                    dataModel.getDataEntity());
            return isDesensitizeField;
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * 判断是否脱敏
     *
     * @return 需要脱敏返回true
     */
    public boolean isDesensitized(BindingContext bctx) {
        EntityTraceSpan span = null;
        try {
            if (EntityTracer.isRealtime()) {
                span = EntityTracer.create(SPAN_TYPE_FIELDEDIT, "isDesensitized", EntityTraceHint.getHintDisLinkAPM());
            }
            IDataEntityProperty property = this.getDesensitizeProperty();
            if (property == null || bctx == null) {
                return false;
            }
            // Returns true (mask) unless a cheaper rule exempts the field; every early exit
            // returns false.
            if (!this.isDesensitizeField()) {
                return false;
            }
            boolean isCopy = false;
            // Outside "form" and "mobileform" model types, a new record is not masked, except for
            // base-data controls.
            if (!(this instanceof BasedataPropEdit)) {
                String modelType = this.getModelType();
                if (modelType != null && !"form".equals(modelType) && !"mobileform".equals(modelType)) {
                    if (OperationStatus.ADDNEW == this.getView().getFormShowParameter().getStatus()) {
                        return false;
                    }
                }
            }
            Map<String, Object> viewState = null;
            IDataEntityType entity = property.getParent();
            // 判断是主表字段还是分录字段
            if (entity instanceof EntryType && bctx.getDataEntity() instanceof DynamicObject) {
                // Entry rows keep state under "entryKey.pk.controlKey", and inline sub-entry rows
                // add ".parentPk". Example: entry "items", row pk 1001, control "phone" gives
                // "items.1001.phone"; a "form" model row without a pk at index 3 gives
                // "items.3.phone".
                if (bctx.getRowIndex() != -1) {
                    DynamicObject dObj = (DynamicObject) bctx.getDataEntity();
                    Object pkValue = this.getPkValue(dObj);
                    String modelType = this.getModelType();
                    // 表单无主键时使用行号
                    if (bctx.getRowIndex() != -1 && pkValue == null && "form".equals(modelType)) {
                        pkValue = bctx.getRowIndex();
                    }
                    if (pkValue != null) {
                        String key = this.getEntryKey() + "." + pkValue + "." + this.getKey();
                        // 判断是否为行内子分录
                        if (entity instanceof SubEntryType && ((DynamicObject) bctx.getDataEntity()).getParent() instanceof DynamicObject
                                && ((DynamicObject) bctx.getDataEntity()).getParent() instanceof DynamicObject) {
                            Object entryPK = this.getPkValue((DynamicObject) ((DynamicObject) bctx.getDataEntity()).getParent());
                            // With no parent primary key in a "form" model, the parent row's "seq"
                            // value stands in for it in the key.
                            if (bctx.getRowIndex() != -1 && entryPK == null && "form".equals(modelType)) {
                                // 表单无主键时使用父分录的seq
                                entryPK = ((DynamicObject) ((DynamicObject) bctx.getDataEntity()).getParent()).get("seq");
                            }
                            key = key + "." + entryPK;
                        }
                        viewState = this.clientViewProxy.getControlMetaState(key);
                    }

                    // In non-form models, rows not loaded from the database that belong to an
                    // aliased entity are marked plaintext immediately and are not masked.
                    if (viewState == null && modelType != null && !"form".equals(modelType)) {
                        // 非数据库加载且是别名对应的表，直接设置为不脱敏
                        boolean isFromDataBase =
                                ((DynamicObject) bctx.getDataEntity()).getDataEntityState().getFromDatabase();
                        if (!isCopy && !isFromDataBase && StringUtils.isNotEmpty(dObj.getDataEntityType().getAlias())) {
                            this.setEntryDesensitizedState(bctx, false, false);
                            return false;
                        }
                    }
                }
            } else {
                this.key = this.getKey();
                // Header fields read their privacy state under the control key.
                viewState = this.clientViewProxy.getControlMetaState(this.key);
            }
            boolean isDesensitize = true;
            // Masking is the default; only a stored "isprivacy" of exactly FALSE turns it off.
            if (viewState != null && Boolean.FALSE.equals(viewState.get("isprivacy"))) {
                isDesensitize = Boolean.FALSE;
            }
            return isDesensitize;
        } finally {
            if (span != null) {
                span.close();
            }
        }
    }

    /**
     * 获取脱敏值
     *
     * @return 脱敏后的文本
     */
    public Object getDesensitizeValue(Object clearText) {
        // Returns the input unchanged without a model or privacy property.
        IDataEntityProperty property = this.getDesensitizeProperty();
        if (this.getModel() == null || property == null) {
            return clearText;
        }
        // Array elements are masked one by one and written back into the same array, so the
        // caller's array is changed in place.
        if (clearText instanceof Object[]) {
            for (int i = 0; i < ((Object[]) clearText).length; i++) {
                ((Object[]) clearText)[i] = PrivacyCenterUtils.getDesensitizeValue(property, Lang.get().toString(), "FORM",
                        this.getModel().getDataEntity(), ((Object[]) clearText)[i]);
            }
        } else {
            // 下拉字段按名称取选项
            if (clearText != null && property instanceof ComboProp) {
                // Combo values are first resolved to their item by name, and that item is passed
                // to the privacy center for masking.
                clearText = ((ComboProp) property).getItemByName((String) clearText);
            }
            clearText =
                    PrivacyCenterUtils.getDesensitizeValue(property, Lang.get().toString(), "FORM", this.getModel().getDataEntity(), clearText);
        }
        return clearText;
    }


    /**
     * Public access to the privacy property, resolved the same way as getDesensitizeProperty.
     */
    public IDataEntityProperty getDesenPropByEntry() {
        return this.getDesensitizeProperty();
    }

    protected IDataEntityProperty getDesensitizeProperty() {
        // A property supplied by IPrivacyService for this field key takes precedence over, and is
        // cached apart from, the bound property from getProperty.
        if (desenProp != null) {
            return desenProp;
        }
        IPrivacyService proxy = (IPrivacyService) this.getView().getService(IPrivacyService.class);
        if (proxy != null) {
            IDataEntityProperty desenProperty = proxy.getDesenProp(this.getFieldKey());
            if (desenProperty != null) {
                desenProp = desenProperty;
                return desenProp;
            }
        }
        return this.getProperty();
    }

    /**
     * 设置脱敏字段
     */
    public void setDesensitizeField(DesensitizeField desensitizeField) {
        // Registers the settings with the view's IPrivacyService under the field key.
        IPrivacyService proxy = (IPrivacyService) this.getView().getService(IPrivacyService.class);
        proxy.setDesensitizeField(this.getFieldKey(), desensitizeField);
    }

    /**
     * 设置为明文
     *
     * @param rowIndex 行号
     */
    public void getPlainText(Integer rowIndex) {
        // Builds a binding context for the requested row, then reveals the plaintext and clears
        // the masked state. If the row is not found, bctx stays null and the private getPlainText
        // does nothing.
        BindingContext bctx = null;
        if (this.getEntryKey() != null) {
            IDataModel model = this.getModel();
            String entryKey = getEntryKey();
            DynamicObject[] entryRows;
            // With table cache, the row key is mapped to its filtered position and exactly one row
            // is fetched; the binding context keeps the caller's row index.
            if (model.useTableCache()) {
                ArrayList<Integer> rowIndexList = new ArrayList<>(1);
                rowIndexList.add(rowIndex);
                List<Integer> filterRows = model.getFilterIndexByRowKeys(entryKey, rowIndexList);
                if (filterRows != null && filterRows.size() > 0) {
                    entryRows = model.getFilterEntryRows(getEntryKey(), filterRows.get(0), filterRows.get(0) + 1);
                    if (entryRows != null && entryRows.length > 0) {
                        DynamicObject dynamicObject = entryRows[0];
                        bctx = new BindingContext(dynamicObject.getDataEntityType(), dynamicObject, rowIndex);
                    }
                }
            } else {
                DynamicObjectCollection coll = model.getEntryEntity(entryKey);
                if (coll != null && !coll.isEmpty()) {
                    // 按集合的起始行号换算实际位置
                    DynamicObject dynamicObject = (DynamicObject) coll.get(rowIndex - coll.getStartRowIndex());
                    bctx = new BindingContext(dynamicObject.getDataEntityType(), dynamicObject, rowIndex);
                }
            }
        } else {
            bctx = new BindingContext(this.getModel().getDataEntity(), rowIndex);
        }
        // 判断是否检验权限
        boolean checkPermission = true;
        // Page-cache flags default to true; any non-empty value is parsed with
        // Boolean.parseBoolean, so only "true" in any case keeps them on.
        String checkPermissionStr = this.getView().getPageCache().get("privacy.checkpermission");
        if (StringUtils.isNotEmpty(checkPermissionStr)) {
            checkPermission = Boolean.parseBoolean(checkPermissionStr);
        }
        this.getPlainText(bctx, checkPermission);
        boolean setdesenstate = true;
        String setdesenstateStr = this.getView().getPageCache().get("privacy.setdesenstate");
        if (StringUtils.isNotEmpty(setdesenstateStr)) {
            setdesenstate = Boolean.parseBoolean(setdesenstateStr);
        }
        if (setdesenstate) {
            if (this.getEntryKey() != null) {
                // For entry fields, auto-send is turned off, because plaintext was already sent
                // just above.
                this.setEntryDesensitizedState(bctx, false, false, false);
            } else {
                this.setDesensitizedState(bctx, false, false);
            }
        }
    }

    /**
     * 获取明文值
     *
     * @param bctx 绑定数据上下文
     * @param checkPermission 是否校验权限
     */
    private void getPlainText(BindingContext bctx, boolean checkPermission) {
        IDataEntityProperty property = this.getDesensitizeProperty();
        if (bctx == null || property == null) {
            return;
        }
        // The terminal reported to the permission check is "MOBILE" for mobile views and "PC"
        // otherwise.
        if (checkPermission) {
            try {
                String operateTerminal;
                if (this.getView() instanceof IMobileView) {
                    operateTerminal = "MOBILE";
                } else {
                    operateTerminal = "PC";
                }
                if (this.getModel() != null) {
                    PrivacyCenterUtils.checkDecryptPermission(property, "FORM", operateTerminal, this.getModel().getDataEntity());
                }
            } catch (KDException e) {
                // The privacy error code only shows a notification and returns without revealing
                // the value; any other KDException is rethrown.
                if (PrivacyDataConstant.ERRORCODE.equals(e.getErrorCode())) {
                    this.getView().showErrorNotification(e.getMessage());
                    return;
                }
                throw e;
            }
        }
        // getBindingValue bypasses masking, so the real value is sent through sendSetPlainText.
        Object clearVal = this.getBindingValue(bctx);
        int rowIndex = bctx.getRowIndex();
        this.sendSetPlainText(clearVal, rowIndex);
    }

    /**
     * 设置脱敏状态
     *
     * @param bctx 绑定数据上下文
     * @param isDesensitize 是否脱敏
     * @param canShowDetail 是否展示脱敏详情
     */
    private void setEntryDesensitizedState(BindingContext bctx, boolean isDesensitize, boolean canShowDetail) {
        // Same as the four-argument form, with plaintext sent automatically when a row is already
        // unmasked.
        this.setEntryDesensitizedState(bctx, isDesensitize, canShowDetail, true);
    }

    /**
     * 设置脱敏状态
     *
     * @param bctx 绑定数据上下文
     * @param isDesensitize 是否脱敏
     * @param canShowDetail 是否展示脱敏详情
     * @param isAutoGetPlant 不脱敏时是否自动发送明文
     */
    private void setEntryDesensitizedState(BindingContext bctx, boolean isDesensitize, boolean canShowDetail,
                                           boolean isAutoGetPlant) {
        int rowIndex = bctx.getRowIndex();
        String entryKey = this.getEntryKey();
        String fldKey = this.getKey();
        // Row index -1 sets column-level privacy props: card entries through control metadata
        // under item.privacy, other grids through setColEditorProp on the entry control. No row
        // state is stored.
        if (rowIndex == -1) {
            Map<String, Object> map = new HashMap<>(3);
            map.put("isprivacy", isDesensitize);
            map.put("canshowdetail", canShowDetail);
            if (this.getEntryGrid() instanceof CardEntry) {
                Map<String, Object> editor = new HashMap<>(1);
                editor.put("privacy", map);
                Map<String, Object> prop = new HashMap<>(1);
                prop.put("item", editor);
                this.view.updateControlMetadata(this.getKey(), prop);
            } else {
                this.clientViewProxy.invokeControlMethod(entryKey, "setColEditorProp", fldKey, "privacy", map);
            }
            return;
        }
        DynamicObject dObj = (DynamicObject) bctx.getDataEntity();
        Map<String, Object> entryField = null;
        Object pkValue = this.getPkValue(dObj);
        String modelType = this.getModelType();
        // Builds the same per-row state key as isDesensitized, so both read and write one entry; a
        // "form" row without a pk uses its row index.
        if (bctx.getRowIndex() != -1 && pkValue == null && "form".equals(modelType)) {
            pkValue = bctx.getRowIndex();
        }
        String desenKey = null;
        if (pkValue != null) {
            desenKey = this.getEntryKey() + "." + pkValue + "." + this.getKey();
            // 判断是否为行内子分录
            if (bctx.getEntityEntityType() instanceof SubEntryType && ((DynamicObject) bctx.getDataEntity()).getParent() instanceof DynamicObject
                    && ((DynamicObject) bctx.getDataEntity()).getParent() instanceof DynamicObject) {
                Object entryPkValue = this.getPkValue((DynamicObject) ((DynamicObject) bctx.getDataEntity()).getParent());
                if (bctx.getRowIndex() != -1 && entryPkValue == null && "form".equals(modelType)) {
                    // 表单无主键时使用父分录的seq
                    entryPkValue = ((DynamicObject) ((DynamicObject) bctx.getDataEntity()).getParent()).get("seq");
                }
                desenKey = desenKey + "." + entryPkValue;
            }
            entryField = this.clientViewProxy.getControlMetaState(desenKey);
        }
        // 取不到则说明当前请求未设置,取默认值
        if (entryField == null) {
            entryField = new HashMap<>(3);
        }
        Boolean oriIsDesen;
        // A row with no stored state counts as masked, matching isDesensitized.
        if (entryField.get("isprivacy") instanceof Boolean) {
            oriIsDesen = (Boolean) entryField.get("isprivacy");
        } else {
            // 默认是脱敏的
            oriIsDesen = true;
        }
        // 如果是脱敏字段并且是点击明文的, 自动调用getPlainText(bctx, false);
        if (isAutoGetPlant && !isDesensitize && !oriIsDesen && rowIndex != -1) {
            this.getPlainText(bctx, false);
        }
        // Unchanged state is not written again; a row whose key could not be built (no pk) gets no
        // stored state.
        if (oriIsDesen.equals(isDesensitize)) {
            return;
        }
        if (pkValue != null) {
            this.clientViewProxy.setControlMetaState(desenKey, "isprivacy", isDesensitize);
        }
    }

    /**
     * 设置脱敏状态
     *
     * @param bctx 绑定数据上下文
     * @param isDesensitize 是否脱敏
     * @param canShowDetail 是否展示脱敏详情
     */
    public void setDesensitizedState(BindingContext bctx, boolean isDesensitize, boolean canShowDetail) {
        // Header fields queue an updateControlMetadata action with item.privacy = {isprivacy,
        // canshowdetail} and record the new state. "form" model types always send it; others send
        // only on first use or when isprivacy changes.
        if (StringUtils.isEmpty(this.getEntryKey())) {
            String fldKey = this.getKey();
            Map<String, Object> viewState = this.clientViewProxy.getControlMetaState(fldKey);
            // 表单界面每次都下发，其余仅在状态变化时下发
            if ("form".equals(this.getModelType()) || viewState == null
                    || !((Boolean) isDesensitize).equals(viewState.get("isprivacy"))) {
                Map<String, Object> map = new HashMap<>(3);
                map.put("isprivacy", isDesensitize);
                map.put("canshowdetail", canShowDetail);
                Map<String, Map> privacyMap = new HashMap<>(3);
                privacyMap.put("privacy", map);
                Map<String, Object> ctl = new HashMap<>(3);
                ctl.put("item", privacyMap);
                List<Object> paras = new ArrayList<>(6);
                paras.add(fldKey);
                paras.add(ctl);
                clientViewProxy.addAction("updateControlMetadata", paras);
                clientViewProxy.setControlMetaState(fldKey, "isprivacy", isDesensitize);
            }
        } else {
            // Entry fields delegate to the per-row handler, which sends plaintext automatically.
            this.setEntryDesensitizedState(bctx, isDesensitize, canShowDetail);
        }
    }

    private void sendSetPlainText(Object clearVal, int rowIndex) {
        Map<String, Object> data = new HashMap<>(6);
        String key = null;
        // Entry fields target the entry control with fieldstates [{v, r, k}], where r is the row
        // index; header fields target the control key with just v.
        if (this.getEntryKey() != null) {
            // 分录
            key = this.getEntryKey();
            List<Map<String, Object>> fieldstates = new ArrayList<>(3);
            Map<String, Object> tmp = new HashMap<>(6);
            tmp.put("v", clearVal);
            tmp.put("r", rowIndex);
            tmp.put("k", this.getKey());
            fieldstates.add(tmp);
            data.put("fieldstates", fieldstates);
        } else {
            // 非分录
            key = this.key;
            data.put("v", clearVal);
        }
        this.clientViewProxy.invokeControlMethod(key, "setPlainText", data);
    }

    private Object getPkValue(DynamicObject dObj) {
        Object ret = null;
        Object pk = dObj.getPkValue();
        // Only a non-zero Long or a non-empty String counts as a key; 0, "" and other types give
        // null, which makes form models fall back to row index or seq.
        if (pk instanceof Long && (Long) pk != 0) {
            ret = pk;
        }
        if (pk instanceof String && StringUtils.isNotEmpty((String) pk)) {
            ret = pk;
        }
        return ret;
    }

    private String getModelType() {
        String modelType = null;
        // Null when the view, show parameter or form config is missing; callers then treat the
        // model as not "form".
        if (this.getView() != null && this.getView().getFormShowParameter() != null
                && this.getView().getFormShowParameter().getFormConfig() != null) {
            modelType = this.getView().getFormShowParameter().getFormConfig().getModelType();
        }
        return modelType;
    }

    @SimplePropertyAttribute
    public LocaleString getDisplayName() {
        // Precedence: a caption map stored by setCaption, then the explicit name, then the
        // property's display name when the explicit name is blank. Without a client proxy, the
        // explicit name is returned as is.
        LocaleString displayName = this.displayName;
        if (clientViewProxy != null) {
            Map<String, Object> controlMetaState = this.clientViewProxy.getControlMetaState(getCaptionCacheKey());
            if (controlMetaState != null && controlMetaState.get("disn") instanceof Map) {
                displayName = LocaleString.fromMap((Map<String, String>) controlMetaState.get("disn"));
            } else if (displayName == null || StringUtils.isEmpty(displayName.toString())) {
                if (this.getProperty() != null) {
                    displayName = this.getProperty().getDisplayName();
                }
            }
        }
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        // Takes effect only while no caption override is stored in meta state, since
        // getDisplayName checks that first.
        this.displayName = displayName;
    }

}

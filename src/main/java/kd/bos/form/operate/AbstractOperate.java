/*
 * Base for business operations. initialize reads the operation type, key, localized name and
 * parameters from a metadata map, and setters let callers attach the view, entity id, page id and
 * option. The operation log is resolved lazily from the entity's bill parameter and cached.
 * execute here only returns a new empty result, and subclasses do the real work.
 */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.param.ParameterReader;
import kd.sdk.annotation.SdkPublic;

/**
 * 业务操作项基类
 * 操作项决定了提供操作类型、操作参数。
 *
 * @see IOperate
 */
@SdkPublic
public abstract class AbstractOperate implements IOperate {
    private static final String BILL_PARAM_OP_EXECUTE_LOG = "opexecutelog";
    private String type;
    private String key;
    private LocaleString name;
    private Map<String, Object> parameter;
    private String pageId;
    private IFormView view;
    private String entityId;
    private OperateOption option;
    private OperateLog operateLog;

    public AbstractOperate() {
        // The map starts empty so that initialize can merge parameters into it and getParameter
        // returns a map, not null, until setParameter replaces it.
        this.parameter = new HashMap();
    }

    @Override
    public void initialize(Map<String, Object> opMeta) {
        // String values are expected under type and key; any other value type fails the cast.
        this.type = (String) opMeta.get("type");
        this.key = (String) opMeta.get("key");
        this.name = this.LocaleFromOpMeta(opMeta, "name");
        Map<String, Object> opParameter = (Map) opMeta.get("parameter");
        // Parameters are merged into the existing map, so entries already there stay unless the
        // metadata gives the same key.
        if (opParameter != null) {
            this.parameter.putAll(opParameter);
        }

    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getOperateKey() {
        return this.key;
    }

    public void setOperateKey(String key) {
        this.key = key;
    }

    public LocaleString getOperateName() {
        return this.name;
    }

    public String getPageId() {
        return this.pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public Map<String, Object> getParameter() {
        return this.parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public OperateLog getOperateLog() {
        // The log is built once and cached, so later changes to the entity id or bill parameter do
        // not affect it; the entity id should be set before the first call.
        if (operateLog == null) {
            DynamicObject billParamObj = ParameterReader.getBillParameter(this.getEntityId());
            boolean opExecuteLog = false;

            // The flag is read only when the bill parameter defines that property, so entities
            // without it fall back to false.
            if (billParamObj != null && billParamObj.getDataEntityType().getProperties().containsKey(BILL_PARAM_OP_EXECUTE_LOG)){
                opExecuteLog = billParamObj.getBoolean(BILL_PARAM_OP_EXECUTE_LOG);
            }
            operateLog = OperateLog.get(opExecuteLog);
        }
        return operateLog;
    }

    /**
     * 执行操作
     *
     * @return 执行结果
     */
    @Override
    public OperationResult execute() {
        OperationResult opRet = new OperationResult();
        return opRet;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    protected LocaleString LocaleFromOpMeta(Map<String, Object> opMeta, String key) {
        Map<String, String> mapLocaleString = (Map) opMeta.get(key);
        // Builds a LocaleString from the locale-to-text map stored under the given key, or returns
        // null when the key is absent.
        return mapLocaleString == null ? null : LocaleString.fromMap(mapLocaleString);
    }
}

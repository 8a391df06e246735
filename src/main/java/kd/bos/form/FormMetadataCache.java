/*
 * Serves form metadata to callers through a static facade that hands each request to one shared
 * IFormMetadataProvide. That provider is picked lazily on first use from the share-meta switch,
 * unless a caller installs one first. The config, root control, header field and operation lookups
 * lower-case their ids before delegating, while the other lookups pass ids through unchanged.
 * Besides delegation, it builds a display tree of an entity's properties and evicts a form's
 * locally cached metadata through FormMetadataLocalCache.
 */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.instance.AppGroup;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metagray.MetaGrayService;
import kd.bos.sharemeta.ShareMetaUtil;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 元信息都是本地缓存
 */
@SdkPublic
public class FormMetadataCache {
    /**
     * Provider shared by every static method; null until getFormMetadataProvide picks one or
     * setFormMetadataProvide installs one.
     */
    private static IFormMetadataProvide provide;
    private static Log log = LogFactory.getLog(FormMetadataCache.class);

    @SdkInternal
    public static IFormMetadataProvide getFormMetadataProvide() {
        // The first call fixes the choice and later calls return the same instance, so a later
        // change to the share-meta switch has no effect unless setFormMetadataProvide replaces it.
        if (provide == null) {
            if (ShareMetaUtil.enableShareMeta()) {
                // The share-meta provider is created by class name through TypesContainer, so this
                // class holds no compile-time reference to it.
                provide = (IFormMetadataProvide) TypesContainer
                        .createInstance("kd.bos.form.FormMetadataShareProvider");
            }
            else {
                provide = new FormMetadataProvide();
            }
        }
        return provide;
    }

    @SdkInternal
    public static void setFormMetadataProvide(IFormMetadataProvide pro) {
        // Replaces the provider for all later calls, including one already chosen lazily; passing
        // null makes the next lookup choose again.
        provide = pro;
    }

    /**
     * Normal path returns the config's app id; only a KDException is caught, so other failures
     * propagate unchanged.
     */
    public static String getFormAppId(final String formId) {
        try {
            FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
            return formConfig.getAppId();
        }
        catch (KDException e) {
            // Stays blank unless the gray lookup supplies an id, and that is what decides between
            // returning and rethrowing below.
            String appId = "";
            // 元数据找不到，可能正在灰度升级中
            if (e.getErrorCode().getCode().equals(BosErrorCode.metaNotFound.getCode())
                && AppGroup.isGrayUpgrade()) {// 返回主app的appid，取不到时抛出原异常
                MetaGrayService mgs = new MetaGrayService();
                // A null result leaves appId blank, so the original exception is rethrown after
                // the log line.
                MetaGrayInfo mgi = mgs.getMetaGrayInfo(formId);
                if (mgi != null) {
                    appId = mgi.getMainAppId();
                }
                log.info(
                    "traceid:{} formid:{} - getFormConfig metaNotFound, getMetaGrayInfo(t_meta_graymeta).appId:{}",
                    RequestContext.get().getTraceId(), formId, appId);
            }
            // Example: the error code is metaNotFound but no gray upgrade is running, so appId is
            // still blank and the caller gets the original exception.
            if (StringUtils.isBlank(appId)) {
                throw e;
            }
            return appId;
        }
    }

    // 表单配置，对应于Attribute，此处只是为了框架代码处理方便
    public static FormConfig getFormConfig(final String formId) {
        // Explicit check so a null id fails with a clear message instead of a NullPointerException
        // from toLowerCase.
        if (formId == null) {
            throw new IllegalArgumentException(" getFormConfig(String formId), formId==null");
        }
        // Lower-cased so "BD_X" and "bd_x" resolve to the same config.
        return FormMetadataCache.getFormMetadataProvide().getFormConfig(formId.toLowerCase());
    }

    // 读取表单控件定义
    public static FormRoot getRootControl(String formId) {
        return FormMetadataCache.getFormMetadataProvide().getRootControl(formId.toLowerCase());
    }

    // 读取表单小数单据头字段控件key集合
    @SdkInternal
    public static List<String> getHeadDecimalFields(String formId) {
        return FormMetadataCache.getFormMetadataProvide()
                .getHeadDecimalFields(formId.toLowerCase());
    }

    // 读取表单日期单据头字段控件key集合
    @SdkInternal
    public static List<String> getHeadDateTimeFields(String formId) {
        return FormMetadataCache.getFormMetadataProvide()
                .getHeadDateTimeFields(formId.toLowerCase());
    }

    // 根据formId取某一个控件定义
    public static <T extends Control> T getControl(String formId, String key) {
        // Neither formId nor key is lower-cased here, so the provider receives them exactly as
        // given.
        return FormMetadataCache.getFormMetadataProvide().getControl(formId, key);
    }

    @SdkInternal
    public static BinderMap getBinderMap(String formId) {
        return FormMetadataCache.getFormMetadataProvide().getBinderMap(formId);
    }

    @SdkInternal
    public static Map<String, List<AbstractRule>> getAllEntityRules(String formId) {
        return FormMetadataCache.getFormMetadataProvide().getAllEntityRules(formId);
    }

    public static IOperate getFormOperation(String entityId, String operationKey) {
        // Both ids are lower-cased; a null for either throws NullPointerException before the
        // provider is reached.
        return FormMetadataCache.getFormMetadataProvide().getFormOperation(entityId.toLowerCase(),
            operationKey.toLowerCase());
    }

    @SdkInternal
    public static AbstractOperateWebApi getFormOperationApi(String entityId, String opNumber) {
        return FormMetadataCache.getFormMetadataProvide().getFormOperationApi(
            entityId.toLowerCase(), opNumber.toLowerCase());
    }

    @SdkInternal
    public static String getFormPluginScripts(String formId, String key) {
        return FormMetadataCache.getFormMetadataProvide().getFormPluginScripts(formId, key);
    } // 读取移动卡片过滤字段显示表单元数据

    public static Map<String, Object> getMobFilterMeta(String formId) {
        return FormMetadataCache.getFormMetadataProvide().getMobFilterMeta(formId);
    }

    // 读取移动卡片表单元数据
    public static Map<String, Object> getMobListMeta(String formId) {
        return FormMetadataCache.getFormMetadataProvide().getMobListMeta(formId);
    }

    public static Map<String, Object> getListMeta(String formId) {
        return FormMetadataCache.getFormMetadataProvide().getListMeta(formId);
    }

    // 高级筛选字段信息
    public static Map<String, Object> getFilterMeta(String formId) {
        return FormMetadataCache.getFormMetadataProvide().getFilterMeta(formId);
    }

    /**
     * 列表的动态工具栏配置
     * @param formId 列表formId
     * @return 动态工具栏
     */
    @SdkInternal
    public static Map<String, Object> getListToolBar(String formId) {
        return FormMetadataCache.getFormMetadataProvide().getListToolBar(formId);
    }

    public static Object getListQingView(final String billFormId) {
        return FormMetadataCache.getFormMetadataProvide().getListQingView(billFormId);
    }

    public static FormConfig getListFormConfig(final String formId) {
        return FormMetadataCache.getFormMetadataProvide().getListFormConfig(formId);
    }

    public static FormConfig getMobListFormConfig(final String formId) {
        return FormMetadataCache.getFormMetadataProvide().getMobListFormConfig(formId);
    }

    /**
     * The root id is the entity name and its text is the default display name, or the name when
     * there is none; addNodes then fills the children with no key prefix.
     */
    public static TreeNode getEntityTypeTree(EntityType dt) {
        TreeNode root = new TreeNode();
        root.setId(dt.getName());
        if (dt.getDisplayName() != null)
            root.setText((String) dt.getDisplayName().getDefaultItem());
        else
            root.setText(dt.getName());
        addNodes(dt, root, null);
        return root;
    }

    /**
     * Adds one child per property. A basedata property's children get dotted ids, e.g. basedata
     * "customer" holding field "name" gives "customer.name", and a nested one gives "a.b.c". Field
     * nodes use the same id, and entry nodes use the bare property name. Entry children restart
     * with no prefix. Other property types still add a node, with no id or text set.
     */
    private static TreeNode addNodes(IDataEntityType dt, TreeNode root, String parentKey) {
        String id = null;
        for (IDataEntityProperty prop : dt.getProperties()) {
            TreeNode node = new TreeNode();
            // A blank parentKey means a top-level or entry-row property, so the id is the bare
            // name; otherwise it is the parent's dotted path plus this name.
            if (StringUtils.isBlank(parentKey))
                id = prop.getName();
            else
                id = parentKey + "." + prop.getName();
            if (prop instanceof BasedataProp) {
                node.setId(id);
                node.setText((String) ((BasedataProp) prop).getDisplayName().getDefaultItem());
                // Recurses into the basedata's own type, passing this node's dotted id as the
                // prefix for its fields.
                addNodes((((BasedataProp) prop).getComplexType()), node, id);
            }
            else if (prop instanceof FieldProp) {
                node.setId(id);
                node.setText((String) ((FieldProp) prop).getDisplayName().getDefaultItem());
            }
            else if (prop instanceof EntryProp) {
                node.setId(prop.getName());
                node.setText((String) ((EntryProp) prop).getDisplayName().getDefaultItem());

                addNodes((((EntryProp) prop).getItemType()), node, null);
            }
            root.addChild(node);
        }
        return root;
    }

    @SdkInternal
    public static void removeLocalCache(String number) {
        // An empty app group adds no group segment to the keys, so this clears the entries stored
        // under a blank or default group.
        removeLocalCache("", number);
    }

    @SdkInternal
    public static void removeLocalCache(String appGroup, String number) {
        // Clears the form's in-memory entries and, when the disk layer is enabled, its disk
        // entries for the given app group.
        FormMetadataLocalCache.remove(appGroup, number);
    }
}

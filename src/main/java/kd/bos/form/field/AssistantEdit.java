/*
 * Configures the list, mobile list and add-new forms for an assistant-data field, and builds the
 * filters that limit which entries can be picked. createShowListForm parses the field's assistant
 * type id and records whether this field is the parent of another assistant field. For a child
 * field, named by controlPropName, it also filters by the parent value currently held in the
 * model. getOtherFilters adds leaf, group, organization and parent conditions, and reads the
 * isParentAsst flag that the last createShowListForm call stored. Captions use the group's
 * localized name, falling back to a resource string.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.IAssistantDataService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.CoreBusinessDataServiceHelper;
import kd.sdk.annotation.SdkPublic;

/**
 * 辅助资料编辑框控件
 *
 */
@KSObject
@SdkPublic
public class AssistantEdit extends BasedataEdit {

	private static final String FORMID_ASSISTANTDATAGROUP = "bos_assistantdatagroup";
	private static final String ASSISTANT_DATA_ENTITYID = "bos_assistantdata_detail";
	private static final String PROP_LONG_NUMBER = "longnumber";
	private static final String PROP_CTRL_STRATEGY = "ctrlstrategy";
	private static final String PROP_IS_LEAF = "isleaf";
	private static final String PROP_CREATE_ORG = "createorg";
	private static final String PROP_ENABLE = "enable";
	private static final String PROP_PARENT = "parent";
	private static final String BOS_FORM_METADATA = "bos-form-metadata";
	/**
	 * Name of the model field holding the parent assistant value; when empty, this field is
	 * treated as a top-level assistant field and no parent filtering is done.
	 */
	private String controlPropName;
    /**
     * Set by createShowListForm and read by getOtherFilters, so it stays false until a list form
     * has been created.
     */
    private boolean isParentAsst;
    
    @KSMethod
    @SimplePropertyAttribute
    public String getControlPropName() {
        return this.controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    /**
	 * 创建辅助项选择列表。可以被子类继承。
	 * 
	 * @param prop 辅助项属性对象。
	 * @return 辅助资料选择列表。
	 */
	@Override
	protected ListShowParameter createShowListForm(BasedataProp prop) {
		ListShowParameter para = super.createShowListForm(prop);
		AssistantProp asstProp = (AssistantProp) prop;
		isParentAsst = isParentAsst(asstProp);
		para.setCustomParam("isParentAsst", isParentAsst);
		// Long.parseLong throws NumberFormatException when the type id is not numeric, so the
		// asset type id must be a plain number here.
		Long grouId = Long.parseLong(asstProp.getAsstTypeId());
		
		// Child branch: restricts the list to entries of this group whose parent is the value
		// currently chosen in controlPropName.
		if (StringUtils.isNotEmpty(controlPropName)) {
		    // 当前辅助资料属性为子辅助资料
			para.setCustomParam("isChildAsst", true);
			if (StringUtils.isNotBlank(grouId)) {
				DynamicObject dynamicObject = (DynamicObject) this.getModel().getValue(controlPropName);
				Long parentId = null;
				if (dynamicObject != null) {
				    // The parent's primary key must be a Long, or this cast fails.
				    parentId = (Long) dynamicObject.getPkValue();
				    String parentName = dynamicObject.getString("name");
				    para.setCustomParam("assistantParentId", parentId.toString());
				    para.setCustomParam("assistantParentName", parentName);
				}
				
				List<QFilter> filters = new ArrayList<>();
				filters.add(new QFilter("group", "=", grouId));
				// When no parent value is chosen, parentId stays null and the filter compares
				// parent to null.
				filters.add(new QFilter("parent", "=", parentId));
				ListFilterParameter listFilterParameter = new ListFilterParameter(filters, null);
				para.setListFilterParameter(listFilterParameter);
				para.setCustomParam("prop_assistant_type_id", grouId);
			}
		}else {
			// Only non-negative type ids add a group filter; otherwise the list keeps only the
			// filters set by the superclass.
			if (grouId > -1) {
				List<QFilter> filters = new ArrayList<>();
				QFilter filter = new QFilter("group", "=", grouId);
				filters.add(filter);
				ListFilterParameter listFilterParameter = new ListFilterParameter(filters, null);
				para.setListFilterParameter(listFilterParameter);
				para.setCustomParam("prop_assistant_type_id", grouId);
			}
		}
		para.setCaption(getGroupName(grouId));

		return para;
	}

    /**
     * 创建移动端辅助资料选择列表。可以被子类继承。
     *
     * @param prop
     *            辅助项属性对象。
     * @return 辅助资料选择列表。
     */
    @Override
    protected ListShowParameter createShowMobileListForm(BasedataProp prop){
        ListShowParameter para = super.createShowMobileListForm(prop);
        AssistantProp asstProp = (AssistantProp) prop;
        Long grouId = Long.parseLong(asstProp.getAsstTypeId());
        para.setCaption(getGroupName(grouId));
        return para;
    }
    
    /**
	 * 创建辅助资料新增界面参数。可以被子类继承。
	 *
	 * @param prop
	 *            辅助项属性对象。
	 * @return 辅助资料新增界面参数。
	 */
	@Override
	protected BaseShowParameter createShowForm(IBasedataField prop) {
		BaseShowParameter para = new BaseShowParameter();
		// The add-new form's show type and form id come from the form config of the base entity,
		// not from the field.
		FormConfig formConfig = (FormConfig) FormMetadataCache.getFormConfig(this.getBaseEntityId());
		para.setBillStatus(BillOperationStatus.ADDNEW);
		para.getOpenStyle().setShowType(formConfig.getShowType());
		// 支持在元数据中指定基础资料新增的页面.
		String formId = formConfig.getEntityTypeId();
		if (StringUtils.isNotBlank(formId)) {
		  para.setFormId(formId);
		}
		// Hands the assistant type id to the add-new form so the new entry can be placed in the
		// right group.
		para.setCustomParam("_Assistant_Group_", ((AssistantProp) this.getProperty()).getAsstTypeId());
		return para;
	}

	private String getGroupName(Long grouId) {
		// Default caption used when the id is null, the group is not found, or it has no localized
		// name.
		String name = ResManager.loadKDString("辅助资料详情", "AssistantEdit_0", BOS_FORM_METADATA);
		if (grouId != null) {
			DynamicObject groupObj = CoreBusinessDataServiceHelper
					.loadSingleFromCache(
							grouId, 
							FORMID_ASSISTANTDATAGROUP,
							"id, name");
			if (groupObj != null) {
				ILocaleString localeName = groupObj.getLocaleString("name");
				name = localeName!=null? localeName.getLocaleValue(): name;
			}
		}

		return name;
	}

	/**
	 * 获取其它过滤条件，其它条件之间用“and”连接。<br/>
	 * 资料所属“核算类型中不等于该基础资料的其他条目组的条目”将被排除。
	 * 
	 * @return 过滤条件列表。
	 */
	@Override
	protected List<QFilter> getOtherFilters() {
		List<QFilter> filters = super.getOtherFilters();
		// 父级辅助资料只取非末级节点，否则只取末级节点
		QFilter filter = new QFilter(PROP_IS_LEAF, "=", isParentAsst ? "0" : "1");
		filters.add(filter);
		AssistantProp assistantProp = (AssistantProp) this.getProperty();
		GroupProp groupProp = assistantProp.geGroupProp();
		if (groupProp != null) {
			// Applied only when the property has a group property, and the org and parent
			// conditions below depend on that as well.
			QFilter f1 = new QFilter(groupProp.getName(), "=", Long.parseLong(assistantProp.getAsstTypeId()));
			filters.add(f1);
			if (isFilterByOrg(assistantProp)) {
				List<QFilter> orgFlts = buildFilterByOrg(assistantProp);
				filters.addAll(orgFlts);
			}
			// Top-level fields stop here, with only the leaf, group and optional org conditions.
			if (StringUtils.isBlank(controlPropName)) {
				return filters;
			}
			// 获取父级辅助资料id
			DynamicObject dynamicObject = (DynamicObject) this.getModel().getValue(controlPropName);
			Long parentId = null;
			if (dynamicObject != null) {
			    parentId = (Long) dynamicObject.getPkValue();
			}
			QFilter f2;
			if (isParentAsst) {
				// 取父级辅助资料下所有非末级子节点
				Set<Object> children = getAllChildrenNonLeaf(parentId, Long.parseLong(assistantProp.getAsstTypeId()));
				f2 = new QFilter("id", "in", children);
			}else {
			    // 父级辅助资料id等于输入框内容，列出末级辅助资料
                f2 = new QFilter("parent", "=", parentId);
			}
			
			filters.add(f2);
		}
		return filters;
	}

	/**
	 * 获取初次布局下参与个性化过滤的辅助资料过滤条件
	 * @param id 辅助资料属性ID
	 * @param parentId 父级辅助资料ID，为空时不按父级过滤
	 * @return 过滤条件字符串
	 */
	public String buildAsstFilter(String id,String parentId) {
		// Single quotes in both values are doubled; for example id "a'b" and parentId "7" give
		// "FID = 'a''b'  and FParentId = '7'".
		String specFilter = String.format("FID = \'%s\' ", escapeSqlLiteral(id));
		// An empty or null parentId leaves the condition on FID alone.
		if (!StringUtils.isEmpty(parentId)) {
			specFilter +=String.format(" and FParentId = '%s'", escapeSqlLiteral(parentId));
		}
		return specFilter;
	}

	// 转义单引号，防止拼接进过滤条件的值破坏语句
	private static String escapeSqlLiteral(String value) {
		// Null passes through unchanged, and String.format then renders it as "null".
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 是否需要根据组织过滤辅助资料
	 * @param asstProp 辅助项属性对象
	 * @return 需要按组织过滤时返回true
	 */
	protected boolean isFilterByOrg(AssistantProp asstProp) {
		// Returns false only when the property names no org field and the entity is a
		// MainEntityType with no main org; in every other case it returns true.
		String orgField = asstProp.getOrgProp();
		IDataEntityType dt = this.getDataModel().getDataEntityType();
		if (StringUtils.isEmpty(orgField)) {
			if (dt instanceof MainEntityType) {
				MainEntityType mt = (MainEntityType) dt;
				if (mt.getMainOrg() == null) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 获取根据组织过滤的过滤器
	 * @param asstProp 辅助项属性对象
	 * @return 按组织过滤的条件列表，组织为空时返回空列表
	 */
	protected List<QFilter> buildFilterByOrg(AssistantProp asstProp) {
		List<QFilter> filters = new ArrayList<>();
		String orgField = asstProp.getOrgProp();
		MainEntityType dt = (MainEntityType) this.getView().getModel().getDataEntityType();
		// Falls back to the entity's main org when the property names none; if both are blank, no
		// org condition is added.
		if (StringUtils.isBlank(orgField)) {
			orgField = dt.getMainOrg();
		}
		if (StringUtils.isBlank(orgField)) {
			return filters;
		}

		DynamicObject org = (DynamicObject) this.getModel().getValue(orgField);
		if (org == null) { // 组织为空
			return filters;
		}
		// Assumes the org's primary key is a Long.
		long orgid = (long) ((Long) org.getPkValue()).longValue();

		String assistType = asstProp.getAsstTypeId();
		Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new String[] { assistType },
				(IDataEntityType) EntityMetadataCache.getDataEntityType("bos_assistantdatagroup"));
		// The group is looked up by the numeric type id; if it is not found, groupId is 0 and that
		// value still goes to the service.
		DynamicObject group = (DynamicObject) objs.get(Long.parseLong(assistType));
		long groupId = null == group ? 0 : ((Long) group.getPkValue()).longValue();
		IAssistantDataService s = ServiceFactory.getService(IAssistantDataService.class);
		// The assistant data service builds the actual org condition from the group and org ids.
		QFilter qfilter = s.getAssistantDataFilter(groupId, orgid);
		filters.add(qfilter);
		return filters;
	}
	
	private boolean isParentAsst(AssistantProp prop) {
		// 判断当前字段是否为其它辅助资料字段的父级
		DataEntityPropertyCollection properties = ((AssistantProp) prop).getParent().getProperties();
		String itemId = this.getId();
		for (IDataEntityProperty iDataEntityProperty : properties) {
			if (iDataEntityProperty instanceof AssistantProp) {
				String asstParentId = ((AssistantProp) iDataEntityProperty).getAsstParentId();
				if (StringUtils.isNotEmpty(asstParentId)) {
					// The first sibling that points to this control is enough to return true.
					if (itemId.equals(asstParentId)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}	
	
	private Set<Object> getAllChildrenNonLeaf(Long parentId, Long groupId){
		// A missing parent or group id yields an empty set, which makes the "id in" filter match
		// nothing.
		if (null == parentId || null == groupId) {
			return new HashSet<Object>(0);
		}
		DynamicObject parent = CoreBusinessDataServiceHelper.loadSingleFromCache(parentId,ASSISTANT_DATA_ENTITYID, PROP_CREATE_ORG + "," + PROP_LONG_NUMBER );
		String longNumber = parent.getString(PROP_LONG_NUMBER);
		ParentBasedataProp parentProperty = (ParentBasedataProp) EntityMetadataCache.getDataEntityType(ASSISTANT_DATA_ENTITYID).getProperties().get(PROP_PARENT);
		String longNumberDLM = parentProperty.getLongNumberDLM();
		QFilter filter = new QFilter(PROP_ENABLE, "=", Boolean.TRUE);
		// With the parent's long number P and the delimiter D, the pattern P+D+"%" matches
		// descendants at every depth but not the parent itself.
		filter.and(PROP_LONG_NUMBER, "like", longNumber +longNumberDLM + "%");
		DynamicObject group = CoreBusinessDataServiceHelper.loadSingleFromCache(groupId, FORMID_ASSISTANTDATAGROUP, PROP_CTRL_STRATEGY);
		String ctrlStrategy = group.getString(PROP_CTRL_STRATEGY);
		
		// When the group's control strategy equals "7", children are also restricted to the
		// parent's creating org.
		if ("7".equals(ctrlStrategy)) {
			// 按父级的创建组织过滤
			long createOrgId = parent.getLong(PROP_CREATE_ORG);
			filter.and(PROP_CREATE_ORG, "=", createOrgId);
		}
		filter.and(PROP_IS_LEAF, "=", Boolean.FALSE);
		Map<Object, DynamicObject> allChildren = BusinessDataReader.loadFromCache(ASSISTANT_DATA_ENTITYID, "id", new QFilter[] {filter});
		// Returns the ids of the matching children, taken as the key set of the loaded map.
		return allChildren.keySet();
	}
}

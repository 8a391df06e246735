package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.flex.FlexService;
import kd.bos.form.BindingContext;
import kd.bos.form.IPageCache;
import kd.bos.form.field.format.FlexValueFormatter;
import kd.bos.form.flex.AbstractFlexBasedataService;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.flex.FlexSplitStatus;
import kd.bos.form.flex.IFlexBasedataService;
import kd.bos.form.flex.IFlexEdit;

/**
 * The editor of a flex field: the dimensions it offers depend on the base data record chosen in
 * the field's base data field, so its editor metadata is rebuilt whenever that record changes.
 * In an entry grid the dimensions may also be shown split into columns of their own; the split
 * state of the field is kept in the page cache under "&lt;key&gt;.splitStatus" (the values of
 * {@link FlexSplitStatus}).
 */
public class FlexEdit extends FieldEdit implements IFlexEdit {

	private boolean splitable;

	private boolean defaultSplit = true;

	private IDataModel flexModel;

	private IFlexBasedataService flexBasedataService;

	/**
	 * Whether the field may be split into dimension columns (metadata).
	 */
	@SimplePropertyAttribute
	public boolean isSplitable() {
		return splitable;
	}

	public void setSplitable(boolean splitable) {
		this.splitable = splitable;
	}

	/**
	 * Whether a splittable field starts split (default true).
	 */
	@SimplePropertyAttribute
	public boolean isDefaultSplit() {
		return defaultSplit;
	}

	public void setDefaultSplit(boolean defaultSplit) {
		this.defaultSplit = defaultSplit;
	}

	/**
	 * The display text of the flex value, from the binding's flex value formatter when it has
	 * one.
	 */
	@Override
	public Object getBindingValue(BindingContext bctx) {
		if (!(getProperty() instanceof FlexProp) || !(bctx.getDataEntity() instanceof DynamicObject)) {
			return super.getBindingValue(bctx);
		}
		FlexValueFormatter formatter = bctx.getFlexValueFormatter();
		return (formatter == null ? new FlexValueFormatter() : formatter).getDisplayValue((FlexProp) getProperty(),
				(DynamicObject) bctx.getDataEntity());
	}

	/**
	 * Whether splitting applies: the field allows it and is shown in an entry grid.
	 */
	public boolean splitEnable() {
		return splitable && getEntryKey() != null;
	}

	/**
	 * The model holding the dimensions being edited: the one the view gave the editor, else the
	 * form's model.
	 */
	@Override
	public IDataModel getFlexModel() {
		return flexModel != null ? flexModel : getModel();
	}

	public void setFlexModel(IDataModel flexModel) {
		this.flexModel = flexModel;
	}

	/**
	 * The service of the field's flex type (created once), or the default service when the type
	 * names none.
	 */
	public IFlexBasedataService getFlexBasedataService() {
		if (flexBasedataService == null) {
			String serviceClass = null;
			if (getProperty() instanceof FlexProp) {
				FlexType flexType = FlexEntityMetaUtils.getFlexType(((FlexProp) getProperty()).getFlexTypeId());
				serviceClass = flexType == null ? null : flexType.getBasedataService();
			}
			if (StringUtils.isBlank(serviceClass)) {
				flexBasedataService = new AbstractFlexBasedataService();
			} else {
				Class<?> cls = TypesContainer.getOrRegister(serviceClass);
				flexBasedataService = (IFlexBasedataService) TypesContainer.createInstance(cls);
			}
		}
		return flexBasedataService;
	}

	/**
	 * Rebuilds the editor of the given row for the base data record: the dimensions the record
	 * uses go to the client as the field's flex metadata (for an entry row as partial metadata
	 * "&lt;key&gt;_&lt;row&gt;"). Without a record, or a record that uses no dimension, the
	 * metadata is cleared.
	 */
	public void createFlexEdit(DynamicObject baseData, int rowIndex) {
		if (!(getProperty() instanceof FlexProp) || clientViewProxy == null) {
			return;
		}
		FlexProp prop = (FlexProp) getProperty();
		List<Long> propertyIds = getUsedFlexProperties(baseData);
		Map<String, Object> meta = new HashMap<>();
		if (!propertyIds.isEmpty()) {
			CreateFlexMetaArgs args = new CreateFlexMetaArgs(view.getFormShowParameter().getFormId(),
					prop.getName(), prop.getFlexTypeId(), propertyIds);
			meta = FlexFormMetaUtils.getClientFormMeta(args);
		}
		if (getEntryKey() != null) {
			Map<String, Object> partial = new HashMap<>(1);
			partial.put(getKey() + "_" + rowIndex, meta);
			clientViewProxy.invokeControlMethod(getEntryKey(), "setPartialFlexMeta", partial);
		} else {
			clientViewProxy.setFieldProperty(getKey(), "flexMeta", meta);
		}
	}

	/**
	 * Shows the field split when splitting applies and the page has no split state yet: the
	 * state becomes split when the field starts split, merged otherwise.
	 */
	public void splitShow() {
		if (!splitEnable() || view == null) {
			return;
		}
		IPageCache pageCache = view.getPageCache();
		if (readSplitStatus(pageCache.get(getSplitStatusKey())) == FlexSplitStatus.NoSet) {
			FlexSplitStatus newStatus = defaultSplit ? FlexSplitStatus.Split : FlexSplitStatus.Merge;
			pageCache.put(getSplitStatusKey(), String.valueOf(newStatus.getStatus()));
		}
	}

	/**
	 * Merges the split dimension columns of the row back into the field: the page's split state
	 * becomes merged and the row's flex value is written through the model again, so listeners
	 * see the merged value.
	 */
	public void splitSaveFlexData(Integer rowIndex) {
		if (view == null || rowIndex == null) {
			return;
		}
		view.getPageCache().put(getSplitStatusKey(), String.valueOf(FlexSplitStatus.Merge.getStatus()));
		IDataModel model = getModel();
		if (model != null && rowIndex >= 0) {
			Object value = model.getValue(getFieldKey(), rowIndex);
			model.setValue(getFieldKey(), value, rowIndex);
		}
	}

	private static FlexSplitStatus readSplitStatus(String status) {
		if (StringUtils.isBlank(status)) {
			return FlexSplitStatus.NoSet;
		}
		try {
			return FlexSplitStatus.valueOf(Integer.parseInt(status.trim()));
		} catch (NumberFormatException e) {
			return FlexSplitStatus.NoSet;
		}
	}

	private String getSplitStatusKey() {
		return getKey() + ".splitStatus";
	}

	/**
	 * The flex property ids the base data record uses, taken from its master record when it
	 * has no flex property of its own.
	 */
	private List<Long> getUsedFlexProperties(DynamicObject baseData) {
		if (baseData == null || !(baseData.getDataEntityType() instanceof BasedataEntityType)) {
			return new ArrayList<>();
		}
		BasedataEntityType type = (BasedataEntityType) baseData.getDataEntityType();
		String entityNumber = type.getName();
		Object pkValue = baseData.getPkValue();
		String flexPropertyKey = type.getFlexProperty();
		if (StringUtils.isBlank(flexPropertyKey) && type.getMasteridType() == 2) {
			BasedataProp masterProp = (BasedataProp) type.getProperty(type.getMasteridPropName());
			Object master = masterProp == null ? null : masterProp.getValue(baseData);
			if (!(master instanceof DynamicObject) || !(masterProp.getComplexType() instanceof BasedataEntityType)) {
				return new ArrayList<>();
			}
			flexPropertyKey = ((BasedataEntityType) masterProp.getComplexType()).getFlexProperty();
			entityNumber = masterProp.getBaseEntityId();
			pkValue = ((DynamicObject) master).getPkValue();
		}
		return FlexService.getBaseUseFlexProperties(entityNumber, pkValue, flexPropertyKey);
	}
}

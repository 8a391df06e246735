package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.ModelEventProxy;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormMetadataProvide;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.IPrivacyService;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.interaction.InteractionHandler;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.ClientViewProxy;
import kd.bos.mvc.FormServer;
import kd.bos.mvc.PageCache;

/**
 * The view of an open form: holds its show parameter, the control tree read from the form's
 * metadata, the data model of the form's entity and the services the form layer looks up (client
 * proxy, page cache, rules, plugins). Child forms opened with {@link #showForm} call their parent back
 * when they close.
 */
public class FormView extends AbstractFormView {

	private static final String CONFIRM_CALLBACK_PREFIX = "ConfirmCallBackListener.";

	private static final String CONFIRM_RESULT = "interactionconfirmresult";

	private Control rootControl;

	private boolean loading;

	/**
	 * The request that the controls were built for: each request starts from controls built anew.
	 */
	private int controlsRequest;

	private final Set<String> changedEntries = new LinkedHashSet<>();

	/**
	 * Binds the view to its show parameter and registers its services; the plugins of the form
	 * are created and bound to the view (and so to the model).
	 */
	public void initialize(FormShowParameter parameter) {
		initializeClient(parameter);
		IPageCache pageCache = getPageCache();
		String entityId = getEntityId();
		if (EntityMetadataCache.getDataEntityType(entityId) != null) {
			FormDataModel model = new FormDataModel(entityId);
			model.addService(IPageCache.class, pageCache);
			model.getService(ModelEventProxy.class).addDataModelChangeListener(new IDataModelChangeListener() {
				@Override
				public void propertyChanged(PropertyChangedArgs e) {
					showChangedValue(e);
				}

				@Override
				public void afterAddRow(AfterAddRowEventArgs e) {
					entryChanged(e.getEntryProp().getName());
				}

				@Override
				public void afterDeleteRow(AfterDeleteRowEventArgs e) {
					entryChanged(e.getEntryProp().getName());
				}
			});
			addService(IDataModel.class, model);
		}
		List<AbstractRule> rules = new ArrayList<>();
		for (List<AbstractRule> entityRules : FormMetadataCache.getAllEntityRules(parameter.getFormId()).values()) {
			rules.addAll(entityRules);
		}
		addService(RuleContainer.class, new RuleContainer<FormRuleExecuteContext>(rules));
		addService(IPrivacyService.class, ServiceLoader.load(IPrivacyService.class).iterator().next());
		FormViewPluginProxy pluginProxy = createPluginProxy();
		for (IFormPlugin plugin : parameter.createPlugin()) {
			pluginProxy.registerPlugin(plugin);
		}
		addService(FormViewPluginProxy.class, pluginProxy);
		controlsRequest = FormServer.getRequestCount();
		pluginProxy.bindView(this);
	}

	/**
	 * Binds the view to its show parameter and registers the services that reach the client: the
	 * client proxy and the page cache.
	 */
	protected void initializeClient(FormShowParameter parameter) {
		this.formShowParameter = parameter;
		addService(IClientViewProxy.class, new ClientViewProxy(this));
		addService(IPageCache.class, new PageCache(getPageId()));
	}

	/**
	 * Sends a value changed in the model outside of loading to the client: the field's control
	 * is bound again, for an entry field with the changed row (and the parent row of a sub-entry
	 * row), whose grid also updates the totals of a decimal column and the formats of a row whose
	 * base data (currency, unit, material) changed. A header base data field sends its format to
	 * the grids with decimal columns it controls.
	 */
	private void showChangedValue(PropertyChangedArgs e) {
		if (loading) {
			return;
		}
		IDataEntityType parent = e.getProperty().getParent();
		Control edit = getControl(e.getProperty().getName());
		if (edit == null) {
			return;
		}
		if (parent instanceof EntryType) {
			List<Tuple<BigDecimal, BigDecimal>> amounts = new ArrayList<>();
			Control grid = getControl(parent.getName());
			for (ChangeData change : e.getChangeSet()) {
				BindingContext parentRow = change.getParentRowIndex() < 0 ? null
						: new BindingContext(change.getDataEntity().getParent(), change.getParentRowIndex());
				edit.bindData(new BindingContext(parent, change.getDataEntity(), change.getRowIndex(), parentRow, null));
				if (edit instanceof DecimalEdit) {
					amounts.add(new Tuple<>(toDecimal(change.getOldValue()), toDecimal(change.getNewValue())));
				}
				if (grid instanceof EntryGrid && e.getProperty() instanceof BasedataProp) {
					DynamicObject value = (DynamicObject) change.getNewValue();
					((EntryGrid) grid).setFmtInfo(e.getProperty(), value);
					if (e.getProperty() instanceof MaterielProp) {
						((EntryGrid) grid).setUnitRowFmtInfo((MaterielProp) e.getProperty(), change.getRowIndex());
					} else {
						((EntryGrid) grid).setRowFmtInfo(e.getProperty(), value, change.getRowIndex());
					}
				}
			}
			if (!amounts.isEmpty() && grid instanceof EntryGrid) {
				((EntryGrid) grid).onBatchAmountChange(e.getProperty().getName(), amounts);
			}
		} else {
			edit.bindData(new BindingContext(getModel().getDataEntity(true)));
			if (e.getProperty() instanceof BasedataProp) {
				for (String entity : getModel().getDataEntityType().getAllEntities().keySet()) {
					Control grid = getControl(entity);
					if (grid instanceof EntryGrid && controlsColumn((EntryGrid) grid, e.getProperty().getName())) {
						((EntryGrid) grid).setFmtInfo(e.getProperty(), (DynamicObject) getModel().getValue(e.getProperty().getName()));
					}
				}
			}
		}
	}

	private static boolean controlsColumn(EntryGrid grid, String fieldKey) {
		for (FieldEdit column : grid.getFieldEdits()) {
			if (column instanceof DecimalEdit && fieldKey.equals(((DecimalEdit) column).getControlPropName())) {
				return true;
			}
		}
		return false;
	}

	private static BigDecimal toDecimal(Object value) {
		return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	/**
	 * Rows added to or deleted from an entry outside of loading: its grid is bound again when
	 * the actions are handed over, keeping its focus row.
	 */
	private void entryChanged(String entryKey) {
		if (!loading) {
			changedEntries.add(entryKey);
		}
	}

	protected FormViewPluginProxy createPluginProxy() {
		return new FormViewPluginProxy();
	}

	/**
	 * Creates the form's data, or loads the record of the show parameter's pkId, and binds every
	 * control to it, with the plugins' bind events around.
	 */
	public void loadData() {
		FormDataModel model = (FormDataModel) getModel();
		loading = true;
		try {
			if (model != null) {
				Object pkId = formShowParameter instanceof BillShowParameter
						? ((BillShowParameter) formShowParameter).getPkId() : null;
				if (pkId == null || StringUtils.isBlank(pkId.toString())) {
					model.createNewData();
				} else {
					model.load(pkId);
				}
			}
		} finally {
			loading = false;
		}
		EventObject e = new EventObject(this);
		getPluginProxy().fireBeforeBindData(e);
		updateView();
		getPluginProxy().fireAfterBindData(e);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		renewControls();
		Control control = cacheControls.get(key);
		if (control == null) {
			control = FormMetadataProvide.findControl(getRootControl(), key);
			if (control != null) {
				control.setView(this);
				cacheControls.put(key, control);
			}
		}
		return (T) control;
	}

	@Override
	public Control getRootControl() {
		renewControls();
		if (rootControl == null) {
			rootControl = FormMetadataCache.getRootControl(formShowParameter.getFormId());
			if (rootControl != null) {
				rootControl.setView(this);
			}
		}
		return rootControl;
	}

	/**
	 * In a new request, drops the controls of the last one, so that they are built anew from the
	 * metadata, and has the plugins register their listeners on them.
	 */
	private void renewControls() {
		if (controlsRequest != FormServer.getRequestCount()) {
			controlsRequest = FormServer.getRequestCount();
			rootControl = null;
			cacheControls.clear();
			getPluginProxy().fireRegisterListener(new EventObject(this));
		}
	}

	@Override
	public String getEntityId() {
		String entityId = formShowParameter.getFormConfig() == null ? null
				: formShowParameter.getFormConfig().getEntityTypeId();
		return StringUtils.isBlank(entityId) ? formShowParameter.getFormId() : entityId;
	}

	@Override
	public IFormView getView(String pageId) {
		return FormServer.getView(pageId);
	}

	@Override
	public IFormView getViewNoPlugin(String pageId) {
		return FormServer.getView(pageId);
	}

	@Override
	public boolean existView(String pageId) {
		return FormServer.getView(pageId) != null;
	}

	/**
	 * Opens a child form: its view is created and kept, and the client is asked to show it with
	 * its config.
	 */
	@Override
	public void showForm(FormShowParameter parameter) {
		parameter.setParentPageId(getPageId());
		parameter.setParentFormId(formShowParameter.getFormId());
		if (parameter.getRootPageId() == null) {
			parameter.setRootPageId(formShowParameter.getRootPageId());
		}
		Map<String, Object> config = parameter.createClientConfig(new HashMap<>());
		if (config.get("errorCode") == null) {
			FormView child = (FormView) parameter.createView();
			child.initialize(parameter);
			FormServer.putView(child);
		}
		getClientProxy().addAction("showForm", config);
	}

	/**
	 * Runs the form's operation of that key from the metadata, with the plugins'
	 * beforeDoOperation (which may cancel it) and afterDoOperation, and shows its result.
	 */
	@Override
	public OperationResult invokeOperation(String operateKey) {
		return invokeOperation(operateKey, new OperateOption());
	}

	/**
	 * Runs the form's operation of that key from the metadata with these options, with the plugins'
	 * beforeDoOperation (which may cancel it) and afterDoOperation; the warnings or the interaction
	 * context of its result are put to the user, and the result is shown unless that turned it off.
	 */
	@Override
	public OperationResult invokeOperation(String operateKey, OperateOption option) {
		IOperate operate = FormMetadataCache.getFormOperation(getEntityId(), operateKey);
		if (operate == null) {
			throw new KDException(BosErrorCode.variableNotFound, operateKey);
		}
		BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, operateKey);
		getPluginProxy().fireBeforeDoOperation(before);
		if (before.isCancel()) {
			return null;
		}
		if (operate instanceof AbstractOperate) {
			AbstractOperate op = (AbstractOperate) operate;
			op.setView(this);
			op.setEntityId(getEntityId());
			op.setPageId(getPageId());
			op.setOption(option);
		}
		OperationResult result = operate.execute();
		if (result != null && (result.getInteractionContext() != null || !result.getAllErrorOrValidateInfo().isEmpty())) {
			interact(operateKey, option, result);
		}
		if (result != null && result.isShowMessage()) {
			showOperationResult(result);
		}
		getPluginProxy().fireAfterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result));
		return result;
	}

	/**
	 * Hands the operation's result to the interaction handler, which asks about warnings only
	 * when every message is one. The callback names this view and the operation; its options
	 * record the sponsor's Yes under "interactionconfirmresult", so that the run a Yes starts
	 * sees the question answered.
	 */
	private void interact(String operateKey, OperateOption option, OperationResult result) {
		ConfirmCallBackListener callBack = new ConfirmCallBackListener(operateKey, this);
		InteractionConfirmResult confirmed = InteractionConfirmResult.fromJsonString(option.get(CONFIRM_RESULT));
		confirmed.put(StringUtils.isBlank(result.getSponsor()) ? operateKey : result.getSponsor(),
				MessageBoxResult.Yes.name());
		callBack.getOperateOption().putAll(option);
		callBack.getOperateOption().put(CONFIRM_RESULT, confirmed.toJsonString());
		InteractionHandler.doInteraction(this, result, option, callBack);
	}

	@Override
	public void updateView() {
		Control root = getRootControl();
		if (root != null) {
			root.bindData(new BindingContext(getModel() == null ? null : getModel().getDataEntity(true)));
		}
	}

	@Override
	public void updateView(String key) {
		Control control = getControl(key);
		if (control != null) {
			control.bindData(new BindingContext(getModel() == null ? null : getModel().getDataEntity(true)));
		}
	}

	/**
	 * Closes the form unless a plugin cancels: the client is told, the view is dropped and the
	 * parent's close callback gets the data returned with {@code returnDataToParent}.
	 */
	@Override
	public void close() {
		BeforeClosedEvent e = new BeforeClosedEvent(this);
		getPluginProxy().fireBeforeClosed(e);
		if (e.isCancel()) {
			return;
		}
		getClientProxy().addAction("closeWindow", getPageId());
		FormServer.closeView(this);
		getPluginProxy().fireAfterMobilePageClose(new EventObject(this));
		getPluginProxy().firePageRelease(new EventObject(this));
		CloseCallBack callBack = formShowParameter.getCloseCallBack();
		IFormView parent = getParentView();
		if (callBack != null && parent instanceof FormView) {
			((FormView) parent).closedCallBack(callBack, this, returnToParentData);
		}
	}

	/**
	 * Hands a child's close to the control, the plugin or the ICloseCallBack class that the
	 * callback names (a control by its key, or else the form's control of that class).
	 */
	protected void closedCallBack(CloseCallBack callBack, IFormView child, Object returnData) {
		ClosedCallBackEvent e = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
		if (StringUtils.isNotBlank(callBack.getControlKey())) {
			Control control = getControl(callBack.getControlKey());
			if (control instanceof ICloseCallBack) {
				((ICloseCallBack) control).closedCallBack(e);
				return;
			}
		}
		String className = callBack.getClassName();
		for (IFormPlugin plugin : getPluginProxy().getPlugIns()) {
			if (plugin.getClass().getName().equals(className)) {
				getPluginProxy().fireClosedCallBack(className, e);
				return;
			}
		}
		Control control = findControlOfClass(getRootControl(), className);
		if (control instanceof ICloseCallBack) {
			((ICloseCallBack) control).closedCallBack(e);
			return;
		}
		if (StringUtils.isNotBlank(className)) {
			Object target = TypesContainer.createInstance(className);
			if (target instanceof ICloseCallBack) {
				((ICloseCallBack) target).closedCallBack(e);
			}
		}
	}

	private Control findControlOfClass(Control control, String className) {
		if (control == null || control.getClass().getName().equals(className)) {
			return control == null ? null : getControl(control.getKey());
		}
		if (control instanceof Container) {
			for (Control item : ((Container) control).getItems()) {
				Control found = findControlOfClass(item, className);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The client's answer to a confirm box: the listener kept in the page cache under the
	 * callback id is called with it.
	 */
	public void confirmCallBack(String callBackId, int result, String customValue) {
		String json = getPageCache().get(CONFIRM_CALLBACK_PREFIX + callBackId);
		if (json == null) {
			throw new KDException(BosErrorCode.variableNotFound, CONFIRM_CALLBACK_PREFIX + callBackId);
		}
		ConfirmCallBackListener listener = SerializationUtils.fromJsonString(json, ConfirmCallBackListener.class);
		listener.confirmCallBack(new MessageBoxClosedEvent(this, callBackId, result, customValue));
	}

	@Override
	public void activate() {
		getClientProxy().addAction("activate", getPageId());
	}

	/**
	 * The queued actions, after the grids of changed entries are bound again and the totals of
	 * the grids that asked for them are computed.
	 */
	@Override
	public List<Object> getActionResult() {
		for (String entryKey : new ArrayList<>(changedEntries)) {
			Control grid = getControl(entryKey);
			int focusRow = grid instanceof EntryGrid ? ((EntryGrid) grid).getEntryState().getFocusRow() : -1;
			updateView(entryKey);
			if (focusRow >= 0 && focusRow < getModel().getEntryRowCount(entryKey)) {
				((EntryGrid) grid).selectRows(focusRow);
			}
		}
		changedEntries.clear();
		ClientViewProxy proxy = (ClientViewProxy) getService(IClientViewProxy.class);
		for (String gridKey : proxy.takeLazySummaryGrids()) {
			Control grid = getControl(gridKey);
			if (grid instanceof EntryGrid) {
				((EntryGrid) grid).postLazySummaryAction();
			}
		}
		return proxy.getActionResult();
	}
}

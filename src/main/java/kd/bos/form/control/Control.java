package kd.bos.form.control;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * Base of every control on a form: its key, the view it lives in (and through the view the data
 * model and the client proxy that queues actions for the browser), its metadata flags (hidden,
 * visibility and lock bit masks) and its click listeners. The host binds a control with
 * {@link #bindData(BindingContext)} and hands it the values the client posted with
 * {@link #postBack(Object)}.
 */
@KSObject
@SdkPublic
public class Control {

	/**
	 * The key of the control, unique in its form.
	 */
	protected String key;

	/**
	 * The metadata id of the control.
	 */
	protected String id;

	/**
	 * The view the control belongs to; set by {@link #setView(IFormView)}.
	 */
	protected IFormView view;

	/**
	 * The client proxy of the view, taken from the view's services when the view is set.
	 */
	protected IClientViewProxy clientViewProxy;

	/**
	 * Click listeners added with {@link #addClickListener(ClickListener)}.
	 */
	protected List<ClickListener> clickListeners = new ArrayList<>();

	/**
	 * Item click listeners added with {@link #addItemClickListener(ItemClickListener)}.
	 */
	protected List<ItemClickListener> itemClickListeners = new ArrayList<>();

	private boolean invisible;

	private boolean designHidden;

	private Integer visibleIntegerVal;

	private Integer lockIntegerVal;

	@SimplePropertyAttribute
	@KSMethod
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@SimplePropertyAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@KSMethod
	public IFormView getView() {
		return view;
	}

	/**
	 * Attaches the control to a view, and takes the view's client proxy with it.
	 */
	public void setView(IFormView view) {
		this.view = view;
		this.clientViewProxy = view == null ? null : view.getService(IClientViewProxy.class);
	}

	/**
	 * The data model of the view (its IDataModel service), or null without a view.
	 */
	@KSMethod
	public IDataModel getModel() {
		if (view == null) {
			return null;
		}
		return view.getService(IDataModel.class);
	}

	/**
	 * Whether the control is hidden by its metadata.
	 */
	@SimplePropertyAttribute
	public boolean isInvisible() {
		return invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	/**
	 * Whether the control was hidden in the designer.
	 */
	@SimplePropertyAttribute
	public boolean isDesignHidden() {
		return designHidden;
	}

	public void setDesignHidden(boolean designHidden) {
		this.designHidden = designHidden;
	}

	/**
	 * The visibility bit mask by status (new 1, edit 2, view 4, init 8, submit 16, audit 32), or
	 * null when the metadata sets none.
	 */
	@SimplePropertyAttribute
	public Integer getVisibleIntegerVal() {
		return visibleIntegerVal;
	}

	public void setVisibleIntegerVal(Integer visibleIntegerVal) {
		this.visibleIntegerVal = visibleIntegerVal;
	}

	/**
	 * The lock bit mask by status (same bits as the visibility mask), or null when the metadata
	 * sets none.
	 */
	@SimplePropertyAttribute
	public Integer getLockIntegerVal() {
		return lockIntegerVal;
	}

	public void setLockIntegerVal(Integer lockIntegerVal) {
		this.lockIntegerVal = lockIntegerVal;
	}

	/**
	 * Binds the control to the data; a plain control has nothing to send.
	 */
	public void bindData(BindingContext bctx) {
	}

	/**
	 * Takes the value the client posted for this control: it becomes the control's view state in
	 * the client proxy, where {@code getViewState(key)} reads it back.
	 */
	public void postBack(Object value) {
		if (clientViewProxy != null) {
			clientViewProxy.postBack(getKey(), value);
		}
	}

	@KSMethod
	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	@KSMethod
	public void addItemClickListener(ItemClickListener listener) {
		itemClickListeners.add(listener);
	}

	/**
	 * The operation key under which a client call of {@code method} on this control is checked;
	 * by default the control key itself.
	 */
	public String getOpKey(String method, Object[] args) {
		return this.key;
	}

	/**
	 * Tells whether a listener must be called for an event: true when the listener's class (or a
	 * class above it) implements the callback {@code methodName} for an argument of
	 * {@code evtClass}; false when only an interface's default body would run, which does nothing.
	 */
	protected boolean isNotOverride(Class<?> listenerClass, String methodName, EventObject evt, Class<?> evtClass) {
		Class<?> argClass = evtClass != null ? evtClass : (evt != null ? evt.getClass() : EventObject.class);
		for (Method method : listenerClass.getMethods()) {
			if (!method.getName().equals(methodName) || method.getParameterCount() != 1) {
				continue;
			}
			if (method.getParameterTypes()[0].isAssignableFrom(argClass) && !method.getDeclaringClass().isInterface()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the form {@code formId} as a tooltip anchored on this control (modal on mobile forms).
	 * elementId and triggerType go to the client unchanged in the custom parameters.
	 */
	public void showFormByTips(String formId, String elementId, String triggerType) {
		if (formId == null || formId.trim().isEmpty() || view == null) {
			return;
		}
		FormShowParameter param = new FormShowParameter();
		param.getOpenStyle().setShowType(ShowType.ToolTips);
		FormShowParameter current = view.getFormShowParameter();
		if (current != null && current.getFormConfig() != null) {
			String modelType = current.getFormConfig().getModelType();
			if ("mobilebill".equals(modelType) || "mobileform".equals(modelType)) {
				param.getOpenStyle().setShowType(ShowType.Modal);
			}
		}
		Map<String, String> custParam = new HashMap<>();
		custParam.put("elementId", elementId);
		custParam.put("triggerType", triggerType);
		param.getOpenStyle().setCustParam(custParam);
		param.getOpenStyle().setTargetKey(getKey());
		param.setFormId(formId);
		view.showForm(param);
	}
}

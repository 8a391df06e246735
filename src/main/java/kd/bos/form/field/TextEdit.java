/*
 * Implements a text input control that handles client events and prepares field values going to
 * and from the client. Click, focus and enter-key events are passed to listener lists filled by
 * the add methods. For clicks, every listener's beforeClick runs first, and click runs only if
 * none cancelled. String values posted from the client are decoded with the form's configured
 * encoding and RSA-decrypted for password fields. For header fields they are also recorded in a
 * model context variable before going to the parent postBack. Outgoing password values are masked,
 * and postDataCheck enforces maximum text length, per language for multilingual text.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.config.VerityConfiguration;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.entity.LocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.decode.DecodeHandlerFactory;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.EnterKeyEvent;
import kd.bos.form.control.events.EnterKeyListener;
import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.control.events.InputFocusListener;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.rule.DecodeRulesHandle;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

import org.slf4j.LoggerFactory;

/**
 * 文本编辑控件
 */
@KSObject
@SdkPublic
public class TextEdit extends FieldEdit implements ISuportClick
{
	/**
	 * Span type used when each click callback is traced, so plugin listener calls are recorded
	 * under this category.
	 */
	private static final String SPAN_TYPE_PLUGIN = "plugin";
    private boolean sensitiveInfo;

	
	/**
	 * Filled by both addButtonClickListener and addClickListener; fireBeforeClick and fireClick
	 * iterate it in registration order.
	 */
	protected List<ClickListener> buttonClickListeners = new ArrayList<ClickListener>();

	public void addButtonClickListener(ClickListener listener)
	{
		buttonClickListeners.add(listener);
	}

	/**
	 * Holds the latest focus state reported through inputFocus.
	 */
	private boolean fireFocus = false;

	@KSMethod
	public boolean isFireFocus()
	{
		return fireFocus;
	}

	public void setFireFocus(boolean isFireFocus)
	{
		this.fireFocus = isFireFocus;
	}

	// ////访问焦点事件//////////////start
	private List<InputFocusListener> inputFocusListeners = new ArrayList<InputFocusListener>();

	@KSMethod
	public void addInputFocusListener(InputFocusListener listener)
	{
		// Each registration sends an updateControlMetadata action with fireFocusEvent=true, so the
		// client is told to report focus events; repeated calls send the action again.
		IClientViewProxy proxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
		List<Object> paras = new ArrayList<Object>(2);
		Map<String, Object> ctl = new HashMap<String, Object>();
		ctl.put("fireFocusEvent", true);
		paras.add(this.getKey());
		paras.add(ctl);
		proxy.addAction("updateControlMetadata", paras);
		this.inputFocusListeners.add(listener);
	}

	@KSMethod
	public void inputFocus(boolean isFocus)
	{
		// The state is stored before notifying, so listeners calling isFireFocus see the new
		// value.
		setFireFocus(isFocus);
		FireFocusEvent event = new FireFocusEvent(this);
		for (InputFocusListener inputFocusListener : this.inputFocusListeners)
		{
			inputFocusListener.inputFocus(event);
		}
	}

	@KSMethod
	public void setFireEnter(boolean fireEnter)
	{
		IClientViewProxy proxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
		List<Object> paras = new ArrayList<Object>(2);
		Map<String, Object> ctl = new HashMap<String, Object>();
		// Enter-key reporting is toggled here; addEnterKeyListener only stores the listener and
		// sends nothing to the client.
		ctl.put("setFireEnter", fireEnter);
		paras.add(this.getKey());
		paras.add(ctl);
		proxy.addAction("updateControlMetadata", paras);
	}

	// ////访问焦点事件//////////////end
	// ////回车事件////////
	private List<EnterKeyListener> enterKeyListeners = new ArrayList<EnterKeyListener>(10);

	@KSMethod
	public void addEnterKeyListener(EnterKeyListener listener)
	{
		this.enterKeyListeners.add(listener);
	}

	@KSMethod
	public void enterKeyEvent(String content)
	{
		// Every listener receives the same event carrying the text the client sent with the key
		// press.
		EnterKeyEvent event = new EnterKeyEvent(this, content);
		for (EnterKeyListener enterKeyListener : this.enterKeyListeners)
		{
			enterKeyListener.enterKeyEvent(event);
		}
	}

	// ///// 回车事件// //////////
	@SimplePropertyAttribute(name = "SensitiveInfo")
    public boolean isSensitiveInfo() {
        return sensitiveInfo;
    }

    public void setSensitiveInfo(boolean sensitiveInfo) {
        this.sensitiveInfo = sensitiveInfo;
    }

    public void click()
	{
		BeforeClickEvent event = new BeforeClickEvent(this);
		fireBeforeClick(event);
		// A cancel set by any single listener in beforeClick suppresses click for all listeners.
		if (!event.isCancel())
		{
			ClickEvent clickEvent = new ClickEvent(this);
			fireClick(clickEvent);
		}
	}

	protected void fireBeforeClick(BeforeClickEvent e)
	{
		for (ClickListener listener : buttonClickListeners)
		{
			// Try-with-resources closes the span even when the listener throws, but the exception
			// still ends the loop for later listeners.
			try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".beforeClick")) {
				listener.beforeClick(e);
			}
		}
	}

	protected void fireClick(ClickEvent e)
	{
		if (buttonClickListeners != null)
		{
			for (ClickListener listener : buttonClickListeners)
			{
				try (EntityTraceSpan span = EntityTracer.create(SPAN_TYPE_PLUGIN, listener.getClass().getName() + ".click")) {
					listener.click(e);
				}
			}
		}
	}
	
	@Override
	public Object getBindingValue(BindingContext bctx)
	{
		IDataEntityProperty prop = getProperty();

		// Only TextProp properties can be passwords; values of other property types are never
		// masked.
		boolean isPassword = false;
		if (prop instanceof TextProp)
		{
			TextProp textProp = (TextProp) prop;
			isPassword = textProp.isPassword();
		}

		Object v = super.getBindingValue(bctx);
		if (v instanceof ILocaleValue)
		{
			if (isPassword)
			{
				// A multilingual password is replaced by one masked LocaleValue, so no language's
				// text reaches the client.
				v = new LocaleValue("******");
			}
		} else
		{
			// Blank values, null included, become "", and masking applies only to non-blank text,
			// so an empty password is sent as "" rather than asterisks.
			if (StringUtils.isBlank(v))
			{
				v = "";
			} else
			{
				if (isPassword)
				{
					v = "******";
				}
			}
		}
		return v;
	}

	@Override
	public void addClickListener(ClickListener listener)
	{
		this.buttonClickListeners.add(listener);
	}

	@Override
	public void addItemClickListener(ItemClickListener listener)
	{

	}

	@Override
	protected boolean postDataCheck(Object value)
	{
		// When the configuration turns length checking off, every value passes.
		if(!VerityConfiguration.needCheckTextLength()){
			return true;
		}
		IDataEntityProperty prop = getProperty();
		if (null == value) {
			return true;
		}
		boolean legal = true;
		if (prop instanceof TextProp) {
			legal = checkTextBounds(value);
		}
		return legal;
	}

	private boolean checkTextBounds(Object value) {
		// Reached only after postDataCheck confirmed prop is a TextProp, so the cast holds.
		TextProp textProp = (TextProp) prop;
		boolean legal = true;
		if (prop instanceof MuliLangTextProp) {
			// A multilingual value that is not a Map leaves legal true and passes unchecked.
			if (value instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, String> multiLang = (Map<String, String>) value;
				for (Map.Entry<String, String> item : multiLang.entrySet()) {
					String itemValue = item.getValue();
					// 如果有一个值的长度超限，则认为不合法
					if (!isLegalBound(itemValue, textProp.getMaxLenth())) {
						legal = false;
						break;
					}
				}
			}
		} else {
			// Example: maxLength 5 and value "  abcdef " trims to 6 characters, which fails.
			legal = isLegalBound(value, textProp.getMaxLenth());
		}
		if (!legal) {
			// The message shows the display name plus the min and max lengths, though only the max
			// is tested here.
			String msg = ResManager.loadKDString("字段“%1$s”输入长度超出限定范围[%2$s,%3$s]。", "TextEdit_0",
					"bos-form-metadata");
			postErrorMessage = String.format(msg, prop.getDisplayName(), textProp.getMinLenth(),
					textProp.getMaxLenth());

		}
		return legal;
	}

	private boolean isLegalBound(Object value, int maxLength) {
		if (StringUtils.isBlank(value)) {
			return true;
		}
		// A maximum of 0 means no limit.
		if (0 == maxLength) {
			return true;
		}
		// Leading and trailing whitespace does not count toward the limit.
		int len = value.toString().trim().length();
		return len <= maxLength;
	}

	@Override
	public void postBack(Object value, int rowIndex,int parentRowIndex) {
			if(value instanceof String){
				// The decode handler is chosen by the form's configured encoding, and only String
				// values are decoded.
				String type = this.getView().getFormShowParameter().getFormConfig().getKdEncoding();
				value = DecodeHandlerFactory.getDecodeHandler(type).decode(value.toString());
			}

			// Decryption runs after decoding; values of non-password fields come back unchanged.
			value = decryptRsaContent(value);

		/*
		 * 记录一份从客户端过来的数据的原始值
		 */
		if (StringUtils.isBlank(this.getEntryKey())) {
			// Only header fields (blank entry key) store the raw posted value, under key plus
			// suffix, for sendUpdateAction to compare against later.
			this.getModel().putContextVariable(this.getKey() + TEXT_POST_MODEL_VALUE, value);
		}
		super.postBack(value, rowIndex, parentRowIndex);
		if (StringUtils.isNotBlank(value)) {
			// Only non-blank values reach addNewLineIfKeyField.
			this.addNewLineIfKeyField(1, rowIndex);
		}
	}

	private static final String TEXT_POST_VALUE = "textPostValue";
	private static final String TEXT_POST_MODEL_VALUE = "_textPostModelValue";

	@Override
	protected void sendUpdateAction(BindingContext bctx, Object v) {
		// Entry fields bypass the password comparison entirely.
		if (StringUtils.isNotBlank(getEntryKey())) {
			super.sendUpdateAction(bctx, v);
		} else {

			IDataEntityProperty prop = getProperty();

			boolean isPassword = false;
			if (prop instanceof TextProp) {
				TextProp textProp = (TextProp) prop;
				isPassword = textProp.isPassword();
			}

			/*
			 * 密码控件：如果服务端model值等于客户端提交的原始值，则不再发送更新
			 */
			if (isPassword) {
				// The parent's unmasked value is used here, not this class's masked one, and a
				// blank value becomes "" as getBindingValue does.
				Object originalValue = super.getBindingValue(bctx);
				if (StringUtils.isBlank(originalValue)) {
					originalValue = "";
				}
				Object postModelValue = this.getModel().getContextVariable(this.getKey() + TEXT_POST_MODEL_VALUE);
				// Example: the user posts "abc" and the model still holds "abc", so no update is
				// sent and the client keeps what it already shows.
				if (postModelValue != null && postModelValue.equals(originalValue)) {
					return;
				}
			}
			super.sendUpdateAction(bctx, v);
		}
	}

	@Override
	public boolean isDesensitizeField() {
		boolean isPassword = false;
		if (prop instanceof TextProp) {
			TextProp textProp = (TextProp) prop;
			isPassword = textProp.isPassword();
		}

		// Password fields are left out of desensitizing, because getBindingValue already replaces
		// their text with asterisks.
		if (isPassword) {
			return false;
		} else {
			return super.isDesensitizeField();
		}
	}

	/**
	 * 对java端收到的密文进行Rsa解密
	 * @param value 传输过来的密码
	 * @return 解密后的内容
	 */
	private Object decryptRsaContent(Object value) {

		if (this.getProperty() instanceof TextProp) {
			TextProp property = (TextProp) this.getProperty();
			boolean isPassword = property.isPassword();

			//字段为密码框，对密码进行解密后返回
			if (isPassword) {
				Object content = null;
				try {
					content = DecodeRulesHandle.decryptRsaContent(value);
				} catch (Exception e) { //解密失败，提示用户联系管理员，并将密钥刷新
					boolean isForceGet = false;
					// isForceGet is true only for a KDException carrying the nullError or
					// paramError code, and it is passed on when a fresh public key is requested.
					if (e instanceof KDException && (BosErrorCode.nullError.getCode().equals(((KDException) e).getErrorCode().getCode())
							|| BosErrorCode.paramError.getCode().equals(((KDException) e).getErrorCode().getCode()))) {
						isForceGet = true;
					}
					LoggerFactory.getLogger(TextEdit.class).error(String.format(ResManager.loadKDString("Rsa解密失败： %1$s", "TextEdit_2", "bos-form-metadata"), e.getMessage()));
					this.getView().showTipNotification(String.format(ResManager.loadKDString("【%1$s】字段异常导致修改值无效，请联系管理员。", "TextEdit_1", "bos-form-metadata"), property.getName()));
					// On failure the field keeps its current model value, and the client gets a
					// retryPublicKey action with the public key to use next.
					content = this.getModel().getValue(this.getKey()); //解密失败，填之前的原字段内容
					IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
					Map<String, String> map = new HashMap<>(1);
					map.put("publicKey", DecodeRulesHandle.getRsaPublicKey(isForceGet));
					proxy.addAction("retryPublicKey", map);
				}
				return content;
			}
		}
		return value;
	}

	/**
	 * 设置获取焦点时是否显示软键盘
	 * @param isShow 是否显示软键盘
	 */
	@KSMethod
	public void showSoftKeyboardWhenFocused(boolean isShow) {

		IClientViewProxy proxy = (IClientViewProxy) view
				.getService(IClientViewProxy.class);
		Map<String, Object> ctl = new HashMap<>(1);

		ctl.put("isShow", isShow);

		// Invokes the client-side control method directly instead of sending an
		// updateControlMetadata action.
		proxy.invokeControlMethod(this
				.getKey(), "showSoftKeyboardWhenFocused", ctl);
	}

}

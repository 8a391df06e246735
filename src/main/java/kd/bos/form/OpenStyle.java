package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * How and where a form opens: the show type, the container it opens in (target key), its inline
 * size and extra client parameters.
 */
public class OpenStyle implements Serializable {
	private static final long serialVersionUID = -4069624052813302312L;

	private ShowType showType = ShowType.MainNewTabPage;
	private String targetKey;
	private StyleCss inlineStyleCss;
	private Map<String, String> custParam;

	@SimplePropertyAttribute
	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	/**
	 * The show type the client uses: the one set, or a new tab of the main page when none is
	 * set.
	 */
	public ShowType getClientShowType() {
		return showType == null ? ShowType.MainNewTabPage : showType;
	}

	@SimplePropertyAttribute
	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}

	@ComplexPropertyAttribute
	public StyleCss getInlineStyleCss() {
		return inlineStyleCss;
	}

	public void setInlineStyleCss(StyleCss inlineStyleCss) {
		this.inlineStyleCss = inlineStyleCss;
	}

	@SimplePropertyAttribute
	public Map<String, String> getCustParam() {
		return custParam;
	}

	public void setCustParam(Map<String, String> custParam) {
		this.custParam = custParam;
	}

	/**
	 * The open style as sent to the client: showType (its value), targetKey, the inline width
	 * and height, and the custom parameters; empty entries are left out.
	 */
	public Map<String, Object> getConfig() {
		Map<String, Object> config = new HashMap<>(4);
		config.put("showType", getClientShowType().getValue());
		if (targetKey != null && !targetKey.isEmpty()) {
			config.put("targetKey", targetKey);
		}
		if (inlineStyleCss != null) {
			Map<String, Object> css = new HashMap<>(2);
			if (inlineStyleCss.getWidth() != null) {
				css.put("width", inlineStyleCss.getWidth());
			}
			if (inlineStyleCss.getHeight() != null) {
				css.put("height", inlineStyleCss.getHeight());
			}
			if (!css.isEmpty()) {
				config.put("inlineStyleCss", css);
			}
		}
		if (custParam != null && !custParam.isEmpty()) {
			config.put("custParam", custParam);
		}
		return config;
	}
}

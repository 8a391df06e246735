package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A text field that holds one text per language.
 */
public class MuliLangTextProp extends TextProp {

	public MuliLangTextProp() {
		setPropertyType(LocaleString.class);
	}
}

package kd.bos.form.control;

import kd.bos.form.control.events.KingScriptEditorEvent;
import kd.sdk.annotation.SdkPublic;

/**
 * Listens for the actions of the script code editor.
 */
@SdkPublic
public interface KingScriptEditorListener {

	/**
	 * The code editor asks for an action (configuration, debug protocol, ...).
	 */
	void codeEditorAction(KingScriptEditorEvent e);
}

/*
 * Carries the name, text and user-script flag fixed at construction and returns each unchanged
 * from its getter.
 */
package kd.bos.script.util;

import kd.bos.script.ScriptInfo;

/**
 * A script given by name and text.
 */
public class SimpleScriptInfo implements ScriptInfo {

	private final String name;
	private final String content;
	private final boolean userScript;

	/**
	 * Nothing is checked, so a null name or content is kept and later returned as null.
	 */
	public SimpleScriptInfo(String name, String content, boolean userScript) {
		this.name = name;
		this.content = content;
		this.userScript = userScript;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public boolean isUserScript() {
		return userScript;
	}
}

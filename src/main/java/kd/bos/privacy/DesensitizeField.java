package kd.bos.privacy;

import java.io.Serializable;

/**
 * How a private field is shown: its masking strategy ("PLAINTEXT", "CLICKVIEW", ...) and the
 * masking rule that turns the value into its masked text.
 */
public class DesensitizeField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String strategy;
	private String rule;

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}
}

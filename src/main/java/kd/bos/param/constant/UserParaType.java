package kd.bos.param.constant;

/**
 * The kinds of user option parameters.
 */
public final class UserParaType {

	/** Options of an entry grid (per form and grid key). */
	public static final String GRID = "grid";

	/** Options of a form. */
	public static final String FORM = "form";

	private UserParaType() {
	}
}

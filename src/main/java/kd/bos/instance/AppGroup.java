package kd.bos.instance;

/**
 * The app group of this node and whether it is in a gray upgrade, read from the system
 * properties {@code appgroup} and {@code appgroup.grayupgrade}.
 */
public final class AppGroup {

	private AppGroup() {
	}

	/**
	 * True while the node's apps are being upgraded in gray mode (metadata may be missing then).
	 */
	public static boolean isGrayUpgrade() {
		return Boolean.getBoolean("appgroup.grayupgrade");
	}
}

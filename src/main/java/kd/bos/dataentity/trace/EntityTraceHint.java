package kd.bos.dataentity.trace;

/**
 * How a trace span relates to the application performance monitor: linked to the current APM
 * trace or kept apart from it.
 */
public class EntityTraceHint {

	private static final EntityTraceHint LINK_APM = new EntityTraceHint(true);

	private static final EntityTraceHint DIS_LINK_APM = new EntityTraceHint(false);

	private final boolean linkAPM;

	private EntityTraceHint(boolean linkAPM) {
		this.linkAPM = linkAPM;
	}

	public static EntityTraceHint getHintLinkAPM() {
		return LINK_APM;
	}

	public static EntityTraceHint getHintDisLinkAPM() {
		return DIS_LINK_APM;
	}

	public boolean isLinkAPM() {
		return linkAPM;
	}
}

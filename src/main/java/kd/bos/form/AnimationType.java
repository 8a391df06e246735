package kd.bos.form;

/**
 * The animation the client plays when a form opens; {@link #none} plays none.
 */
public enum AnimationType {
	none,
	fade,
	slideLeft,
	slideRight,
	slideUp,
	slideDown
}

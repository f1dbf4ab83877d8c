package melvotra.geometry.manip;

/** A handle cannot take the requested position. */
public class ManipException extends Exception {
	private static final long serialVersionUID = 1L;

	public ManipException() {
	}
}

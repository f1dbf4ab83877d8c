package melvotra.scene3d.navtools;

/** Kind of snapping a tool performs; paired with an IIsectFilter. */
public enum SnapMode {
	NONE(false),
	ANY(false);

	public final boolean requiresFilter;

	private SnapMode(boolean requiresFilter) {
		this.requiresFilter = requiresFilter;
	}
}

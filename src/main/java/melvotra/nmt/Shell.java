package melvotra.nmt;

/** Java peer of a shell of the native non-manifold topology kernel. */
public class Shell {
	@SuppressWarnings("unused")
	private long d_peerObj;
}

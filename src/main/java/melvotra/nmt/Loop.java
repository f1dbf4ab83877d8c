package melvotra.nmt;

/** Java peer of a loop of the native non-manifold topology kernel. */
public class Loop {
	@SuppressWarnings("unused")
	private long d_peerObj;
}

package melvotra.nmt;

/** Java peer of a vertex of the native non-manifold topology kernel. */
public class Vertex {
	@SuppressWarnings("unused")
	private long d_peerObj;
}

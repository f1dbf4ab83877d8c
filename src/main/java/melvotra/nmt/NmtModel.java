package melvotra.nmt;

/** Java peer of a model of the native non-manifold topology kernel. */
public class NmtModel {
	static {
		System.loadLibrary("nmt");
	}

	@SuppressWarnings("unused")
	private long d_peerObj;

	public NmtModel() {
		jniInit();
	}

	@Override
	public void finalize() {
		jniDelete();
	}

	public native void addVertex(double loc[]);

	private native void jniInit();

	private native void jniDelete();
}

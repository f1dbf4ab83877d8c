/*
 * Walks the vertices of an NmtModel, Loop or Shell in native code. Each constructor hands its
 * source to the matching jniInit, the native side keeps its state in d_peerObj, and finalize
 * releases it through jniDelete. it wraps a model's iterator in NmtIt so it can drive a for-each
 * loop.
 */
package melvotra.nmt;

public 	class VertexIterator implements INmtIterator<Vertex> {
	@SuppressWarnings("unused")
	private long d_peerObj;
	
	public VertexIterator(NmtModel obj) {
		jniInit(obj);
	}

	public VertexIterator(Loop obj) {
		jniInit(obj);
	}

	public VertexIterator(Shell obj) {
		jniInit(obj);
	}
	
	@Override
	public void finalize() {
		jniDelete();
	}
	
	@Override
	public native void	next();
	
	public native void reset();
	
	@Override
	public native 	boolean			isValid();
	
	@Override
	public native Vertex				getCurrent();	

	public native 	void			getCurrentLoc(double loc[]);
	
	private native void		jniInit(NmtModel obj);
	
	private native void		jniInit(Loop obj);
	
	private native void		jniInit(Shell obj);
	
	private native 	void			jniDelete();

    public static Iterable<Vertex> it(NmtModel model) {
    	return new NmtIt<Vertex>(new VertexIterator(model));
    }
};

package melvotra.nmt;

/** An iterator over the topology of the native non-manifold kernel. */
public interface INmtIterator<T> {
	public void next();

	public boolean isValid();

	public T getCurrent();
}

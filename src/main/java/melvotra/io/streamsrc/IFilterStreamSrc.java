package melvotra.io.streamsrc;

/** 
 * An IFilterStreamSrc refers to a source that is a derived version of another source.
 */
public interface IFilterStreamSrc extends IStreamSrc
{
	/**
	 * The source being filtered; refilter rebuilds the chain over a new one.
	 */
	IStreamSrc getBaseSource();
}

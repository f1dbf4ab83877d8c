package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.FlattenedList;
import melvotra.util.theUtil;

/**
 *  A set of stencils, each for a certain range in a primitive set, and a default stencil.
 *	This allows combining of different stencils for different groups of polygons in a single PrimitiveSet.
 * Of course, the different stencil types must generate the same number of entries for each prim to be usable together for that domain.
 */
public class ElementGroup<ElemT> implements IElemSource<ElemT>, Serializable
{
	static final long serialVersionUID = 1L;
	
	/**
	 * Entries compare against a prim index by primBegin, so Arrays.binarySearch can search the
	 * entries array with an Integer key. The entries must therefore be sorted by primBegin and
	 * must not overlap.
	 */
	public static class Entry<ElemT> implements Serializable, Comparable<Integer>	// contains a set of elements
	{
		static final long serialVersionUID = 1L;

		public final int primBegin;		// the primitive index of the first prim on which these elements should be generated
		public final int primEnd;		// the primitive index + 1 of the final prim on which these elements should be generated
		public IElemSource<ElemT> gen;

		public Entry(IElemSource<ElemT> pgen, int pprimBegin, int pprimEnd)
		{
			primBegin = pprimBegin; primEnd = pprimEnd; gen = pgen;
		}

		@Override
		public int compareTo(Integer ix)
		{
			return primBegin - ix;
		}

		public Entry<ElemT> transform(Class<ElemT> cls, UnaryOperator<ElemT> transxform)
		{
			IElemSource<ElemT> ngen = gen.transform(cls,transxform);
			// Returning this when nothing changed lets ElementGroup.transform detect by identity
			// that no copy is needed.
			return (ngen == gen) ? this : new Entry<>(ngen,primBegin,primEnd);
		}
	}

	public final Entry<ElemT>[] entries;	// a set of (possibly disjoint) ranges of prims for which elements should be generated
	public final int numPrims;							// the total number of prims in the primitive set to which this source applies
	public final IElemSource<ElemT> defSrc;	// the default source for generating elements for ranges not marked in the set

	/**
	 * This is held softly so the table can be dropped under memory pressure and rebuilt. It is
	 * transient, so after deserialization it is null and is rebuilt on first use.
	 */
	private transient SoftReference<int[]> d_entryOffsets = null;	// the entry offsets and flags

	public ElementGroup(Entry<ElemT>[] pents, int pnumPrims, IElemSource<ElemT> pdef)
	{
		assert pents.length > 0;
		entries = pents; numPrims = pnumPrims; defSrc = pdef;
	}

	protected int[] getEntryOffsets()		// the entry offsets and flags
	{
		int[] ar;
		if (d_entryOffsets != null)
			if ((ar = d_entryOffsets.get()) != null) return ar;
		ar = calcEntryOffsets();
		d_entryOffsets = new SoftReference<>(ar);
		return ar;
	}

	/**
	 * Lists the ranges in prim order. A value ix >= 0 is entry ix. A value -ix-1 is the
	 * default-source gap just before entry ix, and -entries.length-1 is the gap after the last
	 * entry. For [5,10), [15,20) and numPrims 25 the result is [-1, 0, -2, 1, -3].
	 */
	private int[] calcEntryOffsets()		// the entry offsets and flags
	{
		// construct the iteration offsets
		List<Integer> entryoffsets = new ArrayList<Integer>();
		Entry<ElemT> prev = null;
		for (int ix = 0; ix < entries.length; ix++)
		{
			Entry<ElemT> cur = entries[ix];
			if ((prev == null && cur.primBegin > 0) || (prev != null && cur.primBegin > prev.primEnd))
			{
				entryoffsets.add(-ix-1);		// a range not in the rule set - generate strand with the default rule set
			}
			entryoffsets.add(ix);	// do entry ix
			prev = cur;
		}
		if (entries.length > 0 && numPrims > entries[entries.length-1].primEnd)				// a range not in the rule set off the end
			entryoffsets.add(-entries.length-1);
		return theUtil.toIntArray(entryoffsets);
	}

	@Override
	public int getNumPrims()
	{
		return numPrims;
	}

	@Override
	public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> post)
	{
		return null;
	}

	@Override
	public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> post)
	{
		return null;
	}

	@Override
	public boolean isComposite()
	{
		return true;
	}

	@Override
	public ElementGroup<ElemT> transform(Class<ElemT> cls, UnaryOperator<ElemT> transxform)
	{
		Entry<ElemT>[] nentries = theUtil.lazyTransform(entries,Entry.class,entry -> entry.transform(cls,transxform));
		IElemSource<ElemT> ndef = defSrc.transform(cls,transxform);
		return (nentries == entries && ndef == defSrc) ? this : new ElementGroup<>(nentries,numPrims,ndef);
	}

	private int findIx(int index)			// find the raw index for the entry at or before index
	{
		assert index >= 0;
		// A miss returns -(insertion point)-1, and -ix-2 turns that into the last entry starting
		// before index, or -1 if index is before the first entry. For entries starting at 0, 10
		// and 20, index 15 gives -3 and then 1.
		int ix = Arrays.binarySearch(entries,index);
		if (ix < 0) ix = -ix - 2;
		return ix;
	}

	private Entry<ElemT> find(int index)
	{
		int ix = findIx(index);
		if (ix < 0) return null;
		Entry<ElemT> ent = entries[ix];
		if (index >= ent.primEnd) return null;
		return ent;
	}

	@Override
	public IElemSource<ElemT> getPrimSource(int index)		// gets a simpler element source for a indexed primitive
	{
		int ix = findIx(index);
		if (ix < 0) return defSrc;
		Entry<ElemT> ent = entries[ix];
		if (index >= ent.primEnd) return defSrc;
		// Entry sources are indexed from their own primBegin.
		return ent.gen.getPrimSource(index-ent.primBegin);
	}

	@Override
	public Iterator<IElemSource<ElemT>> getPrimIterator(int index)
	{
		return new PrimIt(index);
	}

	private class PrimIt implements Iterator<IElemSource<ElemT>>
	{
		private int ix;
		private int eix;		// actual entry index
		private Iterator<IElemSource<ElemT>> entryit;

		private PrimIt(int pix) {
			ix = pix;
			eix = findIx(pix);
			if (eix >= 0 && pix < entries[eix].primEnd)
			{
				entryit = entries[eix].gen.getPrimIterator(pix-entries[eix].primBegin);
			}
			else
				entryit = null;
		}

		@Override
		public boolean hasNext() {
			return ix < numPrims;
		}

		@Override
		public IElemSource<ElemT> next() {
			IElemSource<ElemT> gen;
			// A negative eix means the iterator is still before the first entry. It switches to
			// that entry's iterator once ix reaches its primBegin.
			if (eix < 0)
			{
				gen = defSrc;
				ix++;
				if (entries.length > 0 && ix >= entries[0].primBegin)
				{
					eix = 0;
					entryit = entries[0].gen.getPrimIterator(0);
				}
			}
			else
			{
				Entry<ElemT> ent = entries[eix];
				if (ix >= ent.primEnd)
				{
					gen = defSrc;
					ix++;
					tryEnterNextRange();
				}
				else
				{
					gen = entryit.next();
					ix++;
					if (ix >= ent.primEnd && !(tryEnterNextRange()))
					{
						entryit = null;
					}
				}
			}
			return gen;
		}

		private boolean tryEnterNextRange()
		{
			if (eix < entries.length-1 && ix >= entries[eix+1].primBegin)
			{
				eix++;
				entryit = entries[eix].gen.getPrimIterator(0);
				return true;
			}
			return false;
		}
	}

	@Override
	public ElemT getPrimVertElement(int index, int vert)
	{
		int ix = findIx(index);
		// The default source is always queried at prim 0, so it must give the same elements for
		// every prim.
		if (ix < 0) return defSrc.getPrimVertElement(0,vert);
		Entry<ElemT> ent = entries[ix];
		if (index >= ent.primEnd) return defSrc.getPrimVertElement(0,vert);
		return ent.gen.getPrimVertElement(index-ent.primBegin,vert);
	}

	@Override
	public IElemSource<ElemT> subset(int begin, int count)
	{
		if (begin == 0 && count == numPrims) return this;
		int lastix = begin+count-1;
		int ix = findIx(begin);
		// The start lies in a gap, and the default source covers the whole subset only if it ends
		// before the next entry starts.
		if (ix < 0 || begin >= entries[ix].primEnd)
		{
			if (ix >= entries.length-1 || lastix < entries[ix+1].primBegin)
				return defSrc;
		}
		else if (lastix < entries[ix].primEnd)
		{
			return entries[ix].gen.subset(begin-entries[ix].primBegin,count);		// only one range is involved
		}
		// more than one range is involved; create an element sublist.
		return new ElementSubList<ElemT>(this,begin,count);
	}

	@Override
	public List<ElemT> generate(Class<ElemT> cls, List<? extends IPolygon> prims, IElemSource<Elements.Orient> orients, IPropsSrc props)
	{
		return new FlattenedList<>(new EList(cls, prims, orients, props));
	}

	private class EList extends AbstractList<List<ElemT>>
	{
		private final Class<ElemT> type;
		private final List<? extends IPolygon> prims;
		private final IElemSource<Elements.Orient> primOrients;
		private final IPropsSrc props;

		public EList(Class<ElemT> pcls, List<? extends IPolygon> pprims, IElemSource<Elements.Orient> porients, IPropsSrc pprops)
		{
			type = pcls;
			prims = pprims; primOrients = porients; props = pprops;
		}

		@Override
		public int size()
		{
			return getEntryOffsets().length;
		}

		@Override
		public List<ElemT> get(int index)
		{
			int eix = getEntryOffsets()[index];
			if (eix >= 0)
			{
				Entry<ElemT> q = entries[eix];
				int ncount = q.primEnd - q.primBegin;
				// Each range generates from views offset by primBegin. The flattened result keeps
				// the elements in prim order.
				return entries[eix].gen.generate(type,prims.subList(q.primBegin,q.primEnd),primOrients.subset(q.primBegin,ncount),props.subset(q.primBegin,ncount));
			}
			else
			{
				// This decodes the negative offsets from calcEntryOffsets. For example, -2 gives
				// six 0, so the gap runs from entries[0].primEnd to entries[1].primBegin. Here -1
				// starts the gap at 0, and the last code ends it at numPrims.
				int six = -eix - 2, six2 = six+1;
				int primBegin = six < 0 ? 0 : entries[six].primEnd;
				int primEnd = six2 >= entries.length ? numPrims : entries[six2].primBegin;
				int ncount = primEnd - primBegin;
				return defSrc.generate(type,prims.subList(primBegin,primEnd),primOrients.subset(primBegin,ncount),props.subset(primBegin,ncount));
			}
		}
	}
}

/*
 * Accumulates element sources covering consecutive runs of primitives, merging neighbours where
 * possible, and finish turns those runs into one source. Each add appends to a deque of entries
 * whose ranges are contiguous from zero. Group sources are split back into their parts and
 * composite sources into one entry per primitive, so merging works on the leaves. finish then
 * packs runs of single-primitive entries into flattened sources and wraps several entries in a
 * group that omits ranges held by the empty default source.
 */
package melvotra.geometry.objs.elem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import melvotra.util.theUtil;

public class ElementBuilder<ElemT>
{
    /**
     * Mutable run: gen and primEnd change as later adds merge into it, while primBegin stays
     * fixed.
     */
    private static class BEntry<ElemT>
    {
        public final int primBegin;
        public int primEnd;
        public IElemSource<ElemT> gen;
        public BEntry(IElemSource<ElemT> gen, int primBegin, int primEnd)
        {
            this.primBegin = primBegin;
            this.primEnd = primEnd;
            this.gen = gen;
        }
        public ElementGroup.Entry<ElemT> toEntry()
        {
            return new ElementGroup.Entry<>(gen, primBegin, primEnd);
        }
    }
    
    /**
     * Returned by finish when nothing was added, and used as the group default for ranges it
     * leaves out.
     */
    private final IElemSource<ElemT> d_emptySrc;
    private final Deque<BEntry<ElemT>> d_entries;
    
    public ElementBuilder(IElemSource<ElemT> emptySrc)
    {
        d_emptySrc = emptySrc;
        d_entries = new ArrayDeque<>();
    }
    
    /**
     * Turns pooled one-primitive sources into one entry starting where the last output entry ends,
     * e.g. three pending after an entry ending at 5 give the range 5..8; a single pending source
     * is used directly.
     */
    private static <ElemT> void addEntry(Deque<BEntry<ElemT>> outEntries, List<IElemSource<ElemT>> pending)
    {
        if(pending.isEmpty()) return;
        int primBegin = outEntries.isEmpty() ? 0 : outEntries.getLast().primEnd;
        IElemSource<ElemT> gen = pending.size() == 1 ? pending.get(0) : 
            new ElementFlattened<>(theUtil.<IElemSource<ElemT>>toArray(pending, IElemSource.class)); 
        outEntries.addLast(new BEntry<ElemT>(gen, primBegin, primBegin + pending.size()));
    }
    
    public IElemSource<ElemT> finish()
    {
        if(d_entries.isEmpty()) return d_emptySrc;
        
        Deque<BEntry<ElemT>> entries = new ArrayDeque<>();
        List<IElemSource<ElemT>> pending = new ArrayList<>();
        
        // Runs of single-primitive entries are pooled so they can become one flattened source; a
        // longer entry flushes the pool first so primitive order is kept.
        for(BEntry<ElemT> bEntry : d_entries)
        {
            if(bEntry.primEnd - bEntry.primBegin == 1)
            {
                pending.add(bEntry.gen);
            }
            else
            {
                if(!pending.isEmpty())
                {
                    addEntry(entries, pending);
                    pending.clear();
                }
                entries.add(bEntry);
            }
        }
        addEntry(entries, pending);
        
        // A single resulting entry needs no group wrapper.
        if(entries.size() == 1) return entries.getFirst().gen;
        
        int totalPrims = entries.isEmpty() ? 0 : entries.getLast().primEnd;
        
        List<ElementGroup.Entry<ElemT>> entryList = new ArrayList<ElementGroup.Entry<ElemT>>(entries.size());
        for(BEntry<ElemT> be : entries)
        {
            // Entries backed by the empty source are dropped; the group gets that source as its
            // default, and totalPrims still counts them.
            if(be.gen != d_emptySrc) entryList.add(be.toEntry());
        }
        return new ElementGroup<>(theUtil.<ElementGroup.Entry<ElemT>>toArray(entryList, ElementGroup.Entry.class), totalPrims, d_emptySrc);
    }

    public void add(Iterator<? extends IElemSource<ElemT>> gens, int numPrims)
    {
        for(int i = 0; i < numPrims; ++i)
        {
            assert gens.hasNext();
            add(gens.next(), 1);
        }
    }
    public void add(List<? extends IElemSource<ElemT>> gens)
    {
        for(int i = 0, lim = gens.size(); i < lim; ++i)
        {
            add(gens.get(i), 1);
        }
    }
    
    public void add(IElemSource<ElemT> gen, int numPrims)
    {
        // Zero or negative counts add nothing.
        if(numPrims <= 0) return;
        
        assert gen.isUnbounded() || gen.getNumPrims() >= numPrims;
        
        if(gen instanceof ElementGroup)
        {
            ElementGroup<ElemT> group = (ElementGroup<ElemT>)gen;
            int toAdd = numPrims;
            
            for(int i = 0; i < group.entries.length && toAdd > 0; ++i)
            {
                ElementGroup.Entry<ElemT> e = group.entries[i];
                
                // numPrims - toAdd primitives have been consumed so far; any gap before this
                // entry's primBegin is filled from the group default. E.g. an entry at 2..5 with
                // nothing consumed adds 2 default primitives, then 3 from the entry.
                int numPreDefAdd = Math.min(e.primBegin - (numPrims - toAdd), toAdd);
                if(numPreDefAdd > 0)
                {
                    add(group.defSrc, numPreDefAdd);
                    toAdd -= numPreDefAdd;
                    if(toAdd == 0) break;
                }
                
                int numGenAdd = Math.min(e.primEnd - e.primBegin, toAdd);
                add(e.gen, numGenAdd);
                toAdd -= numGenAdd;
            }
            
            // Primitives after the last group entry come from the default source.
            if(toAdd > 0) add(group.defSrc, toAdd);
            return;
        }
        // Composite sources such as ElementFlattened are expanded one primitive at a time so each
        // leaf can merge with its neighbours.
        if(gen.isComposite())
        {
            Iterator<IElemSource<ElemT>> scans = gen.getPrimIterator();
            for(int i = 0; i < numPrims; ++i)
            {
                add(scans.next(), 1);
               
            }
            return;
        }
        
        if(!d_entries.isEmpty())
        {
            BEntry<ElemT> last = d_entries.getLast();
            
            // Equal unbounded sources simply extend the last range.
            if(gen.isUnbounded() && last.gen.isUnbounded() && last.gen.equals(gen))
            {
                last.primEnd += numPrims;
                return;
            }
            
            // Merging is tried in both directions; a non-null result replaces the last entry's
            // source, and its range grows by numPrims.
            IElemSource<ElemT> ccatLast = last.gen.postConcatenate(gen);
            if(ccatLast != null)
            {
                last.gen = ccatLast;
                last.primEnd += numPrims;
                return;
            }
            
            IElemSource<ElemT> ccatSource = gen.preConcatenate(last.gen);
            if(ccatSource != null)
            {
                last.gen = ccatSource;
                last.primEnd += numPrims;
                return;
            }
        }
        // no existing entry or wasn't compatible - make new one
        int primBegin = d_entries.isEmpty() ? 0 : d_entries.getLast().primEnd;
        // The new range starts where the previous one ends, keeping ranges contiguous.
        d_entries.add(new BEntry<ElemT>(gen, primBegin, primBegin + numPrims));
    }
    
    /** current number of added primitives*/
    public int getNumPrims()
    {
        return d_entries.isEmpty() ? 0 : d_entries.getLast().primEnd;
    }
}

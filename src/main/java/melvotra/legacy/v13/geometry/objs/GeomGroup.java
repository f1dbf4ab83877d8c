/*
 * Replaces a stored legacy group with a current-model object during Java deserialization.
 * readResolve returns the result of convert. An empty list becomes the shared empty geometry. A
 * list that is all IGeom becomes one current GeomGroup. A mixed list becomes a node tree in which
 * each unbroken stretch of IGeom children is grouped into a single node, while the other children
 * are kept in their original order.
 */
package melvotra.legacy.v13.geometry.objs;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.util.theUtil;

public class GeomGroup implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public List<Object> children;

    public Object convert() {
        if (children.isEmpty()) {
            return EmptyGeom.INSTANCE;
        } else if (children.stream().allMatch(thing -> thing instanceof IGeom)) {
            return new melvotra.geometry.objs.GeomGroup(theUtil.filter(children, IGeom.class));
        } else {
            List<IGeomNode> childrenLatest = new ArrayList<>();

            Predicate<Object> filter = IGeom.class::isInstance;
            
            for (int i = 0; i < children.size();) {
                Object child = children.get(i);
                if (child instanceof IGeom) {
                    //find geometry runs and aggregate them
                    List<IGeom> runGeom = new ArrayList<>();
                    // The run length uses the same IGeom predicate, and every element from i up to
                    // runEnd is cast to IGeom, so the count must cover only the unbroken run that
                    // starts at i; for example, [g1, g2, n, g3] at i=0 should give 2.
                    int runCount = theUtil.getMatchCount(children.subList(i, children.size()), filter);
                    int runEnd =  i+runCount;
                    for (int runIndex = i; runIndex < runEnd; ++runIndex) {
                        runGeom.add((IGeom) children.get(runIndex));
                    }
                    childrenLatest.add(GeomNodeUtil.newNode(GeomUtil.group(runGeom)));
                    //increment to next non-run input
                    i += runCount;
                } else {
                    // A child that is not an IGeom must already be an IGeomNode, or this cast
                    // throws ClassCastException.
                    childrenLatest.add((IGeomNode) child);
                    ++i;
                }
            }
            
            return GeomNodeUtil.newNode(childrenLatest).prune();
        }
    }

    /**
     * Java serialization calls this after reading, so the stream yields the converted object in
     * place of this legacy group.
     */
    private Object readResolve() throws ObjectStreamException {
        return convert();
    }
}

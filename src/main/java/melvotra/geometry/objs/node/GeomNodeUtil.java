/*
 * Static helpers for a tree of geometry nodes, where each node holds a local transform, a local
 * geometry, a property set of per-primitive elements and a collection of children. Construction
 * chooses between a group, a leaf and the shared empty node. Flattening bakes accumulated
 * transforms into one grouped geometry with merged elements. Picking and searching recurse with
 * the query mapped into each node's local space and the hits mapped back out. Primitive indices
 * are numbered depth-first, the node's own primitives first and then each child's in order. Edit
 * helpers rebuild only changed paths and return the same node instance when nothing changed, so
 * callers can detect a no-op by identity.
 */
package melvotra.geometry.objs.node;

import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.EmptyGeom;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IBoxCollector;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IIsectCollector;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.ElementsBuilder;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CachedSupplier;
import melvotra.util.CancelledException;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;
import melvotra.util.Pair;
import melvotra.util.TaskProgress;
import melvotra.util.TriConsumer;
import melvotra.util.TriFunction;

public class GeomNodeUtil {
	/**
	 * Shared empty leaf. The four-argument newNode returns this instance whenever there are no
	 * children and the geometry is EmptyGeom.INSTANCE, so prune compares against it by identity.
	 */
	public static final IGeomNode EMPTY_NODE = new GeomNodeLeaf(TransformUtil.IDENTITY, EmptyGeom.INSTANCE, Elements.NONE);

	/**
	 * The cast holds because the four-argument overload, given no children, returns either
	 * EMPTY_NODE (itself a GeomNodeLeaf) or a new GeomNodeLeaf.
	 */
	public static GeomNodeLeaf newNode(IGeom geom) {
		return (GeomNodeLeaf) newNode(TransformUtil.IDENTITY, geom, Elements.NONE, Collections.emptyList());
	}

	public static GeomNodeLeaf newNode(ITransform xform, IGeom geom) {
		return (GeomNodeLeaf) newNode(xform, geom, Elements.NONE, Collections.emptyList());
	}

	public static GeomNodeLeaf newNode(ITransform xform, IGeom geom, IPropertySet elems) {
		return (GeomNodeLeaf) newNode(xform, geom, elems, Collections.emptyList());
	}

	public static GeomNodeLeaf newNode(IGeom geom, IPropertySet elems) {
		return (GeomNodeLeaf) newNode(TransformUtil.IDENTITY, geom, elems, Collections.emptyList());
	}

	/**
	 * Always builds a group, even for an empty collection, unlike the four-argument overload.
	 */
	public static GeomNodeGroup newNode(ITransform xform, Collection<? extends IGeomNode> children) {
		return new GeomNodeGroup(xform, EmptyGeom.INSTANCE, Elements.NONE, children);
	}

	public static GeomNodeGroup newNode(Collection<? extends IGeomNode> children) {
		return new GeomNodeGroup(TransformUtil.IDENTITY, EmptyGeom.INSTANCE, Elements.NONE, children);
	}

	/**
	 * Non-empty children always give a group, whatever the geometry. Without children, an empty
	 * geometry collapses to EMPTY_NODE and the given transform and elements are dropped.
	 */
	public static IGeomNode newNode(ITransform xform, IGeom geom, IPropertySet elems, Collection<? extends IGeomNode> children) {
		if (!children.isEmpty()) {
			return new GeomNodeGroup(xform, geom, elems, children);
		}

		if (geom == EmptyGeom.INSTANCE) {
			return EMPTY_NODE;
		}

		return new GeomNodeLeaf(xform, geom, elems);
	}

	/**
	 * With OPT_EXCLUDE_ROOT_XFORM set in transformMode, the root's own transform is left unbaked
	 * and reattached to the result; child transforms are baked in either way. A leaf with nothing
	 * to bake is returned as is.
	 */
	public static IGeomNode flatten(IGeomNode node, int transformMode) {
		boolean noTransform = test(transformMode, IGeomNode.OPT_EXCLUDE_ROOT_XFORM);
		if (node.getChildren().isEmpty() && (noTransform || node.getLocalTransform().isIdentity())) {
			return node;
		}

		/*flatten the geom*/
		TransformInfo info = noTransform ? TransformUtil.IDENTITY_INFO : node.getLocalTransform().getInfo();
		int transformFlags = IGeom.XOPT_RETAIN_TYPE;
		if (node.getChildren().isEmpty()) {
			return newNode(node.getLocalGeom().transform(info, transformFlags),
					Elements.transform(node.getLocalElements(), info));
		}

		List<IGeom> geoms = new ArrayList<>();
		ElementsBuilder eb = new ElementsBuilder();
		flatten(info, node, geoms, eb, transformFlags);

		IGeom geom = GeomUtil.group(geoms);
		IPropertySet elems = eb.finish();
		// When the root transform was excluded, the baked geometry is still in the root's local
		// space, so that transform is put back on the result; otherwise it is already baked in and
		// identity is used.
		return newNode(noTransform ? node.getLocalTransform() : TransformUtil.IDENTITY, geom, elems, Collections.emptyList());
	}

	/**
	 * Visits the node before its children, the same depth-first order that pickBox and pickPoints
	 * use for primitive indices. eb.add receives each geometry's primitive count so the merged
	 * elements line up with the concatenated primitives. A geometry that is empty, or becomes
	 * empty after transforming, contributes neither geometry nor elements.
	 */
	private static void flatten(TransformInfo info, IGeomNode node, List<IGeom> geoms, ElementsBuilder eb, int transformFlags) {
		IGeom geom = node.getLocalGeom();
		if (geom != EmptyGeom.INSTANCE) {
			geom = geom.transform(info, transformFlags);
			if (geom != EmptyGeom.INSTANCE) {
				geoms.add(geom);
				int nprims = geom.getNumPrims(IPrimitive.ALL_PRIMTYPES);
				eb.add(node.getLocalElements(), nprims);
			}
		}

		for (IGeomNode child : node.getChildren()) {
			// Each child's transform is composed onto the accumulated one, so a deep node carries
			// the product of every transform on its path.
			flatten(info.concatenate(child.getLocalTransform()), child, geoms, eb, transformFlags);
		}
	}

	/**
	 * Moves the hull into the node's local space with the inverse transform. A non-invertible
	 * transform prints the stack trace and skips this whole subtree. Hits go back out through the
	 * forward transform, and a primitive marked CW has its normal negated. Children receive the
	 * already-localised hull, so nested transforms stack.
	 */
	public static void pickBox(IGeomNode node, Object tag, IIsectFilter filter, ConvexHull hull, IBoxCollector isects) throws CancelledException {
		ITransform xform = node.getLocalTransform();
		final UnaryOperator<Supplier<Pair<Point3d, Vector3d>>> convertGetPointAndNormal;
		IBoxCollector xisects;
		if (!xform.isIdentity()) {
			try {
				hull = hull.transform(xform.invert().toMatrix(false));
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
				return;
			}

			// Building the point conversion is deferred until a face is reported, and the
			// conversion runs only when the collector calls get, so faces whose point is never
			// asked for cost nothing.
			convertGetPointAndNormal = input -> {
				Matrix4d xf = xform.toMatrix(false);
				return () -> {
					Pair<Point3d, Vector3d> pnt = input.get();
					return new Pair<>(Util3D.xform(xf, pnt.v1), Util3D.xform(xf, pnt.v2));
				};
			};

			xisects = new IBoxCollector() {
				@Override
				public void addFace(Object tag, int primIndex, Supplier<Pair<Point3d, Vector3d>> pntAndNormal) throws CancelledException {
					isects.addFace(tag, primIndex, convertGetPointAndNormal.apply(pntAndNormal));
				}

				@Override
				public void addNonFace(Object tag) throws CancelledException {
					isects.addNonFace(tag);
				}
			};
		} else {
			convertGetPointAndNormal = input -> input;

			xisects = isects;
		}

		// The primIndex seen by xisects2 is local to this node's own geometry, which is what the
		// orient lookup expects.
		IElemSource<Elements.Orient> orients = node.getElements(Elements.ORIENT);
		IBoxCollector xisects2 = new IBoxCollector() {
			@Override
			public void addFace(Object tag, int primIndex, Supplier<Pair<Point3d, Vector3d>> pntAndNormal) throws CancelledException {
				Supplier<Pair<Point3d, Vector3d>> get = () -> {
					Pair<Point3d, Vector3d> pt = pntAndNormal.get();
					// The flip happens on the local-space pair, before xisects maps it out through
					// the node's transform.
					if (orients.getPrimElement(primIndex) == Elements.Orient.CW) {
						return new Pair<>(pt.v1, Util3D.negate(pt.v2));
					} else {
						return pt;
					}
				};

				xisects.addFace(tag, primIndex, get);
			}

			@Override
			public void addNonFace(Object tag) throws CancelledException {
				xisects.addNonFace(tag);
			}
		};

		node.getLocalGeom().pickBox(tag, filter, hull, xisects2);

		Collection<? extends IGeomNode> children = node.getChildren();
		if (children.isEmpty()) {
			return;
		}

		// Child indices are shifted past everything before them. For example, if the own geometry
		// has 4 prims and the first child has 3, the second child's prim 0 is reported as 7.
		int primIndexOffset = node.getLocalGeom().getNumPrims(IPrimitive.ALL_PRIMTYPES);
		for (IGeomNode child : children) {
			final int fprimIndexOffset = primIndexOffset;
			// Child hits already carry the child's own transform and orientation, so this wrapper
			// only adds the offset and maps through this node's transform before calling isects
			// directly.
			pickBox(child, tag, filter, hull, new IBoxCollector() {
				@Override
				public void addFace(Object tag, int primIndex, Supplier<Pair<Point3d, Vector3d>> pntAndNormal) throws CancelledException {
					isects.addFace(tag, fprimIndexOffset + primIndex, convertGetPointAndNormal.apply(pntAndNormal));
				}

				@Override
				public void addNonFace(Object tag) throws CancelledException {
					isects.addNonFace(tag);
				}
			});

			primIndexOffset += child.getNumPrims(IPrimitive.ALL_PRIMTYPES);
		}
	}

	/**
	 * Moves the ray into local space, wraps the collector so points, normals, faces and infinite
	 * primitives go back out through the forward transform, and wraps acceptBox so box tests still
	 * happen in the caller's coordinates. A non-invertible transform skips the subtree.
	 */
	public static void pickPoints(final IGeomNode node, IIsectCollector isects, IIsectFilter filter, Object tag,
			Point3d start, Point3d end, Vector3d dir, ITest<AABox> acceptBox) {
		ITransform xform = node.getLocalTransform();
		if (!xform.isIdentity()) {
			final Matrix4d xf;
			try {
				xf = xform.invert().toMatrix(false);
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
				return;
			}

			start = Util3D.xform(xf, start);
			end = Util3D.xform(xf, end);
			dir = Util3D.xform(xf, dir);
			// The inverse transform changes the direction's length when it scales; for example, a
			// uniform scale of 2 halves it. Renormalising keeps dir a unit vector.
			dir.normalize();

			final TransformInfo reverseInfo = node.getLocalTransform().getInfo();
			// reverseMat is the node's forward local transform, which takes local-space points
			// into the parent's space.
			final Matrix4d reverseMat = reverseInfo.getMatrix();

			final IIsectCollector disects = isects;
			//pop the isects back into the regular coordinate system
			IIsectCollector xisects = new IIsectCollector() {
				@Override
				public void addNonFace(Object tag, Point3d point, GeomType geomType) {
					point = Util3D.xform(reverseMat, point);
					disects.addNonFace(tag, point, geomType);
				}

				@Override
				public void addFace(Object tag, Point3d point, int primIndex, Supplier<IFace> face, Supplier<Vector3d> normal) {
					point = Util3D.xform(reverseMat, point);

					Supplier<Vector3d> normal2 = () -> Util3D.xform(reverseMat, normal.get());
					// A null face supplier is passed on as null rather than wrapped.
					Supplier<IFace> face2 = face == null ? null : () -> face.get().transform(reverseInfo, 0);

					disects.addFace(tag, point, primIndex, face2, normal2);
				}

				@Override
				public void addInfinite(Object tag, Point3d point, GeomType geomType, IPrimitive prim) {
					point = Util3D.xform(reverseMat, point);
					prim = prim.transform(reverseInfo, 0);
					disects.addInfinite(tag, point, geomType, prim);
				}

				@Override
				public TaskProgress getProgress() {
					return disects.getProgress();
				}
			};

			//retest matching acceptBox (which is in regular coords)
			acceptBox = new XformTester(acceptBox, reverseInfo);

			isects = xisects;
		}

		IElemSource<Elements.Orient> orients = node.getElements(Elements.ORIENT);
		final IIsectCollector xisects = isects;
		IIsectCollector xisects2 = new IIsectCollector() {
			@Override
			public void addNonFace(Object tag, Point3d point, GeomType geomType) {
				xisects.addNonFace(tag, point, geomType);
			}

			@Override
			public void addFace(Object tag, Point3d point, int primIndex, Supplier<IFace> face, Supplier<Vector3d> normal) {
				Supplier<Vector3d> normal2 = () -> {
					Vector3d v = normal.get();
					if (orients.getPrimElement(primIndex) == Elements.Orient.CW) {
						v = Util3D.negate(v);
					}
					return v;
				};

				Supplier<IFace> face2 = face == null ? null : () -> {
					IFace f = face.get();
					// The face is flipped under the same CW condition that negates the normal, so
					// the two stay consistent.
					if (orients.getPrimElement(primIndex) == Elements.Orient.CW) {
						f = f.flipOrient();
					}
					return f;
				};

				face2 = face2 == null ? null : new CachedSupplier<>(face2);

				xisects.addFace(tag, point, primIndex, face2, normal2);
			}

			@Override
			public void addInfinite(Object tag, Point3d point, GeomType geomType, IPrimitive prim) {
				xisects.addInfinite(tag, point, geomType, prim);
			}

			@Override
			public TaskProgress getProgress() {
				return xisects.getProgress();
			}
		};

		node.getLocalGeom().pickPoints(xisects2, filter, tag, start, end, dir, acceptBox);

		Collection<? extends IGeomNode> children = node.getChildren();
		if (children.isEmpty()) {
			return;
		}

		int primIndexOffset = node.getLocalGeom().getNumPrims(IPrimitive.ALL_PRIMTYPES);
		for (IGeomNode child : children) {
			final int fprimIndexOffset = primIndexOffset;
			// Child hits go through xisects2, so the offset index is also looked up in this node's
			// orients, and this node's transform wrapper applies to them. The child gets the
			// localised ray and the wrapped acceptBox.
			pickPoints(child, new IIsectCollector() {
				@Override
				public void addNonFace(Object tag, Point3d point, GeomType geomType) {
					xisects2.addNonFace(tag, point, geomType);
				}

				@Override
				public void addFace(Object tag, Point3d point, int primIndex, Supplier<IFace> face, Supplier<Vector3d> normal) {
					xisects2.addFace(tag, point, fprimIndexOffset + primIndex, face, normal);
				}

				@Override
				public void addInfinite(Object tag, Point3d point, GeomType geomType, IPrimitive prim) {
					xisects2.addInfinite(tag, point, geomType, prim);
				}

				@Override
				public TaskProgress getProgress() {
					return xisects2.getProgress();
				}
			}, filter, tag, start, end, dir, acceptBox);

			primIndexOffset += child.getNumPrims(IPrimitive.ALL_PRIMTYPES);
		}
	}

	/**
	 * A LinkedHashSet drops equal DOFs and keeps their depth-first first-seen order before they
	 * are grouped. Nodes with empty geometry contribute their DOF too.
	 */
	public static IDOF getDOF(IGeomNode node) {
		Set<IDOF> dofs = new LinkedHashSet<>();
		getDOF(node, dofs);
		return IDOF.group(dofs);
	}

	private static void getDOF(IGeomNode node, Set<IDOF> dofs) {
		dofs.add(node.getLocalGeom().getDOF());
		for (IGeomNode child : node.getChildren()) {
			getDOF(child, dofs);
		}
	}

	public static <T> IGeomNode applyUniformProp(IPropertySet.Prop<T> prop, IGeomNode node, T v) {
		// The function ignores both the node and its old value and always yields v.
		return applyProp(prop, node, (k, v1) -> v);
	}

	/**
	 * Calls fn in pre-order with each node and its current value, but only for nodes whose
	 * geometry is not EmptyGeom.INSTANCE; children are visited either way. A value equal to the
	 * old one (Objects.equals) keeps the original property set. If nothing changes in the whole
	 * subtree, the same node instance is returned.
	 */
	public static <T> IGeomNode applyProp(IPropertySet.Prop<T> prop, IGeomNode node, BiFunction<IGeomNode, T, T> fn) {
		IPropertySet oldProps = node.getLocalElements();
		IPropertySet props = oldProps;
		if (node.getLocalGeom() != EmptyGeom.INSTANCE) {
			T oldVal = props.get(prop);
			T val = fn.apply(node, oldVal);

			if (!Objects.equals(val, oldVal)) {
				//don't create more geoms for no-ops
				IPropertySet newElements = Elements.copyOf(node.getLocalElements());
				newElements.setIfNotDefault(prop, val);

				props = Elements.finalizeElements(newElements);
			}
		}
		boolean propsChanged = props != oldProps;

		Collection<? extends IGeomNode> children = node.getChildren();
		ArrayList<IGeomNode> newChildren = null;
		int idx = 0;
		for (IGeomNode oldChild : node.getChildren()) {
			IGeomNode newChild = applyProp(prop, oldChild, fn);
			if (newChild != oldChild) {
				if (newChildren == null) {
					// The copy of the child list is made only on the first change; later changes
					// overwrite their own slot.
					newChildren = new ArrayList<>(children);
				}
				newChildren.set(idx, newChild);
			}
			++idx;
		}
		boolean childrenChanged = newChildren != null;
		if (childrenChanged) {
			children = newChildren;
		}

		if (!propsChanged && !childrenChanged) {
			return node;
		}

		return newNode(node.getLocalTransform(), node.getLocalGeom(), props, children);
	}

	/**
	 * elementFn receives primitive indices counted over the whole subtree, not per node.
	 */
	public static <T> IGeomNode applyElements(Elements.ElemProp<T> prop, IGeomNode node,
			BiFunction<Integer, IElemSource<T>, IElemSource<T>> elementFn) {
		return applyElements(
				prop.defVal,
				(node2) -> node2.getLocalElements().get(prop),
				(node2, elems, val) -> elems.setIfNotDefault(prop, val),
				node,
				elementFn);
	}

	/**
	 * indexOffset is a one-slot array so the lambda can keep a running primitive count across the
	 * pre-order calls from applyProp. It advances only for nodes whose geometry is not
	 * EmptyGeom.INSTANCE, because applyProp calls the function only for those.
	 */
	public static IGeomNode applyUVElements(IGeomNode node,
			TriFunction<String, Integer, IElemSource<Point2d>, IElemSource<Point2d>> elementFn) {
		int[] indexOffset = new int[] {0};
		return applyProp(Elements.UV, node, (node2, uvs) -> {
			Map<String, IElemSource<Point2d>> newUvs = null;
			int nprims = node2.getLocalGeom().getNumPrims(IPrimitive.ALL_PRIMTYPES);
			for (Map.Entry<String, IElemSource<Point2d>> e : uvs.entrySet()) {
				final String uvName = e.getKey();
				IElemSource<Point2d> oldUvs = e.getValue();
				IElemSource<Point2d> newUv = Elements.replaceElements(nprims, oldUvs, Elements.NO_UV, (i, v) -> {
					return elementFn.apply(uvName, indexOffset[0] + i, v);
				});

				if (newUv != oldUvs) {
					if (newUvs == null) {
						// The UV map is copied only when a channel actually changes. An untouched
						// map is returned as the same instance, so applyProp sees an equal value
						// and leaves the node as it is.
						newUvs = new ListMap<>(uvs);
					}
					newUvs.put(uvName, newUv);
				}
			}
			indexOffset[0] += nprims;

			return newUvs == null ? uvs : newUvs;
		});
	}

	/**
	 * A missing channel reads as NO_UV, and writing back NO_UV removes the channel from the map
	 * instead of storing it.
	 */
	public static IGeomNode applyUVElements(String uvName, IGeomNode node,
			BiFunction<Integer, IElemSource<Point2d>, IElemSource<Point2d>> elementFn) {
		return applyElements(
				Elements.NO_UV,
				(node2) -> {
					IElemSource<Point2d> uvs = node2.getLocalElements().get(Elements.UV).get(uvName);
					return uvs != null ? uvs : Elements.NO_UV;
				},
				(node2, elems, uvs) -> {
					Map<String, IElemSource<Point2d>> uvMap = new ListMap<>(node2.getLocalElements().get(Elements.UV));
					if (uvs != Elements.NO_UV) {
						uvMap.put(uvName, uvs);
					} else {
						uvMap.remove(uvName);
					}
					elems.setIfNotDefault(Elements.UV, uvMap);
				},
				node,
				elementFn);
	}

	/**
	 * getter reads a node's current element source and fn writes a replacement into a property
	 * set. Nodes with zero primitives are not given to elementFn. The children's index offset
	 * starts right after this node's own primitives.
	 */
	private static <T> IGeomNode applyElements(IElemSource<T> none, Function<IGeomNode, IElemSource<T>> getter,
			TriConsumer<IGeomNode, IPropertySet, IElemSource<T>> fn, IGeomNode node,
			BiFunction<Integer, IElemSource<T>, IElemSource<T>> elementFn) {
		IPropertySet oldProps = node.getLocalElements();
		IPropertySet props = oldProps;
		boolean propsChanged = false;

		int nprims = node.getLocalGeom().getNumPrims(IPrimitive.ALL_PRIMTYPES);
		if (nprims > 0) {
			IElemSource<T> oldVals = getter.apply(node);
			IElemSource<T> newVals = Elements.replaceElements(nprims, oldVals, none, elementFn);

			if (newVals != oldVals) {
				propsChanged = true;
				props = applyElementsVal(fn, node, props, newVals);
			}
		}
		int indexOffset = nprims;

		//visit children
		Collection<? extends IGeomNode> children = node.getChildren();
		ArrayList<IGeomNode> newChildren = null;
		int idx = 0;
		for (IGeomNode child : children) {
			final int fIndexOffset = indexOffset;
			IGeomNode newChild = applyElements(none, getter, fn, child, (i, v) -> {
				return elementFn.apply(fIndexOffset + i, v);
			});
			// Once a new list is started, every later child is appended whether changed or not.
			// For example, a change at idx 2 first copies children 0 and 1 from a fresh iterator,
			// then adds the new child.
			if (newChild != child || newChildren != null) {
				if (newChildren == null) {
					newChildren = new ArrayList<>(children.size());
					//fill in the missing ones
					Iterator<? extends IGeomNode> childIt = children.iterator();
					for (int i = 0; i < idx; ++i) {
						newChildren.add(childIt.next());
					}
				}
				newChildren.add(newChild);
			}

			// The offset advances by the child's getNumPrims even when the child is unchanged, so
			// later siblings keep correct indices.
			indexOffset += child.getNumPrims(IPrimitive.ALL_PRIMTYPES);
			++idx;
		}
		boolean childrenChanged = newChildren != null;
		if (childrenChanged) {
			children = newChildren;
		}

		if (!propsChanged && !childrenChanged) {
			return node;
		}

		return newNode(node.getLocalTransform(), node.getLocalGeom(), props, children);
	}

	/**
	 * fn writes into the result of Elements.copyOf rather than into props, and the result is
	 * finalized before use.
	 */
	private static <T> IPropertySet applyElementsVal(TriConsumer<IGeomNode, IPropertySet, T> fn, IGeomNode node,
			IPropertySet props, T newVals) {
		props = Elements.copyOf(props);
		fn.accept(node, props, newVals);
		return Elements.finalizeElements(props);
	}

	/**
	 * Removes children that prune down to EMPTY_NODE. For example, a group with empty geometry
	 * whose children all prune away is rebuilt with no children, which newNode turns into
	 * EMPTY_NODE, so its own parent drops it in turn. A node whose subtree is unchanged is
	 * returned as is.
	 */
	public static IGeomNode prune(IGeomNode node) {
		if (node == EMPTY_NODE) {
			return node;
		}

		boolean changed = false;
		List<IGeomNode> newChildren = new ArrayList<>(node.getChildren().size());
		for (IGeomNode oldChild : node.getChildren()) {
			IGeomNode newChild = prune(oldChild);
			if (newChild == EMPTY_NODE) {
				changed = true;
				continue;
			}

			changed |= newChild != oldChild;
			newChildren.add(newChild);
		}

		if (!changed) {
			return node;
		}

		/*if a parent only has a single child and no geometry, return the child*/
		if (node.getLocalGeom() == EmptyGeom.INSTANCE && newChildren.size() == 1) {
			TransformInfo childToParent = node.getLocalTransform().getInfo();
			// The parent's transform is pushed into the single remaining child, so collapsing the
			// parent does not move the child.
			return newChildren.get(0).transform(childToParent);
		}

		return newNode(node.getLocalTransform(), node.getLocalGeom(), node.getLocalElements(), newChildren);
	}

	/**
	 * Children receive the already-wrapped test and result, so each level's transform is stacked
	 * on the ones above it.
	 */
	public static void find(IGeomNode node, ITest<AABox> test, IResult<? super IPrimitive> result) {
		if (!node.getLocalTransform().isIdentity()) {
			final TransformInfo xform = node.getLocalTransform().getInfo();
			test = new XformTester(test, xform);
			result = new XformResult(result, xform);
		}

		node.getLocalGeom().find(test, result);
		for (IGeomNode child : node.getChildren()) {
			child.find(test, result);
		}
	}

	public static void getAll(IGeomNode node, IResult<? super IPrimitive> result) {
		// Flattens the entire tree on every call before reading the primitives.
		node.flatten().getLocalGeom().getAll(result);
	}

	/**
	 * Applies modGeom and modElems to every node through each child's modify, and rebuilds a node
	 * only when its geometry, elements or a child changed by identity. A node left with empty
	 * geometry and no children becomes EMPTY_NODE.
	 */
	public static IGeomNode modify(IGeomNode node,
			Function<IGeom, IGeom> modGeom,
			Function<IPropertySet, IPropertySet> modElems) {
		IGeom oldGeom = node.getLocalGeom();
		IPropertySet oldElems = node.getLocalElements();
		IGeom geom = modGeom.apply(oldGeom);
		IPropertySet elems = modElems.apply(oldElems);

		Collection<? extends IGeomNode> children = node.getChildren();
		ArrayList<IGeomNode> newChildren = null;
		int idx = 0;
		for (IGeomNode oldChild : node.getChildren()) {
			IGeomNode newChild = oldChild.modify(modGeom, modElems);
			if (oldChild != newChild || newChildren != null) {
				if (newChildren == null) {
					newChildren = new ArrayList<>(children.size());
					//fill in the missing ones
					Iterator<? extends IGeomNode> childIt = children.iterator();
					for (int i = 0; i < idx; ++i) {
						newChildren.add(childIt.next());
					}
				}
				newChildren.add(newChild);
			}
			++idx;
		}

		if (oldGeom == geom && oldElems == elems && newChildren == null) {
			return node;
		}

		if (newChildren != null) {
			children = newChildren;
		}

		return GeomNodeUtil.newNode(node.getLocalTransform(), geom, elems, children);
	}

	/**
	 * Produces one pair per node, or one per member of a flattened GeomGroup, in pre-order,
	 * without baking any geometry. Empty geometries are included.
	 */
	public static List<Pair<TransformInfo, IGeom>> quickFlatten(IGeomNode node, int quickFlattenMode) {
		ArrayList<Pair<TransformInfo, IGeom>> list = new ArrayList<>();
		quickFlatten(node, quickFlattenMode, list);
		return list;
	}

	public static void quickFlatten(IGeomNode node, int quickFlattenMode, List<Pair<TransformInfo, IGeom>> list) {
		quickFlatten(TransformUtil.IDENTITY, node, quickFlattenMode, list);
	}

	private static void quickFlatten(ITransform xform, IGeomNode node, int quickFlattenMode, List<Pair<TransformInfo, IGeom>> list) {
		// The node's own transform is composed in before its geometry is recorded, so each pair
		// carries the full root-to-node transform.
		xform = xform.concatenate(node.getLocalTransform());

		TransformInfo info = xform.getInfo();

		boolean flattenGroup = test(quickFlattenMode, IGeomNode.OPT_FLATTEN_GEOM_GROUPS);
		if (flattenGroup && node.getLocalGeom() instanceof GeomGroup) {
			/*flatten the group geom, but keep separate geom until the end*/
			List<IGeom> flat = GeomUtil.flatten(node.getLocalGeom());
			for (IGeom g : flat) {
				list.add(new Pair<>(info, g));
			}
		} else {
			/*Note: keep all children seperate by adding one per node*/
			list.add(new Pair<>(info, node.getLocalGeom()));
		}

		for (IGeomNode child : node.getChildren()) {
			quickFlatten(xform, child, quickFlattenMode, list);
		}
	}

	/**
	 * True only when every bit of testFor is set in value. For example, value 0b101 gives true for
	 * 0b100 and false for 0b110; a testFor of 0 is always true.
	 */
	public static boolean test(int value, int testFor) {
		return (value & testFor) == testFor;
	}

	/**
	 * Considers only leaves that either keep a DOF other than FREE, ask for baking, or have an
	 * identity local transform. Such a leaf is replaced by a fresh identity-transform leaf with
	 * baked geometry and elements, but only if the combined transform is accepted for the
	 * geometry's retained DOF. In every other case the node is returned unchanged, without the
	 * given transform applied.
	 */
	public static IGeomNode bakeIfRecommended(TransformInfo transform, IGeomNode node) {
		if (node.isLeaf()
				&& (node.getLocalGeom().getRetainingDOF() != IDOF.FREE
				|| node.getLocalGeom().getBakeTransform()
				|| node.getLocalTransform().isIdentity())) {
			transform = transform.concatenate(node.getLocalTransform());
			if (transform.isIdentity()) {
				return node;
			}

			if (transform.isAccepted(node.getLocalGeom().getRetainingDOF())) {
				return newNode(node.getLocalGeom().transform(transform, IGeom.XOPT_RETAIN_TYPE), Elements.transform(node.getLocalElements(), transform));
			}
		}

		return node;
	}

	/**
	 * Maps each local-space box forward by the transform before asking the wrapped test. The
	 * transformed axis-aligned box can be larger than the original, for example after a rotation.
	 */
	private static class XformTester implements ITest<AABox> {
		private final ITest<AABox> base;
		private final TransformInfo xform;

		public XformTester(ITest<AABox> base, TransformInfo xform) {
			this.base = base;
			this.xform = xform;
		}

		@Override
		public Containment test(AABox box) {
			/*xform the AABB - this can make it larger*/
			box = new AABox(box);
			// The box is copied first so the caller's box is not the one transformed.
			box.transformEq(xform.getMatrix());

			return base.test(box);
		}
	}

	/**
	 * Maps each found primitive out through the transform, with flags 0, before marking it in the
	 * wrapped result.
	 */
	private static class XformResult implements IResult<IPrimitive> {

		private final TransformInfo d_xform;
		private final IResult<? super IPrimitive> d_base;

		public XformResult(IResult<? super IPrimitive> base, TransformInfo xform) {
			super();
			d_xform = xform;
			d_base = base;
		}

		@Override
		public void mark(IPrimitive geom, Containment containment) {
			IPrimitive xgeom = geom.transform(d_xform, 0);
			d_base.mark(xgeom, containment);
		}
	}

	/**
	 * Pre-order iterator that yields the node first and then everything from each child's
	 * flatIterator in turn. A null childIt means the node itself has not been returned yet.
	 */
	protected static class FlatIterator implements Iterator<IGeomNode> {
		private final IGeomNode node;
		private Iterator<? extends IGeomNode> childIt;
		private Iterator<? extends IGeomNode> childItemIt;

		public FlatIterator(IGeomNode node) {
			this.node = node;
			this.childIt = null;
			this.childItemIt = null;
		}

		@Override
		public boolean hasNext() {
			// childItemIt is null only before the first next. After that, next moves on to the
			// following child as soon as the current one runs out, so checking the current
			// iterator alone is enough.
			return childItemIt == null || childItemIt.hasNext();
		}

		@Override
		public IGeomNode next() {
			if (childIt == null) {
				IGeomNode ret = node;

				childIt = node.getChildren().iterator();
				if (childIt.hasNext()) {
					childItemIt = childIt.next().flatIterator();
					// Each child's flat iterator is expected to yield at least the child itself;
					// an empty one would end the iteration early.
					assert childItemIt.hasNext();
				} else {
					childItemIt = Collections.emptyIterator();
				}

				return ret;
			}

			IGeomNode ret = childItemIt.next();
			// Switching to the next child right away keeps hasNext from seeing an exhausted
			// iterator while children remain.
			if (!childItemIt.hasNext() && childIt.hasNext()) {
				childItemIt = childIt.next().flatIterator();
				assert childItemIt.hasNext();
			}

			return ret;
		}
	}
}

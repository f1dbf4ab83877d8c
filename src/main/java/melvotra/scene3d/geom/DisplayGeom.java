/*
 * Pairs a geometry node with the per-primitive properties used to draw it. One prop is wrapped as
 * uniform and several as flattened. transform and quickTransform delegate to the node and return
 * this same object when the node comes back unchanged, so nothing new is allocated.
 */
package melvotra.scene3d.geom;

import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;

public class DisplayGeom {
	/**
	 * Shared instance holding the empty node and no props.
	 */
	public static final DisplayGeom EMPTY = new DisplayGeom(GeomNodeUtil.EMPTY_NODE, new FlattenedProps());
	
	public final IGeomNode 		node;
	public final IPropsSrc		props;
	
	public DisplayGeom(IGeomNode geom, IPropsSrc props) {
		this.node = geom;
		this.props = props;
	}
	
	public DisplayGeom(IGeomNode geoms, IPrimProps prop) {
		this(geoms, new UniformProps(prop));
	}
	
	public DisplayGeom(IGeomNode geoms, IPrimProps ... props) {
		this(geoms, new FlattenedProps(props));
	}
	
	public DisplayGeom transform(TransformInfo xform) {
		IGeomNode newNode = node.transform(xform);
		if(newNode == node) {
			return this;
		} else {
			return new DisplayGeom(newNode, props);
		}
	}
	
	public DisplayGeom quickTransform(TransformInfo xform) {
		IGeomNode newNode = node.quickTransform(xform);
		if(newNode == node) {
			return this;
		} else {
			return new DisplayGeom(newNode, props);
		}
	}
}

/*
 * Each concrete property class replaces itself on deserialization with its namesake in
 * melvotra.scene3d.geom.IPrimProps, passing along the color it inherits from AProps. A true
 * cullFace flag becomes the OPT_CULLFACE bit of an option mask.
 */
package melvotra.legacy.v7.scene3d.geom;

import java.awt.Color;
import java.io.ObjectStreamException;
import java.io.Serializable;

import melvotra.scene3d.geom.IMaterial;

public interface IPrimProps extends Serializable {

	abstract class AProps implements IPrimProps {
		static final long serialVersionUID = 1L;

		public Color color;
	}

	class GenericProps extends AProps {
		static final long serialVersionUID = 1L;

		public IMaterial material;
		public boolean cullFace;
		public double edgeWidth;
		public double pointSize;

		private Object readResolve() throws ObjectStreamException {

			// The mask starts empty, and OPT_CULLFACE is the only bit the stored fields can set.
			int n = 0;
			if (cullFace)
				n |= melvotra.scene3d.geom.IPrimProps.OPT_CULLFACE;

	        // These props carry no stipple field, so 255 is supplied here, while Edge passes
	        // DEF_STIPPLE instead.
	        final int edgeStipple = 255;

			return new melvotra.scene3d.geom.IPrimProps.GenericProps(
					color, material, edgeWidth, edgeStipple, pointSize, n);
		}
	}

	class Face extends AProps {
		static final long serialVersionUID = 1L;

		public boolean cullFace;
		public IMaterial material;

		private Object readResolve() throws ObjectStreamException {
			int n = 0;
			if (cullFace)
				n |= melvotra.scene3d.geom.IPrimProps.OPT_CULLFACE;

			return new melvotra.scene3d.geom.IPrimProps.Face(color, material, n);
		}
	}

	class Edge extends AProps {
		static final long serialVersionUID = 1L;

		public double edgeWidth;

		private Object readResolve() throws ObjectStreamException {
	        final int edgeStipple = melvotra.scene3d.geom.IPrimProps.DEF_STIPPLE;

			return new melvotra.scene3d.geom.IPrimProps.Edge(color, edgeWidth,
					edgeStipple, 0);
		}
	}

	class Vertex extends AProps {
		static final long serialVersionUID = 1L;

		public double pointSize;

		private Object readResolve() throws ObjectStreamException {
			return new melvotra.scene3d.geom.IPrimProps.Vertex(color, pointSize);
		}
	}
}

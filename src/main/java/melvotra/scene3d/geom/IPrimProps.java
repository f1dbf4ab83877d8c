/*
 * Defines immutable display properties for vertices, edges and faces: colour, option bits,
 * material, edge width and stipple, and point size. AProps holds colour and options and reports
 * fixed defaults for every other getter; Vertex, Face and Edge each store just the fields their
 * primitive uses, while GenericProps stores all of them. Setters return a new object, and a setter
 * for a field the subclass does not store falls back to a GenericProps. GenericProps.optimize
 * narrows a general object back to the smallest class for a given primitive mode.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import melvotra.util.theUtil;

public interface IPrimProps extends Serializable {
	/**
	 * Puts repeat factor 1 in the high half and an all-ones pattern in the low half, so
	 * makeStipple(1, 0xFFFF) gives 0x0001FFFF; the Edge and GenericProps constructors assert that
	 * a stipple is never zero.
	 */
	int DEF_STIPPLE = Edge.makeStipple(1, (short)0xFFFF);

	/**
	 * Black, no material, width 1, default stipple, point size 1 and no option bits, the same
	 * values AProps reports for fields a subclass does not store.
	 */
	IPrimProps DEF = new GenericProps(Color.BLACK, null, 1, DEF_STIPPLE, 1, 0);

	int OPT_SELECTED = 0x1;
	int OPT_CULLFACE = 0x2;

	/**
	 * Option bits each primitive kind keeps; optimize masks with these, so CULLFACE survives only
	 * on faces.
	 */
	int FACE_OPTIONS = OPT_SELECTED | OPT_CULLFACE;
	int EDGE_OPTIONS = OPT_SELECTED;
	int VERT_OPTIONS = OPT_SELECTED;

	int getOptions();
	/**
	 * True only when every bit of the argument is set, e.g. options 0x1 tested with 0x3 gives
	 * false.
	 */
	boolean testOptions(int bits);

	IPrimProps setOptions(int newOptions);

	Color getColor();
	IPrimProps setColor(Color color);

	IMaterial getMaterial();
	IPrimProps setMaterial(IMaterial material);

	double getEdgeWidth();
	IPrimProps setEdgeWidth(double newWidth);

	int getEdgeStipple();
	IPrimProps setEdgeStipple(int newStipple);

	double getPointSize();
	IPrimProps setPointSize(double newSize);

	@Override
	int hashCode();

	@Override
	boolean equals(Object p);

	public static abstract class AProps implements IPrimProps {
		static final long serialVersionUID = 1;

		public final Color color;
		/**
		 * Stored as a byte, so only the low 8 bits of the constructor argument are kept.
		 */
		public final byte  options;

		public AProps(Color color, int options) {
			this.color   =  color;
			this.options = (byte)options;
		}

		/**
		 * Sums the same getter values that equals compares, so subclass fields are included and
		 * equal objects get equal hashes.
		 */
		@Override public int hashCode()
			{ return 0x52334F + theUtil.hashCode(getOptions())
				+ theUtil.hashCode(getEdgeWidth())
				+ theUtil.hashCode(getPointSize())
				+ theUtil.hashCode(getColor())
				+ theUtil.hashCode(getMaterial())
				+ theUtil.hashCode(getEdgeStipple()); }

		/**
		 * Compares getter values against any IPrimProps, so a Vertex and a GenericProps reporting
		 * the same values are equal; widths and sizes are compared with ==.
		 */
		@Override public boolean equals(Object o) {
			if (o == this)                       return true;
			if (!(o instanceof IPrimProps))      return false;
			IPrimProps p = (IPrimProps)o;
			return getOptions()     == p.getOptions()
				&& getEdgeWidth()   == p.getEdgeWidth()
				&& getEdgeStipple() == p.getEdgeStipple()
				&& getPointSize()   == p.getPointSize()
				&& theUtil.equal(getColor(),    p.getColor())
				&& theUtil.equal(getMaterial(), p.getMaterial()); }

		@Override public int     getOptions ()              { return options; }
		@Override public boolean testOptions(int mask)      { return (options & mask) == mask; }
		@Override public Color   getColor ()                { return color; }
		/**
		 * Fixed defaults for fields this class does not store; subclasses that hold the field
		 * override the getter.
		 */
		@Override public IMaterial getMaterial()            { return null; }
		@Override public double  getEdgeWidth()             { return 1; }
		@Override public int     getEdgeStipple()           { return DEF_STIPPLE; }
		@Override public double  getPointSize()             { return 1; }

		/**
		 * Each setter copies every current getter value into a GenericProps with one value
		 * replaced, so setting an edge width on a Vertex yields a GenericProps; subclasses
		 * override the setters for fields they own to keep their own type.
		 */
		@Override public IPrimProps setMaterial  (IMaterial   newMat   ) { return new GenericProps(color, newMat, getEdgeWidth(), getEdgeStipple(), getPointSize(), options); }
		@Override public IPrimProps setEdgeWidth (double      newWidth ) { return new GenericProps(color, getMaterial(), newWidth, getEdgeStipple(), getPointSize(), options); }
		@Override public IPrimProps setEdgeStipple(int        newStipple) { return new GenericProps(color, getMaterial(), getEdgeWidth(), newStipple, getPointSize(), options); }
		@Override public IPrimProps setPointSize (double      newSize  ) { return new GenericProps(color, getMaterial(), getEdgeWidth(), getEdgeStipple(), newSize  , options); }
	}

	public static class Vertex extends AProps {
		static final long serialVersionUID = 1;

		public final double pointSize;

		public Vertex(Color color, double pointSize)
			{ this(color, pointSize, 0); }
		public Vertex(Color color, double pointSize, int options) {
			super(color, options);
			this.pointSize = pointSize;
		}

		@Override public double getPointSize ()          { return pointSize; }
		/**
		 * These setters keep the Vertex type; the inherited material, edge width and stipple
		 * setters produce a GenericProps instead.
		 */
		@Override public Vertex setPointSize (double s)  { return new Vertex(color, s, options); }

		@Override public Vertex setColor     (Color c)   { return new Vertex(c, pointSize, options); }
		@Override public Vertex setOptions   (int newOpts)   { return new Vertex(color, pointSize, newOpts); }
	}

	public static class Face extends AProps {
		static final long serialVersionUID = 1;

		public final IMaterial material;

		public Face(Color color, IMaterial material, int options) {
			super(color, options);
			this.material = material;
		}

		@Override public IMaterial getMaterial()      { return material; }

		/**
		 * Material, colour and options stay a Face; the edge and point setters go through AProps
		 * and return a GenericProps that keeps this material.
		 */
		@Override public Face setMaterial  (IMaterial n)        { return new Face(color, n, options); }
		@Override public Face setColor     (Color c)            { return new Face(c,     material, options); }
		@Override public Face setOptions   (int newOpts)   { return new Face(color, material, newOpts); }

	}

	public static class Edge extends AProps {
		static final long serialVersionUID = 1;

		public final double edgeWidth;
		public final int    stipple;

		public Edge(Color color, double edgeWidth, int stipple, int options) {
			super(color, options);

			assert stipple != 0;
			this.stipple   = stipple;
			this.edgeWidth = edgeWidth;
		}
		/**
		 * After default deserialization, a stipple read as zero is replaced by DEF_STIPPLE through
		 * theUtil.assignFinalField; if that throws, the trace is printed and stipple stays zero.
		 */
		private void readObject(final ObjectInputStream aStream) throws IOException, ClassNotFoundException {
			aStream.defaultReadObject();

			if (stipple == 0) {
				try {
					theUtil.assignFinalField(this, Edge.class, "stipple", DEF_STIPPLE);
				}
				catch (Exception anException) {
					anException.printStackTrace();
				}
			}
		}

		@Override public int    getEdgeStipple()        { return stipple; }
		@Override public double getEdgeWidth()          { return edgeWidth; }

		@Override public Edge setEdgeWidth   (double n)       { return new Edge(color, n, stipple, options); }
		@Override public IPrimProps setEdgeStipple(int n)     { return new Edge(color, edgeWidth, n, options); }
		@Override public Edge setColor       (Color c)        { return new Edge(c    , edgeWidth, stipple, options); }
		@Override public Edge setOptions     (int newOpts)    { return new Edge(color, edgeWidth, stipple, newOpts); }

		/**
		 * Factor goes to bits 16 and up and the pattern to the low 16 bits; the mask stops a short
		 * such as 0xFFFF, which widens to -1, from overwriting the factor bits.
		 */
		public static int makeStipple(int factor, short pattern) {
			return ((factor) << 16) | ((int)pattern & 0xFFFF);
		}
	}

	public static class GenericProps extends AProps {
		static final long serialVersionUID = 1;

		public final IMaterial material;
		public final double edgeWidth, pointSize;
		public final int    edgeStipple;

		public GenericProps(Color color, IMaterial material, double edgeWidth, int edgeStipple, double pointSize, int options) {
			super(color, options);

			assert edgeStipple != 0;
			this.material = material;
			this.edgeWidth = edgeWidth;
			this.edgeStipple = edgeStipple;
			this.pointSize = pointSize;
		}
		/**
		 * Same zero-stipple repair as Edge, applied to edgeStipple.
		 */
		private void readObject(final ObjectInputStream aStream) throws IOException, ClassNotFoundException {
			aStream.defaultReadObject();

			if (edgeStipple == 0) {
				try {
					theUtil.assignFinalField(this, GenericProps.class, "edgeStipple", DEF_STIPPLE);
				}
				catch (Exception anException) {
					anException.printStackTrace();
				}
			}
		}

		@Override public IMaterial getMaterial()      { return material; }
		@Override public double  getEdgeWidth()      { return edgeWidth; }
		@Override public int     getEdgeStipple()    { return edgeStipple; }
		@Override public double  getPointSize()      { return pointSize; }

		@Override public GenericProps setColor(Color c) { return new GenericProps(c, material, edgeWidth, edgeStipple, pointSize, options); }
		@Override public GenericProps setOptions(int newOpts) { return new GenericProps(color, material, edgeWidth, edgeStipple, pointSize, newOpts); }

		public IPrimProps optimize(int primMode)
			{ return optimize(this, primMode); }

		// primMode: 4 = vertices, 2 = edges, 1 = faces
		public static IPrimProps optimize(IPrimProps props, int primMode) {
			// Returns the argument untouched when it already has the target class or the mode is
			// not 4, 2 or 1, even if it carries option bits the target would mask. Otherwise
			// builds the narrow class from the getters: a GenericProps with options 0x3 in mode 4
			// becomes a Vertex with options 0x1, dropping material, width and stipple.
			switch(primMode)
			{
			    case 4:
			        if (props instanceof Vertex)
			            return props;
			        return new Vertex(props.getColor(), props.getPointSize(), props.getOptions() & VERT_OPTIONS);

			    case 2:
			        if (props instanceof Edge)
			            return props;
			        return new Edge(props.getColor(), props.getEdgeWidth(), props.getEdgeStipple(), props.getOptions() & EDGE_OPTIONS);

			    case 1:
			        if (props instanceof Face)
			            return props;
			        return new Face(props.getColor(), props.getMaterial(), props.getOptions() & FACE_OPTIONS);

			    default:
			        return props;
			}
		}
	}
}

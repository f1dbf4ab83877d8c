/*
 * Checks that serialized data written under older class names and serial version UIDs reads back
 * as current classes through TeciIO, and that LegacyDictionary picks a class for each file
 * version. OldStream writes each registered class's descriptor under an old name and SUID but
 * keeps the class's own field list. This lets the local Old* classes, which carry old field
 * shapes, be written as if they were archived data. bytes writes an object this way, and read
 * deserializes it through TeciIO's class and object hooks for one version number. Each case then
 * checks the resulting type or field values.
 */
package melvotra;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamConstants;
import java.io.ObjectStreamField;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.Test;

import melvotra.geometry.objs.ClosedLinearCurve;
import melvotra.geometry.objs.GeneralPoly;
import melvotra.geometry.objs.NGon;
import melvotra.geometry.objs.PolyLine;
import melvotra.geometry.objs.Quad;
import melvotra.io.LegacyDictionary;
import melvotra.legacy.v12.util.AcceptAllFilter;
import melvotra.legacy.v12.util.AcceptNoneFilter;
import melvotra.legacy.v12.util.Filters;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;

public class TeciIOTest
{
	/** Writes the descriptors of the mapped classes under old names (and SUIDs). */
	static class OldStream extends ObjectOutputStream
	{
		/**
		 * Maps a local class to a pair {old name, old SUID as Long}; as() fills it before
		 * writeObject runs, because descriptors are emitted as the graph is written.
		 */
		final Map<Class<?>, Object[]> d_old = new HashMap<>();

		OldStream(OutputStream out) throws IOException { super(out); }

		/**
		 * Returns this so registrations can chain; registering the same class again replaces its
		 * earlier name and SUID.
		 */
		OldStream as(Class<?> c, String oldName, long suid) { d_old.put(c, new Object[] { oldName, suid }); return this; }

		/**
		 * Hand-writes the descriptor in field order: name, SUID, one flag byte, field count, then
		 * each field's type code and name. Object and array fields also get a type signature. The
		 * field list comes from the real class, so the data that follows still matches the
		 * descriptor.
		 */
		@Override protected void writeClassDescriptor(ObjectStreamClass d) throws IOException
		{
			Object[] old = d_old.get(d.forClass());
			// Classes not registered, including array classes of registered ones, keep the normal
			// descriptor.
			if (old == null) { super.writeClassDescriptor(d); return; }
			writeUTF((String)old[0]);
			writeLong((Long)old[1]);
			// The flags carry only SC_SERIALIZABLE, plus SC_ENUM when the class is an enum.
			writeByte(ObjectStreamConstants.SC_SERIALIZABLE | (d.forClass().isEnum() ? ObjectStreamConstants.SC_ENUM : 0));
			writeShort(d.getFields().length);
			for (ObjectStreamField f : d.getFields())
			{
				writeByte(f.getTypeCode());
				writeUTF(f.getName());
				// A primitive field is fully described by its type code; a reference field also
				// needs its type string, such as the signature of Object.
				if (!f.isPrimitive()) writeObject(f.getTypeString());
			}
		}
	}

	/**
	 * Builds a TeciIO for the given version and an ObjectInputStream that hands class lookup and
	 * object replacement to it. resolveObject is only called once enableResolveObject(true) has
	 * run, hence the call in the instance initializer.
	 */
	static Object read(ByteArrayOutputStream bytes, int version) throws Exception
	{
		TeciIO io = new TeciIO(version);
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			{ enableResolveObject(true); }
			@Override protected Class<?> resolveClass(ObjectStreamClass d) throws IOException, ClassNotFoundException { return io.resolveClass(d); }
			@Override protected Object resolveObject(Object o) throws IOException { return io.resolveObject(o); }
		}.readObject();
	}

	// Old shapes of classes, written under their old names.
	static class OldWall implements Serializable { static final long serialVersionUID = 1L; Point2d a = new Point2d(0, 0), b = new Point2d(2, 0); double bottom, top = 3, thickness = 0.2; }
	static class OldMesh implements Serializable { static final long serialVersionUID = 1L; byte primtype = 2; boolean continuous; Point3d[] vertices = pts(3); int[] indices = { 0, 1, 2 }; }
	static class OldMatAttrs implements Serializable { static final long serialVersionUID = 1L; Color d_diffuseColor = new Color(10, 20, 30, 128); Object d_diffuseTex; double d_diffuseFade = 0.5; Color d_specularColor; Object d_specularTex; double d_specularFade; Object d_normal; int d_options = 2; }
	static class OldInvert implements Serializable { static final long serialVersionUID = 1L; Object filter = new AcceptNoneFilter(); }
	static class OldCompound implements Serializable { static final long serialVersionUID = 1L; Filters.Logic logic; Object filter1 = new AcceptAllFilter(), filter2; }

	/**
	 * Point i is (i, i*i, 0), so pts(3) gives (0,0,0), (1,1,0) and (2,4,0). The values are
	 * deterministic, so the written data and the expected arrays agree.
	 */
	static Point3d[] pts(int n) { Point3d[] p = new Point3d[n]; for (int i = 0; i < n; i++) p[i] = new Point3d(i, i*i, 0); return p; }

	/**
	 * classNameSuid is read in triples of class, old name and SUID. The SUID must be a Long (1L,
	 * not 1) or the cast fails, and a length that is not a multiple of three runs past the end.
	 * close() flushes the stream before the bytes are returned.
	 */
	static ByteArrayOutputStream bytes(Object obj, Object... classNameSuid) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OldStream out = new OldStream(bos);
		for (int i = 0; i < classNameSuid.length; i += 3)
			out.as((Class<?>)classNameSuid[i], (String)classNameSuid[i+1], (Long)classNameSuid[i+2]);
		out.writeObject(obj);
		out.close();
		return bos;
	}

	@Test
	public void readsOldClassesAsCurrentObjects() throws Exception
	{
		// At version 4, data written as Mesh with SUID 1 reads as the current Mesh, keeping
		// primtype 2 and the three vertices.
		melvotra.geometry.objs.Mesh mesh = (melvotra.geometry.objs.Mesh)read(bytes(new OldMesh(), OldMesh.class, "melvotra.geometry.objs.Mesh", 1L), 4);
		assertEquals(2, mesh.primtype);
		assertArrayEquals(pts(3), mesh.vertices);
		// An array has its own descriptor, so "[L...WallGeom;" is registered separately, with SUID
		// 0 as array classes use. At version 5 the whole array comes back as WallGeom[].
		assertTrue(read(bytes(new OldWall[] { new OldWall() }, OldWall.class, "melvotra.geometry.objs.WallGeom", 1L,
				OldWall[].class, "[Lmelvotra.geometry.objs.WallGeom;", 0L), 5) instanceof melvotra.geometry.objs.WallGeom[]);

		// The repeat of (0,0,0) at index 3 closes the first loop, so the second loop begins at
		// index 4. At version 3 the NGon is expected back as a GeneralPoly with loopStarts {0, 4};
		// at version 4 it stays an NGon.
		Point3d[] twoLoops = { new Point3d(0,0,0), new Point3d(1,0,0), new Point3d(1,1,0), new Point3d(0,0,0), new Point3d(5,5,0), new Point3d(6,5,0), new Point3d(6,6,0) };
		GeneralPoly gp = (GeneralPoly)read(bytes(new NGon(twoLoops)), 3);
		assertArrayEquals(new int[] { 0, 4 }, gp.loopStarts);
		assertTrue(read(bytes(new NGon(twoLoops)), 4) instanceof NGon);

		Quad quad = new Quad();
		quad.p1 = new Point3d(0,0,0); quad.p2 = new Point3d(1,0,0); quad.p3 = new Point3d(1,1,0); quad.p4 = new Point3d(0,1,0);
		// At version 6 a Quad is expected to read as an NGon whose points are p1..p4 in order.
		assertArrayEquals(new Point3d[] { quad.p1, quad.p2, quad.p3, quad.p4 }, ((NGon)read(bytes(quad), 6)).points);

		// The old diffuse colour has alpha 128. At version 13 it is expected to split into an
		// opaque diffuse colour (10,20,30) and an opacity colour of grey 128, while the fade of
		// 0.5 and options of 2 carry over.
		MatAttrs mat = (MatAttrs)read(bytes(new OldMatAttrs(), OldMatAttrs.class, "melvotra.scene3d.geom.MatAttrs", 1L), 13);
		assertEquals(new Color(10, 20, 30), mat.get(IMatAttrs.DIFFUSE_COLOR));
		assertEquals(new Color(128, 128, 128), mat.get(IMatAttrs.OPACITY_COLOR));
		assertEquals(0.5, mat.get(IMatAttrs.DIFFUSE_FADE), 0);
		assertEquals(2, mat.getOptions());

		// An enum descriptor carries SUID 0. At version 16 the legacy constant must resolve to the
		// very same CurtainWall constant, so assertSame is used.
		assertSame(melvotra.cad.bim.BIMType.CurtainWall, read(bytes(melvotra.legacy.v16.cad.BIMType.CURTAIN_WALL,
				melvotra.legacy.v16.cad.BIMType.class, "melvotra.cad.BIMType", 0L), 16));

		// or = AcceptNone OR Invert(AcceptNone), which is true for "x"; and = AcceptAll (its field
		// default) AND AcceptNone, which is false.
		OldCompound or = new OldCompound(), and = new OldCompound();
		or.logic = Filters.Logic.OR; or.filter1 = new AcceptNoneFilter(); or.filter2 = new OldInvert();
		and.logic = Filters.Logic.AND; and.filter2 = new AcceptNoneFilter();
		// Every class in the filter graph is renamed, including the Logic enum, so all of their
		// descriptors carry old names.
		Object[] filterNames = { Filters.Logic.class, "melvotra.util.Filters$Logic", 0L, OldCompound.class, "melvotra.util.Filters$CompoundFilter", 1L,
				OldInvert.class, "melvotra.util.Filters$InvertFilter", 1L, AcceptAllFilter.class, "melvotra.util.AcceptAllFilter", 1L,
				AcceptNoneFilter.class, "melvotra.util.AcceptNoneFilter", 1L };
		// Wrapping both filters in one ArrayList writes them as one graph, so shared descriptors
		// are written once. At version 12 each element is read back as a Predicate.
		List<?> filters = (List<?>)read(bytes(new java.util.ArrayList<Object>(Arrays.asList(or, and)), filterNames), 12);
		assertTrue(((Predicate<Object>)filters.get(0)).test("x"));
		assertFalse(((Predicate<Object>)filters.get(1)).test("x"));

		melvotra.legacy.v1.util.LinkedIdentityHashSet<String> set = new melvotra.legacy.v1.util.LinkedIdentityHashSet<>();
		set.addAll(Arrays.asList("b", "a"));
		// Both legacy set classes are renamed. At version 1 the result must be the current
		// LinkedIdentityHashSet, with insertion order b, a kept.
		Object newSet = read(bytes(set, melvotra.legacy.v1.util.LinkedIdentityHashSet.class, "melvotra.util.LinkedIdentityHashSet", 1L,
				melvotra.legacy.v1.util.theLinkedHashSet.class, "melvotra.util.theLinkedHashSet", 1L), 1);
		assertEquals(melvotra.util.LinkedIdentityHashSet.class, newSet.getClass());
		assertEquals(Arrays.asList("b", "a"), Arrays.asList(((java.util.Set<?>)newSet).toArray()));

		// an old SUID of ClosedLinearCurve is accepted
		ClosedLinearCurve clc = (ClosedLinearCurve)read(bytes(new ClosedLinearCurve(new PolyLine(pts(3))),
				ClosedLinearCurve.class, ClosedLinearCurve.class.getName(), 8783959934722819851L), 17);
		assertEquals(3, clc.getNumVerts());
	}

	@Test
	public void dictionaryPicksFirstApplicableEntryArraysAndFallback() throws Exception
	{
		// Entries bounded at 6 (Integer) and 15 (Long) cover three cases. At version 3 both apply
		// and the first added, Integer, wins. At 10 only Long applies. At 20 neither applies and
		// the name resolves to ArrayList itself.
		for (int version : new int[] { 3, 10, 20 })
		{
			LegacyDictionary dict = new LegacyDictionary(version);
			dict.addLegClass(6, "java.util.ArrayList", Integer.class);
			dict.addLegClass(15, "java.util.ArrayList", Long.class);
			Class<?> expected = version == 3 ? Integer.class : version == 10 ? Long.class : java.util.ArrayList.class;
			assertEquals(expected, dict.resolveClass("java.util.ArrayList"));
			// An array name resolves through its element: "[[L...;" gives a two-dimensional array
			// of the class chosen for the element.
			assertEquals(expected.arrayType().arrayType(), dict.resolveClass("[[Ljava.util.ArrayList;"));
			assertEquals(int.class, dict.resolveClass("int"));
		}
	}
}

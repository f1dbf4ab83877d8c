/*
 * Saves a textured material to TeciProps, writes it as XML and loads it back, which must give an
 * equal material; a second case removes the version property to check how old files are upgraded.
 * The save and load callbacks turn images into names and back, so the two must agree on the name.
 * The second test optimises primitive properties for edges or faces and stores them as runs in
 * builders and lists.
 */
package melvotra.scene3d.geom;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

import melvotra.image.IImage;
import melvotra.image.ImageManager;
import melvotra.util.TeciProps;

public class MatAttrsPropsTest
{
	@Test
	public void materialsSaveToXmlAndLoadBack() throws Exception
	{
		File png = File.createTempFile("tex", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		IImage img = ImageManager.getImage(png.getPath());

		MatAttrs mat = new MatAttrs(Color.RED, Texture.repeated(img, "uv1"), 0.5)
				.apply(IMatAttrs.SPECULAR_COLOR, Color.GRAY, IMatAttrs.SHININESS, 12.0, IMatAttrs.OPTIONS, IMatAttrs.OPT_ONESIDED, IMatAttrs.WORKFLOW, IMatAttrs.Workflow.METALLIC)
				.applyValue(MatChannel.OPACITY, 0.4);
		TeciProps xml = new TeciProps();
		// The image is stored by name; any other image maps to null.
		mat.save(xml, i -> i == img ? "tex.png" : null);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Writing XML text checks that the values survive serialisation, not just the in-memory
		// map.
		xml.storeToXML(bos, null);
		TeciProps xml2 = new TeciProps();
		xml2.loadFromXML(new ByteArrayInputStream(bos.toByteArray()));
		IMatAttrs loaded = IMatAttrs.load(xml2, name -> "tex.png".equals(name) ? img : null);
		assertEquals(mat, loaded);
		assertEquals(IMatAttrs.Workflow.METALLIC, loaded.getWorkflow());
		assertEquals(0.4, loaded.getValue(MatChannel.OPACITY), 0.01);
		assertEquals(Arrays.asList("uv1"), Arrays.asList(loaded.getUVSets().toArray()));

		// files from before version 16 kept the transparency in the diffuse alpha
		TeciProps old = new TeciProps();
		new MatAttrs(IMatAttrs.DIFFUSE_COLOR, new Color(200, 100, 50, 64)).save(old, i -> null);
		// Without the version property, load treats the data as an old file.
		old.remove(IMatAttrs.PROP_XML_VERSION);
		IMatAttrs upgraded = IMatAttrs.load(old, n -> null);
		assertEquals(new Color(200, 100, 50), upgraded.get(IMatAttrs.DIFFUSE_COLOR));
		// An alpha of 64 becomes a grey opacity of 64 in each channel, and the diffuse colour
		// becomes opaque.
		assertEquals(new Color(64, 64, 64), upgraded.get(IMatAttrs.OPACITY_COLOR));
		assertEquals(64, upgraded.getAlphaFromDiffuseAndOpacity());
	}

	@Test
	public void primitivePropertiesAndLists()
	{
		IPrimProps sel = IPrimProps.DEF.setColor(Color.BLUE).setOptions(IPrimProps.OPT_SELECTED | IPrimProps.OPT_CULLFACE).setEdgeWidth(3);
		// optimize with 2 gives an Edge and with 1 gives a Face.
		IPrimProps edge = IPrimProps.GenericProps.optimize(sel, 2), face = IPrimProps.GenericProps.optimize(sel, 1);
		assertTrue(edge instanceof IPrimProps.Edge && face instanceof IPrimProps.Face);
		// The edge keeps OPT_SELECTED and drops OPT_CULLFACE.
		assertEquals(IPrimProps.OPT_SELECTED, edge.getOptions());
		assertTrue(face.testOptions(IPrimProps.OPT_CULLFACE));
		assertEquals(3, edge.getEdgeWidth(), 0);
		assertEquals(IPrimProps.DEF_STIPPLE, edge.getEdgeStipple());

		PropsBuilder pb = new PropsBuilder();
		// DEF is added three times in one call, so after sel, sel and face the builder holds 6
		// entries.
		pb.add(IPrimProps.DEF, 3);
		pb.add(sel);
		pb.add(sel);
		pb.add(face);
		assertEquals(6, pb.size());
		assertEquals(Arrays.asList(IPrimProps.DEF, IPrimProps.DEF, IPrimProps.DEF, sel, sel, face), Arrays.asList(pb.flatten(6)));
		assertEquals(sel, pb.get(4));
		assertEquals(face, pb.get(5));
		// Counts equal entries from the start index: three DEF from 0, two sel from 3; 10 is past
		// the size.
		assertEquals(3, pb.getUniformCount(0, 10));
		assertEquals(2, pb.getUniformCount(3, 10));
		// A range holding one repeated value comes back as UniformProps.
		assertTrue(pb.subset(1, 2) instanceof UniformProps);
		IPropsSrc fin = pb.finalizeProps();
		int n = 0;
		for (IPrimProps p : fin) assertEquals(pb.get(n++), p);
		assertEquals(6, n);

		FlattenedProps flat = new FlattenedProps(sel, face, face, edge);
		// From index 1 the two face entries match before edge, which gives 2.
		assertEquals(2, flat.getUniformCount(1, 3));
		// Index 2 of the subset starting at 1 is the original index 3, edge.
		assertEquals(edge, flat.subset(1, 3).get(2));
		// UniformProps returns its one value for any index, even 100.
		assertEquals(face, new UniformProps(face).get(100));
	}
}

/*
 * Native mirror of an IMatAttrs. It keeps a map from each texture image to its NativeImage,
 * rebuilt by updateNativeImages. writeNativeData serializes the material with GeomWriter through a
 * stream that writes textures inline and swaps each IImage for its mapped NativeImage. After the
 * material changes, update rebuilds the map and marks the native copy dirty.
 */
package melvotra.scene3d.nativebuffered;

import java.io.IOException;
import java.util.Map;
import java.util.function.Function;

import melvotra.image.IImage;
import melvotra.io.nativexfer.ANativelyMirrored;
import melvotra.io.nativexfer.INativeStream;
import melvotra.scene3d.GeomWriter;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.util.ListMap;

public class NativeMaterial extends ANativelyMirrored
{
	private IMatAttrs d_material;
	private Map<IImage, NativeImage> d_nimageMap;
	
	public NativeMaterial(IMatAttrs material)
	{
		d_material = material;
		d_nimageMap = new ListMap<IImage, NativeImage>();
		// Images are resolved before nativeConstructed is called.
		updateNativeImages();
		nativeConstructed(NativeMaterial.class);
	}
	
	protected NativeMaterial(Integer key, long handle)
	{
		super(key, handle);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Class resolveNativeClass() { return NativeMaterial.class; }
	
	public IMatAttrs getObject() { return d_material; }
	
	@Override
	public boolean equals(Object obj)
	{
		// Equality and hash both follow the wrapped material, so two wrappers of equal materials
		// match.
		return obj == this || obj instanceof NativeMaterial &&
				((NativeMaterial) obj).d_material.equals(d_material);
	}
	
	@Override
	public int hashCode()
	{
		return 0x033F8FFA ^ d_material.hashCode();
	}
	
	@Override
	public void writeNativeData(INativeStream output)
	{
		// Textures are written inline; images are replaced by their native counterparts
		NativeGeomWriterOutput noo = new NativeGeomWriterOutput(output)
		{
			@Override
			public void writeObject(Object obj) throws IOException
			{
				if(obj instanceof Texture) GeomWriter.write(this, (Texture)obj);
				else
				{
					if(obj instanceof IImage) obj = d_nimageMap.get(obj);
					super.writeObject(obj);
				}
			}
		};
		// A write failure prints the trace and trips an assertion when assertions are enabled.
		try { GeomWriter.write(noo, d_material); }
		catch (IOException e) { e.printStackTrace(); assert(false); }
	}
	
	private void updateNativeImages()
	{
		d_nimageMap.clear();
		Function<IImage, NativeImage> mapper = i -> NativeImageMgr.getImage(i);
		for(MatChannel ch : MatChannel.values())
		{
			Texture texture = d_material.getTexture(ch);
			// computeIfAbsent resolves an image used on several channels only once.
			if(texture != null && texture.image != null) d_nimageMap.computeIfAbsent(texture.image, mapper);
		}
	}
	
	public void update()
	{
		updateNativeImages();
		// The map is refreshed first, so writeNativeData looks up the current images.
		markNativeDirty();
	}
}

package melvotra.io.nativexfer;

// A native object whose whole state is mirrored to its peer by update commands.
public interface INativelyMirrored extends INativeObject
{
    public void writeNativeData(INativeStream stream);

    public void markNativeClean();
}

package melvotra.io.nativexfer;

import melvotra.util.Keyable;

// A Java object with a peer on the native side, found there by its key.
public interface INativeObject extends Keyable
{
    // The class the native side creates the peer from.
    public Class resolveNativeClass();
}

/*
 * Narrows the base object to INativelyMirrored and queues an update through Native.manager when it
 * becomes dirty.
 */
package melvotra.io.nativexfer;

public final class NativelyMirroredHelper extends NativeObjectHelper
{
    public NativelyMirroredHelper(INativelyMirrored base)
    {
        super(base);
    }
    
    @Override
    protected final INativelyMirrored getBaseObject()
    {
        return (INativelyMirrored)super.getBaseObject();
    }
    
    @Override
    public void markNativeDirty()
    {
        // Only a change from clean to dirty queues an update, so repeated calls while the object
        // is already dirty write nothing.
        if (isNativeDirty() == false) {
            super.markNativeDirty();

            Native.manager.markPeerDirty(getBaseObject());
        }
    }
}

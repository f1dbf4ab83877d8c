/*
 * Adapts an INativeStream to ObjectOutput. DataOutputProxy handles the primitive writes, while
 * object writes, flush and close go straight to the native stream, which getNativeStream recovers
 * by casting the proxied output.
 */
package melvotra.scene3d.nativebuffered;

import java.io.IOException;
import java.io.ObjectOutput;

import melvotra.io.DataOutputProxy;
import melvotra.io.nativexfer.INativeStream;

class NativeGeomWriterOutput extends DataOutputProxy implements ObjectOutput
{
	public NativeGeomWriterOutput(INativeStream output) { super(output); }
    
    protected INativeStream getNativeStream() { return (INativeStream)getOutput(); }
    
    @Override
    public void writeObject(Object obj) throws IOException { getNativeStream().writeObject(obj); }

	@Override
	public void flush() throws IOException { getNativeStream().flush(); }

	@Override
	public void close() throws IOException { getNativeStream().close(); }
}

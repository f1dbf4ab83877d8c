package melvotra.io.nativexfer;

import java.io.ObjectOutput;

// The stream commands and values are written to and read back from.
public interface INativeStream extends ObjectOutput
{
    @Override
    public void writeInt(int v);

    @Override
    public void writeDouble(double v);

    public void writeDoubles(double... v);

    public void writeFloats(float[] v);

    public int readInt();

    public double readDouble();

    public float readFloat();
}

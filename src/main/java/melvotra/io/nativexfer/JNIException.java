package melvotra.io.nativexfer;

// Raised by the native side when a command cannot be carried out.
public class JNIException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public JNIException(String message)
    {
        super(message);
    }
}

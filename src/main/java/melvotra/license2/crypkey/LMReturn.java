package melvotra.license2.crypkey;

/** Result of CrypKeyAPI.killLicense(): a KL_ code and the kill confirmation code. */
public class LMReturn
{
public final int
d_result;
public final String
d_confirmCode;

public LMReturn
(
   int	result,
   String	confirmCode
)
{
   d_result = result;
   d_confirmCode = confirmCode;
}
}

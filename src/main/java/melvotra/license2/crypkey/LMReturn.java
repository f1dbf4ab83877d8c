package melvotra.license2.crypkey;

/** Result of CrypKeyAPI.killLicense(): one of the KL_ codes. */
public class LMReturn
{
public final int
d_result;

public LMReturn
(
   int	result
)
{
   d_result = result;
}
}

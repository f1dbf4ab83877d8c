package melvotra.license2;

/**
 * Manage an encrypted license.
 */
public interface LicenseManager
{

 /** Override to return true, if your manager works.*/
  public boolean startLicenseManager();

  /** Override to terminate your manager.*/
  public void endLicenseManager();

  /** @return true if your manager returned true from its
              isAuthorized implementation. */
  public boolean isAuthorized();



 /** Returns true if the given option is already allowed.
     @param[in] i Index of option to check. */
 public boolean isOptionAllowed
(
   int	i
);

 /** Returns true if the given license level is already allowed.
     @param[in] i Index of level to check. */
 public boolean isLevelAllowed
(
   int	i
);

  /** @return a string that can be used to describe the error that your manager
     explains when such an error is returned. */
  public String getError();



 /** Register the license.
     @return true if registration succeeded. */
public boolean register();


  /** Kill the license.
     @return true if successful. */
public boolean kill();


/**
 * Text describing the held license. NetworkWaitDlg calls isAuthorized, getError and
 * endLicenseManager while no license is granted, so implementations must support those calls then.
 */
public String getLicenseDesc();

} // end of License Manager

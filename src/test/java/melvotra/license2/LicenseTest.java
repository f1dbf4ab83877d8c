/*
 * A LicenseManager built on CrypKeyAPI calls must refuse every query with negative codes and
 * readable errors once startup has failed. The second test drives NetworkWaitDlg: Retry opens a
 * details dialog, and Quit ends the manager and then tries to exit, which a temporary
 * SecurityManager turns into an exception. Last, text copied from one ClipboardTextArea is pasted
 * into another.
 */
package melvotra.license2;

import static org.junit.Assert.*;

import java.security.Permission;

import javax.swing.SwingUtilities;

import org.junit.Test;

import melvotra.gui.Edt;
import melvotra.license2.crypkey.CrypKeyAPI;

public class LicenseTest {
	/** A program's licence manager on CrypKey. */
	static class CrypKeyLM implements LicenseManager {
		/**
		 * The last error code, written by start and by isAuthorized and explained by getError.
		 */
		int d_err;
		boolean d_ended;

		public boolean startLicenseManager() {
			d_err = CrypKeyAPI.initCrypkey("melvotra", "0", ".", 0, 0);
			return d_err == CrypKeyAPI.INIT_OK;
		}
		public void endLicenseManager() { CrypKeyAPI.endCrypkey(); d_ended = true; }
		public boolean isAuthorized() {
			d_err = CrypKeyAPI.getAuthorization2(1);
			return d_err == CrypKeyAPI.AUTH_OK;
		}
		public boolean isOptionAllowed(int i) { return CrypKeyAPI.getOption(1, i) == CrypKeyAPI.OPTION_ON; }
		/**
		 * The level is allowed when the level read from CrypKeyAPI is at least the one asked for.
		 */
		public boolean isLevelAllowed(int i) { return CrypKeyAPI.getLevel(4) >= i; }
		public String getError() { return CrypKeyAPI.explainErr(CrypKeyAPI.EXP_AUTH_ERR, d_err); }
		public boolean register() { return CrypKeyAPI.saveSiteKey("0123 4567 89AB CDEF") == CrypKeyAPI.SITE_KEY_OK; }
		public boolean kill() { return CrypKeyAPI.killLicense().d_result == CrypKeyAPI.KL_OK; }
		public String getLicenseDesc() { return CrypKeyAPI.getNumUsed() + " of " + CrypKeyAPI.getNumAllowed() + " users"; }
	}

	@Test
	public void crypKeyRefusesEverything() {
		CrypKeyLM lm = new CrypKeyLM();
		assertFalse(lm.startLicenseManager());
		assertTrue(lm.d_err < 0);
		assertTrue(CrypKeyAPI.explainErr(CrypKeyAPI.EXP_INIT_ERR, lm.d_err).contains("not found"));
		assertFalse(lm.isAuthorized());
		// getError uses the authorisation table, so it explains the failed isAuthorized call.
		assertTrue(lm.getError().contains("not initialized"));
		assertFalse(lm.isOptionAllowed(0) || lm.isLevelAllowed(0) || lm.register() || lm.kill());
		assertNull(CrypKeyAPI.getSiteCode2());
		assertTrue(CrypKeyAPI.getAuthOpt() < 0 && CrypKeyAPI.getNumAllowed() < 0 && CrypKeyAPI.getNumMultiUsers() < 0);
		lm.endLicenseManager();
	}

	@Test
	public void networkWaitAndSiteCodeClipboard() throws Exception {
		CrypKeyLM lm = new CrypKeyLM();
		lm.startLicenseManager();
		NetworkWaitDlg dlg = new NetworkWaitDlg(null, lm);
		// doModal blocks, so it is queued on the event thread while this thread waits for dialogs
		// by their title.
		SwingUtilities.invokeLater(() -> dlg.doModal());
		// The click is queued, so the callback returns before the Retry handler runs.
		Edt.onDialog("Network License", d -> SwingUtilities.invokeLater(() -> Edt.button(d, "Retry...").doClick())).get();
		Edt.onDialog("License Details", d -> d.dispose()).get();
		// Closing the details dialog leaves the wait dialog open.
		assertTrue(dlg.isShowing());

		// checkPermission allows everything, so only exit is caught; checkExit throws, so Quit
		// raises an exception instead of stopping the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			SwingUtilities.invokeAndWait(() -> {
				try { Edt.button(dlg, "Quit").doClick(); fail("Quit must exit"); } catch (SecurityException e) {}
			});
		} finally {
			// Restored in finally, so a failure cannot leave exit blocked for later tests.
			System.setSecurityManager(null);
		}
		// The exit call threw, so this flag can only have been set before the exit.
		assertTrue(lm.d_ended);
		SwingUtilities.invokeAndWait(() -> dlg.dispose());

		String code = "7A3F 12C9 04BE 5D81";
		new ClipboardTextArea(code).copy();
		ClipboardTextArea field = new ClipboardTextArea();
		// The text reaches this new field only through the system clipboard.
		field.paste();
		assertEquals(code, field.getText());
	}
}

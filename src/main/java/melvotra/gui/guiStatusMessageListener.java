package melvotra.gui;

/**
 * Interface for classes that need to listen for message changes.
 *
 * @see guiStatusBar @see guiStatusMessage
 */

public interface guiStatusMessageListener {
	
	/**
	 * Called after the document already holds newText. oldText is its previous content.
	 */
	public void statusMessageChanged(String oldText, String newText);
	
}

/*
 * Document holding one status line. setMessage swaps its text and then tells each registered
 * listener the old and new text.
 */
package melvotra.gui;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import melvotra.util.WeakHashSet;

/**
 * Contains an event-posting mechanism for message changes.
 *
 * @see guiStatusMessageListener
 */

public class guiStatusMessage extends PlainDocument {

	private final WeakHashSet<guiStatusMessageListener> d_listeners = new WeakHashSet<>();

	public void setMessage(String newMessage) {
		try {
			// The swap happens under the write lock. Listeners are called only after the unlock,
			// so they can read the document without waiting on the lock.
			writeLock();

			String oldText = getText(0,getLength());

			remove(0, getLength());
			insertString(0, newMessage, null);

			writeUnlock();

			for(guiStatusMessageListener listener : d_listeners) {
				listener.statusMessageChanged(oldText, newMessage);
			}

		} catch(BadLocationException e) {
			System.out.println(e.offsetRequested());
			e.printStackTrace();
			assert(false);
		}
	}

	public void addStatusListener(guiStatusMessageListener newListener) {
		d_listeners.add(newListener);
	}

	public void removeStatusListener(guiStatusMessageListener removeListener) {
		d_listeners.remove(removeListener);
	}
}

/*
 * Shows a cancellable progress dialog for a TaskProgress, after a delay. begin() moves onto the
 * Swing event thread. If the delay is positive, a one-shot Timer shows the dialog after that
 * delay, but only if the task is still running. Otherwise the dialog is shown at once. The dialog
 * polls the task to refresh its bar and message, and calls end() once the task stops running;
 * end() hides the dialog and stops any pending show timer. The cancel button goes through a
 * validator that may ask for confirmation and then runs the cancel operation, which by default
 * cancels the task.
 */
package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import melvotra.Intl;
import melvotra.util.TaskProgress;

public class guiProgressMonitor {
	private final Window d_parent;
	private final boolean d_modal;
	private final String d_title;
	private final TaskProgress d_progress;
	/**
	 * Stays null until the dialog is first shown; setCancelText and endEventThread test it.
	 */
	private MonitorDlg d_dialog;
	private boolean d_closed;
	/**
	 * Pending show timer; nothing sets it or d_dialog back to null, so each monitor can begin at
	 * most once.
	 */
	private Timer d_showTimer;
	private int d_delayMS;
	private boolean d_confirmOnCancel;
	private Consumer<guiDialog> d_cancel;
	private String d_cancelText;

	public guiProgressMonitor(Window parent, String title, boolean modal, TaskProgress progress) {
		// The default popup delay is 500 ms.
		this(parent, title, modal, progress, 500);
	}
	
	public guiProgressMonitor(Window parent, String title, boolean modal, TaskProgress progress, int delayMS) {
		this(parent, title, modal, progress, delayMS, false); 
	}

	public guiProgressMonitor(Window parent, String title, boolean modal, TaskProgress progress, int delayMS, boolean confirmOnCancel) {
		d_modal = modal;
		d_title = title;
		d_parent = parent;
		d_closed = false;
		d_progress = progress;
		d_delayMS = delayMS;
		d_confirmOnCancel = confirmOnCancel;
		// The default cancel operation cancels the task; setCancelOp replaces it before or after
		// the dialog exists, since the validator reads this field when Cancel is pressed.
		d_cancel = (d) -> { d_progress.cancel(); };
	}

	public void setCancelOp(Consumer<guiDialog> op) {
		d_cancel = op;
	}
	
	public void setConfirmOnCancel(boolean confirm) {
		d_confirmOnCancel = confirm;
	}
	
	public boolean getConfirmOnCancel() {
		return d_confirmOnCancel;
	}
	
	public void setPopupDelay(int delayMS) {
		d_delayMS = delayMS;
	}
	
	public int getPopupDelay() {
		return d_delayMS;
	}
	
	public void setCancelText(String text) {
		// Applies the text at once if the dialog exists; the stored text is also applied when the
		// dialog is created later.
		if (d_dialog != null) d_dialog.getButton(guiDialog.CANCEL).setText(text);
		d_cancelText = text;
	}
	
	public void begin() {
		// Callable from any thread; run() executes it on the event thread.
		run(new Runnable() {
			@Override
			public void run() {
				beginEventThread();
			}});
	}

	private void beginEventThread() {
		// if monitor either still trying to start up or has been displayed, don't continue
		if (d_showTimer != null || d_dialog != null) return;

		// A zero or negative delay skips the timer and shows the dialog immediately.
		if(d_delayMS <= 0) {
			showDialog();
		} else {
			d_showTimer = new Timer(d_delayMS, new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// A task that finishes within the delay never gets a dialog. For example, with
					// a 500 ms delay and a 200 ms task, the timer fires, sees isRunning() false
					// and does nothing.
					if (d_progress == null || d_progress.isRunning()) {
						showDialog();
					}
				}});
			d_showTimer.setRepeats(false);
			d_showTimer.start();
		}
	}

	private void showDialog() {
		d_dialog = new MonitorDlg(d_parent, d_title, d_progress, this);
		// Closing the window frame does nothing; the dialog goes away only through Cancel or
		// end().
		d_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		d_dialog.setCancelValidator((d) -> {
			// Refuses the cancel only when confirmation is on, the task is still running and the
			// user gives any answer but Yes. A finished task cancels without asking.
			if(d_confirmOnCancel && d_progress.isRunning() && 
					JOptionPane.showConfirmDialog(d_dialog, 
							Intl.intl("Are you sure you want to cancel?"), 
							Intl.intl("Cancel?"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return false;
			}
			// The cancel operation runs only after the check passes; the validator then returns
			// true to accept the cancel.
			d_cancel.accept(d);
			return true;
		});
		if (d_cancelText != null) d_dialog.getButton(guiDialog.CANCEL).setText(d_cancelText);
		if (d_modal) {
			d_dialog.doModal();
		} else {
			d_dialog.doModeless();
		}
	}

	public void end() {
		run(new Runnable() {
			@Override
			public void run() {
				endEventThread();
			}});		
	}

	/**
	 * Hides the dialog rather than discarding it, and stops the show timer. An end() within the
	 * delay therefore keeps the dialog from ever appearing.
	 */
	private void endEventThread() {
		if(d_dialog != null) {
			if (!EventQueue.isDispatchThread()) {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						d_dialog.setVisible(false);
					}});
			} else {
				d_dialog.setVisible(false);
			}			
		}
		if (d_showTimer != null) {
			d_showTimer.stop();
		}
	}
	
	/**
	 * Runs the task synchronously when already on the event thread, otherwise queues it, so
	 * begin() and end() keep the order they were called in.
	 */
	private void run(Runnable run) {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(run);
		} else {
			run.run();
		}				
	}

	/**
	 * The dialog holds an information icon, a message label and a progress bar; it keeps the
	 * monitor so it can call end() when the task stops.
	 */
	private static class MonitorDlg extends guiDialog {
		private final guiLabel d_messageLbl;
		private final JProgressBar d_progBar;
		private final TaskProgress d_progress;
		private guiProgressMonitor d_guiProgressMonitor;

		public MonitorDlg(Window owner, String title, TaskProgress progress, guiProgressMonitor guiProgress) {
			super(owner, title, CANCEL);

			d_progress = progress;
			d_guiProgressMonitor = guiProgress;

			Icon icon = UIManager.getIcon("OptionPane.informationIcon");
			guiLabel iconLabel = new guiLabel(icon);
			// Measures the height with non-empty text so the label keeps one line of height while
			// its text is empty; the width is fixed at 200.
			d_messageLbl = new guiLabel("testtext");
			d_messageLbl.setPreferredSize(new Dimension(200, d_messageLbl.getPreferredSize().height));
			d_messageLbl.setText("");
			d_progBar = new JProgressBar();
			d_progBar.setPreferredSize(new Dimension(200, d_progBar.getPreferredSize().height));

			guiPanel iconPanel = new guiPanel(new BorderLayout());
			iconPanel.add(iconLabel, BorderLayout.NORTH);

			guiPanel msgPanel = new guiPanel();
			msgPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));

			GridBagHelper msgPanelHelper = new GridBagHelper(msgPanel);
			msgPanelHelper.addFilledRow(d_messageLbl);
			msgPanelHelper.addFilledRow(d_progBar);

			guiPanel fullPan = getDialogPane();
			fullPan.setLayout(new BorderLayout());
			fullPan.add(iconPanel, BorderLayout.WEST);
			fullPan.add(msgPanel, BorderLayout.CENTER);

			setResizable(true);

			// Polls the task every 16 ms; the timer is stopped when the window is closed.
			Timer updateTimer = new Timer(16, (e) -> update());
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					updateTimer.stop();
				}});
			updateTimer.start();
			// Runs one update at once so the first paint shows the current state.
			update();			
		}

		public void update() {
			// This repeats on every tick after the task stops, but hiding a hidden dialog and
			// stopping a stopped timer change nothing.
			if(!d_progress.isRunning()) {
				d_guiProgressMonitor.end();
			}
			// A null result means an unknown total, so the bar goes indeterminate. Otherwise the
			// array is {done, total}: for example {30, 120} sets the maximum to 120 and the value
			// to 30, and the painted string shows 25%.
			int[] progress = d_progress.getProgress();
			if(progress == null) {
				d_progBar.setStringPainted(false);
				d_progBar.setIndeterminate(true);
			} else {
				d_progBar.setStringPainted(true);
				d_progBar.setIndeterminate(false);
				d_progBar.setMaximum(progress[1]);
				d_progBar.setValue(progress[0]);				
			}
			d_messageLbl.setText(d_progress.getMessage());
			repaint();
		}
		
	}
}

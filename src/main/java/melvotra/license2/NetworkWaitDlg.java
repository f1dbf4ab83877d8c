/*
 * Shows a modal wait dialog while a network license is unavailable, checking the LicenseManager
 * every minute on a timer and whenever Retry is pressed. It closes by hiding itself once
 * isAuthorized returns true, while Quit ends the manager and exits the process.
 */
package melvotra.license2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiDialog;

/* 
   This dialog is used to wait for an unavailable network license to become available.
*/
public class NetworkWaitDlg extends guiDialog
{
  private LicenseManager  d_lm;
  private JButton  d_detailsBtn;
  private JButton  d_quitBtn;
  
  public NetworkWaitDlg
  (
     JFrame  parent,
     LicenseManager lm
  )
  {
    super(parent,"Network License");
    d_lm = lm;
    d_detailsBtn = new JButton("Retry...");
    d_detailsBtn.addActionListener
    (
       new ActionListener() {
          public void actionPerformed(ActionEvent e)
          {
             // A failed check shows the manager's error text and leaves the wait dialog open.
             if (!d_lm.isAuthorized())
               JOptionPane.showMessageDialog(null,d_lm.getError(),"License Details",JOptionPane.INFORMATION_MESSAGE);
             else
               setVisible(false);
          }
       }
    );
    d_quitBtn = new JButton("Quit");
    d_quitBtn.addActionListener
    (
       new ActionListener() {
          public void actionPerformed(ActionEvent e)
          {
              // The manager is ended before System.exit, since nothing after exit runs.
              d_lm.endLicenseManager();
              System.exit(0);
          }
       }
    );
    setButtons(d_detailsBtn,d_quitBtn);
    MultiLineLabel multi = new MultiLineLabel("Waiting for network license.\nWill retry automatically in 1 minute.");
    multi.setPreferredSize(new Dimension(200,50));
    getDialogPane().add(multi);
  }

  public int doModal()
  {
	  Timer timer= new Timer(60000,new ActionListener() {
		    public void actionPerformed(ActionEvent ev)
		    {
		    	if (d_lm.isAuthorized())
		    		{ setVisible(false); }
		    }
		});
	  timer.setRepeats(true);
	  timer.start();
	  // The timer starts before super.doModal and stops after it returns, so checks repeat every
	  // 60000 ms only while that call is in progress.
	  int ret_val= super.doModal();
	  System.out.println("(@*$)  Stopping timer...  (*&$%");
	  timer.stop();
	  return ret_val;
  }
}

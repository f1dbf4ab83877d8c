package melvotra.gui;

import javax.swing.JFrame;

/** Frame with a wait cursor manager that blocks its input while busy. */
public class guiFrame extends JFrame {
    private WaitCursorMgr d_waitMgr;

    public guiFrame(String title) {
        super(title);
    }

    public synchronized WaitCursorMgr getWaitCursorMgr() {
        if (d_waitMgr == null)
            d_waitMgr = new WaitCursorMgr(this);
        return d_waitMgr;
    }
}

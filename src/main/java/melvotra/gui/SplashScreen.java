/*
 * Shows an undecorated window holding the image with a black line border, centred on the screen,
 * as soon as the object is constructed. A mouse click on the window, or a call to hideSplash,
 * hides and disposes it. After that, toFront does nothing.
 */
package melvotra.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashScreen {
    private final static int DefaultMillisVisible = 7000;
    private JWindow d_splash;
    private URL d_imageURL;
    private int   d_minMillisVisible;
    
    /**
     * hideSplash increments this count and goes on only when the result is positive; starting at
     * 0, the first call hides the window.
     */
    private int d_hideCount = 0;
    
    public SplashScreen(URL imageURL) {
        this(imageURL, DefaultMillisVisible);
    }
    
    public SplashScreen(URL imageURL, int minMillisVisible) {
        d_imageURL = imageURL;
        d_minMillisVisible = minMillisVisible;
        showSplash();
    }
    
    public JWindow getWindow() {
        return d_splash;
    }
    
    public void showSplash() {
        d_splash = new JWindow();
        
        JLabel label = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().createImage(d_imageURL)));
        label.setBorder(BorderFactory.createLineBorder(Color.black));
        d_splash.getContentPane().add(label);
        
        d_splash.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Centring example: on a 1920x1080 screen, a 400x300 window is placed at (760, 390).
        d_splash.setLocation(screenSize.width / 2 - d_splash.getSize().width / 2,
                      screenSize.height / 2 - d_splash.getSize().height / 2);

        // A click anywhere on the splash dismisses it through the same path as a direct hideSplash
        // call.
        d_splash.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                hideSplash();
            }
        });
        
        d_splash.setVisible(true);
    }
    
    public void toFront() {
        if (d_splash != null) {
            d_splash.toFront();
        }
    }

    public void hideSplash() {
        if (++d_hideCount <= 0) {
           return;
        }
        
        if (d_splash != null) {
            d_splash.setVisible(false);
            d_splash.dispose();
            // Clearing the reference makes later hideSplash and toFront calls do nothing.
            d_splash = null;
        }
    }
}

/*
 * Builds a transparent Swing panel showing the vendor, renderer, OpenGL version and GLSL version
 * from one OpenGLInfo, plus a button that copies the same four values to the system clipboard.
 * When not inline, the button becomes an extra row under the info rows. When inline, the info
 * panel and the button sit side by side in this panel.
 */
package melvotra.scene3d.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.nativebuffered.IRenderSurface;

public class GPUInfoPnl extends guiPanel
{

  public GPUInfoPnl(Supplier<IRenderSurface.OpenGLInfo> renderer, boolean inline)
  {
    // Alpha 0 makes both this panel and the inner info panel see-through, so the surrounding
    // container's background shows; the same Color instance serves both.
    Color transparent = new Color(0, 0, 0, 0);
    this.setBackground(transparent);

    // The supplier is called only once, at construction; the rows and the copy action both read
    // this same info object.
    IRenderSurface.OpenGLInfo info = renderer.get();

    JButton copyBtn = new JButton(Intl.intl("Copy"), guiUtil.loadTeciIcon("Copy16.gif"));
    copyBtn.setMaximumSize(copyBtn.getSize());
    copyBtn.setToolTipText(Intl.intl("Copies the GPU information."));

    guiPanel infoPnl = new guiPanel();
    infoPnl.setBackground(transparent);
    GridBagHelper gby = new GridBagHelper(infoPnl);
    gby.addRow(Intl.intl("Vendor:"), info.vendor);
    gby.addRow(Intl.intl("Renderer:"), info.renderer);
    gby.addRow(Intl.intl("OpenGL Version:"), info.version.versionStr);
    gby.addRow(Intl.intl("GLSL Version:"), info.glslVersion.versionStr);
    // Only in the stacked layout is the button placed inside the info panel; the inline branch
    // below adds it to this panel instead.
    if (!inline)
      gby.addRow(copyBtn, GridBagConstraints.NONE);
    gby.finalizeRows();

    if (inline)
    {
      // Puts the copy button to the right.
      GridBagHelper gbx = new GridBagHelper(this, false, 18, 0);
      gbx.add(infoPnl, copyBtn, GridBagHelper.Anchor.RIGHT);
      gbx.finalizeRows();
    }
    else
      this.add(infoPnl);

    // Copies the GPU information to the system clipboard.
    copyBtn.addActionListener(e ->
    {
      try
      {
        // The labels in the copied text are fixed strings not passed through Intl, so the
        // clipboard text has the same labels whatever the UI language.
        String vendorInfo = String.format(
            "Vendor: %s\nRenderer: %s\nOpenGL Version: %s\nGLSL Version: %s",
            info.vendor, info.renderer, info.version.versionStr, info.glslVersion.versionStr);

        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection selection = new StringSelection(vendorInfo);
        // The StringSelection serves as both the contents and the clipboard owner. setContents
        // throws IllegalStateException when the clipboard is unavailable, and the catch below
        // reports that case.
        clip.setContents(selection, selection);
      }
      catch (IllegalStateException ex)
      {
        // The error dialog is parented to the window holding the button, so it appears over the
        // panel that was clicked.
        guiUtil.showError(SwingUtilities.getWindowAncestor(copyBtn),
            Intl.intl("Cannot Copy"), Intl.intl("Cannot copy"),
            ex);
      }
    });
  }
}

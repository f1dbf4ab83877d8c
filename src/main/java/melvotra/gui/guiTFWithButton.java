/*
 * Panel with a guiTextField that takes the spare width, and optionally a square command button on
 * its right. Its modified state is the text field's. Its nested commands browse for a file into
 * the field, paste into it, or copy from it.
 */
package melvotra.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JFileChooser;

public class guiTFWithButton extends guiPanel {
    private guiTextField d_tf;
    private CmdButton d_btn;

    public guiTFWithButton() {
        this(new guiTextField());
    }

    public guiTFWithButton(String value) {
        this(new guiTextField(value));
    }

    public guiTFWithButton(guiTextField tf) {
        d_tf = tf;
        setLayout(new GridBagLayout());
        // Column 0 with a horizontal fill and weight 1.0, so the field absorbs extra width.
        GridBagUtil.add(this, d_tf, 0,0, 1,1,1,0,0,0, GridBagConstraints.HORIZONTAL, 1.0,1.0,GridBagConstraints.WEST);
    }

    public guiTextField getTextField() {
        return d_tf;
    }

    @Override
	public boolean isModified() {
        return d_tf.isModified();
    }

    @Override
	public void setModified(boolean modified) {
        d_tf.setModified(modified);
    }

    public void setButtonCommand(Command command) {
        // Builds the button from the command and sizes it from the field's current height. If the
        // field's height is 20, the field becomes 22 high and the button 24 by 24.
        d_btn = new CmdButton(command);

        // make button square
        int size = (int)d_tf.getPreferredSize().getHeight();
        d_tf.setPreferredSize(new Dimension(d_tf.getPreferredSize().width, size + 2)); // 2 extra for borders
        d_btn.setPreferredSize(new Dimension(size + 4, size + 4));  // 4 extra for border

        GridBagUtil.add(this, d_btn, 1,0,1,1,1,6,0,0,GridBagConstraints.NONE, 0.0,1.0,GridBagConstraints.EAST);
    }

    public static class BrowseFileCmd extends AbstractCommand {
        protected guiTextField d_target;
        protected guiFileChooser d_chooser;

        public BrowseFileCmd(guiTextField target, guiFileChooser chooser) {
            // The label is empty, so the button shows only the icon at this resource path.
            super("", "/melvotra/gui/graphics/Open16.gif");
            d_target = target;
            d_chooser = chooser;
        }

        @Override
		public String helpText() {
            return "Browse for file";
        }

        @Override
		public void execute() {
            // Preselects the field's current text as the file so the chooser opens there; with
            // empty text the chooser keeps its own selection.
            if(!d_target.getText().isEmpty()) {
                d_chooser.setSelectedFile(new File(d_target.getText()));
            }
            // The chooser opens over the field's parent and reuses the chooser's own approve text;
            // only the approve result writes back to the field.
            if(d_chooser.showDialog(d_target.getParent(), d_chooser.getApproveButtonText()) == JFileChooser.APPROVE_OPTION) {
                commitFilename();
            }
        }

        /**
         * Default implementation for a typical JFileChooser. May be overridden
         * to support non-standard file dialog implementations.
         */
        public void commitFilename() {
            // Override this to read the name from a chooser that reports it differently.
            d_target.setText(d_chooser.getFilename());            
        }
    }

    public static class PasteCmd extends AbstractCommand {
        private guiTextField d_target;

        public PasteCmd(guiTextField target) {
            // The icon path is relative, unlike BrowseFileCmd's absolute path.
            super("", "graphics/Paste16.gif");
            d_target = target;
        }

        @Override
		public String helpText() {
            return "Paste from clipboard";
        }

        @Override
		public void execute() {
            // The field's paste inserts clipboard text; setText is not involved.
            d_target.paste();
        }
    }

    public static class CopyCmd extends AbstractCommand {
        private guiTextField d_target;

        public CopyCmd(guiTextField target) {
            super("", "graphics/Copy16.gif");
            d_target = target;
        }

        @Override
		public String helpText() {
            return "Copy to clipboard";
        }

        @Override
		public void execute() {
            // Copies the field's selection to the clipboard.
            d_target.copy();
        }
    }
    
}

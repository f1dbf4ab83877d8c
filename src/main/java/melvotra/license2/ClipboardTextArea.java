/*
 * Extends the text field with clipboard support: paste replaces the whole text with string data
 * from the system clipboard, and copy puts the current text there.
 */
package melvotra.license2;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import melvotra.gui.guiTextField;

public class ClipboardTextArea extends guiTextField
{
public ClipboardTextArea()
{}

public ClipboardTextArea(String str)
{
	super(str);
}


public void paste
()
{
	Clipboard	clipboard
	=	Toolkit
		.getDefaultToolkit
		()
		.getSystemClipboard
		();
	Transferable
	directory
	=	clipboard
		.getContents
		(
			this
		);
	String
	data
	=	null;
	// Any failure, including non-string contents or a null transferable, returns early and leaves
	// the text unchanged.
	try  {
		data
		=	(String)
			directory.getTransferData
			(
				DataFlavor
				.stringFlavor
			);
	} catch (Throwable
	th) {
		return;
	}
	setText
	(
		data
	);
}


public void copy
()
{
	StringSelection	selector
	=	new StringSelection
		(
			getText
			()
		);
	Toolkit	tk
	=	Toolkit
		.getDefaultToolkit
		();
	Clipboard	clip
	=	tk
		.getSystemClipboard
		();
	clip.setContents
	(
		selector,
		null
	);
}
}

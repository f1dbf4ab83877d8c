/*
 * Checks FilenameManager's remembered filenames for each type, their round trip through
 * Properties, its static path helpers and one open prompt that is answered automatically.
 * Edt.onDialog waits for the dialog titled Open model and approves a file in it. That future must
 * exist before the blocking getOpenFile call starts.
 */
package melvotra.io;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

import melvotra.gui.Edt;
import melvotra.gui.guiFileChooser;

public class FilenameManagerTest
{
	@Test
	public void recentFilesPathHelpersAndPrompt() throws Exception
	{
		File dir = java.nio.file.Files.createTempDirectory("fnm").toFile().getCanonicalFile();
		File model = new File(dir, "a.json");
		model.createNewFile();

		FilenameManager fm = new FilenameManager(dir);
		fm.addFileType("Model", new ExampleFileFilter(new String[] { ".json" }, "Models"));
		fm.addFileType("Image", new ExampleFileFilter(new String[] { ".png" }, "Images"), "start.png");
		assertNull(fm.getFilename("Model"));
		fm.setFilename("Model", "old.json");
		// The second name replaces the first, so only model's path is stored.
		fm.setFilename("Model", model.getPath());
		Properties props = new Properties();
		fm.store(props);

		FilenameManager fm2 = new FilenameManager();
		fm2.addFileType("Model", null);
		fm2.addFileType("Image", null);
		fm2.load(props);
		assertEquals(model.getPath(), fm2.getFilename("Model"));
		// Image was never set, so the default given when the type was added comes back.
		assertEquals("start.png", fm2.getFilename("Image"));
		assertEquals(model.getPath(), fm2.getFilename("Model", FilenameManager.ALLOW_PROMPT, FilenameManager.OPEN_FILE));
		fm2.setFilename("Model", "old.json");
		// old.json does not exist, so with NO_PROMPT and OPEN_FILE the result is null and no
		// prompt is shown.
		assertNull(fm2.getFilename("Model", FilenameManager.NO_PROMPT, FilenameManager.OPEN_FILE));

		assertEquals("dir/b.obj", FilenameManager.changeExtension("dir/b.json", "obj"));
		assertArrayEquals(new String[] { "b.tar", "gz" }, FilenameManager.splitFilename("b.tar.gz"));
		assertEquals("", FilenameManager.getExtension("README"));
		// isAncestor holds for a grandparent, not only for the direct parent.
		assertTrue(FilenameManager.isAncestor(dir.getParentFile(), model));
		assertFalse(FilenameManager.isAncestor(model, dir));
		// From docs/a.txt to img/c.png the path climbs one level and then descends; the separators
		// are replaced so the check works on any platform.
		assertEquals("../img/c.png", FilenameManager.getRelativeFilename(
				new File(dir, "docs/a.txt"), new File(dir, "img/c.png"), true, true).replace(File.separatorChar, '/'));

		// one open prompt: approve a file in the dialog
		CompletableFuture<Void> approve = Edt.onDialog("Open model", d -> {
			fm.getFileChooser().setSelectedFile(model);
			fm.getFileChooser().approveSelection();
		});
		AtomicReference<File> picked = new AtomicReference<>();
		// getOpenFile blocks in the modal dialog while the onDialog callback approves the file;
		// each extension and description pair becomes a filter.
		SwingUtilities.invokeAndWait(() -> picked.set(fm.getOpenFile(null, "Open model", (File)null, ".json", "Models", ".obj", "Meshes")));
		approve.get();
		assertEquals(model, picked.get());
		guiFileChooser chooser = fm.getFileChooser();
		FileFilter all = chooser.getFileFilter();
		// An extra filter joins every extension given and is left selected.
		assertEquals("All Supported Types (*.json, *.obj)", all.getDescription());
		assertTrue(all.accept(new File("x.obj")));
	}
}

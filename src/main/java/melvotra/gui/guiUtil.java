package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.FocusManager;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

import melvotra.Intl;
import melvotra.image.IImage;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.TriConsumer;

/**
 * GUI utility functions.
 */
public class guiUtil {
	public static final GrayFilter DISABLED_FILTER = new GrayFilter(true, 50);

	/**
	 * Values are weak references, so an image is kept only while something else references it and
	 * is rebuilt on the next request once collected. Keys are held strongly.
	 */
	private static final HashMap<ImageKey, WeakReference<Image>> s_images = new HashMap<ImageKey, WeakReference<Image>>();
	/**
	 * Keys are weak, so an entry goes away with its IImage; the value is also weak, so the
	 * converted image can be collected even while the IImage lives.
	 */
	private static final WeakHashMap<IImage, WeakReference<BufferedImage>> s_imageCache = new WeakHashMap<IImage, WeakReference<BufferedImage>>();

	public static enum ImageFilter {
		NORMAL, DISABLED
	}

	/**
	 * Load an image as a icon. Uses cached results when possible.
	 * @param filename the image resource path
	 * @return the loaded image, potentially null on error
	 */
	public static Image loadImage(String filename) {
		// Only the NORMAL slot is requested, so index 0 is the single result; it is null on any
		// load failure.
		return loadImages(filename, -1, -1, ImageFilter.NORMAL)[0];
	}

	/**
	 * Load an image as a icon with the specified filters applied and optionally resized. Uses cached results when possible.
	 * @param filename the image resource path
	 * @param filters the filters to apply
	 * @param width the new width to resize to, or -1 to leave alone
	 * @param height the new height to resize to, or -1 to leave alone
	 * @return the loaded image, one per each filter, potentially null on error
	 */
	public static Image[] loadImages(String filename, int width, int height, ImageFilter... filters) {
		return loadImages(filename, new IImageRetriever<String>() {
			@Override
			public BufferedImage getImage(String resource) throws IOException {
				return forceImageLoad(resource);
			}
		}, width, height, filters);
	}

	/**
	 * Load an image as a icon with the specified filters applied and optionally resized. Uses general caching algorithm.
	 * @param resource the source where to load data from, used for caching
	 * @param width the new width to resize to, or -1 to leave alone
	 * @param height the new height to resize to, or -1 to leave alone
	 * @param filters the filters to apply
	 * @return the loaded image, one per each filter, potentially null on error
	 */
	private static <T> Image[] loadImages(T resource, IImageRetriever<T> retriever, int width, int height, ImageFilter... filters) {
		// The whole lookup, including reading the resource, runs under this lock, so concurrent
		// callers wait for each other's loads.
		synchronized (s_images) {
			// the unfiltered (resized) image, shared between all filters
			Image origImg = null;

			Image[] out = new Image[filters.length];

			// Once origImg is obtained it is reused for every remaining filter. A failed load
			// leaves it null, so the next filter tries loading again.
			for (int i = 0; i < filters.length; i++) {
				try {
					// Width and height go into the key as passed, so -1 and an explicit size equal
					// to the natural size are cached separately.
					ImageKey key = new ImageKey(resource, filters[i], width, height);
					Image img = null;

					// check to see if we've already loaded this image then
					WeakReference<Image> ref = s_images.get(key);
					if (ref != null)
						img = ref.get();

					// if not, we need to make it
					if (img == null) {
						// first check if we've already loaded this image
						if (origImg == null) {
							// if not, check for an unfiltered version
							ImageKey key2 = new ImageKey(resource, ImageFilter.NORMAL, width, height);
							// A cached NORMAL image of the same size is the unfiltered resized
							// image, because NORMAL filtering returns its input unchanged. Only
							// NORMAL results are stored under that key, so a call asking only for
							// DISABLED leaves no entry here for later calls.
							WeakReference<Image> ref2 = s_images.get(key2);
							if (ref2 != null)
								origImg = ref2.get();

							if (origImg == null) {
								// ok, not present so we need to load
								BufferedImage orig = retriever.getImage(resource);

								// orig can be null, since ImageIO.read returns null when no reader
								// matches the data; the exception that follows is caught below and
								// the slot becomes null.
								origImg = resizeImage(orig, width, height);
							}
						}

						assert (origImg != null);
						img = filterImage(origImg, key.filter);

						// save for later
						s_images.put(key, new WeakReference<Image>(img));
					}

					out[i] = img;
				} catch (Exception ex) {
					// if there's an error, that's not the end of the world
					out[i] = null;
				}
			}

			return out;
		}
	}

	private static BufferedImage forceImageLoad(String filename) throws IOException {
		// A leading slash makes getResource resolve from the classpath root rather than relative
		// to this class's package.
		if (!filename.startsWith("/"))
			filename = '/' + filename;
		URL res = guiUtil.class.getResource(filename);
		if (res == null)
			throw new FileNotFoundException(filename);
		return ImageIO.read(res);
	}

	/**
	 * Returns the source image itself when no resize is needed: both sizes non-positive, or every
	 * positive size already matching. Otherwise it draws into a new ARGB image of exactly nw x nh.
	 */
	private static Image resizeImage(BufferedImage img, int nw, int nh) throws IOException {
		int w = img.getWidth();
		int h = img.getHeight();

		// see if we actually need to resize
		if ((nw > 0 && w != nw) || (nh > 0 && h != nh)) {
			// determine the new size
			if (nw <= 0 || nh <= 0) {
				// With only one target dimension, the other follows the source aspect ratio.
				// Example: 64x32 with nh 16 gives nw = round(64 / 32 * 16) = 32.
				if (nw > 0) {
					nh = Math.round(((float) h / w) * nw);
				} else if (nh > 0) {
					nw = Math.round(((float) w / h) * nh);
				} else {
					assert (false); // nw == -1 && nh == -1??
				}
			}

			// The smaller ratio wins so the whole image fits inside nw x nh and keeps its aspect
			// ratio; the area it does not cover stays transparent.
			double sw = ((double) nw) / w;
			double sh = ((double) nh) / h;
			double scale = sw < sh ? sw : sh; // min()

			// Offsets are divided by scale because the translate below is applied before the
			// scale, so it is in source pixels. Example: a 64x32 image into 32x32 gives scale 0.5,
			// tw 0 and th (32 - 16) / 2 / 0.5 = 16 source pixels, which is 8 output pixels,
			// centring the image vertically.
			double tw = (nw - (w * scale)) / 2 / scale; // raw pixel units
			double th = (nh - (h * scale)) / 2 / scale; // raw pixel units

			// resize
			BufferedImage resizedImg = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);

			Graphics2D g2d = resizedImg.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2d.setColor(new Color(0, 0, 0, 0));
			g2d.fillRect(0, 0, w, h);

			AffineTransform at = new AffineTransform();
			at.scale(scale, scale);
			at.translate(tw, th);

			g2d.drawImage(img, at, new ImageObserver() {
				public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
					return true;
				}
			});
			g2d.dispose();

			img = resizedImg;
		}

		return img;
	}

	private static Image filterImage(Image img, ImageFilter filter) {
		switch (filter) {
			// With assertions disabled an unknown filter falls through to NORMAL and the image is
			// returned unfiltered.
			default:
				assert (false);
			case NORMAL:
				break;
			case DISABLED:
				img = GrayFilter.createDisabledImage(img);
				break;
		}

		return img;
	}

	/**
	 * Loads an ImageIcon from the graphics/ directory; returns null if the icon can't be loaded.
	 * @param pathname the icon filename in the graphics/ directory
	 *
	 */
	public static ImageIcon loadTeciIcon(String pathname) {
		return loadTeciIcon(pathname, -1);
	}

	public static ImageIcon loadTeciIcon(String pathname, int height) {
		// Paths resolve under melvotra/gui/graphics/ on the classpath.
		return loadIcon("melvotra/gui/graphics/" + pathname, height);
	}

	/**
	 * Loads an ImageIcon from the specified resource path; returns null if the icon can't be loaded.
	 * @param pathname the icon resource path
	 *
	 */
	public static ImageIcon loadIcon(String pathname) {
		return loadIcon(pathname, -1);
	}

	public static ImageIcon loadIcon(String pathname, int height) {
		// Only the height is fixed; the width follows the image's aspect ratio, and -1 keeps the
		// natural size.
		Image image = loadImages(pathname, -1, height, ImageFilter.NORMAL)[0];
		return image == null ? null : new ImageIcon(image);
	}


	public static Cursor createTeciCursor(String name, String iconFilename, int x, int y) {
		return createCursor(name, "melvotra/gui/graphics/" + iconFilename, x, y);
	}

	public static Cursor createCursor(String name, String iconFilename, int x, int y) {
		Image icon = loadImage(iconFilename);
		// Any exception while building the custom cursor yields the default cursor instead.
		try {
			return Toolkit.getDefaultToolkit().createCustomCursor(icon, new Point(x, y), name);
		} catch (Exception ex) {
			return Cursor.getDefaultCursor();
		}
	}

	public static void addSelectableMenuItem(JMenu menu, SelectableAction action) {
		JCheckBoxMenuItem mi = new JCheckBoxMenuItem(action);
		initMenuItem(mi, action, null);
		menu.add(mi);
	}

	public static void addSelectableMenuItem(JPopupMenu menu, SelectableAction action) {
		JCheckBoxMenuItem mi = new JCheckBoxMenuItem(action);
		initMenuItem(mi, action, null);
		menu.add(mi);
	}

	/**
	 * Convenience method to create a toggle button for the specified SelectableAction
	 */
	public static JToggleButton createToolbarToggleButton(SelectableAction a) {
		JToggleButton btn = new JToggleButton(a);
		initToolbarBtn(a, btn);
		// The SelectableAction is registered as the button's item listener so that toggling the
		// button reaches the action.
		btn.addItemListener(a);
		return btn;
	}

	/**
	 * Convenience method to create a (push) button for the specified Action
	 */
	public static JButton createToolbarButton(Action a) {
		JButton btn = new JButton(a);
		initToolbarBtn(a, btn);
		return btn;
	}

	private static void initToolbarBtn(Action a, AbstractButton btn) {
		// Icon-only buttons hide their text; the action name then serves as tooltip when no short
		// description is set, so the button still has a label.
		if (((Icon) a.getValue(Action.SMALL_ICON)) != null) {
			btn.setText("");
			String tooltip = (String) a.getValue(Action.SHORT_DESCRIPTION);
			if (tooltip == null || tooltip.trim().equals(""))
				btn.setToolTipText((String) a.getValue(Action.NAME));
		}

		// Only an Icon value is applied; any other value leaves the button's default disabled
		// icon.
		Object ico = a.getValue(guiAction.DISABLED_ICON);
		if (ico instanceof Icon)
			btn.setDisabledIcon((Icon) ico);
	}

	/**
	 * Returns the same item so calls can be nested in menu.add(). A blank or whitespace-only
	 * description sets no tooltip.
	 */
	public static <T extends JMenuItem> T initMenuItem(T menuItem, Action action, ButtonGroup btnGrp) {
		String tooltip = (String) action.getValue(Action.SHORT_DESCRIPTION);
		if (tooltip != null && !tooltip.trim().isEmpty())
			menuItem.setToolTipText(tooltip.trim());
		if (action instanceof ItemListener)
			menuItem.addItemListener((ItemListener) action);
		if (btnGrp != null)
			btnGrp.add(menuItem);
		Object ico = action.getValue(guiAction.DISABLED_ICON);
		if (ico instanceof Icon)
			menuItem.setDisabledIcon((Icon) ico);
		return menuItem;
	}

	/**
	 * Convenience method to add to a menu all specified SelectableActions
	 */
	public static void addMEMenuItems(JMenu menu, SelectableAction... actions) {
		addMEMenuItems(menu, Arrays.asList(actions));
	}

	/**
	 * Convenience method to add to a menu all specified SelectableActions
	 */
	public static void addMEMenuItems(JMenu menu, Collection<? extends SelectableAction> actions) {
		// One group per call makes these items exclusive with each other but not with items added
		// by other calls.
		ButtonGroup grp = new ButtonGroup();
		for (SelectableAction a : actions)
			menu.add(initMenuItem(new JRadioButtonMenuItem(a), a, grp));
	}

	/**
	 * Convenience method to add to a menu all specified SelectableActions
	 */
	public static void addMEMenuItems(JPopupMenu menu, SelectableAction... actions) {
		addMEMenuItems(menu, Arrays.asList(actions));
	}

	/**
	 * Convenience method to add to a menu all specified SelectableActions
	 */
	public static void addMEMenuItems(JPopupMenu menu, Collection<? extends SelectableAction> actions) {
		ButtonGroup grp = new ButtonGroup();
		for (SelectableAction a : actions)
			menu.add(initMenuItem(new JRadioButtonMenuItem(a), a, grp));
	}

	/**
	 * Convenience method to add to a tool bar all specified SelectableActions
	 */
	public static void addMEToolbarItems(JToolBar toolBar, SelectableAction... actions) {
		// As with menus, the toolbar buttons added by one call form one exclusive group.
		ButtonGroup grp = new ButtonGroup();
		for (int i = 0; i < actions.length; i++) {
			JToggleButton btn = createToolbarToggleButton(actions[i]);
			toolBar.add(btn);
			grp.add(btn);
		}
	}

	public static Icon createDisabledIcon(Icon icon) {
		if (icon == null)
			return null;
		if (icon instanceof ImageIcon)
			return new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) icon).getImage()));

		// Other icons are first painted into an ARGB image of the icon's size, with no component
		// passed; the icon must report a positive width and height, since BufferedImage rejects
		// zero sizes.
		BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return new ImageIcon(GrayFilter.createDisabledImage(img));
	}

	// Returns the nearest JTabbedPane ancestor and its direct child containing the component, or null if there is none.
	public static Pair<JTabbedPane, Component> findTab(Component comp) {
		if (comp == null)
			return null;

		Component last = comp;
		Component parent;
		// The search starts at comp's parent, so a JTabbedPane passed in is not itself returned;
		// last ends as the direct child of the pane, which is what setSelectedComponent expects.
		for (parent = last.getParent(); parent != null && !(parent instanceof JTabbedPane); parent = last.getParent())
			last = parent;
		return parent instanceof JTabbedPane ? new Pair<>((JTabbedPane) parent, last) : null;
	}

	public static void showAncestorTab(Component comp) {
		Pair<JTabbedPane, Component> p = findTab(comp);
		if (p == null)
			return;
		p.v1.setSelectedComponent(p.v2);
	}

	/**
	 * A non-positive side copies the other. Example: (32, -1) gives 32x32. At least one side must
	 * be positive.
	 */
	private static int[] getSquareDims(int width, int height) {
		assert (width > 0 || height > 0);
		int nw = width > 0 ? width : height;
		int nh = height > 0 ? height : width;
		return new int[]{nw, nh};
	}

	public static Icon[] getIcons(IMaterial mat, int width, int height, int margin, ImageFilter... filters) {
		if (mat != null) {
			IMatAttrs attrs = mat.getAttributes();
			Texture tex = attrs.getTexture(MatChannel.DIFFUSE);
			// A diffuse texture takes priority over the diffuse colour.
			if (tex != null)
				return getIcons(tex.image, width, height, filters);

			// No texture: draw the diffuse color (transparent if unset)
			int[] dims = getSquareDims(width, height);

			Color cr = attrs.getColor(MatChannel.DIFFUSE);
			cr = cr != null ? cr : new Color(0, 0, 0, 0);
			Icon ico = new ColorIcon(cr, dims[0], dims[1], margin);

			Icon[] out = new Icon[filters.length];
			// The same Icon instance fills every slot, so filters such as DISABLED have no effect
			// on colour or empty icons.
			Arrays.fill(out, ico);
			return out;
		}

		// Draw an empty/transparent icon
		int[] dims = getSquareDims(width, height);
		Icon ico = new NoIcon(Color.BLACK, dims[0], dims[1]);

		Icon[] out = new Icon[filters.length];
		Arrays.fill(out, ico);
		return out;
	}

	public static Icon[] getIcons(IImage img, int width, int height, ImageFilter... filters) {
		if (img != null) {
			Image[] imgs = getImages(img, width, height, filters);
			Icon[] out = new Icon[filters.length];
			// imgs has one entry per filter; an entry that failed to load stays null here.
			for (int i = 0; i < imgs.length; i++) {
				Image ii = imgs[i];
				out[i] = ii == null ? null : new ImageIcon(ii);
			}
			return out;
		}

		// Draw an empty/transparent icon
		int[] dims = getSquareDims(width, height);
		Icon ico = new NoIcon(Color.BLACK, dims[0], dims[1]);

		Icon[] out = new Icon[filters.length];
		Arrays.fill(out, ico);
		return out;
	}

	public static Image[] getImages(IImage img, int width, int height, ImageFilter... filters) {
		return loadImages(img, new IImageRetriever<IImage>() {
			@Override
			public BufferedImage getImage(IImage resource) throws IOException {
				return getBufferedImage(resource);
			}
		}, width, height, filters);
	}

	private interface IImageRetriever<T> {
		public BufferedImage getImage(T resource) throws IOException;
	}

	public static void paintComponent(java.awt.Component comp, Graphics g, IMaterial mat) {
		// The clip rectangle sets both the icon size and its position, so each distinct clip size
		// creates its own cache entries. A null clip paints nothing.
		Rectangle r = g.getClipBounds();
		if (r == null)
			return;

		Icon[] out = getIcons(mat, r.width, r.height, 0, ImageFilter.NORMAL, ImageFilter.DISABLED);
		// The disabled variant is used only when the component is disabled and that variant
		// exists; otherwise the normal one.
		Icon ico = comp.isEnabled() || out[1] == null ? out[0] : out[1];
		if (ico != null)
			ico.paintIcon(comp, g, r.x, r.y);
	}

	public static void paintComponent(java.awt.Component comp, Graphics g, IImage img) {
		Rectangle r = g.getClipBounds();
		if (r == null)
			return;

		Icon[] out = getIcons(img, r.width, r.height, ImageFilter.NORMAL, ImageFilter.DISABLED);
		Icon ico = comp.isEnabled() || out[1] == null ? out[0] : out[1];
		if (ico != null)
			ico.paintIcon(comp, g, r.x, r.y);
	}

	public static void initButton(AbstractButton btn, IMaterial mat, int width, int height) {
		// border weirdness
		Insets ins = btn.getBorder().getBorderInsets(btn);
		// The smaller of the left and bottom insets is used on all sides. Example: a 32x32 icon
		// with a 3-pixel inset asks for 38x38.
		int inset = Math.min(ins.left, ins.bottom);

		btn.setPreferredSize(new Dimension(width + inset * 2, height + inset * 2));
		Icon[] icons = getIcons(mat, width, height, 0, ImageFilter.NORMAL, ImageFilter.DISABLED);
		btn.setIcon(icons[0]);
		btn.setDisabledIcon(icons[1]);
	}

	public static void initButton(AbstractButton btn, IImage img) {
		if (img != null) {
			btn.setToolTipText(img.getFilename());
		} else {
			btn.setToolTipText(null);
		}
	}

	/**
	 * Gets a BufferedImage for the specified IImage, additionally caching the BufferedImage if needed. NOTE: this function does not benefit from image filters
	 * currently (potentially unlike getIcon).
	 */
	public static BufferedImage getBufferedImage(IImage image) {
		// Converting and storing happen under one lock, so an IImage is converted only once while
		// its result stays reachable.
		synchronized (s_imageCache) {
			BufferedImage img = null;
			WeakReference<BufferedImage> imgRef = s_imageCache.get(image);
			if (imgRef != null)
				img = imgRef.get();

			if (img == null) {
				img = image.toBufferedImage();

				// save this icon for later
				s_imageCache.put(image, new WeakReference<BufferedImage>(img));
			}

			return img;
		}
	}

	/**
	 * Convenience function for showHTMLMessageDialog(java.awt.Component, String, String).
	 */
	public static void showHTMLMessageDialog(Application app, String title, String html) {
		showHTMLMessageDialog(app.getActiveFrame(), title, html);
	}

	public static void showHTMLMessageDialog(java.awt.Component parent, String title, String html) {
		// A Window parent is used as it is, since getWindowAncestor would return its owner
		// instead.
		Window win = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		guiDialog dlg = new guiDialog(win, title, guiDialog.OK);

		dlg.getDialogPane().setLayout(new GridBagLayout());
		GridBagHelper gbh = new GridBagHelper(dlg.getDialogPane());
		HTMLLabel lbl = new HTMLLabel(html);
		gbh.addRow(lbl);
		gbh.finalizeRows();

		dlg.doModal();
	}

	/**
	 * Convenience function for showError(java.awt.Component, String, String, Throwable). Given the specified Application and exception, with the specified error
	 * message, show the error to the user. Handles getting the active frame and appending the root cause to the message.
	 */
	public static void showError(Application app, String title, String errMsg, Throwable t) {
		showError(app.getActiveFrame(), title, errMsg, t);
	}

	/**
	 * Given the specified exception, with the specified error message, show the error to the user. Handles appending the root cause to the message.
	 */
	public static void showError(java.awt.Component parent, String title, String errMsg, Throwable t) {
		String msg = formatError(errMsg, t);
		JOptionPane.showMessageDialog(parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent), msg, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Given the specified Throwable, find the root cause of wrapped exceptions and combine its message with the user provided message.
	 * @param errMsg a user provided error message
	 */
	public static String formatError(String errMsg, Throwable t) {
		// Every call prints the stack trace; t must not be null.
		t.printStackTrace();

		// figure out what's really going on
		Throwable cause = t;
		// Walks to the innermost cause. getCause returns null when a throwable is its own cause,
		// so that case ends the loop.
		while (cause.getCause() != null)
			cause = cause.getCause();

		// Example: IOException("disk full") gives "IOException: disk full"; a null or empty
		// message gives just "IOException".
		String causeMsg = cause.getLocalizedMessage() != null && !cause.getLocalizedMessage().isEmpty() ? cause.getClass().getSimpleName() + ": " + cause.getLocalizedMessage()
				: cause.getClass().getSimpleName();

		causeMsg = String.format(Intl.intl("Cause: %s"), causeMsg);
		String msg;
		// Example: errMsg "Save failed" gives "Save failed" and the formatted cause on two lines;
		// a null or empty errMsg gives only the cause line.
		if (errMsg == null || errMsg.isEmpty())
			msg = causeMsg;
		else
			msg = errMsg + '\n' + causeMsg;

		return msg;
	}

	public static WaitCursorMgr getWaitMgr(java.awt.Component comp) {
		// Returns the manager of the nearest guiFrame or guiDialog, comp itself included, or null
		// when neither is found.
		for (; comp != null; comp = comp.getParent()) {
			if (comp instanceof guiFrame)
				return ((guiFrame) comp).getWaitCursorMgr();
			else if (comp instanceof guiDialog)
				return ((guiDialog) comp).getWaitCursorMgr();
		}

		return null;
	}

	/**
	 * Strips the specified listeners from the passed component and returns a helper object to add the listeners back (IListenerStripper.restore())
	 */
	public static IListenerStripper stripListeners(JComboBox c) {
		return new ComboBoxListenerStripper(c);
	}

	/**
	 * Strips the specified listeners from the passed component and returns a helper object to add the listeners back (IListenerStripper.restore())
	 */
	public static IListenerStripper stripListeners(AbstractButton c) {
		return new ButtonListenerStripper(c);
	}

	/**
	 * Strips the specified listeners from the passed component and returns a helper object to add the listeners back (IListenerStripper.restore())
	 */
	public static IListenerStripper stripListeners(JList c) {
		return new ListListenerStripper(c);
	}

	/**
	 * Strips the specified listeners from the passed component and returns a helper object to add the listeners back (IListenerStripper.restore())
	 */
	public static IListenerStripper stripListeners(JCheckBox c) {
		// This also removes the change and property change listeners the look and feel installs on
		// the button, so the look and feel does not see those changes until restore().
		return new DefaultListenerStripper<JCheckBox>(c, stripListeners(c::addItemListener, c::getItemListeners, c::removeItemListener),
				stripListeners(c::addActionListener, c::getActionListeners, c::removeActionListener),
				stripListeners(c::addChangeListener, c::getChangeListeners, c::removeChangeListener),
				stripListeners(c::addPropertyChangeListener, c::getPropertyChangeListeners, c::removePropertyChangeListener));
	}

	/**
	 * Strips the specified listeners from the passed component and returns a helper object to add the listeners back (IListenerStripper.restore())
	 */
	public static IListenerStripper stripListeners(JTable c) {
		return new TableListenerStripper(c);
	}

	/**
	 * Strips the specified listeners from the passed component and returns a helper object to add the listeners back (IListenerStripper.restore())
	 */
	public static IListenerStripper stripListeners(java.awt.Component c) {
		// JCheckBox is tested before AbstractButton because it is a subclass, and it needs the
		// stripper that also removes change and property change listeners.
		if (c instanceof JComboBox)
			return stripListeners((JComboBox) c);
		else if (c instanceof JCheckBox)
			return stripListeners((JCheckBox) c);
		else if (c instanceof AbstractButton)
			return stripListeners((AbstractButton) c);
		else if (c instanceof JList)
			return stripListeners((JList) c);
		else if (c instanceof JTable)
			return stripListeners((JTable) c);
		else
			return new DefaultListenerStripper<java.awt.Component>(c);
	}

	public static <LType> IListenerStripper stripListeners(final Consumer<LType> onAdd, final Supplier<LType[]> getter,
			final Consumer<LType> onRemove) {
		return new ListenerStripper<LType>(onAdd, getter, onRemove);
	}

	private static class TableListenerStripper extends DefaultListenerStripper<JTable> {
		private final TableModelListener[] d_modelListeners;

		public TableListenerStripper(JTable c) {
			super(c);

			// Model listeners can only be read through AbstractTableModel; for other models none
			// are removed or restored. JTable listens to its own model, so while stripped the
			// table does not react to model changes.
			if (c.getModel() instanceof AbstractTableModel) {
				AbstractTableModel mdl = (AbstractTableModel) c.getModel();
				d_modelListeners = mdl.getTableModelListeners();
			} else
				d_modelListeners = new TableModelListener[0];

			for (TableModelListener l : d_modelListeners)
				c.getModel().removeTableModelListener(l);
		}

		public void restore() {
			// Key listeners and nested strippers come back first, the table model listeners last.
			super.restore();

			// Listeners go back onto the model the table has at restore time; if the model was
			// replaced meanwhile they are added to the new one.
			for (TableModelListener l : d_modelListeners)
				getComponent().getModel().addTableModelListener(l);
		}
	}

	private static class ListListenerStripper extends DefaultListenerStripper<JList> {
		private final ListSelectionListener[] d_listSelListeners;

		public ListListenerStripper(JList c) {
			super(c);

			d_listSelListeners = c.getListSelectionListeners();
			for (ListSelectionListener l : d_listSelListeners)
				c.removeListSelectionListener(l);
		}

		public void restore() {
			super.restore();

			for (ListSelectionListener l : d_listSelListeners)
				getComponent().addListSelectionListener(l);
		}
	}

	private static class ButtonListenerStripper extends DefaultListenerStripper<AbstractButton> {
		public final ActionListener[] d_actionListeners;
		public final ItemListener[] d_itemListeners;

		public ButtonListenerStripper(AbstractButton c) {
			super(c);

			d_itemListeners = c.getItemListeners();
			for (ItemListener l : d_itemListeners)
				c.removeItemListener(l);

			d_actionListeners = c.getActionListeners();
			for (ActionListener l : d_actionListeners)
				c.removeActionListener(l);
		}

		public void restore() {
			super.restore();

			for (ItemListener l : d_itemListeners)
				getComponent().addItemListener(l);

			for (ActionListener l : d_actionListeners)
				getComponent().addActionListener(l);
		}
	}

	private static class ComboBoxListenerStripper implements IListenerStripper {
		private final JComboBox d_cb;
		private final ItemListener[] d_listeners;
		private final ActionListener[] d_actionListeners;

		public ComboBoxListenerStripper(JComboBox c) {
			d_cb = c;

			d_listeners = d_cb.getItemListeners();
			for (ItemListener l : d_listeners)
				d_cb.removeItemListener(l);

			d_actionListeners = d_cb.getActionListeners();
			for (ActionListener l : d_actionListeners)
				d_cb.removeActionListener(l);
		}

		public void restore() {
			for (ItemListener l : d_listeners)
				d_cb.addItemListener(l);

			for (ActionListener l : d_actionListeners)
				d_cb.addActionListener(l);
		}
	}

	private static class ListenerStripper<LType> implements IListenerStripper {
		private final Consumer<LType> add;
		private final LType[] d_listeners;

		@SuppressWarnings("unchecked")
		public ListenerStripper(Consumer<LType> onAdd, Supplier<LType[]> getter, Consumer<LType> onRemove) {
			add = onAdd;
			d_listeners = getter.get();

			for (LType l : d_listeners)
				onRemove.accept(l);
		}

		public void restore() {
			for (LType l : d_listeners)
				add.accept(l);
		}
	}

	/**
	 * Every stripper snapshots listeners when built and re-adds them in the same order on
	 * restore(). Calling restore() twice adds each listener twice, and listeners added in between
	 * stay in place.
	 */
	private static class DefaultListenerStripper<T extends java.awt.Component> implements IListenerStripper {
		private final T d_comp;
		private final KeyListener[] d_keyListeners;

		private final IListenerStripper[] d_strippers;

		public DefaultListenerStripper(T c, IListenerStripper... strippers) {
			d_comp = c;
			d_strippers = strippers;

			d_keyListeners = c.getKeyListeners();
			for (KeyListener l : d_keyListeners)
				d_comp.removeKeyListener(l);
		}

		public T getComponent() {
			return d_comp;
		}

		public void restore() {
			for (KeyListener l : d_keyListeners)
				d_comp.addKeyListener(l);

			for (IListenerStripper s : d_strippers) {
				s.restore();
			}
		}
	}

	/**
	 * Creates a ButtonGroup containing the specified buttons.
	 * @param btns the buttons to add to the ButtonGroup
	 */
	public static ButtonGroup group(AbstractButton... btns) {
		ButtonGroup grp = new ButtonGroup();
		for (AbstractButton b : btns)
			grp.add(b);
		return grp;
	}

	/**
	 * Adds a single ItemListener to all the buttons in a ButtonGroup.
	 */
	public static void addItemListener(ButtonGroup grp, ItemListener l) {
		// Only buttons in the group at call time get the listener; buttons added later do not.
		for (Enumeration<AbstractButton> en = grp.getElements(); en.hasMoreElements();)
			en.nextElement().addItemListener(l);
	}

	/**
	 * Removes a single ItemListener from all the buttons in a ButtonGroup.
	 */
	public static void removeItemListener(ButtonGroup grp, ItemListener l) {
		for (Enumeration<AbstractButton> en = grp.getElements(); en.hasMoreElements();)
			en.nextElement().removeItemListener(l);
	}

	/**
	 * Creates a group of components. (see group(Component...))
	 * @param type the type of the components
	 * @param btns the components to add to the group
	 */
	public static <T extends java.awt.Component> ComponentGroup2<T> group(Class<T> type, T... btns) {
		return new ComponentGroup2<T>(btns);
	}

	/**
	 * @see ComponentGroup
	 */
	public static <T extends java.awt.Component> ComponentGroup2<T> group(T... btns) {
		return new ComponentGroup2<T>(btns);
	}

	public static <T extends java.awt.Component> ComponentGroup2<T> group(Collection<T> items) {
		return new ComponentGroup2<T>(items);
	}

	/**
	 * @see LinkStatus#link(AbstractButton, boolean, java.awt.Component...)
	 */
	public static void link(AbstractButton chk, boolean invert, java.awt.Component... comps) {
		LinkStatus.link(chk, invert, comps);
	}

	/**
	 * @see LinkStatus#link(AbstractButton, boolean, ComponentGroup)
	 */
	public static void link(AbstractButton chk, boolean invert, ComponentGroup group) {
		LinkStatus.link(chk, invert, group);
	}

	/**
	 * @see LinkStatus#link(AbstractButton, java.awt.Component...)
	 */
	public static void link(AbstractButton chk, java.awt.Component... comps) {
		LinkStatus.link(chk, comps);
	}

	/**
	 * @see LinkStatus#link(AbstractButton, ComponentGroup)
	 */
	public static void link(AbstractButton chk, ComponentGroup group) {
		LinkStatus.link(chk, group);
	}

	/**
	 * @see LinkStatus#link2(AbstractButton, java.awt.Component...)
	 */
	public static void link2(AbstractButton chk, java.awt.Component... comps) {
		LinkStatus.link2(chk, comps);
	}

	/**
	 * @see LinkStatus#link2(AbstractButton, boolean, java.awt.Component...)
	 */
	public static void link2(AbstractButton chk, boolean invert, java.awt.Component... comps) {
		LinkStatus.link2(chk, invert, comps);
	}

	public static String formatText(final JComponent c, final String txt) {
		// The available width is the preferred width minus the horizontal insets, never below 0.
		return formatText(c.getFontMetrics(c.getFont()), txt, Math.max(0, c.getPreferredSize().width - c.getInsets().left - c.getInsets().right));
	}

	/**
	 * Returns txt unchanged if it fits, otherwise the longest prefix followed by '…' that fits, or
	 * "" if not even '…' fits.
	 */
	public static String formatText(final FontMetrics metrics, final String txt, final int width) {
		char[] chars = txt.toCharArray();
		final int strWidth = metrics.charsWidth(chars, 0, chars.length);
		if (strWidth <= width)
			return txt;

		// charIndex ends at the first char that overflows; since the whole string overflows it
		// stays below txt.length(), so chars[idx] below is in range.
		int charIndex = 0;
		for (; charIndex < txt.length(); charIndex++) {
			final int charsWidth = metrics.charsWidth(chars, 0, charIndex + 1);
			if (charsWidth > width)
				break;
		}
		// Each step turns one more trailing char into '…' and measures the prefix ending in it.
		// Example: "Hello World" where only "Hello W" fits gives charIndex 7, so "Hello W…" is
		// tried first, then "Hello …", and so on.
		for (int idx = charIndex; idx >= 0; idx--) {
			chars[idx] = '…';
			final int charsWidth = metrics.charsWidth(chars, 0, idx + 1);
			if (charsWidth <= width)
				return new String(chars, 0, idx + 1);
		}
		return "";
	}

	public static String escapeHTML(String str) {
		// & must be replaced first, or the & of the entities added after it would be escaped
		// again. Single quotes are left as they are.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Check method for if a component needs to validate its children.
	 * @param comp the component to check
	 * @param mode how to check, VALIDATE_HIDDEN: also validate if target is hidden; VALIDATE_DISABLED: also validate if target is disabled
	 */
	public static boolean shouldValidateChild(Component comp, int mode) {
		// Children of a JTabbedPane count as visible even when hidden, since tabs other than the
		// selected one are not shown. Example: mode VALIDATE_HIDDEN | VALIDATE_DISABLED (3) always
		// returns true.
		return (test(mode, VALIDATE_HIDDEN) || comp.isVisible() || comp.getParent() instanceof JTabbedPane) && (test(mode, VALIDATE_DISABLED) || comp.isEnabled());
	}

	private static boolean test(int mode, int flag) {
		// True only when every bit of flag is set in mode.
		return (mode & flag) == flag;
	}

	/**
	 * Used by shouldValidateChild(): validate the component even if it isn't visible.
	 */
	public static final int VALIDATE_HIDDEN = 0x0001;

	/**
	 * Used by shouldValidateChild(): validate the component even if it isn't enabled.
	 */
	public static final int VALIDATE_DISABLED = 0x0002;

	/**
	 * Convience function for creating a tool bar button for a media player
	 */
	public static JButton newMediaBtn(String btnName, String filebase, ActionListener l) {
		JButton btn = new JButton();
		setMediaIcons(btn, filebase);
		btn.addActionListener(l);
		btn.setContentAreaFilled(false);
		btn.setBorder(BorderFactory.createEmptyBorder());
		btn.setFocusable(false);

		return btn;
	}

	/**
	 * Convience function for creating icons for a media player button
	 */
	public static void setMediaIcons(JButton btn, String filebase) {
		// Expects four files, filebase followed by Normal, Pressed, Hot and Disabled .png, under
		// the graphics directory; a missing one leaves that icon null.
		btn.setIcon(loadTeciIcon(filebase + "Normal.png"));
		btn.setPressedIcon(loadTeciIcon(filebase + "Pressed.png"));
		btn.setRolloverIcon(loadTeciIcon(filebase + "Hot.png"));
		btn.setDisabledIcon(loadTeciIcon(filebase + "Disabled.png"));
	}

	/**
	 * Converts a {@link java.io.FileFilter} to a {@link FileFilter}.
	 */
	public static FileFilter toChooserFileFilter(final java.io.FileFilter filter) {
		return new FileFilter() {
			@Override
			public String getDescription() {
				// The toString() of the java.io.FileFilter becomes the description shown in the
				// chooser.
				return filter.toString();
			}

			@Override
			public boolean accept(File f) {
				return filter.accept(f);
			}
		};
	}

	public static <T> guiComboBox<T> newCombo(final T notSetValue, final String notSetLabel, final Object... valKeys) {
		// valKeys alternates value and label; the not-set entry is always first in the list.
		assert (valKeys.length % 2 == 0);

		final ArrayList<T> values = new ArrayList<T>();
		final HashMap<T, String> keys = new HashMap<T, String>();
		BiConsumer<Object, String> append = (val, key) -> {
			values.add((T) val);
			keys.put((T) val, key);
		};

		append.accept(notSetValue, notSetLabel);
		// Both indices advance inside the call, and labels must be Strings. A duplicate value
		// appears twice in the list but keeps only its last label.
		for (int i = 0; i < valKeys.length;)
			append.accept(valKeys[i++], (String) valKeys[i++]);

		return newCombo((k) -> new Pair<String, String>(keys.get(k), null), values);
	}

	public static <T> guiComboBox<T> newCombo(final T notSetValue, final String notSetLabel, final String notSetDesc, final Object... valKeys) {
		// valKeys repeats value, label and description.
		assert (valKeys.length % 3 == 0);

		final ArrayList<T> values = new ArrayList<T>();
		final HashMap<T, Pair<String, String>> keys = new HashMap<T, Pair<String, String>>();
		TriConsumer<Object, String, String> append = (val, key, desc) -> {
			values.add((T) val);
			keys.put((T) val, new Pair<String, String>(key, desc));
		};

		append.accept(notSetValue, notSetLabel, notSetDesc);
		for (int i = 0; i < valKeys.length;)
			append.accept(valKeys[i++], (String) valKeys[i++], (String) valKeys[i++]);

		return newCombo((k) -> keys.get(k), values);
	}

	public static <T> guiComboBox<T> newCombo(final Function<T, Pair<String, String>> keyMapper, final T... values) {
		return newCombo(keyMapper, Arrays.asList(values));
	}

	public static <T> guiComboBox<T> newCombo(final Function<T, Pair<String, String>> keyMapper, final Collection<T> values) {
		final guiComboBox<T> rval = new guiComboBox<T>(values);
		rval.setRenderer(new DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				// keyMapper must return a non-null pair for every value the combo shows; v2 is the
				// tooltip, and null or empty clears it.
				Pair<String, String> key = keyMapper.apply((T) value);
				setText(key.v1);
				if (key.v2 == null || key.v2.isEmpty()) {
					if (index < 0) // the selected item, not a popup row
						rval.setToolTipText(null);
					setToolTipText(null);
				} else {
					if (index < 0)
						rval.setToolTipText(key.v2);
					setToolTipText(key.v2);
				}

				return this;
			}
		});

		return rval;
	}

	/**
	 * Helper method for loading control prefs: returns true if the control is permitted to be loaded, false if not.
	 * @param loadingDefault if set, only properties defined in prefs are loaded
	 */
	public static <T> boolean canLoadPref(IPropertySet prefs, boolean loadingDefault, IPropertySet.Prop<T> prop) {
		// When loading defaults, only properties defined in prefs are loaded; otherwise every
		// property is.
		return !loadingDefault || prefs.isDefined(prop);
	}

	/**
	 * These loadPref() methods helpfully handle ensuring that the control only loads a value if it was defined or we can load defaults. Note that not all control
	 * types are supported.
	 */
	public static void loadPref(IPropertySet prefs, boolean loadingDefault, guiCheckBox chk, IPropertySet.Prop<Boolean> prop) {
		if (canLoadPref(prefs, loadingDefault, prop)) {
			boolean val = prefs.get(prop);
			chk.setSelected(val);
		}
	}

	/**
	 * These loadPref() methods helpfully handle ensuring that the control only loads a value if it was defined or we can load defaults. Note that not all control
	 * types are supported.
	 */
	public static <T> void loadPref(IPropertySet prefs, boolean loadingDefault, guiComboBox<T> cb, IPropertySet.Prop<T> prop) {
		if (canLoadPref(prefs, loadingDefault, prop)) {
			T val = prefs.get(prop);
			cb.setSelectedItem(val);
		}
	}

	/**
	 * These loadPref() methods helpfully handle ensuring that the control only loads a value if it was defined or we can load defaults. Note that not all control
	 * types are supported.
	 */
	public static <T> void loadPref(IPropertySet prefs, boolean loadingDefault, ValueField<T> field, IPropertySet.Prop<T> prop) {
		if (canLoadPref(prefs, loadingDefault, prop)) {
			T val = prefs.get(prop);
			field.setValue(val);
		}
	}

	/**
	 * Configures the keyboard shortcut for the specified action; used with keyboardShortcutWrapperNeeded() and keyboardShortcutWrapperShouldBlock(). The shortcut
	 * is registered in the component's WHEN_IN_FOCUSED_WINDOW input map.
	 */
	public static void keyboardShortcutSet(JComponent comp, KeyStroke shortcut, Object key, Action action) {
		// The action goes into the map before the update so keyboardShortcutUpdate can wrap it.
		comp.getActionMap().put(key, action);
		keyboardShortcutUpdate(comp, shortcut, key);
	}

	/**
	 * Configures the keyboard shortcut for the specified action; used with keyboardShortcutWrapperNeeded() and keyboardShortcutWrapperShouldBlock(). Any previous
	 * shortcut bound to the key is removed; the shortcut is registered in the component's WHEN_IN_FOCUSED_WINDOW input map.
	 */
	public static void keyboardShortcutUpdate(JComponent comp, KeyStroke shortcut, Object key) {
		InputMap inptMap = comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

		if (inptMap.allKeys() != null) {
			// Bindings are matched by identity with key. allKeys() also lists bindings of the
			// parent map, which remove() here leaves untouched.
			Arrays.stream(inptMap.allKeys()).filter(k -> inptMap.get(k) == key).collect(Collectors.toList()).stream().forEach(k -> inptMap.remove(k));
		}

		// Keystrokes that may be typed text get the wrapper, and an existing wrapper is not
		// wrapped again. For any other keystroke a wrapper is replaced by its raw action.
		if (shortcut != null && keyboardShortcutWrapperNeeded(shortcut)) {
			ActionMap actionMap = comp.getActionMap();
			Action act = actionMap.get(key);

			if (act != null && !(act instanceof KeyboardShortcutActionWrapper)) {
				actionMap.put(key, new KeyboardShortcutActionWrapper(act));
			}
		} else if (comp.getActionMap().get(key) instanceof KeyboardShortcutActionWrapper) {
			comp.getActionMap().put(key, ((KeyboardShortcutActionWrapper) comp.getActionMap().get(key)).rawAction);
		}

		// A null shortcut only clears the old bindings.
		if (shortcut != null)
			inptMap.put(shortcut, key);
	}

	/**
	 * @return true if the specified keystroke requires a KeyboardShortcutActionWrapper to avoid shortcuts firing while text is being inputed by the user.
	 */
	public static boolean keyboardShortcutWrapperNeeded(KeyStroke shortcut) {
		if (shortcut == null)
			return false;

		int mods = shortcut.getModifiers();
		// Any of Ctrl, Alt, Meta or AltGr means the keystroke is not plain typing, so no wrapper
		// is needed; Shift alone does not count.
		if ((mods & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK)) != 0)
			return false;

		return Character.isBmpCodePoint(shortcut.getKeyCode());
	}

	public static boolean keyboardShortcutWrapperShouldBlock(FocusManager m) {
		// Blocks while a text component has focus, so a key typed there is not taken as a
		// shortcut.
		return m != null && m.getFocusOwner() instanceof JTextComponent;
	}

	public static class KeyboardShortcutActionWrapper extends AbstractAction {
		public final Action rawAction;

		public KeyboardShortcutActionWrapper(Action act) {
			rawAction = act;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The raw action runs only when no text component owns focus; otherwise the event is
			// dropped.
			if (!keyboardShortcutWrapperShouldBlock(FocusManager.getCurrentManager())) {
				rawAction.actionPerformed(e);
			}
		}
	}

	/**
	 * Cache key for s_images. resource must be non-null, as hashCode and equals call it; the
	 * resulting exception leaves the caller's slot null.
	 */
	private static class ImageKey {
		public final Object resource;
		public final ImageFilter filter;
		public final int width;
		public final int height;

		public ImageKey(Object resource, ImageFilter filter, int width, int height) {
			this.resource = resource;
			this.filter = filter;
			this.width = width;
			this.height = height;
		}

		@Override
		public boolean equals(Object o) {
			return o == this || (o instanceof ImageKey && ((ImageKey) o).filter == this.filter && ((ImageKey) o).width == this.width && ((ImageKey) o).height == this.height
					&& ((ImageKey) o).resource.equals(this.resource));
		}

		@Override
		public int hashCode() {
			// Equal keys give equal hashes; unequal keys may collide, which equals() sorts out.
			return 0xfaa344d ^ (resource.hashCode() + width + height + filter.hashCode());
		}
	}
}

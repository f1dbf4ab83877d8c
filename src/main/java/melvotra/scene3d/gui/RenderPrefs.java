/*
 * Reads, stores and applies rendering preferences kept as typed keys in a TeciProps set.
 * detectVideoAdapter compares the current render ID with the stored one, and for one adapter kind
 * also the driver build. When they differ, or overwrite is forced, it runs the renderer's test
 * through getDefaultPrefs and merges the result into the set. applyPrefs pushes stored values onto
 * scenes and surfaces, and the compatibility, preferred and safe-mode methods supply fixed
 * presets. PrefsUI binds the same keys to editing fields, and the warning methods record whether
 * the adapter warning should appear again.
 */
package melvotra.scene3d.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiComboBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.ISceneRenderOptions;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.SurfaceProps;
import melvotra.util.DoubleVR;
import melvotra.util.IPropertySet;
import melvotra.util.IntVR;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;

/**
 * Handles some common logic for handling rendering preferences.
 */
public class RenderPrefs
{

  /**
   * Render ID and driver build written by loadDefaultPrefs; detectVideoAdapter compares the live
   * values against them to decide whether to recompute defaults.
   */
  public static final TypedProp<String> VIDEO_ADAPTER
      = new TypedProp<>("System.videoAdapter", "");
  public static final TypedProp<Integer> ADAPTER_VERSION
      = new TypedProp<>("System.videoAdapter.version", -1);
  /**
   * Set from the dialog checkbox in showIntelWarning. loadDefaultPrefs sets it back to false when
   * newly tested defaults differ from the stored preferences.
   */
  public static final TypedProp<Boolean> INTEL_WARNING_SHOWN
      = new TypedProp<>("System.intelWarningShown", false);
  /**
   * Written by getDefaultPrefs from the test's isSafe result; it selects which of the two warning
   * texts is shown.
   */
  public static final TypedProp<Boolean> INTEL_SAFE_MODE
      = new TypedProp<>("System.intelSafeMode", false);

  /**
   * These keys are read by applyPrefs and getDefaultSurfaceProps and edited by PrefsUI. Their
   * defVal values also act as fallbacks in getDefaultPrefs and make up the getPreferredPrefs
   * preset.
   */
  public static final TypedProp<Boolean> PREF_USEVERTEXBUFFERS
      = new TypedProp<>("UseVertexBuffers", true);

  public static final TypedProp<Boolean> PREF_SCENESHADERS
      = new TypedProp<>("UseSceneShaders", true);
  public static final TypedProp<Double> PREF_ANISOTROPIC_FILTERING
      = new TypedProp<>("AnisotropicFiltering", 16.0);
  public static final TypedProp<Integer> PREF_MULTISAMPLES
      = new TypedProp<>("Multisamples", 4);

  /**
   * Only the multisample count is taken from the preferences here, which matches PrefsUI marking
   * that field alone as needing a restart.
   */
  public static SurfaceProps getDefaultSurfaceProps(TeciProps props)
  {
    SurfaceProps sprops = new SurfaceProps();
    sprops.multisamples = props.getInt(PREF_MULTISAMPLES);
    return sprops;
  }

  /**
   * Each stream is consumed by forEach, so every call needs freshly created streams.
   */
  public static void applyPrefs(
      TeciProps props,
      Stream<IRenderSurface> surfaces,
      Stream<ModelScene> scenes,
      Stream<ISceneRenderOptions> opts)
  {
    boolean useVertexBuffers = props.getBoolean(PREF_USEVERTEXBUFFERS);
    // forceImmediate(true) is passed exactly when vertex buffers are turned off.
    scenes.forEach(o -> o.forceImmediate(!useVertexBuffers));

    boolean sceneShaders = props.getBoolean(PREF_SCENESHADERS);
    // Both values are read once before iterating, so every surface receives the same settings.
    double anisotropic = props.getDouble(PREF_ANISOTROPIC_FILTERING);
    surfaces.forEach(surface ->
    {
      surface.setProp(IRenderSurface.PROP_MAX_TEXTURE_ANISOTROPY, anisotropic);
      surface.setMaterialShadersEnabled(sceneShaders, true);
    });
  }

  /**
   * Detects and handles a change in the video adapter. Returns true if the
   * default preferences were loaded.
   */
  public static boolean detectVideoAdapter(
      TeciProps props,
      boolean safeMode,
      IRenderSurface renderer,
      boolean forceOverwrite,
      BiConsumer<TeciProps, IRenderSurface.SurfPrefs> surfToProps)
  {
    // In safe mode nothing is tested or overwritten and false is returned, so the stored
    // preferences stay as they are.
    if (safeMode)
      return false;

    String oldID = props.getString(VIDEO_ADAPTER);
    String id = renderer.getRenderID();
    System.out.println("Detected Video Adapter = " + id);
    int version = renderer.getOpenGLInfo().build;
    // A build of -1 is not printed.
    if (version != -1)
      System.out.println("Video Adapter Version = " + version);
    // Stored preferences are kept only when not forced, the ID matches, and either the adapter is
    // not the version-checked kind or its build equals ADAPTER_VERSION. Example: same ID, that
    // adapter kind, stored build 100, current build 101, so defaults are reloaded and true is
    // returned.
    if (!forceOverwrite
        && id.equals(oldID)
        && (renderer.getAdapter() != IRenderSurface.Adapter.INTEL
        || version == props.getInt(ADAPTER_VERSION)))
      return false;

    // Passing true lets loadDefaultPrefs reset the warning-shown flag when the new defaults change
    // anything.
    loadDefaultPrefs(props, renderer, true, surfToProps);
    return true;
  }

  private static void loadDefaultPrefs(
      TeciProps props, IRenderSurface renderer,
      boolean intelWarning,
      BiConsumer<TeciProps, IRenderSurface.SurfPrefs> surfToProps)
  {
    TeciProps defaults = getDefaultPrefs(renderer, surfToProps);
    // Only reset the warning if the defaults differ from the current preferences.
    if (intelWarning && !props.partialEquals(defaults))
      props.set(INTEL_WARNING_SHOWN, false);
    props.putAll(defaults);

    // Recording the ID and build makes the next detectVideoAdapter call on the same adapter and
    // build return false.
    int version = renderer.getOpenGLInfo().build;
    props.set(ADAPTER_VERSION, version);
    props.set(VIDEO_ADAPTER, renderer.getRenderID());
  }

  /**
   * Gets the default parameters for a given renderer. To set them for the
   * current adapter, use loadDefaultPrefs.
   */
  public static TeciProps getDefaultPrefs(
      IRenderSurface renderer,
      BiConsumer<TeciProps, IRenderSurface.SurfPrefs> surfToProps)
  {
    String adapter = renderer.getRenderID();
    System.out.print("Testing " + adapter + "...");
    IRenderSurface.SurfPrefs prefs = renderer.testRenderPrefs();
    TeciProps props = new TeciProps();
    // surfToProps runs first, so any of the four keys below that it also writes are overwritten
    // with the tested values.
    surfToProps.accept(props, prefs);
    props.set(PREF_USEVERTEXBUFFERS, prefs.vertexBuffers);
    props.set(PREF_SCENESHADERS, prefs.shaders);
    // A NaN anisotropy or a multisample count of -1 from the test is replaced by the key's
    // default, 16.0 or 4 respectively.
    props.set(PREF_ANISOTROPIC_FILTERING, Double.isNaN(prefs.anisotropicFiltering)
        ? PREF_ANISOTROPIC_FILTERING.defVal : prefs.anisotropicFiltering);
    props.set(PREF_MULTISAMPLES, prefs.multisamples == -1
        ? PREF_MULTISAMPLES.defVal : prefs.multisamples);
    System.out.printf("done%n");

    // The safe-mode key is written only for this adapter kind, so for others it is absent from the
    // returned set.
    if (renderer.getAdapter() == IRenderSurface.Adapter.INTEL)
      props.set(INTEL_SAFE_MODE, prefs.isSafe());
    return props;
  }

  /**
   * Vertex buffers are not set here, so applying this preset leaves that setting unchanged;
   * loadSafeModeProps adds it.
   */
  public static TeciProps getCompatibilityPrefs()
  {
    TeciProps props = new TeciProps();
    props.set(PREF_SCENESHADERS, false);
    props.set(PREF_ANISOTROPIC_FILTERING, 1.0);
    props.set(PREF_MULTISAMPLES, 0);
    return props;
  }

  public static TeciProps getPreferredPrefs()
  {
    TeciProps props = new TeciProps();
    props.set(PREF_SCENESHADERS, PREF_SCENESHADERS.defVal);
    props.set(PREF_ANISOTROPIC_FILTERING, PREF_ANISOTROPIC_FILTERING.defVal);
    props.set(PREF_MULTISAMPLES, PREF_MULTISAMPLES.defVal);
    props.set(PREF_USEVERTEXBUFFERS, PREF_USEVERTEXBUFFERS.defVal);
    return props;
  }

  public static void loadSafeModeProps(TeciProps props)
  {
    TeciProps safeMode = RenderPrefs.getCompatibilityPrefs();
    // Safe mode also disables vertex buffers.
    safeMode.set(PREF_USEVERTEXBUFFERS, false);
    // Each forced value is logged before being merged into the caller's set.
    for (Map.Entry<?, ?> e : safeMode.entrySet())
      System.out.printf("Setting preference \"%s\"=%s%n", e.getKey(), e.getValue());
    props.putAll(safeMode);
  }

  public static void showIntelWarning(
      String name,
      RenderComponent rc, TeciProps props)
  {
    // The check waits until the component's resources are initialised. invokeLater then queues the
    // dialog on the AWT event thread.
    rc.addResourceInitListener(e ->
    {
      if (rc.getAdapter() == IRenderSurface.Adapter.INTEL && !props.getBoolean(INTEL_WARNING_SHOWN))
      {
        // The checkbox result is written back to the warning-shown key, and the stored safe-mode
        // flag picks the message.
        EventQueue.invokeLater(() -> RenderPrefs.showIntelWarning(
            rc, name, rc::getOpenGLInfo,
            b -> props.set(INTEL_WARNING_SHOWN, b),
            props.getBoolean(INTEL_SAFE_MODE)));
      }
    });
  }

  public static void showIntelWarning(Component source, String name,
      Supplier<IRenderSurface.OpenGLInfo> info,
      Consumer<Boolean> dontShowAgain, boolean isSafe)
  {
    IRenderSurface.OpenGLInfo oinfo = info.get();
    String message;
    // The safe-mode text names the GLSL vendor version and the renderer; the other text names only
    // the renderer.
    if (isSafe)
    {
      message = String.format(Intl.intl("%1$s has detected an outdated Intel graphics driver (%2$s)\n"
          + "and has disabled some graphics features. To improve performance and\n"
          + "visualization quality, please update to the latest drivers for your\n"
          + "GPU: %3$s"), name, oinfo.glslVersion.vendorVer, oinfo.renderer);
    }
    else
    {
      message = String.format(Intl.intl("%1$s has detected Intel graphics. In some cases, out-of-date drivers for this adapter\n"
          + "(%2$s) have been associated with rendering errors, including\n"
          + "blank and corrupted visualization.\n\nIf you experience display issues, go to the <b>File</b> menu and select <b>Preferences</b>.\n"
          + "On the <b>Rendering</b> tab, choose <b>Max Compatibility</b>."),
          name, oinfo.renderer);
    }
    // The translated text uses \n for breaks. Replacing them with <br> and prefixing <html> lets
    // the Swing label render the line breaks and the bold tags.
    message = "<html>" + message.replace("\n", "<br>");

    guiDialog dlg = new guiDialog(
        SwingUtilities.getWindowAncestor(source),
        Intl.intl("Intel Graphics Detected"),
        guiDialog.OK);
    guiCheckBox chk = new guiCheckBox(Intl.intl("Do not show this warning again."));
    // The checkbox starts ticked, so closing with OK without touching it suppresses future
    // warnings.
    chk.setSelected(true);

    GridBagHelper gby = new GridBagHelper(dlg.getDialogPane());
    gby.addRow(message, GridBagConstraints.BOTH, 1.0);
    gby.addRow(chk);
    gby.finalizeRows();

    dlg.doModal();
    // The checkbox state is read after doModal returns and passed on as it stands.
    dontShowAgain.accept(chk.isSelected());
  }

  public static guiPanel getRenderPrefsBtns(
      Supplier<IPropertySet> safeMode,
      Supplier<IPropertySet> highQuality,
      Supplier<IPropertySet> compatibility,
      Consumer<IPropertySet> applyProps)
  {
    JButton highBtn = new JButton(Intl.intl("Max Quality"));
    highBtn.setToolTipText(Intl.intl("Loads rendering preferences for maximum quality rendering."));
    JButton defBtn = new JButton(Intl.intl("Default"));
    defBtn.setToolTipText(Intl.intl("Loads the default preferences for your graphics card and driver."));
    JButton compBtn = new JButton(Intl.intl("Max Compatibility"));
    compBtn.setToolTipText(Intl.intl("Loads rendering preferences for maximum compatibility with older graphics cards and drivers."));

    // init turns a preset supplier into a listener that fetches the property set at click time and
    // hands it to applyProps, so the preset is built anew on each click.
    Function<Supplier<IPropertySet>, ActionListener> init
        = p -> e -> applyProps.accept(p.get());
    highBtn.addActionListener(init.apply(highQuality));
    defBtn.addActionListener(init.apply(safeMode));
    compBtn.addActionListener(init.apply(compatibility));

    guiPanel pnl = new guiPanel();
    GridBagHelper gbc = new GridBagHelper(pnl);
    gbc.addRow(highBtn, defBtn, compBtn);
    return pnl;
  }

  /**
   * Manages a set of preference fields.
   */
  public static class PrefsUI
  {

    /**
     * d_needsRestart is set by any change to the multisample value. saveData clears it, and so
     * does loadData from the same source. While it is set, validateData shows a restart notice.
     */
    private final String d_appName;
    private final guiCheckBox d_useVertexBuffers;
    private final guiComboBox<Boolean> d_sceneGeomRender;
    private final ValueField<Double> d_anisotropicFiltering;
    private final ValueField<Integer> d_multisamples;
    private boolean d_needsRestart = false;

    public PrefsUI(String name)
    {
      d_appName = name;

      d_useVertexBuffers = new guiCheckBox(Intl.intl("Hardware accelerated vertex buffers"));
      d_useVertexBuffers.setToolTipText(Intl.intl("Allows geometry data to be stored on the GPU. Enabling can greatly improve performance in the 3D and 2D Views"));

      // The combo's items are the booleans true and false, and the selected one is stored straight
      // into PREF_SCENESHADERS.
      d_sceneGeomRender = guiUtil.newCombo(true, Intl.intl("Use Hardware Shaders"),
          false, Intl.intl("Use Compatibility Renderer"));

      // The lower bounds 1.0 and 0 match the lowest values that the compatibility preset writes.
      d_anisotropicFiltering = ValueFields.doubleFld(DoubleVR.above(1.0, true));
      d_multisamples = ValueFields.intFld(IntVR.above(0, true));
      // Only the multisample field marks a restart; the other three settings are pushed to live
      // surfaces and scenes by applyPrefs.
      d_multisamples.addValueListener(ValueField.VAL_CHANGE, e -> d_needsRestart = true);
    }

    public void addTo(GridBagHelper gby)
    {
      guiLabel geomLbl = new guiLabel(Intl.intl("Scene Geometry:"));
      geomLbl.setToolTipText("<html>" + Intl.intl("Determines how scene geometry is rendered.<br>"
              + "<b>Use Hardware Shaders</b>: Improves shading quality and may improve rendering performance with some GPUs.<br>"
              + "<b>Use Compatibility Renderer</b>: For use on older GPUs."));

      guiLabel anisoFltLbl = new guiLabel(Intl.intl("Anisotropic Filtering:"));
      anisoFltLbl.setToolTipText(Intl.intl("Controls the quality of textures when viewed at a large angle to the camera."));

      guiLabel multisampleLbl = new guiLabel(Intl.intl("Multisamples (requires restart):"));
      multisampleLbl.setToolTipText(Intl.intl("Controls the anti-aliasing quality. Set to 0 to disable for improved performance."));

      // The numeric fields are widened to the combo's preferred width so the value column lines
      // up, while keeping their own height.
      Consumer<Component> wsizeEqual = c -> c.setPreferredSize(new Dimension(
          d_sceneGeomRender.getPreferredSize().width, c.getPreferredSize().height));
      wsizeEqual.accept(d_multisamples);
      wsizeEqual.accept(d_anisotropicFiltering);

      gby.addRow(d_useVertexBuffers, GridBagConstraints.NONE);
      gby.addRow(geomLbl, d_sceneGeomRender);
      gby.addRow(multisampleLbl, d_multisamples);
      gby.addRow(anisoFltLbl, d_anisotropicFiltering);
    }

    public void loadData(IPropertySet props, boolean isDefault, boolean isSameSource)
    {
      guiUtil.loadPref(props, isDefault, d_useVertexBuffers, PREF_USEVERTEXBUFFERS);
      guiUtil.loadPref(props, isDefault, d_sceneGeomRender, PREF_SCENESHADERS);
      guiUtil.loadPref(props, isDefault, d_anisotropicFiltering, PREF_ANISOTROPIC_FILTERING);
      guiUtil.loadPref(props, isDefault, d_multisamples, PREF_MULTISAMPLES);
      // When reloading from the source that was saved to, the flag is cleared after the loads, so
      // those values do not count as a pending change; otherwise any earlier flag stays set.
      if (isSameSource)
        d_needsRestart = false;
    }

    public void saveData(IPropertySet props)
    {
      props.set(PREF_USEVERTEXBUFFERS, d_useVertexBuffers.isSelected());
      props.set(PREF_SCENESHADERS, d_sceneGeomRender.getSelectedItem());
      props.set(PREF_ANISOTROPIC_FILTERING, d_anisotropicFiltering.getValue());
      props.set(PREF_MULTISAMPLES, d_multisamples.getValue());
      // Saving clears the flag, so only multisample edits made after the last save or same-source
      // load trigger the notice.
      d_needsRestart = false;
    }

    public boolean validateData(boolean allowWarning, boolean allowError)
    {
      // The message is informational only; the method returns true in every case.
      if (d_needsRestart && allowWarning)
      {
        JOptionPane.showMessageDialog(
            SwingUtilities.getWindowAncestor(d_anisotropicFiltering),
            String.format(Intl.intl("%s must be restarted for the changes to take place."), d_appName),
            Intl.intl("Restart Required"),
            JOptionPane.INFORMATION_MESSAGE);
      }
      return true;
    }
  }
}

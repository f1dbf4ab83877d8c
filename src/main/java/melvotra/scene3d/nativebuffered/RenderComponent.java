/*
 * An AWT Canvas that hosts a native rendering surface. Native resources are created through
 * initResources when the component is added to a window and freed in removeNotify, with each
 * native call run through Native.invokeAndWait. Render requests go through d_renderCounter to
 * forceRender, which runs the single Painter on the event dispatch thread. The Painter flushes
 * queued native commands, makes sure resources exist, locks the context, hands the helper
 * RenderWindow and the clipping viewport to the current renderer, and then unlocks. The helper
 * RenderWindow holds the key, the size and the sharing surface, and most interface methods
 * delegate to it.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Canvas;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import melvotra.io.nativexfer.Native;
import melvotra.util.IPropertySet;

public class RenderComponent extends Canvas implements IConcreteRenderSurface
{
  /**
   * True once initResources has tried to create native resources, whether or not it succeeded;
   * only removeNotify resets it, so a failed attempt is not retried while the component stays
   * attached.
   */
  private boolean d_nativeSurfaceCreated = false;
  /**
   * True between addNotify and removeNotify, except while a Painter pass is running, which clears
   * it to block re-entry.
   */
  private boolean d_canRender = false;
  private boolean d_resourcesValid = false; // returned value of initResources
  
  private final SurfaceProps d_props;
  
  /**
   * Called by the Painter with the helper surface and the clipping viewport; it starts as
   * ARenderSurface::render and is reset to that by setToDefaultRenderer.
   */
  private BiConsumer<RenderWindow, Viewport> d_renderer;
  /**
   * Supplies the native key, keeps the size in step with this Canvas, and holds the sharing
   * surface that initResources reads.
   */
  private final RenderWindow d_helperSurface;
  private final Painter d_painter;
  /**
   * Queued listeners; initResources runs them and then empties the list.
   */
  private final List<Consumer<RenderComponent>> d_resourceInitListeners;
  
  // native methods
  private native boolean initResources(int key, int sharingKey, int compType, int multisamples, int nSurfs, int[] nColorBits, int nAccumBitPlanes, int[] nAccumColorBits, int nDepthBits, int nStencilBits);
  private native void freeResources(int key);
  private native void lock(int key);
  private native void unlock(int key);

  /**
   * Each wrapper runs its native call through Native.invokeAndWait and passes the key taken from
   * the helper surface.
   */
  private void lock() { Native.invokeAndWait(() -> lock(getKey())); }
  private void unlock() { Native.invokeAndWait(() -> unlock(getKey())); }
  private void freeResources() { Native.invokeAndWait(() -> freeResources(getKey())); }
  private boolean initResources(IRenderSurface sharingSurface) {
    return Native.invokeAndWait(() -> {
      // Key 0 is passed when there is no surface to share with, which is the case when
      // initResources reverses the sharing direction.
      int sharingKey = sharingSurface == null ? 0 : sharingSurface.getKey();
      SurfaceProps props = d_props;
      // compType is sent as its enum ordinal, so the native side reads it by declaration order.
      return initResources(getKey(), sharingKey,
          props.compType.ordinal(), props.multisamples, props.nSurfs, props.nColorBits,
          props.nAccumBitPlanes, props.nAccumColorBits, props.nDepthBits, props.nStencilBits);
    });
  }
  
  public RenderComponent() { this(new SurfaceProps()); }
  
  public RenderComponent(final SurfaceProps props) { this(props, null); }
  
  public RenderComponent(final IRenderSurface sharingSurface) { this(new SurfaceProps(), sharingSurface); }
  
  /**
   * Native resources are not created here; that waits for addNotify, after the component has a
   * peer.
   */
  public RenderComponent(final SurfaceProps props, final IRenderSurface sharingSurface) {
    d_renderer = ARenderSurface::render;
    d_painter = new Painter();
    d_helperSurface = new RenderWindow(sharingSurface);
    
    setMinimumSize(new Dimension(0, 0));
    d_resourceInitListeners = new ArrayList<>();
    this.d_props = props;
  }
  
  // runs immediately if resources are already valid, otherwise once they become valid
  public void addResourceInitListener(Consumer<RenderComponent> l) {
    if(d_resourcesValid) {
      l.accept(this);
    } else {
      d_resourceInitListeners.add(l);      
    }
  }
  
  public void setRenderer(final BiConsumer<RenderWindow, Viewport> renderer) {
    this.d_renderer = renderer;
  }
  
  public void setToDefaultRenderer() { d_renderer = ARenderSurface::render; }
  
  public RenderWindow getRenderSurface() {
    return d_helperSurface;
  }

  public boolean isInitialized() { return d_nativeSurfaceCreated; }
  
  /**
   * Only meaningful before native creation, because the sharing surface is read once, when
   * initResources first runs.
   */
  public void setSharingSurface(final IRenderSurface s) {
    assert !d_nativeSurfaceCreated;
    d_helperSurface.setSharingSurface(s);
  }
  
  @Override
  public Cursor getCursor() {
    Container parent = getParent();
    if(parent != null) {
      Cursor parentCursor = parent.getCursor();
      // A wait cursor on the parent overrides this component's own cursor; any other parent cursor
      // is ignored.
      if(parentCursor.equals(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))) {
        return parentCursor;
      }
    }
    return super.getCursor();
  }
  
  public boolean initResources() {
    if(!d_nativeSurfaceCreated) {
      // an uninitialized sharing component shares with this one instead
      IRenderSurface sharingSurface = d_helperSurface.getSharingSurface();
      // For example, if A is created to share with B and A is added first, B is pointed at A, and
      // A initializes with no sharing surface.
      if(sharingSurface instanceof RenderComponent) {
        RenderComponent componentSharingSurface = (RenderComponent) sharingSurface;
        if(!componentSharingSurface.isInitialized()) {
          componentSharingSurface.setSharingSurface(this);
          sharingSurface = null;
        }
      }
      // Later calls skip this block and return the cached result, so the Painter can call
      // initResources on every pass.
      this.d_resourcesValid = initResources(sharingSurface);
      this.d_nativeSurfaceCreated = true;
      if(this.d_resourcesValid) {
        // fire off the pending resource init handlers
        d_resourceInitListeners.forEach((l) -> l.accept(this));
        // Clearing means each queued listener runs once. After removeNotify resets
        // d_resourcesValid, new listeners queue again for the next successful init.
        d_resourceInitListeners.clear();
      }
    }
    return d_resourcesValid;
  }
  
  @Override
  public float getZValue(final int x, final int y) {
    return d_helperSurface.getZValue(x, y);
  }
  
  @Override
  public void setSize(final int width, final int height) {
    // The helper surface gets the same width and height, so native rendering and the full viewport
    // match the Canvas size.
    super.setSize(width, height);    
    d_helperSurface.setSize(width, height);
  }
  
  @Override
  public void setBounds(final int x, final int y, final int width, final int height) {
    super.setBounds(x, y, width, height);
    d_helperSurface.setSize(width, height);
  }
  
  @Override
  public void setRootPanel(final RenderPanel panel) {
    d_helperSurface.setRootPanel(panel);
  }
  
  @Override
  public RenderPanel getRootPanel() {
    return d_helperSurface.getRootPanel();
  }
  
  @Override
  public void updateLayout() {
    d_helperSurface.updateLayout();
  }
  
  @Override
  public <T> void setProp(IPropertySet.Prop<T> prop, T value) {
    d_helperSurface.setProp(prop, value);
  }
  
  @Override
  public void addNotify() {
    // super.addNotify creates the peer. d_canRender is then enabled, visibility is toggled, and
    // native resources are created.
    super.addNotify();
    d_canRender = true;
    setVisible(false);
    setVisible(true);
    initResources();
  }
  
  @Override
  public void removeNotify()
  {
    // never allow an invalid or unlocked context to try to render
    d_canRender = false;
    // pending rendering commands are flushed before the context is freed
    Native.manager.flush();
    freeResources();
    // back to pristine native state, so resources can be re-initialized on the next addNotify
    d_nativeSurfaceCreated = false;
    d_resourcesValid = false;
    super.removeNotify();
  }
  
  public void redraw() {
    render();
  }
  
  @Override
  public void update(final Graphics g) {
    // Calls paint directly instead of the Canvas default update, which would clear the background
    // first.
    paint(g);
  }
  
  @Override
  public void repaint() {
    super.repaint();
  }
  
  @Override
  public void paint(final Graphics g) {
    // Paints the whole canvas, going through the render counter rather than calling the Painter
    // directly.
    render(new Viewport(0, 0, getWidth(), getHeight()));
  }

  // bypass Canvas invalidation loop
  protected synchronized void forceRender(final Viewport r) {
    d_painter.d_clippingVP = r;
    if(EventQueue.isDispatchThread()) {
      d_painter.run();                        
    } else {                  
      try {
        EventQueue.invokeLater(d_painter);
      } catch(Exception e) {
        System.err.println("Render thread interrupted.");
      }
    }
  }
  
  @Override
  public Integer getKey() {
    return d_helperSurface.getKey();
  }
  
  private final Viewport rectToVp(Rectangle r) {
    if(r == null) {
      // if r is not defined, the full canvas is redrawn
      return new Viewport(0, 0, getWidth(), getHeight());
    }
    // keep the width and height, invert the y coordinates
    int width = r.width, height = r.height, x = r.x, y = getHeight() - (r.y + r.height) - 1;
    return new Viewport(x, y, width, height);
  }
  
  @Override
  public void pauseRender() { d_renderCounter.pauseRender(); }
  @Override
  public void render() { d_renderCounter.render(); }
  @Override
  public void render(final Viewport r) { d_renderCounter.render(r); }
  @Override
  public void resumeRender() { d_renderCounter.resumeRender(); }
  @Override
  public void resumeRender(final boolean fullyResume) { d_renderCounter.resumeRender(fullyResume); }

  @Override
  public OpenGLInfo getOpenGLInfo() {
    return d_helperSurface.getOpenGLInfo();
  }

  @Override
  public Adapter getAdapter() {
    return d_helperSurface.getAdapter();
  }
  
  @Override
  public SurfPrefs testRenderPrefs() {
    return d_helperSurface.testRenderPrefs();
  }
  
  @Override
  public boolean getMaterialShadersEnabled() {
    return d_helperSurface.getMaterialShadersEnabled();
  }  
  
  @Override
  public void setMaterialShadersEnabled(final boolean enabled, final boolean renderNow) {
    d_helperSurface.setMaterialShadersEnabled(enabled, renderNow);
  }
  
  /**
   * Connects the counter to this Canvas: forced renders go to forceRender, and the full viewport
   * follows the current width and height.
   */
  private final ARenderCounter d_renderCounter = new ARenderCounter() {
    @Override
    protected void forceRender(Viewport vp) {
      RenderComponent.this.forceRender(vp);
    }
    @Override
    protected Viewport getFullVP() {
      return new Viewport(0, 0, RenderComponent.this.getWidth(), RenderComponent.this.getHeight());
    }
  };
  
  private class Painter implements Runnable {
    /**
     * Volatile because forceRender writes the viewport on the caller's thread while run reads it
     * on the event dispatch thread.
     */
    private volatile Viewport d_clippingVP;
    
    @Override
    public void run() {
      // we can invalidate, but never render, if there's no window to render to
      if(!d_canRender) return;
      // guards against re-entrant rendering until this pass has finished
      d_canRender = false;
      // Queued native commands are sent before resources are checked and before rendering begins.
      Native.manager.flush();
      if(!initResources()) {
        // On failure rendering is re-enabled, so a later pass can try again; initResources keeps
        // returning its cached false until removeNotify resets it.
        d_canRender = true;
        return;
      }
      // The FPS timer measures only the locked renderer call.
      d_helperSurface.getFPSTimer().start();
      lock();
      d_renderer.accept(d_helperSurface, d_clippingVP);
      unlock();
      d_helperSurface.getFPSTimer().stop();
      d_canRender = true;
    }
  }
}

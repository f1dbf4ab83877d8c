/*
 * Merges render requests so that drawing happens only when nothing holds a pause. A render call
 * marks a render as pending, and forceRender runs only once the pause counter is back at zero.
 * pauseRender and resumeRender nest through that counter. Viewports requested while no render can
 * happen are gathered in d_renderVP.
 */
package melvotra.scene3d.nativebuffered;

public abstract class ARenderCounter {
    /**
     * Nesting depth of pauses. Each pauseRender needs a matching resumeRender before drawing can
     * happen again.
     */
    private int d_renderPauseCounter = 0;
    private boolean d_render = false;
    private Viewport d_renderVP = null;

    protected abstract void forceRender(Viewport vp);

    protected abstract Viewport getFullVP();

    public void pauseRender() {
        d_renderPauseCounter += 1;
    }

    public void resumeRender() {
        resumeRender(false);
    }

    /**
     * render() runs before the decrement, so while still paused it only marks a render as pending.
     * The decrement and the full-viewport tryRender that follow then draw it. Example: pause,
     * pause, render(vp) leaves the counter at 2; the first resume brings it to 1 and draws
     * nothing; the second brings it to 0 and calls forceRender on the full viewport.
     */
    public void resumeRender(boolean render) {
        if (render) {
            render();
        }

        d_renderPauseCounter -= 1;
        tryRender(getFullVP());
    }

    public void render() {
        d_render = true;
        tryRender(getFullVP());
    }

    public void render(Viewport vp) {
        d_render = true;
        tryRender(vp);
    }


    private void tryRender(Viewport vp) {
        if (d_renderPauseCounter == 0 && d_render == true) {
            forceRender(vp);
            d_render = false;
            d_renderVP = null;
        } else {
            // This branch runs whenever nothing is drawn, including when no render is pending. The
            // first viewport is copied so that later add calls do not change the caller's object.
            if (d_renderVP == null)
                d_renderVP = new Viewport(vp.x(), vp.y(), vp.w(), vp.h());
            else
                d_renderVP.add(vp);
        }
    }
}

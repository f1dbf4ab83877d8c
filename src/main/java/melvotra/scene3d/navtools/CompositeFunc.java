/*
 * Routes mouse and key events to one of several IToolFunction delegates. The delegate is chosen by
 * modifier (none, Alt or Shift, with Shift winning when both are held) and by event kind: move,
 * gesture (press through drag) or click (release without drag). d_eventToolMap holds the
 * assignments and d_currentTool the active delegate, falling back to the inert DefaultTool. A
 * press switches to the gesture delegate. A release without drag briefly runs the click delegate,
 * then returns to the move delegate. Key changes during a drag hand the drag over through
 * synthetic release and press events.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;

public class CompositeFunc<T extends CursorTool> extends AToolFunction<T> {

    /**
     * Laid out as modifier*3 + kind: modifiers none=0, Alt=3, Shift=6, and kinds move=0,
     * gesture=1, click=2, so Shift click is 6+2=8.
     */
    public static final int NULL_EVENT_MOVE         = 0;
    public static final int NULL_EVENT_GESTURE      = 1;
    public static final int NULL_EVENT_CLICK        = 2;
    public static final int ALT_EVENT_MOVE          = 3;
    public static final int ALT_EVENT_GESTURE       = 4;
    public static final int ALT_EVENT_CLICK         = 5;
    public static final int SHIFT_EVENT_MOVE        = 6;
    public static final int SHIFT_EVENT_GESTURE     = 7;
    public static final int SHIFT_EVENT_CLICK       = 8;

    /**
     * Inert fallback used for unmapped slots and for null assignments, so d_currentTool never
     * becomes null.
     */
    private final IToolFunction                 d_defaultTool;
    /**
     * Insertion order is kept, so cancel visits delegates in the order they were first assigned.
     */
    private final Map<Integer, IToolFunction>   d_eventToolMap;
    /**
     * Switched on presses, releases and modifier changes, always through setCurrentTool, which
     * replaces null with the default tool.
     */
    private       IToolFunction                 d_currentTool;


    public CompositeFunc() {
        d_eventToolMap = new LinkedHashMap<>();
        d_defaultTool = new DefaultTool<>();
        d_currentTool = d_defaultTool;
    }

    @Override
    public void cancel(T tool) {
        // One delegate may fill several slots; the list makes each distinct delegate get exactly
        // one cancel.
        List<IToolFunction> cancelled = new ArrayList<>();
        for (IToolFunction func : d_eventToolMap.values()) {
            if (!cancelled.contains(func)) {
                func.cancel(tool);
                cancelled.add(func);
            }
        }
    }

    public IToolFunction getCurrentFunc() {
        return d_currentTool;
    }

    @Override
    public void activate(T tool) {
        // Modifiers of 0 select the plain move slot.
        setToMove(tool, 0);
    }

    public void setEventTool(int eventType,
                             IToolFunction tool) {
        // A null still stores the default tool in the slot, so even a null Alt assignment disables
        // Alt menu access.
        if (tool == null) {
            tool = d_defaultTool;
        }
        d_eventToolMap.put(eventType, tool);
    }

    public void setToolEvents(IToolFunction tool,
                              int ... eventTypes) {
        // Assigns one delegate to several slots, for example setToolEvents(drag,
        // NULL_EVENT_GESTURE, SHIFT_EVENT_GESTURE).
        for (int eventType : eventTypes) {
            setEventTool(eventType, tool);
        }
    }

    @Override
    public boolean showDragGuides(T tool) {
        return d_currentTool.showDragGuides(tool);
    }

    @Override
    public boolean isDrawable(T tool) {
        return (d_currentTool != null) ?
                d_currentTool.isDrawable(tool) :
                false;
    }

    @Override
    public boolean isAltMenuAccessEnabled() {
        // get returns null only for keys never set, because null is never stored, so the Alt menu
        // stays enabled only while no Alt slot has been assigned.
        return ( (d_eventToolMap.get(ALT_EVENT_CLICK) == null) &&
                 (d_eventToolMap.get(ALT_EVENT_GESTURE) == null) &&
                 (d_eventToolMap.get(ALT_EVENT_MOVE) == null));
    }

    @Override
    public Cursor getCursor(T tool) {
        return d_currentTool.getCursor(tool);
    }

    private boolean shiftPressed(int modifiersEx) {
        // Every selector tests Shift before Alt, so Shift+Alt resolves to the Shift slot.
        return ((modifiersEx & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK);
    }

    private boolean altPressed(int modifiersEx) {
        return ((modifiersEx & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK);
    }

    private void setToMove(CursorTool tool, int modifiersEx) {
        IToolFunction newFunc = null;
        if (shiftPressed(modifiersEx)) {
            newFunc = d_eventToolMap.get(SHIFT_EVENT_MOVE);
        } else if (altPressed(modifiersEx)) {
            newFunc = d_eventToolMap.get(ALT_EVENT_MOVE);
        } else {
            newFunc = d_eventToolMap.get(NULL_EVENT_MOVE);
        }
        setCurrentTool(tool, newFunc);
    }

    // if dragging in progress:
    //   release the current tool with a synthetic mouse event (same location
    //   as the pick point, time and modifiers of the key event),
    //   swap to the new tool, then press the new tool with a synthetic event.

    // if not dragging in progress:
    //   if modifier pushed/released, start as move event

    private MouseEvent newMouseEvent(CursorTool tool, KeyEvent ke, int id) {
        // Uses the first pressed button in set order, or 0 (MouseEvent.NOBUTTON) when none is
        // pressed.
        int button = (tool.getPressedButtons().isEmpty()) ?
                0 :
                tool.getPressedButtons().iterator().next();
        // Converts the P1 reference snap point from view to window screen coordinates and
        // truncates it to int; the event has a click count of 1 and no popup trigger.
        Point2d loc = tool.getP1().referenceSnapSc;
        loc = tool.getView().viewScreenToWindowScreen(loc);
        int locx = (int) loc.x;
        int locy = (int) loc.y;
        return new MouseEvent(
                ke.getComponent(),
                id,
                ke.getWhen(),
                ke.getModifiersEx(),
                locx, locy,
                1, false,
                button);
    }

    private void updateKeyEvent(CursorTool tool, KeyEvent e) {
        // Skips both synthetic events when the new modifiers map to the delegate already running,
        // for example when the plain and Shift gesture slots share one delegate.
        if (tool.isDragging()) {
            IToolFunction newFunc = null;
            if (shiftPressed(e.getModifiersEx())) {
                newFunc = d_eventToolMap.get(SHIFT_EVENT_GESTURE);
            } else if (altPressed(e.getModifiersEx())) {
                newFunc = d_eventToolMap.get(ALT_EVENT_GESTURE);
            } else {
                newFunc = d_eventToolMap.get(NULL_EVENT_GESTURE);
            }
            if (newFunc == d_currentTool) {
                return;
            }
            MouseEvent previousEvent = newMouseEvent(tool, e, MouseEvent.MOUSE_RELEASED);
            d_currentTool.mouseReleased(tool, previousEvent);
            setCurrentTool(tool, newFunc);
            previousEvent = newMouseEvent(tool, e, MouseEvent.MOUSE_PRESSED);
            d_currentTool.mousePressed(tool, previousEvent);
        } else {
            // When not dragging, the new move delegate gets a synthetic MOUSE_MOVED at the pick
            // point right after the switch.
            IToolFunction newFunc = null;
            if (shiftPressed(e.getModifiersEx())) {
                newFunc = d_eventToolMap.get(SHIFT_EVENT_MOVE);
            } else if (altPressed(e.getModifiersEx())) {
                newFunc = d_eventToolMap.get(ALT_EVENT_MOVE);
            } else {
                newFunc = d_eventToolMap.get(NULL_EVENT_MOVE);
            }
            if (newFunc == d_currentTool) {
                return;
            }
            setCurrentTool(tool, newFunc);
            MouseEvent previousEvent = newMouseEvent(tool, e, MouseEvent.MOUSE_MOVED);
            d_currentTool.mouseMoved(tool, previousEvent);
        }
    }

    @Override
    public void keyPressed(T tool, KeyEvent e) {
        updateKeyEvent(tool, e);
    }

    @Override
    public void keyReleased(T tool, KeyEvent e) {
        updateKeyEvent(tool, e);
    }

    @Override
    public void mousePressed(T tool, MouseEvent e) {
        // Picks the gesture slot for the press's modifiers; an unmapped slot gives the default
        // tool, which ignores the press.
        IToolFunction newFunc = null;
        if (shiftPressed(e.getModifiersEx())) {
            newFunc = d_eventToolMap.get(SHIFT_EVENT_GESTURE);
        } else if (altPressed(e.getModifiersEx())) {
            newFunc = d_eventToolMap.get(ALT_EVENT_GESTURE);
        } else {
            newFunc = d_eventToolMap.get(NULL_EVENT_GESTURE);
        }
        setCurrentTool(tool, newFunc);
        d_currentTool.mousePressed(tool, e);
    }

    @Override
    public void mouseMoved(T tool, MouseEvent e) {
        d_currentTool.mouseMoved(tool, e);
        updateCursor(tool);
    }

    @Override
    public void mouseDragged(T tool, MouseEvent e) {
        d_currentTool.mouseDragged(tool, e);
        updateCursor(tool);
    }

    @Override
    public void mouseReleased(T tool, MouseEvent e) {
        d_currentTool.mouseReleased(tool, e);
        // The gesture delegate has already had its release. Only when dragAboveTolerance(0) is
        // false is the click slot run.
        if (!tool.dragAboveTolerance(0)) {
            IToolFunction prevFunc = d_currentTool;
            IToolFunction newFunc = null;
            if (shiftPressed(e.getModifiersEx())) {

                newFunc = d_eventToolMap.get(SHIFT_EVENT_CLICK);
            } else if (altPressed(e.getModifiersEx())) {

                newFunc = d_eventToolMap.get(ALT_EVENT_CLICK);
            } else {

                newFunc = d_eventToolMap.get(NULL_EVENT_CLICK);
            }
            // An unmapped click slot is skipped entirely instead of falling back to the default
            // tool. The click delegate gets a press and a release built from the same event,
            // without a cursor update during the temporary swap, and prevFunc is then restored.
            if (newFunc != null) {
                setCurrentTool(tool, newFunc, false);
                newFunc.mousePressed(tool, e);
                newFunc.mouseReleased(tool, e);
                setCurrentTool(tool, prevFunc);
            }
        }
        // Whatever happened above, the release ends on the move slot for the current modifiers.
        setToMove(tool, e.getModifiersEx());
        updateCursor(tool);
    }

    public void setCurrentTool(CursorTool tool, IToolFunction newTool) {
        setCurrentTool(tool, newTool, true);
    }

    public void setCurrentTool(CursorTool tool, IToolFunction newTool, boolean updateCursor) {
        // Re-selecting the active delegate returns early, with no cursor change or repaint. Every
        // real switch marks native data dirty and repaints.
        if (newTool == d_currentTool) {
            return;
        }
        if (newTool == null) {
            newTool = d_defaultTool;
        }
        d_currentTool = newTool;
        if (updateCursor) {
            updateCursor(tool);
        }
        tool.markNativeDirty();
        tool.repaintSurface();
    }

    private void updateCursor(CursorTool tool) {
        // The cursor may be null, which DefaultTool returns.
        tool.setToolCursor(d_currentTool.getCursor(tool));
        tool.showToolCursor();
    }

    @Override
    public void mouseEntered(T tool, MouseEvent e) {
        d_currentTool.mouseEntered(tool, e);
    }

    @Override
    public void mouseExited(T tool, MouseEvent e) {
        d_currentTool.mouseExited(tool, e);
    }

    /**
     * Fallback delegate: ignores every mouse event, reports not drawable, shows no drag guides and
     * gives a null cursor.
     */
    private static class DefaultTool<T extends CursorTool> extends AToolFunction<T> {

        @Override
        public Cursor getCursor(T tool) {
            return null;
        }

        public boolean areGuidesVisible(CursorTool tool) {
            return false;
        }

        @Override
        public boolean isDrawable(T tool) {
            return false;
        }

        @Override
        public boolean showDragGuides(T tool) {
            return false;
        }

        @Override
        public void mouseDragged(T tool, MouseEvent e) {}

        @Override
        public void mouseMoved(T tool, MouseEvent e) {}

        @Override
        public void mousePressed(T tool, MouseEvent e) {}

        @Override
        public void mouseReleased(T tool, MouseEvent e) {}

        @Override
        public void mouseEntered(T tool, MouseEvent e) {}

        @Override
        public void mouseExited(T tool, MouseEvent e) {}
    }
}

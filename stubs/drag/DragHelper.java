package drag;

/**
 * Stand-in for androidx's ViewDragHelper: the drag state of a sheet, 0 idle, 1 dragging, 2
 * settling.
 */
public class DragHelper {
    public int dragState;

    public void setDragState(int state) {
        dragState = state;
    }

    public boolean isSettling() {
        return dragState == 2;
    }
}

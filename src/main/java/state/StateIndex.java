package state;

/**
 * CommandParser's field states are numbered from 1; its switches are indexed from 0.
 */
public final class StateIndex {
    public static final int STATE_COUNT = 11;

    private StateIndex() {
    }

    /**
     * The switch index of state: 1 gives 0, 11 gives 10; any other value gives -1.
     */
    public static int indexOf(int state) {
        return (state >= 1 && state <= STATE_COUNT) ? state - 1 : -1;
    }
}

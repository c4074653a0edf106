/*
 * Callback listener that stores the latest event data in field D and, when attached, passes the
 * data to a(data, true, true); its location and detach callbacks do nothing.
 */
package app.connection2;

public final class TextRow extends j4.f_2 implements CallbackListener {
    @Override
    public final void onLocation(double d, double d2) {
    }

    @Override
    public final void onEvent(u4.c_2 data) {
        this.D = data;
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void onAttach(u4.c_2 data) {
        a(data, true, true);
    }

    public TextRow(String str, j4.p_2 parent) {
        super(str, parent);
    }
}

package app.drawing;

import app.menu.MenuItem2;
import app.menu.PfodMessage;
import app.ui.ImageCommand;

import java.util.ArrayList;

/**
 * Receives the messages CommandParser finds, one method per message kind. Every method returns
 * void, so nothing flows back to the parser. List arguments arrive as ArrayList instances that the
 * parser clears afterwards.
 */
public interface MenuListener {
    void onClose();

    void onDigit(int code);

    void onFocus(int position);

    /** {# number input */
    void onMeasure(String menuKey, String prompt, int min, int current, int max, double scale, boolean hasPlusSign, double offset, String unit, int frameCount);

    /** {? single selection list */
    void onSingleSelect(String menuKey, ArrayList<String> items, String prompt, ArrayList<Integer> selectedIdxs, int frameCount);

    /** {= streaming raw data with its plot keys */
    void onFullMenu(String menuKey, ArrayList<Integer> plotIndices, int maxDataPoints, ArrayList<String> options, ArrayList<String> max, ArrayList<String> min, ArrayList<String> unit, ArrayList<String> titles, int frameCount);

    void onByte(byte b);

    void onCode(int code);

    /** {+ drawing */
    void onEvent(ImageCommand pfEvent, int x, boolean enabled);

    void onIndex(int index);

    /** {^ navigation menu */
    void onNavigationMenu(int refresh, int frameCount, MenuItem2 items, String title);

    /** {: menu update */
    void onItemChanged(int refresh, int frameCount, MenuItem2 items, String title);

    /** {. menu */
    void onNewMenu(int refresh, int frameCount, MenuItem2 items, String title);

    void onItemEdit(PfodMessage imgItem, int size);

    /** {! close, with its message */
    void onCloseApp(String message, int frameCount);

    void onTextTyped(String text, int subtype);

    void onDisplayLine(String str, String text, int a, String con, int b);

    void onItemSelected(PfodMessage imgItem, int size);

    /** {@ response to an AT command: numbers and texts */
    void onList(ArrayList<Long> numbers, ArrayList<String> texts, int frameCount);

    /** {* multi selection list */
    void onMenuShown(String menuKey, ArrayList<String> items, String prompt, ArrayList<Integer> selectedIdxs, int frameCount);

    void onReset();
}

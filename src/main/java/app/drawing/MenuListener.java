package app.drawing;

import app.menu.MenuItem2;
import app.menu.PfodMessage;
import app.ui.ImageCommand;

import java.util.ArrayList;

/**
 * Receives the elements found while a menu is parsed. Every method returns void, so nothing flows
 * back to the parser. List arguments arrive as ArrayList instances.
 */
public interface MenuListener {
    void onClose();

    void onDigit(int code);

    void onFocus(int position);

    void onMeasure(String label, String suffixStr, int x, int y, int decimalDigits, double minFX, boolean hasSlider, double maxFX, String displayValue, int decimalDivisorPower);

    void onMenuReplace(String headingStr, ArrayList<String> defaultValues, String preProcess, ArrayList<String> trims, int defaultDecimal);

    void onFullMenu(String headingStr, ArrayList<String> defaultValues, int trims, ArrayList<String> tokenStr, ArrayList<String> preProcess, ArrayList<String> trimStr, ArrayList<String> preAvail, ArrayList<String> iStl, int max);

    void onByte(byte b);

    void onCode(int code);

    void onEvent(ImageCommand pfEvent, int x, boolean enabled);

    void onIndex(int index);

    void onItemAdded(int index, int size, MenuItem2 asst, String message);

    void onItemChanged(int index, int size, MenuItem2 asst, String message);

    void onItemEdit(PfodMessage imgItem, int size);

    void onText(String text, int subtype);

    void onTextTyped(String text, int subtype);

    void onDisplayLine(String str, String text, int a, String con, int b);

    void onItemSelected(PfodMessage imgItem, int size);

    void onItemUpdated(int index, int size, MenuItem2 asst, String str);

    void onList(ArrayList<String> list, ArrayList<String> values, int max);

    void onMenuShown(String menuText, ArrayList<String> menuItems, String type, ArrayList<String> descs, int count);

     void onReset();
}

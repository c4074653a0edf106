package dropdown;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import app.handlers.ItemClickDispatcher;
import app.handlers.ListPopup;

/**
 * A text field whose choices drop down in a list; choosing one puts its text in the field.
 */
public class DropdownTextView extends AutoCompleteTextView {
    public final ListPopup listPopup;

    public DropdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listPopup = new ListPopup(context);
        listPopup.listView.setOnItemClickListener(new ItemClickDispatcher(this, 6));
    }

    @Override
    public <T extends ListAdapter & android.widget.Filterable> void setAdapter(T adapter) {
        super.setAdapter(adapter);
        listPopup.listView.setAdapter(adapter);
    }

    /**
     * Shows the chosen item's text without filtering the list again.
     */
    public static void selectItem(DropdownTextView view, Object item) {
        view.setText(view.convertSelectionToString(item), false);
    }
}

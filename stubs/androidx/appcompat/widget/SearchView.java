package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * Stand-in for androidx's SearchView, which is served only as an AAR: the framework's SearchView
 * does the work. x is its edit frame, r its search plate and p its query field; M tells whether
 * it is iconified by default; s submits the query and p(position) picks a suggestion.
 */
public class SearchView extends android.widget.SearchView {
    public final View x;
    public final View r;
    public final AutoCompleteTextView p;
    public boolean M;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        x = findViewById(frameworkId("search_edit_frame"));
        r = findViewById(frameworkId("search_plate"));
        p = (AutoCompleteTextView) findViewById(frameworkId("search_src_text"));
        M = isIconfiedByDefault();
    }

    private int frameworkId(String name) {
        return getResources().getIdentifier(name, "id", "android");
    }

    @Override
    public void setIconifiedByDefault(boolean iconified) {
        super.setIconifiedByDefault(iconified);
        M = iconified;
    }

    public void s() {
        setQuery(getQuery(), true);
    }

    public void p(int position) {
        p.setListSelection(position);
        p.performCompletion();
    }
}

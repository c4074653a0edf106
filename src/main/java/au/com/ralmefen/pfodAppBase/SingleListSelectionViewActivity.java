/*
 * Shows a prompt and a list from which one item can be picked, and sends the pick back to the
 * device as a command. The list, prompt, command and initially selected index come from the bundle
 * stored in text.bundle, which handleIntent replaces with each new message. Prompt and item texts
 * are parsed for a colour; when the prompt has none, the highlight colour is used, and the same
 * colour fills the prompt and layout backgrounds. Ordinary sends are relabelled as back presses,
 * while sendSelection uses the NORMAL source.
 */
package au.com.ralmefen.pfodAppBase;

import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.ralmefen.pfodAppDemo.R;

import app.connection.MenuHost;

import app.handlers.ItemClickDispatcher;

import app.connection2.CommandSource;
import app.connection2.ColorDefaults;
import app.connection2.DeviceConnection;
import app.connection2.TextParser;
import app.connection2.TextStyleState;
import app.connection2.ArrowState;

import java.util.ArrayList;

import app.drawing.MessageType;

public class SingleListSelectionViewActivity extends MenuHost {
    public TextView promptView;
    public RelativeLayout contentLayout;
    /**
     * Index of the item checked in the list; it is also appended to the command by sendSelection.
     */
    public int selectedIndex;
    /**
     * Starts empty so the arrays are valid before any bundle is loaded.
     */
    public String[] items = new String[0];
    public Spanned[] renderedItems = new Spanned[0];
    public String prompt = "";
    public String command = "";
    /**
     * The code 5 selects the item-click action that this dispatcher runs.
     */
    public final ItemClickDispatcher itemClickListener = new ItemClickDispatcher(this, 5);

    /**
     * The command sent is the stored command, a backtick, and then the index. For example, command
     * "s" with index 2 sends "s`2".
     */
    public static void sendSelection(SingleListSelectionViewActivity activity) {
        // bypasses this class's override, so the command goes out as NORMAL
        activity.superSendCommand(activity.command + "`" + activity.selectedIndex, app.connection2.CommandSource.NORMAL);
    }

    @Override
    public final synchronized boolean resumeIfReady() {
        // Returns false without building the screen when the base class is not ready or there is
        // no connection.
        if (!super.resumeIfReady()) return false;
        
        DeviceConnection deviceSession = getConnectionState();
        if (deviceSession == null) {
            quit2();
            return false;
        }
        
        setContentLayout(R.layout.multiselection_list, true);

        ImageButton saveBtn = (ImageButton) findViewById(R.id.AcceptButton);
        // The shared layout has an Accept button that this single-choice screen hides.
        saveBtn.setVisibility(View.GONE);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setScrollbarFadingEnabled(false);
        listView.setOnItemClickListener(itemClickListener);
        Bundle bundle = (Bundle) text.bundle;
        loadItems(bundle, false, false);
        
        listView.setItemChecked(selectedIndex, true);
        
        return true;
    }
    @Override
    public final boolean sendCommand(String cmd, app.connection2.CommandSource source) {
        return super.sendCommand(cmd, app.connection2.CommandSource.BACK_PRESSED);
    }
    

    @Override
    public final boolean handleIntent(Bundle bundle, boolean b) {
        MessageType messageType = MessageType.fromBundle(bundle);
        DeviceConnection deviceSession = getConnectionState();
        if (deviceSession == null) {
            quit2();
            return true;
        }
        
        // The new bundle is stored before the empty-command check, so a later resume loads from
        // it.
        text.bundle = bundle;
        // An empty command makes the screen act as if back was pressed, and the intent counts as
        // handled.
        if (messageType == MessageType.MESSAGE_EMPTY_COMMAND) {
            onBackPressed();
            return true;
        } else {
            return false;
        }        
    }
    
    /**
     * Does nothing for an empty bundle. Otherwise it quits when there is no connection, and resets
     * menuLocked in a finally block even if loading throws.
     */
    public final void loadItems(Bundle bundle, boolean rememberAsOldBundle, boolean reloadingFromOldBundle) {
        int size = bundle.size();
        if (size == 0) return;
        
        DeviceConnection deviceSession = getConnectionState();
        
        if (deviceSession == null) {
            quit2();
            return;
        }        
        
        try {
            int color;
            ListView lv = listView;
            lv.setEnabled(true);
            
            selectedIndex = bundle.getInt("au.com.ralmefen.pfodAppBase.singleSelected");
            ArrayList<String> items_List = bundle.getStringArrayList("au.com.ralmefen.pfodAppBase.singleselectItems");
            items = items_List.toArray(new String[items_List.size()]);
            
            prompt = bundle.getString("au.com.ralmefen.pfodAppBase.singleselectPrompt");
            command = bundle.getString("au.com.ralmefen.pfodAppBase.singleselectCmd");
        
            promptView = (TextView) findViewById(R.id.multselect_text);
            contentLayout = (RelativeLayout) findViewById(R.id.relative);
            ArrowState ps = TextParser.parseText(prompt);
            color = ps.getColor();
            if (!ps.hasColor) {
                color = ColorDefaults.highlightColor.rgb;
            }
            // Forcing the alpha byte to 0xff makes the colour fully opaque, so a parsed 0x336699
            // becomes 0xff336699.
            int opaqueColor = 0xff000000 | color;
            promptView.setBackgroundColor(opaqueColor);
            contentLayout.setBackgroundColor(opaqueColor);
            promptView.setTextColor(0xff000000 | ColorDefaults.accentColor.rgb.intValue());
            promptView.setText(TextStyleState.applyColorToSpans(ps.getText(), color));

            // Each item is parsed on its own, but the prompt's colour is used for the spans of
            // every item.
            renderedItems = new Spanned[items.length];
            for (int i = 0; i < items.length; i++) {
                ArrowState itemState = TextParser.parseText(items[i]);
                renderedItems[i] = TextStyleState.applyColorToSpans(itemState.getText(), color);
            }
            
            ArrayAdapter<Spanned> adapter = new ArrayAdapter<Spanned>(this, R.layout.singleselection_row, renderedItems);
            listView.setAdapter(adapter);
            // Every row is unchecked first, and the stored index is checked only when it is within
            // range, so a negative or too-large index leaves nothing checked.
            for (int position = 0; position < items.length; position++) {
                lv.setItemChecked(position, false);
            }
            if (selectedIndex >= 0 && selectedIndex < items.length) {
                lv.setItemChecked(selectedIndex, true);
            }
        } finally {
            deviceSession.menuLocked = false;
        }
    }

    /**
     * Calls the base class's sendCommand directly, so the source given here is kept and the
     * BACK_PRESSED override is skipped.
     */
    private boolean superSendCommand(String cmd, CommandSource source) {
        return super.sendCommand(cmd, source);
    }
    
}

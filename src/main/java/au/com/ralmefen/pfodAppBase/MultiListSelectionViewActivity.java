/*
 * Builds a multiple-choice list from a bundle sent by the device and checks the positions that
 * bundle marks as selected. handleIntent stores each incoming bundle in text.bundle and backs out
 * of the screen on an empty-command message. resumeIfReady lays out the screen, wires the item and
 * Accept listeners, then calls populateFromBundle on that stored bundle. populateFromBundle
 * rebuilds items, prompt and command, caps the item count by the command's UTF-8 length, colours
 * the prompt and root layout, and sets the adapter. Once past its empty-bundle and connection
 * checks, it clears connection.menuLocked in a finally block even if a step throws.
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

import app.base.ActivityClickListener;

import app.connection.MenuHost;
import app.connection.PfodAppUtils;

import app.handlers.ItemClickDispatcher;

import app.connection2.ArrowState;
import app.connection2.ColorDefaults;
import app.connection2.CommandSource;
import app.connection2.DeviceConnection;
import app.connection2.TextStyleState;
import app.connection2.TextParser;

import app.drawing.MessageType;

import java.util.ArrayList;

/**
 * Shows a device-supplied list as a multiple-choice list. Items, prompt, command and preselected
 * positions are read from the bundle kept in text.bundle.
 */
public class MultiListSelectionViewActivity extends MenuHost   {

    /**
     * Raw item strings from the bundle, possibly cut down to maxItems; its length bounds the
     * checking loops.
     */
    public String items[] = new String[0];
    /**
     * Styled versions of items, one per entry, supplied to the ArrayAdapter.
     */
    public Spanned spannedItems[] = new Spanned[0];
    /**
     * Positions to check, replaced by a duplicate-free copy on each populateFromBundle call.
     */
    public ArrayList selectedPositions = new ArrayList();
    public TextView promptView;
    public String prompt = "";
    public String command = "";
    public RelativeLayout rootLayout;


    /**
     * Returns false and does nothing more when the base class is not ready. Items are made
     * unfocusable and the list is set to multiple-choice mode before the item listener is
     * attached.
     */
    @Override
    public final synchronized boolean resumeIfReady() {
        if (!super.resumeIfReady()) return false;
        setContentLayout(R.layout.multiselection_list, true);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setScrollbarFadingEnabled(false);
        listView.setOnItemClickListener(itemClickListener);

        // This must run before the checks below because it replaces items and selectedPositions
        // from text.bundle.
        populateFromBundle((Bundle) (text.bundle), false, false);

        // The Accept button is looked up only after setContentLayout has inflated the layout that
        // contains it.
        ImageButton acceptButton = (ImageButton) findViewById(R.id.AcceptButton);
        acceptButton.setOnClickListener(new ActivityClickListener(3, this));
        // clear all, then check the selected positions
        int i;
        // Repeats the clear-then-check pass so the ListView's checked state matches
        // selectedPositions after the layout has been set up again.
        for (i = 0; i < items.length; i++) {
            this.listView.setItemChecked(i, false);
        }
        for (i = 0; i < selectedPositions.size(); i++) {
            this.listView.setItemChecked((Integer) selectedPositions.get(i), true);
        }

        return true;
    }


    /**
     * Returns true when the bundle was dealt with here (no connection, or an empty command that
     * backs out of the screen) and false otherwise.
     */
    @Override
    public final boolean handleIntent(Bundle intentBundle, boolean showMissingMsgCmd) {
        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return true;
        }

        // Keep the latest bundle in text.bundle so resumeIfReady can rebuild the list from it.
        text.bundle = intentBundle;

        MessageType msgType = MessageType.fromBundle(intentBundle);
        if (msgType == MessageType.MESSAGE_EMPTY_COMMAND) {
            onBackPressed();
            return true;
        }
        return false;
    }


    @Override
    public final boolean sendCommand(String commandString, CommandSource commandSource) {
        return super.sendCommand(commandString, commandSource);
    }

    /**
     * An empty bundle returns at once and leaves the current list, prompt and command as they
     * were. The restoringState and isRefresh flags are not read in this method.
     */
    public final void populateFromBundle(Bundle bundle, boolean restoringState, boolean isRefresh) {
        if (bundle.size() == 0) return;
        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return;
        }
        try {
            ListView lv = this.listView;
            lv.setEnabled(true);

            // Duplicates are dropped while first-seen order is kept: [2, 0, 2] becomes [2, 0].
            ArrayList<Integer> sPs = bundle.getIntegerArrayList("au.com.ralmefen.pfodAppBase.multiselectSelected");
            // make sure sPs is unique
            selectedPositions = new ArrayList();
            int k;
            for (k = 0; k < sPs.size(); k++) {
                Integer sP = sPs.get(k);
                if (!selectedPositions.contains(sP)) {
                    selectedPositions.add(sP);
                }
            }

            ArrayList<String> itemsArray = bundle.getStringArrayList("au.com.ralmefen.pfodAppBase.multiselectItems");
            items = itemsArray.toArray(new String[itemsArray.size()]);
            prompt = bundle.getString("au.com.ralmefen.pfodAppBase.multiselectPrompt");

            command = bundle.getString("au.com.ralmefen.pfodAppBase.multiselectCmd");
            // maxItems is derived from the command's UTF-8 byte length, not its char count. Worked
            // numbers: a 2-byte command allows 86 items; 9 bytes gives 85 - 6/3 = 83; 231 bytes
            // gives 9 - 0 = 9; 300 bytes gives 9 - 69/2 = -25, which is clamped to 0.
            byte[] utf8Bytes = PfodAppUtils.getUtf8Bytes(command);
            int cmdLen = utf8Bytes.length;
            // the longer the command, the fewer items can be shown
            int maxItems;
            if (cmdLen < 3) {
                maxItems = 86;
            } else if (cmdLen < 231) {
                maxItems = 85 - (cmdLen - 3) / 3;
            } else {
                maxItems = 9 - (cmdLen - 231) / 2;
            }
            if (maxItems < 1) {
                maxItems = 0;
             }
            // With no room left, the Accept button is hidden and a notice is prepended to the
            // prompt. maxItems is then set to the full item count, so the list is shown untrimmed
            // but cannot be sent.
            if (maxItems < 1) {
                prompt = "Command too long to allow result to be sent back to pfodDevice.\n" +
                        "The Accept button has been disabled.\n\n" + prompt;
                ImageButton acceptButton = (ImageButton) findViewById(R.id.AcceptButton);
                acceptButton.setVisibility(View.GONE);
                maxItems = items.length;
                PfodAppUtils.showErrorToast("Accept Button disabled\nbecause the command is too long");
            }

            promptView = (TextView) findViewById(R.id.multselect_text);
            rootLayout = (RelativeLayout) findViewById(R.id.relative);
            ArrowState promptArgs = TextParser.parseText(prompt);
            int overrideBackgroundColor = promptArgs.getColor();
            // Without a colour in the prompt markup the highlight default is used. OR-ing with
            // 0xff000000 sets the alpha byte, so 0x336699 becomes opaque 0xff336699.
            if (!promptArgs.hasColor) {
                // reset overrideBackgroundColor to default
                overrideBackgroundColor = ColorDefaults.highlightColor.rgb;
            }
            promptView.setBackgroundColor(overrideBackgroundColor|0xff000000);  // force alpha
            rootLayout.setBackgroundColor(overrideBackgroundColor|0xff000000);
            promptView.setTextColor(ColorDefaults.accentColor.rgb|0xff000000);
            promptView.setText(TextStyleState.applyColorToSpans(promptArgs.getText(), overrideBackgroundColor));

            // Keeps the first maxItems entries and drops the rest: with 90 items and maxItems 83,
            // the last 7 are not shown.
            if (maxItems < items.length) {
                String[] trimmedList = new String[maxItems];
                int i = 0;
                for (i = 0; i < maxItems; i++) {
                    trimmedList[i] = items[i];
                }
                // and overwrite original
                items = trimmedList;
                PfodAppUtils.showErrorToast("Some options not shown\nbecause there are too many.");
            }

            spannedItems = new Spanned[items.length];
            // Each item is parsed on its own and styled against the same background colour as the
            // prompt.
            for (int i = 0; i < items.length; i++) {
                ArrowState itemState = TextParser.parseText(items[i]);
                spannedItems[i] = TextStyleState.applyColorToSpans(itemState.getText(), overrideBackgroundColor);
            }
            ArrayAdapter<Spanned> adapter = new ArrayAdapter<Spanned>(this, R.layout.multiselection_row, spannedItems);
            this.listView.setAdapter(adapter);
            // clear all, then check the selected positions that are still in the list
            int i;
            // Positions outside 0 to items.length - 1, such as those of trimmed items, are skipped
            // rather than checked.
            for (i = 0; i < items.length; i++) {
                this.listView.setItemChecked(i, false);
            }
            for (i = 0; i < selectedPositions.size(); i++) {
                int pos = (Integer) selectedPositions.get(i);
                if (pos >= 0 && pos < items.length) {
                    this.listView.setItemChecked((Integer) selectedPositions.get(i), true);
                }
            }
        } finally {
            // menuLocked is released here whether the rebuild finished or threw.
            connection.menuLocked = false;
        }
    }


    /**
     * A single dispatcher is created with the activity, so every resumeIfReady attaches the same
     * instance.
     */
    public final ItemClickDispatcher itemClickListener = new ItemClickDispatcher(this, 4);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}

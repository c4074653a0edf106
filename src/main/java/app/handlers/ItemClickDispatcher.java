/*
 * Implements one item-click listener whose action depends on the kind given at construction, with
 * the target cast to the matching activity or view. Most kinds use the adapter id rather than the
 * position. Kind 1 returns the chosen connection, first checking SMS permissions for type "S".
 * Kind 2 returns the chosen paired device, kind 3 opens a connection for editing, and kinds 4 and
 * 5 record multi- or single-list selections in the activity's bundle. The default kind completes a
 * dropdown selection and forwards it to the dropdown's own listener.
 */
package app.handlers;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import au.com.ralmefen.pfodAppBase.ConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.DeviceListActivity;
import au.com.ralmefen.pfodAppBase.EditConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.MultiListSelectionViewActivity;
import au.com.ralmefen.pfodAppBase.SingleListSelectionViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import app.permission.PermissionHelper;
import app.connection.ClickHandler;
import app.connection.PairedDevice;
import app.connection2.DeviceConnection;
import dropdown.DropdownTextView;
import app.snackbar.AppSnackbar;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {

    public final int kind;
    public final KeyEvent.Callback target;

    public ItemClickDispatcher(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                ((SearchView) target).p(position);
                break;
            case 1: {
                ConnectionViewActivity activity = (ConnectionViewActivity) target;
                // The adapter id, cast to int, is mapped to a database row id, so the list id and
                // not the position identifies the connection.
                long rowId = activity.connections.getRowId((int) id);
                DeviceConnection session = activity.getSession();
                // With no session the activity quits instead of returning a result.
                if (session == null) {
                    activity.quit2();
                } else {
                    Intent intent = session.buildDeviceIntent(rowId);
                    String deviceType = intent.getStringExtra("au.com.ralmefen.pfodAppBase.device_type");
                    String[] permissions = {"android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS"};
                    // Only device type "S" needs the three SMS and phone permissions; if any
                    // returns nonzero from checkPermission, meaning not granted, no result is
                    // returned yet.
                    if ("S".equals(deviceType)
                            && (PermissionHelper.checkPermission(activity, permissions[0]) != 0
                            || PermissionHelper.checkPermission(activity, permissions[1]) != 0
                            || PermissionHelper.checkPermission(activity, permissions[2]) != 0)) {
                        TextView listView = (TextView) activity.findViewById(R.id.connections_text);
                        // When none of the three needs a rationale, they are requested at once
                        // with code 1; otherwise a snackbar with duration -2 explains why and
                        // offers a ClickHandler kind 1 action.
                        if (!PermissionHelper.shouldShowRationale(activity, permissions[0])
                                && !PermissionHelper.shouldShowRationale(activity, permissions[1])
                                && !PermissionHelper.shouldShowRationale(activity, permissions[2])) {
                            PermissionHelper.requestPermissions(activity, permissions, 1);
                        } else {
                            AppSnackbar snackbar = AppSnackbar.make(listView, R.string.permission_sms_rationale, -2);
                            snackbar.setAction(new ClickHandler(activity, 1));
                            snackbar.show();
                        }
                    } else {
                        // -1 is Activity.RESULT_OK; the built intent carries the connection
                        // details back to the caller.
                        activity.setResult(-1, intent);
                        activity.finishRequested = true;
                        activity.finish();
                        activity.serviceBound = true;
                        // Any failure while unbinding is ignored so finishing is never
                        // interrupted, and the flag is reset afterwards.
                        if (activity.serviceBound) {
                            try {
                                activity.unbindService(activity.serviceConnection);
                            } catch (Throwable ignored) {
                            }
                            activity.serviceBound = false;
                        }
                    }
                }
                break;
            }
            case 2: {
                Intent intent = new Intent();
                final String item_value = ((TextView) view).getText().toString();
                DeviceListActivity activity = (DeviceListActivity) target;
                String none_found = activity.getResources().getString(R.string.none_found);
                String none_paired = activity.getResources().getString(R.string.none_paired);
                PairedDevice model = null;

                // The item is looked up by the adapter id, not the click position.
                model = (PairedDevice) activity.deviceAdapter.getItem((int) id);

                if (model.address == null) {
                    model.address = "Null_Address";
                }
                // A null address was already replaced with "Null_Address", so only an empty
                // address cancels here, with result 0 and no extras.
                if (model.address.isEmpty()) {
                    activity.setResult(0, intent);
                    activity.finish();
                    return;
                }
                if (model.address == null) {
                    model.address = "Null_Address";
                }
                // Address, name (null becomes "Null_Name") and row id are returned as extras under
                // the fixed keys.
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", model.address);
                if (model.name == null) {
                    model.name = "Null_Name";
                }
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", model.name);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_row_id", model.id);

                // Set result and finish this Activity
                activity.setResult(-1, intent);
                activity.finish();
                break;
            }
            case 3: {
                EditConnectionViewActivity activity = (EditConnectionViewActivity) target;
                long rowId2 = activity.connections.getRowId((int) id);
                activity.editConnection(rowId2);
                break;
            }
            case 4:
                MultiListSelectionViewActivity activity2 = (MultiListSelectionViewActivity) target;
                if (activity2.getConnectionState() == null) {
                    activity2.quit2();
                } else {
                    // Boxing to Integer makes remove drop the matching value; an int would call
                    // remove(int) and drop the element at that index.
                    Integer selectedPosition = (int) id;
                    if (activity2.selectedPositions.contains(selectedPosition)) {
                        activity2.selectedPositions.remove(selectedPosition);
                    } else {
                        activity2.selectedPositions.add(selectedPosition);
                    }
                    Bundle dataBundle = (Bundle) activity2.text.bundle;
                    // The full updated list is written to the bundle after each toggle, so tapping
                    // an item twice removes it again.
                    dataBundle.putIntegerArrayList("au.com.ralmefen.pfodAppBase.multiselectSelected", activity2.selectedPositions);
                }
                break;
            case 5:
                SingleListSelectionViewActivity activity3 = (SingleListSelectionViewActivity) target;
                if (activity3.getConnectionState() == null) {
                    activity3.quit2();
                } else {
                    // A single selection replaces any earlier one and is sent at once through
                    // sendSelection.
                    activity3.selectedIndex = (int) id;
                    Bundle dataBundle = (Bundle) activity3.text.bundle;
                    dataBundle.putInt("au.com.ralmefen.pfodAppBase.singleSelected", activity3.selectedIndex);
                    SingleListSelectionViewActivity.sendSelection(activity3);
                }
                break;
            default:
                DropdownTextView model2 = (DropdownTextView) target;
                Object item;
                // A negative position takes the popup list's selected item, or null when the popup
                // isn't showing.
                if (position < 0) {
                    ListPopup mPopup = model2.listPopup;
                    item = !mPopup.popupWindow.isShowing() ? null : mPopup.listView.getSelectedItem();
                } else {
                    item = model2.getAdapter().getItem(position);
                }

                DropdownTextView.selectItem(model2, item);
                AdapterView.OnItemClickListener userListener = model2.getOnItemClickListener();
                if (userListener != null) {
                    View selectedView = null;
                    long selectedId = Long.MIN_VALUE;
                    // Without a view or valid position, the popup's selection fills view, position
                    // and id; if the popup is hidden they become null, -1 and Long.MIN_VALUE.
                    if (view == null || position < 0) {
                        selectedView = model2.listPopup.popupWindow.isShowing() ? model2.listPopup.listView.getSelectedView() : null;
                        position = model2.listPopup.popupWindow.isShowing() ? model2.listPopup.listView.getSelectedItemPosition() : -1;
                        selectedId = model2.listPopup.popupWindow.isShowing() ? model2.listPopup.listView.getSelectedItemId() : Long.MIN_VALUE;
                        view = selectedView;
                        id = selectedId;
                    }
                    // The listener receives the popup's list view as the parent, not the adapter
                    // view that reported the click.
                    userListener.onItemClick(model2.listPopup.listView, view, position, id);
                }
                // The popup is dismissed after every selection, whether or not a listener was set.
                model2.listPopup.dismiss();
        }
    }
}

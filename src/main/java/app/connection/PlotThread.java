/*
 * Redraws a plot on a separate thread: run passes the stored DeviceConnection to
 * PlotActivity.refreshPlot, picking the activity out of target by the action code.
 */
package app.connection;

import au.com.ralmefen.pfodAppBase.PlotActivity;

import app.connection2.DeviceConnection;

import app.receiver.ActivityDataReceiver;

public final class PlotThread extends Thread {

    public final Object target;
    public final DeviceConnection series;
    public final int action;

    public PlotThread(Object object, DeviceConnection deviceConnection, int n) {
        this.action = n;
        this.target = object;
        this.series = deviceConnection;
    }

    @Override
    public final void run() {
        DeviceConnection deviceConnection = this.series;
        Object object = this.target;
        // Action 0 treats target as an ActivityDataReceiver and plots into its owner; any other
        // code casts target straight to PlotActivity.
        switch (this.action) {
            default:
                PlotActivity.refreshPlot((PlotActivity) object, deviceConnection);
                return;
            case 0:
                ActivityDataReceiver activityDataReceiver = (ActivityDataReceiver)object;
                PlotActivity.refreshPlot((PlotActivity) activityDataReceiver.owner, deviceConnection);
                return;
        }
    }
}

/*
 * Background task that does one of four jobs, chosen by type. Types 0 and 1 shut down the write
 * executor of a DebugDataWriter or a RawDataWriter and wait up to one second for it to drain. Type
 * 2 finishes a held activity after five minutes. Type 3 performs a PendingAction after two seconds
 * if it is still pending. For types 0 and 1 the background result is a status message, which
 * onPostExecute shows as a toast only when it begins with "ERROR:".
 */
package app.connection2;

import android.os.AsyncTask;
import android.util.Log;

import app.connection.PfodAppUtils;
import app.fragment.FragmentUtils;
import app.fragment.PendingAction;
import app.connection.PlotActivityHolder;

import java.util.concurrent.TimeUnit;

public final class FlushTask extends AsyncTask {
    /**
     * Always 0 to 3, set by the typed constructors below; it decides the cast applied to payload.
     */
    public int type;
    public final Object payload;

    public FlushTask(int i, Object obj) {
        this.type = i;
        this.payload = obj;
    }

    /**
     * Type 0 reads payload as a DebugDataWriter and any other type as a RawDataWriter. shutdown()
     * lets queued writes run but accepts no new ones. awaitTermination waits up to 1000 ms and
     * returns false if writes are still running, which turns the message into an error. An
     * interrupt or any other throwable also gives the error message and is logged.
     */
    public final String describeFlushResult() {
        String str;
        switch (this.type) {
            case 0:
                DebugDataWriter debugWriter = (DebugDataWriter)this.payload;
                str = "Finished writing last block of debugData to\n" + debugWriter.fileName;
                try {
                    ((DebugDataWriter)this.payload).writeExecutor.shutdown();
                    if (!((DebugDataWriter)this.payload).writeExecutor.awaitTermination(1000L, TimeUnit.MILLISECONDS)) {
                        str = "ERROR: Could not finish writing last block of debugData to\n" + ((DebugDataWriter)this.payload).fileName + "\n in 1sec.";
                    }
                    break;
                } catch (Throwable th) {
                    str = FragmentUtils.appendTwoStrings(new StringBuilder("ERROR: Could not finish writing last block of debugData to\n"), debugWriter.fileName, "\n in 1sec.");
                    Log.e("DebugDataWriter", "Exception from debugDataFile termination ", th);
                    break;
                }
            default:
                RawDataWriter rawWriter = (RawDataWriter)this.payload;
                str = "Finished writing last block of rawData to\n" + rawWriter.fileName;
                try {
                    ((RawDataWriter)this.payload).executor.shutdown();
                    if (!((RawDataWriter)this.payload).executor.awaitTermination(1000L, TimeUnit.MILLISECONDS)) {
                        str = "ERROR: Could not finish writing last block of rawData to\n" + ((RawDataWriter)this.payload).fileName + "\n in 1secs.";
                    }
                    break;
                } catch (Throwable th2) {
                    str = FragmentUtils.appendTwoStrings(new StringBuilder("ERROR: Could not finish writing last block of rawData to\n"), rawWriter.fileName, "\n in 1secs.");
                    Object tag = RawDataWriter.TAG;
                    Log.e("RawDataWriter", "Exception from rawDataFile termination ", th2);
                    break;
                }
        }
        return str;
    }

    @Override
    public final Object doInBackground(Object[] objs) {
        switch (this.type) {
            case 0:
                return describeFlushResult();
            case 1:
                return describeFlushResult();
            case 2:
                try {
                    // 300000 ms is five minutes; an interrupt during the wait returns without
                    // finishing the activity.
                    Thread.sleep(300000);
                    Log.i("h", "Finishing activity due to inactivity");
                    ((PlotActivityHolder) this.payload).activity.finish();
                    return null;
                } catch (InterruptedException e) {
                    return null;
                }
            default:
                try {
                    // An interrupt only cuts the 2000 ms wait short; the action still runs
                    // afterwards.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                // Holding the action's monitor keeps the pending check and perform together with
                // respect to other code synchronized on the same action.
                synchronized ((PendingAction) this.payload) {
                    if (((PendingAction) this.payload).pending) {
                        ((PendingAction) this.payload).perform();
                    }
                }
                return null;
        }
    }

    public FlushTask(PendingAction pendingAction) {
        this(3, pendingAction);
    }

    public FlushTask(DebugDataWriter debugWriter) {
        this(0, debugWriter);
    }

    public FlushTask(RawDataWriter rawWriter) {
        this(1, rawWriter);
    }

    public FlushTask(PlotActivityHolder activityHolder) {
        this(2, activityHolder);
    }

    @Override
    public final void onPostExecute(Object obj) {
        // Types 0 and 1 receive the String from describeFlushResult, and a null or non-error
        // message shows nothing. Types 2 and 3 return null and fall to the default handling.
        switch (this.type) {
            case 0:
                String str = (String) obj;
                switch (this.type) {
                    case 0:
                        if (str != null && str.startsWith("ERROR:")) {
                            PfodAppUtils.showErrorToast(str);
                        }
                        break;
                    default:
                        if (str != null && str.startsWith("ERROR:")) {
                            PfodAppUtils.showErrorToast(str);
                        }
                        break;
                }
                return;
            case 1:
                String str2 = (String) obj;
                switch (this.type) {
                    case 0:
                        if (str2 != null && str2.startsWith("ERROR:")) {
                            PfodAppUtils.showErrorToast(str2);
                        }
                        break;
                    default:
                        if (str2 != null && str2.startsWith("ERROR:")) {
                            PfodAppUtils.showErrorToast(str2);
                        }
                        break;
                }
                return;
            default:
                super.onPostExecute(obj);
                return;
        }
    }
}

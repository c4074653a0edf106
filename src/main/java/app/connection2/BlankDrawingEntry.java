/*
 * Represents one blank drawing tied to a connection, and writes blank PNG bitmaps to disk. The
 * constructor copies the image type and drawing session from an ImageCommand, binds that command
 * to the new entry, then creates an empty placeholder file under rawDataDir. The static
 * createBlankDrawing deletes any earlier blank drawing for a session's load command, builds a
 * bitmap sized from the session's cols and rows, and hands it to saveBitmap, which writes it into
 * the app's files directory. Both static methods lock the path string returned by
 * ConnectionData.imagePath.
 */
package app.connection2;

import android.graphics.Bitmap;
import android.util.Log;

import app.connection.PfodAppUtils;
import app.ui.DrawingSession;
import app.ui.ImageCommand;
import app.ui.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;

public final class BlankDrawingEntry {
    public final String connectionName;
    public final long connectionRowId;
    public String rawDataDir = null;
    public String imageDataFileName = null;// don't include the .png extension
    public Bitmap bitmap = null;// keep a copy of the bitmap here until saved

    /**
     * ready and imageInfo are volatile, so a write on one thread is visible to reads on others
     * without further locking.
     */
    public volatile boolean ready = false;
    public volatile DrawingSession imageInfo;
    public final int sourceId;

    /**
     * Field order matters: rawDataDir and imageDataFileName must be set before ensureFileExists
     * runs, because it builds the placeholder path from them. Concatenating with an empty string
     * stores the File as its path text.
     */
    public BlankDrawingEntry(long connectionRowId, String connectionName, ImageCommand imgCmd,  String imageDataFileName, File rawDataDir){
        Object lock = new Object();
        sourceId = imgCmd.imageType;
        imageInfo = imgCmd.imageInfo;
        // bind the image command/response to this BlankDrawingEntry
        imgCmd.bindImageInfo(this);
        this.rawDataDir = ""+rawDataDir;
        this.connectionRowId = connectionRowId;
        this.connectionName = connectionName;
        this.imageDataFileName = imageDataFileName;
        synchronized (lock) {
            ensureFileExists();
        }
    }

    /**
     * The name is the given text plus .blankdwg.png, e.g. abc gives abc.blankdwg.png inside dir.
     * Callers in this class pass the path string from ConnectionData.imagePath, not the raw load
     * command.
     */
    public static File blankDrawingFile(String loadCmd,File dir) {
        String dwgFileName = loadCmd + ".blankdwg.png";
        return new File(dir, dwgFileName);
    }

    /**
     *
     * @param imageInfo
     * @return the blank drawing bitmap filled with the default colour, or null if there is no image path or the size is zero
     */
    public static Bitmap createBlankDrawing(DrawingSession imageInfo) {
        Bitmap blankBitmap = null;
        String loadCmd = imageInfo.loadCmd;
        String loadCmdFile = ConnectionData.imagePath(loadCmd);
        // With no path for the load command, null is returned before any file is touched.
        if (loadCmdFile == null) {
            return blankBitmap;
        }
        synchronized (loadCmdFile) {
            String pngFile = ConnectionData.imagePath(imageInfo.loadCmd);
            if (pngFile != null) {
                // The old blank drawing is deleted first, so when cols or rows is zero no stale
                // file remains, and saveBitmap, given null, writes nothing. Locking the same
                // String again while holding it does not block, because Java monitors are
                // reentrant.
                synchronized (pngFile) {// delete blankDrawing file
                    File blankDrawingFile = blankDrawingFile(pngFile,ConnectionData.appContext.getFilesDir());
                    blankDrawingFile.delete();
                }
            }
            int w = imageInfo.cols;
            int h = imageInfo.rows;
            if ((w != 0) && (h != 0)) {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                blankBitmap = ImageUtils.fitBitmap(bitmap);
                int defaultColour = imageInfo.defaultColour.rgb.intValue();
                // OR-ing in the top byte forces full opacity: a stored rgb of 0x00FF0000 is
                // painted as 0xFFFF0000.
                blankBitmap.eraseColor(defaultColour | 0xFF000000);// erase with alpha opaque
            }
            saveBitmap(blankBitmap, loadCmd);
        }
        return blankBitmap;
    }

    /**
     * Overwrites the blank drawing file for the load command. Does nothing for a null bitmap or
     * when imagePath returns null. Failures are logged and never thrown, so callers cannot tell
     * whether the file was written.
     */
    public static void saveBitmap(Bitmap blankBitmap, String loadCmd) {

        if (blankBitmap == null) {
            return;
        }
        String loadCmdFile = ConnectionData.imagePath(loadCmd);
        if (loadCmdFile != null) {
            synchronized (loadCmdFile) {
                File blankDrawingFile = blankDrawingFile(loadCmdFile, ConnectionData.appContext.getFilesDir());
                FileOutputStream pngOutputStream = null;
                try {
                    // true to append
                    // false to overwrite.
                    pngOutputStream = new FileOutputStream(blankDrawingFile, false);

                    boolean compressed = blankBitmap.compress(Bitmap.CompressFormat.PNG, 100, pngOutputStream);
                    if (!compressed) {
                        try {
                            pngOutputStream.close();
                        } catch (Throwable t) {
                        }
                        Log.e("ImageDataWriter", "Error writing bitMap as PNG");// try cloning bitmap and writting that
                        // Reopening with append false truncates the partial output before the
                        // second attempt with a copy.
                        pngOutputStream = new FileOutputStream(blankDrawingFile, false);
                        Bitmap copy = null;
                        // Up to five copy attempts, each OutOfMemoryError followed by a gc request
                        // and a 10 ms pause. If all five fail, copy stays null, compressed stays
                        // false, and the file is left empty once the stream closes.
                        int retry = 5;
                        while ((copy == null) && retry > 0) {
                            retry--;
                            try {
                                copy = blankBitmap.copy(blankBitmap.getConfig(), true);// mutable copy
                            } catch (OutOfMemoryError oome) {
                                // out of memory, collect garbage and retry after a short pause
                                System.gc();
                                try {
                                    Thread.sleep(10);
                                } catch (Throwable ie) {
                                }
                            }
                        }
                        if (copy != null) {
                            compressed = copy.compress(Bitmap.CompressFormat.PNG, 100, pngOutputStream);
                        }
                        if (!compressed) {
                            Log.e("ImageDataWriter", "Error writing CLONED bitMap as PNG");
                        }
                    }
                    pngOutputStream.flush();
                    pngOutputStream.close();
                } catch (Throwable t) {
                    // Any failure, including one while opening the stream, is logged, and the
                    // stream is closed if it was opened.
                    Log.e("ImageDataWriter", "Error writing blankDwg", t);
                    if (pngOutputStream != null) {
                        try {
                            pngOutputStream.close();
                        } catch (Throwable t1) {
                        }
                    }
                }
            }
        }
    }


    /**
     * Creates the placeholder under rawDataDir, not the files directory used by saveBitmap, even
     * though the suffix matches. Each failure shows an error toast and returns normally, and an
     * existing file is left untouched.
     */
    public final void ensureFileExists() {
        StringBuilder sb = new StringBuilder();
        sb.append(imageDataFileName).append(".blankdwg.png");
        File imageRawDataFile = new File(rawDataDir, sb.toString());
        File parentDir = imageRawDataFile.getParentFile();
        if (!parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                PfodAppUtils.showErrorToast("ERROR: Unable to create raw data directory " + parentDir);
                return;
            }
        }
        try {
            if (!imageRawDataFile.exists()) {
                if (!imageRawDataFile.createNewFile()) {
                    PfodAppUtils.showErrorToast("ERROR: Unable to create temp image data file \n" + imageRawDataFile);
                }
            }
        } catch (Throwable t) {
            PfodAppUtils.showErrorToast("ERROR opening temp image data file \n" + imageRawDataFile + "\n" + t.getMessage());
        }
    }


    @Override
    public final String toString() {
        // rawDataDir, bitmap and sourceId are left out of the text.
        StringBuilder sb = new StringBuilder(256);
        sb.append(" connectionRowId:").append(connectionRowId);
        sb.append(" connectionName:").append(connectionName);
        sb.append(" imageDataFileName_NoExt:").append(imageDataFileName);
        sb.append(" imageInfo:").append(imageInfo);
        return sb.toString();
    }

    public Object monitor;

}

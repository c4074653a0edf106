/*
 * Sends a bitmap stored as a raw resource to the phone in pieces. '.' returns the screen's opening
 * string. An 'a' or 'b' command that is not a refresh reads an offset, loads the whole resource
 * into imageBuffer, and replies with the chunk that buildImageChunk cuts at that offset. Each such
 * request loads the resource again, so imageBuffer only ever holds the latest load.
 */
package app.display;

import au.com.ralmefen.pfodAppDemo.R;

import app.bluetooth.ViewStateAdapter;
import app.connection.PfodAppUtils;
import app.connection2.ConnectionData;
import app.screen.ScreenBase;

import java.io.InputStream;

public final class MowerImageProcessor extends ScreenBase {
    /**
     * This is the text reply used whenever no image chunk is returned.
     */
    public String outputMsg;
    /**
     * Holds the resource bytes, or the bytes of an error text if reading fails. buildImageChunk
     * copies from it.
     */
    public byte[] imageBuffer;

    @Override
    public final ViewStateAdapter processMessage(byte[] message) {
        this.outputMsg = "{}"; // nothing to update on phone
        parseCommand(message);

        if (".".equals(this.command)) {
            this.outputMsg = "{,!~Mower Plot|+w!<bg w><bk>~a~5c|+!x<bg w><bk>~b}";
        } else if ("a".equals(this.command) || "b".equals(this.command)) {
            // The offset is read before the refresh check, so it is consumed in both cases.
            final long offset = readInt();
            // "a" or "b" button
            if (isRefresh()) {
                // refresh do nothing
                this.outputMsg = "{}";
            } else {
                // The buffer is emptied before each load.
                imageBuffer = new byte[0];
                try {
                    InputStream is = ConnectionData.appContext.getResources().openRawResource(R.raw.mower);// this uses the resource in res/raw
                    try {
                        // The array is sized from available() and filled by a single read. The
                        // local array hides the field until it is assigned.
                        byte[] imageBuffer = new byte[is.available()];
                        is.read(imageBuffer);
                        this.imageBuffer = imageBuffer;
                    } catch (Throwable ex) {
                        // If reading fails, the error text becomes the buffer, so a chunk can
                        // still be built from it.
                        imageBuffer = "Error loading mower.bmp".getBytes();
                        this.imageBuffer = imageBuffer;
                    } finally {
                        try {
                            is.close();
                        } catch (Throwable ignored) {
                        }
                    }
                    // On success the binary chunk is returned directly and outputMsg is not used.
                    return buildImageChunk(offset);
                } catch (Throwable ex) {
                    // If opening the resource or building the chunk throws, the reply falls back
                    // to "{}".
                    this.outputMsg = "{}";
                }
            }
        }
        return new ViewStateAdapter(this.outputMsg);
    }

    public final ViewStateAdapter buildImageChunk(long offset) {
        // The remaining bytes from offset are capped at 900. A 2000-byte buffer gives 900 at
        // offset 0 and 200 at offset 1800.
        int nextChunkLength = (int)(imageBuffer.length - offset);
        if (nextChunkLength > 900) {
            nextChunkLength = 900; // at most 900 image bytes per message
        }
        // The header carries the chunk length and version, then the raw bytes follow, then "}".
        // The total is header length + chunk + 1.
        byte[] startMsg = PfodAppUtils.getUtf8Bytes("{+`" + nextChunkLength + "~"+ version+ "~m|");
        byte[] endMsg = PfodAppUtils.getUtf8Bytes("}");
        int msgLength = startMsg.length + nextChunkLength + endMsg.length;
        byte[] toSend = new byte[msgLength];
        System.arraycopy(startMsg, 0, toSend, 0, startMsg.length);
        int pos = startMsg.length;
        System.arraycopy(imageBuffer, (int) offset, toSend, pos, nextChunkLength);
        pos += nextChunkLength;
        System.arraycopy(endMsg, 0, toSend, pos, endMsg.length);
        // The reply goes out as bytes in data, with empty text.
        ViewStateAdapter viewStateAdapter = new ViewStateAdapter();
        viewStateAdapter.text = "";
        viewStateAdapter.enabled = false;
        viewStateAdapter.data = toSend;
        return viewStateAdapter;
    }
}

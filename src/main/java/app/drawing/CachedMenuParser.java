/*
 * Parses a cached menu response string by feeding its UTF-8 bytes one at a time into a single
 * static ShapeLoader. That loader's listener is an ItemHandler, so item edits found while parsing
 * become current commands on the CommandParser passed in. The class is also the loader's AppHost,
 * answering with no application, not ready, not connected, no data, no address and
 * PfodCommand.EMPTY. The loader and handler are static and shared, so calls to parseCachedMenu
 * must not overlap.
 */
package app.drawing;

import android.app.Application;

import app.connection.PfodAppUtils;

import app.connection2.AppHost;
import app.connection2.ConnectionData;
import app.connection2.PfodCommand;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CachedMenuParser implements AppHost {

    public static final ShapeLoader parser;
    public static final ItemHandler handler;

    static {
        parser = new ShapeLoader(new CachedMenuParser());
        parser.scheduleTimeout(0);
        handler = new ItemHandler();
        handler.title = null;
        parser.listener = handler;
    }


    
    static public void parseCachedMenu(String responseStr, CommandParser menu, String menuHeader) {
        // Menu and header are set before any byte is processed, because ItemHandler.onItemEdit
        // reads both during processByte.
        handler.menu = menu;
        handler.title = menuHeader;
       parser.resetState();
        // timeCountL0 is zeroed only when flagI0 was not already set, so a flag left set by an
        // earlier call keeps its count.
        if (!parser.flagI0) {
            parser.timeCountL0 = 0L;
        }
        parser.flagI0 = true;
        byte[] response = PfodAppUtils.getUtf8Bytes(responseStr);
        try {
            for (int i = 0; i < response.length; i++) {
                parser.processByte(response[i]);
            }
        } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            ConnectionData.logWithNewline("ERROR : Cached Message Parser stopped\n cached menu: " + responseStr + "  \nStackTrace: " + sw.toString());
        }
        // Cleanup after each parse clears the idle flag, cancels the timeout and resets state, so
        // the shared loader starts clean on the next call.
        parser.clearIdleFlag();
        parser.cancelTimeout();
        parser.resetState();

    }

    /**
     * None of the host methods reach a connection: showMessage, disconnect and flush do nothing.
     */
    @Override
    public Application getApplication() {
        return null;
    }


    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public byte[] getData() {
        return null;
    }

    @Override
    public void showMessage(String message, int delay) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void flush() {

    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public PfodCommand getState() {
        return PfodCommand.EMPTY;
    }
}

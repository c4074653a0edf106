/*
 * Turns a byte stream into framed messages and hands each parsed message to a MenuListener, while
 * bytes outside a message go to the listener one at a time through onByte. processByte is the
 * single entry point. A '{' arms the parser, and the next byte picks the message type, which is
 * kept in lastByte. Every later byte goes to the handler for that type, which splits fields on
 * '|', '`' and '~' and delivers on '}'. When the host has authentication enabled, a '}' does not
 * deliver at once: eight hash characters must follow and are checked against a digest of the
 * message, a running counter and host data, and only then is the same handler called again to
 * deliver. Fields live in instance state that resetState clears after every message, rows are
 * recycled through a free list guarded by commandLock, and a java.util.Timer runs a TimeoutTask
 * built with this parser as its TimeoutListener.
 */
package app.drawing;

import android.content.Context;
import android.util.Log;

import app.connection.PfodAppUtils;

import app.connection2.AppHost;
import app.connection2.LineBuffer;
import app.connection2.PfodCommand;

import app.ui.ImageCommand;

import app.menu.ControlItem;
import app.menu.MenuItem2;
import app.menu.NumericValue;
import app.menu.PfodMessage;
import app.menu.RowType;

import hash.HashBuilder;

import state.StateIndex;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only the row lists, the command chain, currentCmd and timeoutTask are guarded by locks.
 * processByte and the field state it drives take no lock, so bytes for one instance must be fed
 * from one thread at a time.
 */
public class CommandParser implements TimeoutListener {

    /**
     * Set to the class simple name the first time hash characters fail to convert, and used as the
     * log tag from then on.
     */
    public static String logTag;
    /**
     * Receives every delivered message and each byte passed on by countByte. countByte calls it
     * with no null check, so it must be set before the first byte arrives.
     */
    public MenuListener listener = null;

    /**
     * Created once in the constructor. Each scheduleTimeout replaces timeoutTask, and self is the
     * TimeoutListener handed to every new task.
     */
    public Timer timer;
    public TimeoutTask timeoutTask;
    public TimeoutListener self;
    /**
     * Set through setActive. While true, processByte claims no byte and keeps cancelling any
     * scheduled task.
     */
    public volatile boolean paused = false;

    /**
     * Collects the bytes of the field being parsed; its capacity is MAX_MESSAGE_LENGTH plus two.
     */
    public final LineBuffer buffer;
    /**
     * Raw text of the current image item, separators included, which flushArgs turns into the
     * item's text.
     */
    public final LineBuffer lineBuffer = new LineBuffer(40);
    /**
     * Holds what a message contributes to its hash when authentication is on: the opening '{', the
     * type byte, the body and the closing '}', in that order.
     */
    public final HashBuilder hashBuffer = new HashBuilder();

    public AppHost context = null;

    /**
     * Mixed into each hash as four big-endian bytes and incremented once per checked message,
     * whether or not that message's hash matches.
     */
    public long counter = 0L;

    /**
     * Once a message reaches this many counted bytes, it is closed as if '}' had arrived.
     */
    private static final int MAX_MESSAGE_LENGTH = 1024;

    /**
     * -1 while no hash is expected. From 0 up to 8, it is the number of hash characters received
     * after the closing '}'.
     */
    public int expectedLength = -1;

    /**
     * The eight ASCII characters of the received hash, stored in arrival order.
     */
    public final byte[] hashBytes = new byte[8];

    /**
     * Bytes of the current message, counting '{', the type byte, the body, the '}' and any hash
     * characters. For example, "{!hi}" without authentication ends at 5.
     */
    public int byteCount = 0;
    /**
     * Set when an over-long message is closed with an added '}', so takeFrameCount leaves that
     * byte out and onEvent learns the message was cut.
     */
    public boolean flagG0 = false;

    /**
     * Field states of table ('=') and number list ('@') messages, read through StateIndex.indexOf.
     */
    public int stateS0;
    public int stateR0;

    /**
     * While false, processByte passes every byte to countByte and parses nothing. clearIdleFlag
     * sets it false whenever a message is delivered or dropped.
     */
    public volatile boolean flagI0 = false;

    /**
     * Field state of image ('+') messages. Besides its index, its raw value matters: 3 marks that
     * the pending field is an integer, and 2 that it is text.
     */
    public int stateT0 = 1;

    /**
     * Number given in a table message, Integer.MAX_VALUE when absent. handleTableEnd replaces the
     * absent value with 500 before delivery.
     */
    public int limitY = Integer.MAX_VALUE;
    /**
     * Text entries of a table message, in arrival order.
     */
    public final ArrayList listZ = new ArrayList<>(5);

    /**
     * Numbers and texts of a number list message. A field that does not parse as a long is left
     * out of fieldsS.
     */
    public final ArrayList fieldsS = new ArrayList<>(20);
    public final ArrayList fieldsR = new ArrayList<>(20);

    /**
     * Field states of command and result rows (Q0), entry messages (W0), title messages (U0) and
     * numeric messages (V0).
     */
    public int stateQ0 = 1;
    public int stateW0 = 1;
    public int stateU0 = 1;
    public int stateV0 = 1;

    /**
     * Arguments of the current image item. pushArg and pushIntArg clamp their indexes, so extra
     * values overwrite the last slot.
     */
    public final String[] argStrings = new String[11];
    public final Integer[] argIntegers = new Integer[6];
    public final String[] argNames = new String[6];

    /**
     * flagY records that the first text argument was "X". That moves the argument position at
     * which pushIntArg sets flagX from 1 to 3.
     */
    public int argIndex = 0;
    public int stringIndex = 0;
    public boolean flagW = false;
    public boolean flagX = false;
    public boolean flagY = false;

    /**
     * Count field of a command or result message, Integer.MAX_VALUE when not given.
     */
    public int count = 0;

    /**
     * Fields of an entry message (',' or ';'), filled in the order stateW0 sets. message also
     * gathers duplicate-command errors from addCommand.
     */
    public String keyA = null;
    public String keyB = null;
    public String message = "";
    public Integer number = null;

    public String valueO = null;

    /**
     * Integer.MAX_VALUE marks each of these as not given. Row handlers pass that sentinel on
     * unchanged, and handleNumericEnd swaps it for defaults.
     */
    public int valueB = Integer.MAX_VALUE;
    public int valueC = Integer.MAX_VALUE;
    public int valueD = Integer.MAX_VALUE;


    /**
     * stateLock guards currentCmd, commandLock guards the row lists and the command chain, and
     * timerLock guards timeoutTask.
     */
    public final Object stateLock = new Object();
    public final Object commandLock = new Object();
    public final Object timerLock = new Object();
    /**
     * Recycled rows (free list) and rows of the message being parsed (pending list). Each is a
     * singly linked MenuItem2 chain with a kept tail, so appends need no walk.
     */
    public MenuItem2 freeCommands = null;
    public MenuItem2 freeCommandsTail = null;
    public MenuItem2 pendingCommands = null;
    public MenuItem2 pendingCommandsTail = null;
    /**
     * currentCmd survives resetState, so an update message can amend the last full listing.
     * firstCmd and lastCmd bound its ControlItem chain, and currentCmdArg is the command that the
     * following values attach to.
     */
    public PfodMessage currentCmd = null;
    public ControlItem firstCmd = null;
    public ControlItem lastCmd = null;
    public ControlItem currentCmdArg = null;
    /**
     * The image message being built. The first flushArgs of a message creates it, and later calls
     * add items to it.
     */
    public ImageCommand currentResponse = null;

    /**
     * Bytes counted by countByte while flagI0 is true (L0) and while it is false (M0).
     */
    public long timeCountL0 = 0L;
    public long timeCountM0 = 0L;


    /**
     * Last text of a text or frame message, and the header text of a table message.
     */
    public String textN0 = "";
    public String textO0 = "";
    /**
     * Per-row values of a table message. addRowDefaults appends one entry to each of the five
     * lists, so they stay the same length.
     */
    public final ArrayList fieldsT = new ArrayList<>(20);
    public final ArrayList fieldsU = new ArrayList<>(20);
    public final ArrayList fieldsV = new ArrayList<>(20);
    public final ArrayList fieldsW = new ArrayList<>(20);
    public final ArrayList fieldsX = new ArrayList<>(20);

    /**
     * Fields of the row or message being parsed; clearRowFields resets all of them except text2.
     */
    public String text1 = "";
    public String text2 = "";
    public String text3 = "";
    public String text4 = "";
    public String text5 = "";
    public String text6 = "";

    /**
     * Whether the current message will be delivered. It is set true when a valid type byte
     * arrives, and some handlers narrow it before '}'.
     */
    public volatile boolean pending = false;
    /**
     * -2 while idle, 1 just after '{', and afterwards the type byte that routes the rest of the
     * message.
     */
    public volatile byte lastByte = -2;

    /**
     * Items (fieldsP) and integers (fieldsQ) of summary and list messages.
     */
    public final ArrayList fieldsP = new ArrayList<>(20);
    public final ArrayList fieldsQ = new ArrayList<>(20);
    /**
     * Separator that ended the previous argument in summary and list messages, 123 before the
     * first one. It decides which field appendArgument fills.
     */
    public byte pendingByte = 123;

    public CommandParser(AppHost context) {
        this.context = context;
        this.self = this;
        timer = new Timer();
        buffer = new LineBuffer(MAX_MESSAGE_LENGTH + 2);
        // No task exists yet, so cancelTimeout does nothing here. resetState then brings every
        // field to its idle value before the first byte.
        cancelTimeout();
        resetState();
        Context application = context.getApplication();
        if (application != null) {
            int flags = application.getApplicationInfo().flags;
        }
    }

    /**
     * Restarts the message counter of the hash checks at offset.
     */
    public final void setOffset(int offset) {
        counter = offset;
    }

    /**
     * Pausing cancels the current task under timerLock, so it cannot interleave with
     * scheduleTimeout. Resuming only clears the flag and schedules nothing.
     */
    public final void setActive(boolean active) {
        synchronized (timerLock) {
            paused = !active;
            if (paused) {
                TimerTask task = timeoutTask;
                if (task != null) {
                    task.cancel();
                    timeoutTask = null;
                }
            }
        }
    }

    /**
     * Any earlier task is cancelled first, so at most one task is scheduled; delay 0 only cancels.
     * Otherwise the task runs at once and then every delay/10 milliseconds, with at least 1 ms:
     * delay 250 gives a 25 ms period, and delay 5 gives 1 ms.
     */
    public final void scheduleTimeout(int delay) {
        synchronized (timerLock) {
            TimerTask task = timeoutTask;
            if (task != null) {
                task.cancel();
                timeoutTask = null;
            }
            if (delay == 0) {
                return;
            } else {
                timeoutTask = new TimeoutTask(self);
                delay = delay / 10;
                if (delay <= 0) {
                    delay = 1;
                }

                if (timer != null) {
                    timer.scheduleAtFixedRate(timeoutTask, 0L, delay);
                }
            }
        }
    }


    /**
     * Leaves the task scheduled and only resets its flags and its callback's retry state.
     */
    public final void cancelTimeout() {
        TimeoutTask task = timeoutTask;
        if (task != null) {
            task.fired = false;
            task.reset();
            task.callback.resetRetries();
            task.pending = false;
        }
    }


    /**
     * On the first retry, the listener gets the current message's byte count, and on later ones 0.
     * Then the partial message is discarded and onClose is sent.
     */
    @Override
    public final void onRetry(boolean firstTime) {

        if (firstTime) {
            listener.onCode(takeFrameCount());
        } else {
            listener.onCode(0);
        }
        cancelTimeout();
        resetState();
        listener.onClose();
    }

    @Override
    public final void resetRetries() {
    }


    /**
     * Returns true when the byte was not kept as part of a message (passed on through countByte,
     * or ignored while paused). Returns false when the parser consumed it.
     */
    public final boolean processByte(byte b) {

        // Parsing is off, so the byte goes straight to the listener.
        if (!flagI0) {
            countByte(b);
            return true;
        }
        // Calling setActive(false) again keeps any scheduled task cancelled.
        if (paused) {
            setActive(false);
            return true;
        }

        // '{' opens a message; lastByte == 1 means the next byte selects the message type
        if (b == 123 && (lastByte == 1 || lastByte == -2)) {
            pending = false;
            // A first '{' only arms the parser. A second '{' in a row is forwarded as a plain '{',
            // and the parser keeps waiting for a type byte.
            if (lastByte != 1) {
                lastByte = 1;
                return false;
            }

            countByte(b);
            buffer.reset();
            return true;
        }

        // Outside a message, every byte other than '{' is forwarded unparsed.
        if (lastByte == -2) {
            countByte(b);
            buffer.reset();
            return true;
        }


        if (lastByte == 1) {
            if (b == 44) {
                setCurrentCmd(null);
            }
            lastByte = b;
            // When the host reports ready, only '_' messages are parsed. Any other type sends
            // onReset, drops the message and pauses the parser.
            if ((lastByte != 95) && context.isReady()) {
                clearIdleFlag();
                takeFrameCount();
                listener.onReset();
                cancelTimeout();
                resetState();
                setActive(false);
                return false;
            }
            // Known type bytes go on. An unknown one turns the '{' and this byte back into plain
            // data, and both are forwarded to the listener.
            switch (lastByte) {
                case 33:
                case 35:
                case 39:
                case 42:
                case 43:
                case 44:
                case 46:
                case 58:
                case 59:
                case 60:
                case 61:
                case 63:
                case 64:
                case 94:
                case 95:
                case 125:
                    break;
                case 123:
                    lastByte = 1;
                    countByte((byte) 123);
                    buffer.reset();
                    return true;
                default:
                    resetState();
                    countByte((byte) 123);
                    countByte(b);
                    return true;
            }

            // resetState sets lastByte back to -2, so the type is stored again afterwards.
            // byteCount restarts at 0 here for the new message.
            resetState();
            byteCount++;
            if (b == 44) {
                setCurrentCmd(null);
            }
            lastByte = b;
            byteCount = 0;
            // The '{' is counted now because it was not recorded when it arrived. With
            // authentication it is also the first hashed byte, after the key taken from the host's
            // hex string is loaded.
            if (!context.isAuthEnabled()) {
                byteCount++;
            } else {
                try {
                    byte[] key = PfodAppUtils.hexStringToKey16(context.getKey());
                    hashBuffer.setKey(key);
                    recordByte((byte) 123);
                } catch (Throwable t) {
                }
            }

            // A '}' right after '{' is an empty block message and is ended at once.
            switch (lastByte) {
                case 125: {
                    recordByte(b);
                    TimeoutTask blockTask = timeoutTask;
                    if (blockTask != null) {
                        blockTask.fired = false;
                        blockTask.pending = true;
                    }
                    handleBlockEnd(b);
                    return false;
                }
                case 33:
                case 35:
                case 39:
                case 42:
                case 43:
                case 44:
                case 46:
                case 58:
                case 59:
                case 60:
                case 61:
                case 63:
                case 64:
                case 94:
                case 95:
                    break;
                default:
                    resetState();
                    countByte((byte) 123);
                    countByte(b);
                    return true;
            }
            // From here on, every body byte of this message takes the else branch below.
            pending = true;
            recordByte(b);
            TimeoutTask task = timeoutTask;
            if (task != null) {
                task.fired = false;
                task.pending = true;
            }
        } else {
            // Before '}', expectedLength is negative, and each byte is counted and hashed. After a
            // '}' under authentication, the next eight bytes are stored as hash characters
            // instead.
            int expected = expectedLength;
            if (expected < 0) {
                recordByte(b);
            } else {
                if (expected < hashBytes.length) {
                    byteCount++;
                    expectedLength = expected + 1;
                    hashBytes[expected] = b;
                }
                // Wait until all eight hash characters are in.
                if (!isOverLimit()) {
                    return false;
                }
                // The digest covers the hashed message bytes, then the counter as four big-endian
                // bytes (counter 258 gives 00 00 01 02), then the host data. counter is
                // incremented whatever the outcome.
                if (context.isAuthEnabled()) {
                    byte[] ctrBytes = new byte[4];
                    long tmp = counter;
                    counter = tmp + 1L;
                    for (int i = 0; i < 4; i++) {
                        ctrBytes[3 - i] = (byte) (tmp & 0xFFL);
                        tmp = (tmp >> 8);
                    }
                    for (int i = 0; i < 4; i++) {
                        hashBuffer.add(ctrBytes[i]);
                    }
                    byte[] addr = context.getData();
                    for (int i = 0; i < addr.length; i++) {
                        hashBuffer.add(addr[i]);
                    }
                    byte[] hashResult = HashBuilder.digest(hashBuffer.toBytes());

                    String rxHashString;
                    try {
                        rxHashString = new String(hashBytes, "ASCII");
                    } catch (Throwable t) {
                        if (logTag == null) {
                            logTag = this.getClass().getSimpleName();
                        }
                        Log.e(logTag, "Error converting hash bytes to strings ", t);
                        rxHashString = "";
                    }

                    byte[] rxHash = new byte[0];
                    try {
                        rxHash = PfodAppUtils.hexToBytes(rxHashString);
                    } catch (Throwable t) {
                    }

                    // The eight characters must decode to exactly four bytes equal to the first
                    // four digest bytes. Anything else drops the message with onReset.
                    boolean goodKey = true;

                    if (rxHash.length != 4) {
                        goodKey = false;
                    } else {
                        for (int i = 0; i < 4; i++) {
                            if (hashResult[i] != rxHash[i]) {
                                goodKey = false;
                                break;
                            }
                        }
                    }

                    if (!goodKey) {
                        takeFrameCount();
                        listener.onReset();
                        cancelTimeout();
                        resetState();
                        return false;
                    }
                }
                // After a matching hash, the handler runs again with '}'. isStarted and
                // isOverLimit are now both true, so it skips field parsing and delivers.
                b = 125;
            }

            // Each type's handler stores field text and reacts to '|', '`', '~' and '}'. For '@',
            // the bytes are split here between the number list methods and the buffer.
            switch (lastByte) {
                case 33:
                    handleTextEnd(b);
                    break;
                case 35:
                    handleNumericEnd(b);
                    break;
                case 39:
                    handleTitleEnd(b);
                    break;
                case 46:
                    handleCommandEnd(b, false);
                    break;
                case 125:
                    handleBlockEnd(b);
                    break;
                case 63:
                    handleListEnd(b);
                    break;
                case 64:
                    if (b == 125) {
                        handleNumberListEnd(b);
                    } else if (b == 124) {
                        handleNumberListByte(b);
                    } else if (b == 96) {
                        handleNumberListByte(b);
                    } else if (b == 126) {
                        handleNumberListByte(b);
                    } else {
                        buffer.writeByte(b);
                    }
                    break;
                case 94:
                    handleResultEnd(b);
                    break;
                case 95:
                    handleSegmentEnd(b);
                    break;
                case 42:
                    handleSummaryEnd(b);
                    break;
                case 43:
                    handleImageEnd(b);
                    break;
                case 44:
                    handleEntryByte(b, false);
                    break;
                case 58:
                    handleCommandEnd(b, true);
                    break;
                case 59:
                    handleEntryByte(b, true);
                    break;
                case 60:
                    handleFrameEnd(b);
                    break;
                case 61:
                    handleTableEnd(b);
                    break;
                default:
                    break;
            }

            // an over-long message is closed as if '}' had arrived
            if (byteCount >= MAX_MESSAGE_LENGTH && !isStarted()) {
                // flagG0 lets takeFrameCount subtract the '}' recorded below. The isStarted test
                // leaves alone a message that is already waiting for its hash.
                pending = true;
                flagG0 = true;
                recordByte((byte) 125);
                switch (lastByte) {
                    case 33:
                        handleTextEnd((byte) 125);
                        break;
                    case 35:
                        handleNumericEnd((byte) 125);
                        break;
                    case 39:
                        handleTitleEnd((byte) 125);
                        break;
                    case 46:
                        handleCommandEnd((byte) 125, false);
                        break;
                    case 63:
                        handleListEnd((byte) 125);
                        break;
                    case 125:
                        handleBlockEnd((byte) 125);
                        break;
                    case 94:
                        handleResultEnd((byte) 125);
                        break;
                    case 95:
                        handleSegmentEnd((byte) 125);
                        break;
                    case 42:
                        handleSummaryEnd((byte) 125);
                        break;
                    case 43:
                        handleImageEnd((byte) 125);
                        break;
                    case 44:
                        handleEntryByte((byte) 125, false);
                        break;
                    case 58:
                        handleCommandEnd((byte) 125, true);
                        break;
                    case 59:
                        handleEntryByte((byte) 125, true);
                        break;
                    case 60:
                        handleFrameEnd((byte) 125);
                        break;
                    case 61:
                        handleTableEnd((byte) 125);
                        break;
                    case 64:
                        handleNumberListEnd((byte) 125);
                        break;
                    default:
                        // Any other type value is dropped without a callback.
                        cancelTimeout();
                        clearIdleFlag();
                        resetState();
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Counts one pass-through byte in the counter for the current flagI0 state and hands it to the
     * listener.
     */
    public final void countByte(byte b) {
        if (flagI0) {
            timeCountL0++;
        } else {
            timeCountM0++;
        }
        listener.onByte(b);
    }

    /**
     * Counts a message byte, and only when authentication is on adds it to the hash input.
     */
    public final void recordByte(byte b) {
        byteCount++;
        if (!context.isAuthEnabled()) {
            return;
        }
        hashBuffer.add(b);
    }

    /**
     * On '~' in a command or result row, stores the finished field chosen by stateQ0 and moves to
     * the next field state. In states with no '~' field, the '~' is kept as text.
     */
    public final void handleTagStart() {

        int pState = StateIndex.indexOf(stateQ0);
        switch (pState) {
            case 2:
                text1 = buffer.takeString();
                stateQ0 = 4;
                break;
            case 3:
                text3 = buffer.takeString();
                stateQ0 = 8;
                break;
            case 4:
                valueD = buffer.takeInt();
                stateQ0 = 8;
                break;
            case 5:
                valueC = buffer.takeInt();
                stateQ0 = 8;
                break;
            case 6:
                valueB = buffer.takeInt();
                stateQ0 = 8;
                break;
            case 7:
                text6 = buffer.takeStringOrNull();
                stateQ0 = 9;
                break;
            case 8:
                text4 = buffer.takeString();
                stateQ0 = 10;
                break;
            default:
                buffer.writeByte((byte) 126);
                return;
        }
    }

    /**
     * Ends a row on '|' or '}'. In the first two states the field is the message's text2 or count,
     * and no row is added. Otherwise the finished field is stored, and a row is appended with the
     * fields gathered so far, unset numbers passing as Integer.MAX_VALUE. '}' then moves stateQ0
     * to 11, and '|' moves it to 3 for the next row.
     */
    public final void handleTagEnd(byte b) {

        int pState = StateIndex.indexOf(stateQ0);
        switch (pState) {
            case 0:
                text2 = buffer.takeStringOrNull();
                clearRowFields();
                break;
            case 1:
                count = buffer.takeInt();
                clearRowFields();
                break;
            case 2:
                text1 = buffer.takeString();
                addEmptyRow(text1, "");
                clearRowFields();
                break;
            case 3:
                text3 = buffer.takeString();
                addEmptyRow(text1, text3);
                clearRowFields();
                break;
            case 4:
                valueD = buffer.takeInt();
                addRow(valueD, Integer.MAX_VALUE, Integer.MAX_VALUE, text1, text3);
                clearRowFields();
                break;
            case 5:
                valueC = buffer.takeInt();
                addRow(valueD, valueC, Integer.MAX_VALUE, text1, text3);
                clearRowFields();
                break;
            case 6:
                valueB = buffer.takeInt();
                addRow(valueD, valueC, valueB, text1, text3);
                clearRowFields();
                break;
            case 7:
                text6 = buffer.takeStringOrNull();
                addRowFull(text1, text3, valueD, valueC, valueB, text4, text5, text6);
                clearRowFields();
                break;
            case 8:
                text4 = buffer.takeString();
                addRowFull(text1, text3, valueD, valueC, valueB, text4, text5, text6);
                clearRowFields();
                break;
            case 9:
                text5 = buffer.takeStringOrNull();
                addRowFull(text1, text3, valueD, valueC, valueB, text4, text5, text6);
                clearRowFields();
                break;
            case 10:
                break;
            default:
                buffer.writeByte(b);
                break;
        }
        if (b == 125) {
            stateQ0 = 11;
        } else if (b == 124) {
            stateQ0 = 3;
        }
    }

    /**
     * On '`', stores the finished field and advances stateQ0. Where no '`' field is expected, the
     * '`' stays in the text.
     */
    public final void handleBackslash() {

        int pState = StateIndex.indexOf(stateQ0);
        switch (pState) {
            case 0:
                text2 = buffer.takeStringOrNull();
                stateQ0 = 2;
                break;
            case 2:
                text1 = buffer.takeString();
                stateQ0 = 5;
                break;
            case 3:
                text3 = buffer.takeString();
                stateQ0 = 5;
                break;
            case 4:
                valueD = buffer.takeInt();
                stateQ0 = 6;
                break;
            case 5:
                valueC = buffer.takeInt();
                stateQ0 = 7;
                break;
            default:
                buffer.writeByte((byte) 96);
                return;
        }
    }

    /**
     * On '}', either starts the hash step or delivers the text through onCloseApp. takeFrameCount
     * runs before resetState because resetState clears flagG0. Any other byte is text.
     */
    public final void handleTextEnd(byte b) {

        if (b == 125) {
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                textN0 = buffer.takeString();
                cancelTimeout();
                if (limitY == Integer.MAX_VALUE) {
                    limitY = 500;
                }
                clearIdleFlag();
                int l = takeFrameCount();
                resetState();
                listener.onCloseApp(textN0, l);
            }
        } else {
            buffer.writeByte(b);
        }
    }

    /**
     * Table message. handleRowByte consumes separators and the final field. On delivery, the
     * listener receives this parser's own lists, which resetState clears as soon as onFullMenu
     * returns.
     */
    public final void handleTableEnd(byte b) {

        if (b == 125) {
            // The last row field is stored only on the first '}', not again when the handler runs
            // after the hash.
            if (!isStarted()) {
                handleRowByte(b);
            }
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                cancelTimeout();
                if (limitY == Integer.MAX_VALUE) {
                    limitY = 500;
                }
                clearIdleFlag();

                listener.onFullMenu(textO0, fieldsX, limitY, listZ, fieldsU, fieldsV, fieldsW, fieldsT, takeFrameCount());
                resetState();
            }
        } else if (b == 124) {
            handleRowByte(b);
        } else if (b == 96) {
            handleRowByte(b);
        } else if (b == 126) {
            handleRowByte(b);
        } else {
            buffer.writeByte(b);
        }
    }

    /**
     * Delivers only a byte count: onIndex when the text starts with '<', otherwise onDigit. The
     * text itself is not passed on.
     */
    public final void handleFrameEnd(byte b) {
        if (b == 125) {
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                textN0 = buffer.takeString();
                cancelTimeout();
                clearIdleFlag();
                int l = takeFrameCount();
                resetState();
                if (textN0.length() > 0 && textN0.charAt(0) == '<') {
                    listener.onIndex(l);
                } else {
                    listener.onDigit(l);
                }
            }

        } else {
            buffer.writeByte(b);
        }
    }

    /**
     * Delivers the trimmed text through onTextTyped as soon as '}' arrives; this handler never
     * sets expectedLength.
     */
    public final void handleSegmentEnd(byte b) {

        if (b == 125) {
            String val = buffer.takeString();
            cancelTimeout();
            clearIdleFlag();
            listener.onTextTyped(val.trim(), takeFrameCount());
            resetState();
            return;
        }
        buffer.writeByte(b);
    }

    /**
     * The closing '}' runs appendArgument for the last item. The message is delivered only if it
     * has a title in text1 and at least one item in fieldsP.
     */
    public final void handleSummaryEnd(byte b) {

        if (b == 125) {
            if (!isStarted()) {
                appendArgument();
                pendingByte = b;
                pending = (text1.length() != 0) && (fieldsP.size() > 0);
            }
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                cancelTimeout();
                clearIdleFlag();
                if (pending) {
                    listener.onMenuShown(text1, fieldsP, text2, fieldsQ, takeFrameCount());
                }
                resetState();
            }
        } else {
            handleArgByte(b);
        }
    }

    /**
     * Given "{?Pick`5~Choose|a|b}", handleArgByte sets text1 to "Pick", adds 5 to fieldsQ, sets
     * text2 to "Choose" and adds item "a". This '}' then adds item "b", so onSingleSelect gets two
     * items.
     */
    public final void handleListEnd(byte b) {

        if (b == 125) {
            if (!isStarted()) {
                appendArgument();
                pending = (text1.length() != 0) && (fieldsP.size() > 0);
            }
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                cancelTimeout();
                clearIdleFlag();
                if (pending) {
                    listener.onSingleSelect(text1, fieldsP, text2, fieldsQ, takeFrameCount());
                }
                resetState();
            }
        } else {
            handleArgByte(b);
        }
    }

    /**
     * '.' lists a new menu and ':' updates one. Rows are gathered by handleTagEnd, handleBackslash
     * and handleTagStart. On delivery, rows with blank labels are released, with resolveRows run
     * first for a new menu only.
     */
    public final void handleCommandEnd(byte b, boolean isUpdate) {

        if (b == 125) {
            if (!isStarted()) {
                handleTagEnd(b);
                pending = true;
            }
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                cancelTimeout();
                clearIdleFlag();
                if (pending) {
                    // The rows handed to the listener stay in pendingCommands, so resetState
                    // returns them to the free list right afterwards, where later messages reuse
                    // them.
                    synchronized (commandLock) {
                        if (isUpdate) {
                            MenuItem2 resultsCmd = pendingCommands = pruneEmptyRows(pendingCommands, false);
                            listener.onItemChanged(count, takeFrameCount(), resultsCmd, text2);
                        } else {
                            MenuItem2.resolveRows(pendingCommands);
                            MenuItem2 resultsCmd = pendingCommands = pruneEmptyRows(pendingCommands, false);
                            listener.onNewMenu(count, takeFrameCount(), resultsCmd, text2);
                        }
                    }
                }
                resetState();
            }
        } else if (b == 124) {
            handleTagEnd(b);
        } else if (b == 96) {
            handleBackslash();
        } else if (b == 126) {
            handleTagStart();
        } else {
            buffer.writeByte(b);
        }
    }

    /**
     * An image message is a header followed by items separated by '|'. '`' and '~' end an item's
     * arguments, and the item's raw text is copied into lineBuffer. Each '|' or '}' flushes the
     * gathered arguments: the first flush builds currentResponse, and later ones add items.
     */
    public final void handleImageEnd(byte b) {

        if (b == 125) {
            if (!isStarted()) {
                int pState = StateIndex.indexOf(stateT0);
                switch (pState) {
                    case 0:
                        pushArg(buffer.takeStringOrNull());
                        flushArgs();
                        break;
                    case 1:
                    case 2:
                        // The raw stateT0 gives the kind of the pending field: 3 after a '`' means
                        // an integer, and 2 after a '~' or '|' means text.
                        if (stateT0 == 3) {
                            pushIntArg(buffer);
                        } else if (stateT0 == 2) {
                            pushArg(buffer.takeString());
                        }
                        if (currentResponse == null) {
                            flushArgs();
                        } else {
                            flushArgs();
                        }
                        break;
                    default:
                        stateT0 = 6;
                }
                // clearBuffers also empties lineBuffer and the argument arrays before delivery.
                clearBuffers();
                pending = true;
            }
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                cancelTimeout();
                clearIdleFlag();
                // flagG0 tells onEvent whether the message was cut at the length limit.
                if (pending) {
                    synchronized (commandLock) {
                        listener.onEvent(currentResponse, takeFrameCount(), flagG0);
                    }
                }
                resetState();
            }
        } else if (b == 124) {
            int pState = StateIndex.indexOf(stateT0);
            switch (pState) {
                case 0:
                    pushArg(buffer.takeStringOrNull());
                    flushArgs();
                    stateT0 = 2;
                    break;

                case 1:
                case 2:
                    if (stateT0 == 3) {
                        pushIntArg(buffer);
                    } else if (stateT0 == 2) {
                        pushArg(buffer.takeString());
                    }
                    if (currentResponse == null) {
                        flushArgs();
                        stateT0 = 2;
                    } else {
                        flushArgs();
                        stateT0 = 2;
                    }
                    break;

                case 4:
                    buffer.writeByte((byte) 124);
                    break;
                default:
                    stateT0 = 6;
            }
            clearBuffers();
            // Written after clearBuffers, so the next item's raw text begins with '|', which
            // flushArgs strips for its content test.
            lineBuffer.writeByte(b);
        } else if (b == 96) {
            // '`' and '~' are kept in the item's raw text as well as ending an argument.
            lineBuffer.writeByte(b);
            if (!flagW) {
                flagW = true;
            }
            int pState = StateIndex.indexOf(stateT0);
            switch (pState) {
                case 0:
                    pushArg(buffer.takeStringOrNull());
                    stateT0 = 3;
                    break;
                case 1:
                    pushArg(buffer.takeString());
                    stateT0 = 3;
                    break;
                case 2:
                    pushIntArg(buffer);
                    stateT0 = 3;
                    break;
                case 4:
                    buffer.writeByte((byte) 39);
                    break;
                default:
                    stateT0 = 6;
                    break;
            }
        } else if (b == 126) {
            lineBuffer.writeByte(b);
            if (!flagW) {
                flagW = true;
            }

            int pState = StateIndex.indexOf(stateT0);
            switch (pState) {
                case 0:
                    pushArg(buffer.takeStringOrNull());
                    stateT0 = 2;
                    break;
                case 1:
                    pushArg(buffer.takeString());
                    stateT0 = 2;
                    break;
                case 2:
                    pushIntArg(buffer);
                    stateT0 = 2;
                    break;
                case 4:
                    buffer.writeByte((byte) 126);
                    break;
                default:
                    stateT0 = 6;
                    break;
            }

        } else {
            buffer.writeByte(b);
            lineBuffer.writeByte(b);
        }
    }

    /**
     * ',' sends a full entry and ';' an update: key fields first, then commands, each followed by
     * text or number values, split by stateW0. On '}', a full entry resets every command in the
     * chain and builds a new PfodMessage with valueO and any duplicate errors. An update reuses
     * currentCmd when there is one, and takes the host's state as style only when none is set.
     */
    public final void handleEntryByte(byte b, boolean isUpdate) {

        if (b == 125) {
            if (!isStarted()) {
                handleStringByte(b, isUpdate);
                pending = true;
            }
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                cancelTimeout();
                clearIdleFlag();
                if (pending) {
                    synchronized (commandLock) {
                        if (isUpdate) {
                            PfodMessage newCurrentCmd;
                            synchronized (stateLock) {
                                newCurrentCmd = getCurrentCmd();
                                if (newCurrentCmd == null) {
                                    newCurrentCmd = new PfodMessage(keyA, this.keyB, this.number, null, this.firstCmd, "");
                                } else {
                                    newCurrentCmd.reset(this.keyA, this.keyB, this.number, this.firstCmd);
                                    newCurrentCmd.open = false;
                                }
                                PfodCommand applicationState = context.getState();
                                if (newCurrentCmd.style == null) newCurrentCmd.style = applicationState;
                                synchronized (stateLock) {
                                    currentCmd = newCurrentCmd;
                                }
                            }
                            listener.onItemSelected(newCurrentCmd, takeFrameCount());
                        } else {
                            PfodMessage newCurrentCmd;
                            synchronized (stateLock) {
                                ControlItem item = firstCmd;
                                synchronized (ControlItem.LOCK) {
                                    for (; item != null; item = item.next) {
                                        item.reset();
                                    }
                                }
                                newCurrentCmd = new PfodMessage(keyA, this.keyB, this.number, valueO, this.firstCmd, message);
                                synchronized (stateLock) {
                                    currentCmd = newCurrentCmd;
                                }
                            }
                            listener.onItemEdit(newCurrentCmd, takeFrameCount());
                        }
                        // currentCmd is read back after the listener call, so its commands are
                        // marked inactive only once the listener has seen them.
                        for (ControlItem item = getCurrentCmd().parent; item != null; item = item.next) {
                            item.active = false;
                        }
                    }
                }
                resetState();
            }
        } else if (b == 124) {
            handleStringByte(b, isUpdate);
        } else if (b == 96) {
            // '`' stores the field for the current stateW0 and moves on. In an update message, the
            // valueO field is left null.
            int pState = StateIndex.indexOf(stateW0);
            switch (pState) {
                case 0:
                    keyA = buffer.takeStringOrNull();
                    stateW0 = 3;
                    break;
                case 1:
                    keyB = buffer.takeStringOrNull();
                    stateW0 = 3;
                    break;
                case 2:
                    number = buffer.takeInteger();
                    stateW0 = 9;
                    break;
                case 3:
                    if (isUpdate) {
                        valueO = null;
                    } else {
                        valueO = buffer.takeString();
                    }
                    stateW0 = 3;
                    break;
                case 4:
                    currentCmdArg = addCommand(buffer.takeString(), isUpdate);
                    stateW0 = 7;
                    break;
                case 5:
                    setCommandText(buffer.takeStringOrNull(), isUpdate);
                    stateW0 = 7;
                    break;
                case 6:
                    setCommandInt(buffer.takeInteger(), isUpdate);
                    stateW0 = 7;
                    break;
                // A field in an unexpected position is taken and thrown away.
                default:
                    buffer.takeString();
                    break;
            }
        } else if (b == 126) {
            int pState = StateIndex.indexOf(stateW0);
            switch (pState) {
                case 0:
                    keyA = buffer.takeStringOrNull();
                    stateW0 = 2;
                    break;
                case 1:
                    keyB = buffer.takeStringOrNull();
                    stateW0 = 4;
                    break;
                case 2:
                    number = buffer.takeInteger();
                    stateW0 = 4;
                    break;
                case 4:
                    currentCmdArg = addCommand(buffer.takeString(), isUpdate);
                    stateW0 = 6;
                    break;
                case 5:
                    setCommandText(buffer.takeStringOrNull(), isUpdate);
                    stateW0 = 6;
                    break;
                case 6:
                    setCommandInt(buffer.takeInteger(), isUpdate);
                    stateW0 = 6;
                    break;
                default:
                    buffer.takeString();
                    break;
            }
        } else {
            buffer.writeByte(b);
        }
    }

    /**
     * Works like handleCommandEnd, but delivers only if at least one row was gathered. Delivery
     * goes through onNavigationMenu after pruneEmptyRows pads and trims the list in its result
     * mode.
     */
    public final void handleResultEnd(byte b) {

        if (b == 125) {
            if (!isStarted()) {
                handleTagEnd(b);
                synchronized (commandLock) {
                    // Read under commandLock because the pending list is shared with the row
                    // methods.
                    pending = (pendingCommands != null) && (pendingCommands.size() != 0);
                }
            }
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                cancelTimeout();
                clearIdleFlag();
                if (pending) {
                    MenuItem2.resolveRows(pendingCommands);
                    pendingCommands = pruneEmptyRows(pendingCommands, true);
                    listener.onNavigationMenu(count, takeFrameCount(), pendingCommands, text2);
                }
                resetState();
            }
        } else if (b == 124) {
            handleTagEnd(b);
        } else if (b == 96) {
            handleBackslash();
        } else if (b == 126) {
            handleTagStart();
        } else {
            buffer.writeByte(b);
        }
    }


    /**
     * Ends the empty "{}" message. If the host state has parsedMenuSet and a current command
     * exists, it is reselected through onItemSelected; otherwise onFocus is sent.
     */
    public final void handleBlockEnd(byte b) {

        if (b == 125) {
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                cancelTimeout();
                clearIdleFlag();
                PfodMessage menu = getCurrentCmd();
                if (context.getState().parsedMenuSet && menu != null) {
                    menu.open = false;
                    listener.onItemSelected(menu, takeFrameCount());
                } else {
                    listener.onFocus(takeFrameCount());
                }
                resetState();
            }
        }
    }

    /**
     * Fields go through handleArgText, with stateU0 set by the separator that ended the previous
     * field ('`', '~' or '|'). Only a message with a non-empty text1 reaches onDisplayLine, and a
     * null text2 is passed as "".
     */
    public final void handleTitleEnd(byte b) {

        if (b == 125) {
            if (!isStarted()) {
                handleArgText();
                stateU0 = 5;
                pending = text1.length() != 0;
            }
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                cancelTimeout();
                clearIdleFlag();
                if (pending) {

                    if (text2 == null) text2 = "";
                    listener.onDisplayLine(text1, text2, valueC, text3, takeFrameCount());
                }
                resetState();
            }
        } else if (b == 124) {
            handleArgText();
            stateU0 = 4;
        } else if (b == 126) {
            handleArgText();
            stateU0 = 3;
        } else if (b == 96) {
            handleArgText();
            stateU0 = 2;
        } else {
            buffer.writeByte(b);
        }
    }

    /**
     * Missing numbers get defaults before delivery: valueD and valueB become 0, and valueC becomes
     * 254. The trimmed text5 goes through stripPlusPrefix and Double.parseDouble: empty gives 0.0,
     * and text that does not parse gives +Infinity.
     */
    public final void handleNumericEnd(byte b) {

        if (b == 125) {
            if (!isStarted()) {
                handleFieldByte(b);
                if (valueD == Integer.MAX_VALUE) {
                    valueD = 0;
                }
                if (valueB == Integer.MAX_VALUE) {
                    valueB = 0;
                }
                if (valueC == Integer.MAX_VALUE) {
                    valueC = 254;
                }
                if (text1.length() == 0) {
                    pending = false;
                }
            }
            if (context.isAuthEnabled() && !isOverLimit()) {
                expectedLength = 0;
            } else {
                cancelTimeout();
                clearIdleFlag();
                if (pending) {
                    NumericValue range = MenuItem2.scratch;

                    String s = ((text5 == null) ? "" : text5).trim();
                    double factor = Double.POSITIVE_INFINITY;
                    double val;
                    if (s.length() == 0) {
                        val = 0.0;
                    } else {
                        String stripped = PfodAppUtils.stripPlusPrefix(s);
                        val = Double.POSITIVE_INFINITY;
                        try {
                            val = Double.parseDouble(stripped);
                        } catch (Throwable t) {
                        }
                    }
                    String scaleText = (text4 != null) ? text4 : "";
                    // MenuItem2.defaultParser is shared static state; its fields are overwritten here on
                    // every numeric message.
                    NumericValue scale = MenuItem2.defaultParser;
                    scale.explicitPlus = false;
                    scale.value = 1.0;
                    s = scaleText.trim();
                    // A leading '+' on the scale sets explicitPlus and is removed, so "+2.5" gives
                    // explicitPlus true and value 2.5. An empty scale gives 1.0, and one that does
                    // not parse gives +Infinity.
                    if (s.length() != 0) {
                        if (s.startsWith("+")) {
                            scale.explicitPlus = true;
                            s = s.substring(1);
                        }
                        try {
                            factor = Double.parseDouble(s);
                        } catch (Throwable t) {
                        }
                        scale.value = factor;
                    }

                    listener.onMeasure(text1, text2, valueB, valueD, valueC, scale.value, scale.explicitPlus, val, text6, takeFrameCount());
                }
                resetState();
            }
        } else if (b == 124) {
            handleFieldByte(b);
        } else if (b == 96) {
            handleFieldByte(b);
        } else if (b == 126) {
            handleFieldByte(b);
        } else {
            buffer.writeByte(b);
        }
    }


    /**
     * The argument order differs from addRowFull: here the three numbers come first and the two
     * texts last.
     */
    public final void addRow(int columnStart, int numColumns, int columnEnd, String btnLabels, String btnValues) {
        synchronized (commandLock) {
            addRowFull(btnLabels, btnValues, columnStart, numColumns, columnEnd, null, null, null);
        }
    }

    /**
     * A row with only its two texts; every number is the Integer.MAX_VALUE sentinel.
     */
    public final void addEmptyRow(String prefix, String suffix) {
        synchronized (commandLock) {
            addRowFull(prefix, suffix, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, null, null, null);
        }
    }

    /**
     * Takes the head of the free list when there is one, otherwise allocates a row. It then fills
     * the row through set and appends it at the pending list's tail.
     */
    public final void addRowFull(String btnLabels, String btnValues, int columnStart, int numColumns, int columnEnd, String prefix, String text, String suffix) {

        synchronized (commandLock) {
            MenuItem2 btn = null;
            if (freeCommands == null) {
                btn = new MenuItem2();
            } else {
                btn = freeCommands;
                freeCommands = btn.next;
                // Detaching the reused row keeps the rest of the free list out of the pending
                // list.
                btn.next = null;
            }
            btn.set(btnLabels, btnValues, columnStart, numColumns, columnEnd, prefix, text, suffix);

            if (pendingCommands == null) {
                pendingCommands = btn;
                pendingCommandsTail = btn;
            } else {
                pendingCommandsTail.append(btn);
                pendingCommandsTail = btn;
            }
        }

    }



    /**
     * Returns the parser to idle between messages. Framing, field states and collected lists are
     * cleared, and every pending row goes back to the free list. byteCount, counter, flagI0, the
     * time counters, textN0, textO0 and the current command with its chain survive.
     */
    public final void resetState() {
        lastByte = -2;
        pending = false;
        flagG0 = false;
        expectedLength = -1;
        buffer.reset();
        stateQ0 = 1;
        stateW0 = 1;
        keyB = null;
        valueO = null;
        number = null;
        message = "";
        keyA = null;
        valueB = Integer.MAX_VALUE;
        valueC = Integer.MAX_VALUE;
        valueD = Integer.MAX_VALUE;

        synchronized (commandLock) {

            MenuItem2 currItem = pendingCommands;
            while (currItem != null) {
                MenuItem2 nextItem = currItem.next;
                // next is cleared before releaseRow because the row becomes the free list's tail.
                currItem.next = null;
                pendingCommands = nextItem;
                releaseRow(currItem);
                currItem = nextItem;
            }
        }

        fieldsP.clear();
        fieldsQ.clear();
        text2 = "";
        clearRowFields();
        count = Integer.MAX_VALUE;

        pendingByte = 123;
        stateU0 = 1;
        stateV0 = 1;
        stateS0 = 1;

        limitY = Integer.MAX_VALUE;
        listZ.clear();
        fieldsX.clear();
        fieldsT.clear();
        fieldsU.clear();
        fieldsV.clear();
        fieldsW.clear();
        stateR0 = 1;
        fieldsS.clear();
        fieldsR.clear();
        currentResponse = null;
        stateT0 = 1;
        clearBuffers();
    }

    /**
     * Readies the fields for the next row. text1 becomes empty rather than null, while the other
     * texts become null.
     */
    public final void clearRowFields() {
        text1 = "";
        text3 = null;
        valueD = Integer.MAX_VALUE;
        valueC = Integer.MAX_VALUE;
        valueB = Integer.MAX_VALUE;
        text4 = null;
        text5 = null;
        text6 = null;
    }

    /**
     * Separators of summary and list messages. '|' ends an item through appendArgument. '`' or '~'
     * before any separator ends the title in text1, and '`' or '~' after a '`' ends an integer
     * added to fieldsQ. In any other position the byte is kept as text.
     */
    public final void handleArgByte(byte b) {
        if (b == 124) {
            appendArgument();
        } else if (b == 96) {
            if (pendingByte == 123) {
                text1 = buffer.takeString();
                pendingByte = 96;
            } else if (pendingByte == 96) {
                int v = buffer.takeInt();
                fieldsQ.add(Integer.valueOf(v));
                pendingByte = 96;
            } else {
                buffer.writeByte((byte) 96);
            }
        } else if (b == 126) {
            if (pendingByte == 123) {
                text1 = buffer.takeString();
                pendingByte = 126;
            } else if (pendingByte == 96) {
                int v = buffer.takeInt();
                fieldsQ.add(Integer.valueOf(v));
                pendingByte = 126;
            } else if (pendingByte == 124) {
                buffer.writeByte((byte) 126);
            } else {
                buffer.writeByte((byte) 126);
            }
        } else {
            buffer.writeByte(b);
        }
    }

    /**
     * Stores the buffer into text1, valueC, text2 or text3, as stateU0 selects. Other states leave
     * the buffer untouched.
     */
    public final void handleArgText() {
        int pState = StateIndex.indexOf(stateU0);
        if (pState == 0) {
            text1 = buffer.takeString();
        } else if (pState == 1) {
            valueC = buffer.takeInt();
        } else if (pState == 2) {
            text2 = buffer.takeString();
        } else if (pState == 3) {
            text3 = buffer.takeString();
        }
    }

    /**
     * Numeric message fields. Stores the finished field selected by stateV0, then picks the next
     * state from the separator b. Any byte other than '~', '|' or '`', including '}', moves it to
     * state 9.
     */
    public final void handleFieldByte(byte b) {

        int pState = StateIndex.indexOf(stateV0);
        switch (pState) {

            case 0:
                text1 = buffer.takeString();
                if (b == 126) {
                    stateV0 = 2;
                } else if (b == 124) {
                    stateV0 = 4;
                } else if (b == 96) {
                    stateV0 = 4;
                } else {
                    stateV0 = 9;
                }
                break;
            case 1:
                text2 = buffer.takeString();
                if (b == 126) {
                    stateV0 = 8;
                } else if (b == 124) {
                    stateV0 = 4;
                } else if (b == 96) {
                    stateV0 = 4;
                } else {
                    stateV0 = 9;
                }
                break;
            case 2:
                valueC = buffer.takeInt();
                if (b == 126) {
                    stateV0 = 8;
                } else if (b == 124) {
                    stateV0 = 4;
                } else if (b == 96) {
                    stateV0 = 5;
                } else {
                    stateV0 = 9;
                }
                break;
            case 3:
                valueD = buffer.takeInt();
                if (b == 126) {
                    stateV0 = 8;
                } else if (b == 124) {
                    stateV0 = 4;
                } else if (b == 96) {
                    stateV0 = 3;
                } else {
                    stateV0 = 9;
                }
                break;
            case 4:
                valueB = buffer.takeInt();
                if (b == 126) {
                    stateV0 = 8;
                } else if (b == 124) {
                    stateV0 = 4;
                } else if (b == 96) {
                    stateV0 = 5;
                } else {
                    stateV0 = 9;
                }
                break;
            case 5:
                text4 = buffer.takeString();
                if (b == 126) {
                    stateV0 = 7;
                } else if (b == 124) {
                    stateV0 = 4;
                } else if (b == 96) {
                    stateV0 = 4;
                } else {
                    stateV0 = 9;
                }
                break;

            case 6:
                text5 = buffer.takeString();
                if (b == 126) {
                    stateV0 = 7;
                } else if (b == 124) {
                    stateV0 = 4;
                } else if (b == 96) {
                    stateV0 = 4;
                } else {
                    stateV0 = 9;
                }
                break;

            case 7:
                text6 = buffer.takeString();
                if (b == 126) {
                    stateV0 = 6;
                } else if (b == 124) {
                    stateV0 = 4;
                } else if (b == 96) {
                    stateV0 = 4;
                } else {
                    stateV0 = 9;
                }
                break;
            default:
        }
    }

    /**
     * Table fields: the header text, a number, then texts for listZ. Each '|' starts a row through
     * addRowDefaults, and later fields overwrite that row's entry, the last one in each list.
     */
    public final void handleRowByte(byte b) {
        int pState = StateIndex.indexOf(stateS0);
        switch (pState) {
            case 0:
                textO0 = buffer.takeString();
                if (b == 126) {
                    stateS0 = 3;
                } else if (b == 124) {
                    stateS0 = 4;
                    addRowDefaults();
                } else if (b == 96) {
                    stateS0 = 2;
                } else {
                    stateS0 = 9;
                }
                break;
            case 1:
                limitY = buffer.takeInt();
                if (b == 126) {
                    stateS0 = 3;
                } else if (b == 124) {
                    stateS0 = 4;
                    addRowDefaults();
                } else if (b == 96) {
                } else {
                    stateS0 = 9;
                }
                break;

            case 2:
                String s = buffer.takeString();
                listZ.add(s);
                if (b == 126) {
                } else if (b == 124) {
                    stateS0 = 4;
                    addRowDefaults();
                } else if (b == 96) {
                    stateS0 = 2;
                } else {
                    stateS0 = 9;
                }
                break;
            case 3:
                fieldsT.set(fieldsT.size() - 1, buffer.takeString());
                if (b == 126) {
                    stateS0 = 6;
                } else if (b == 124) {
                    stateS0 = 4;
                    addRowDefaults();
                } else if (b == 96) {
                    stateS0 = 5;
                } else {
                    stateS0 = 9;
                }
                break;
            case 4:
                int ih = buffer.takeInt();
                fieldsX.set(fieldsX.size() - 1, ih);
                if (b == 126) {
                    stateS0 = 6;
                } else if (b == 124) {
                    stateS0 = 4;
                    addRowDefaults();
                } else if (b == 96) {
                } else {
                    stateS0 = 9;
                }
                break;
            case 5:
                fieldsU.set(fieldsU.size() - 1, buffer.takeString());
                if (b == 126) {
                    stateS0 = 7;
                } else if (b == 124) {
                    stateS0 = 4;
                    addRowDefaults();
                } else if (b == 96) {
                    stateS0 = 5;
                } else {
                    stateS0 = 9;
                }
                break;
            case 6:
                fieldsV.set(fieldsV.size() - 1, buffer.takeString());
                if (b == 126) {
                    stateS0 = 8;
                } else if (b == 124) {
                    stateS0 = 4;
                    addRowDefaults();
                } else if (b == 96) {
                    stateS0 = 5;
                } else {
                    stateS0 = 9;
                }
                break;
            case 7:
                fieldsW.set(fieldsW.size() - 1, buffer.takeString());
                if (b == 126) {
                } else if (b == 124) {
                    stateS0 = 4;
                    addRowDefaults();
                } else if (b == 96) {
                    stateS0 = 5;
                } else {
                    stateS0 = 9;
                }
                break;
            default:
        }

    }


    /**
     * Appends one default entry to each per-row list, with the number unset as Integer.MAX_VALUE
     * and the texts empty.
     */
    public final void addRowDefaults() {
        fieldsX.add(Integer.valueOf(Integer.MAX_VALUE));
        fieldsT.add("");
        fieldsU.add("");
        fieldsV.add("");
        fieldsW.add("");
    }

    /**
     * Ends a number list, on its '}' or when it runs over the length limit.
     */
    public final void handleNumberListEnd(byte b) {
        // The final field is parsed on the first '}' only, not again after the hash characters.
        if (!isStarted()) {
            handleNumberListByte(b);
        }
        if (context.isAuthEnabled() && !isOverLimit()) {
            expectedLength = 0;
        } else {
            cancelTimeout();
            clearIdleFlag();
            listener.onList(fieldsS, fieldsR, takeFrameCount());
            resetState();
        }
    }

    /**
     * Number list fields: numbers go to fieldsS and texts to fieldsR, and the separator b chooses
     * what the next field is.
     */
    public final void handleNumberListByte(byte b) {
        int pState = StateIndex.indexOf(stateR0);
        switch (pState) {
            case 0:
                if (b == 126) {
                    stateR0 = 3;
                } else if (b == 124) {
                    stateR0 = 4;
                } else if (b == 96) {
                    stateR0 = 2;
                } else {
                    stateR0 = 5;
                }
                break;
            case 1:
                // A field "42" adds 42L. An empty field or "4x" adds nothing, and the buffer is
                // reset either way.
                int len = buffer.length;
                Long lng = null;
                if (len != 0) {
                    try {
                        lng = Long.parseLong(PfodAppUtils.stripPlusPrefix(new String(buffer.buffer, 0, len)));
                    } catch (NumberFormatException nfe) {
                        lng = null;
                    }
                }
                buffer.reset();
                if (lng != null) {
                    fieldsS.add(lng);
                }
                if (b == 126) {
                    stateR0 = 3;
                } else if (b == 124) {
                    stateR0 = 4;
                } else if (b == 96) {
                    stateR0 = 2;
                } else {
                    stateR0 = 5;
                }
                break;
            case 2:
                String s = buffer.takeString();
                fieldsR.add(s);
                if (b == 126) {
                    stateR0 = 3;
                } else if (b == 124) {
                    stateR0 = 4;
                } else if (b == 96) {
                    stateR0 = 2;
                } else {
                    stateR0 = 5;
                }
                break;

            case 3:
                if (b == 126) {
                    stateR0 = 3;
                } else if (b == 124) {
                    stateR0 = 4;
                } else if (b == 96) {
                    stateR0 = 2;
                } else {
                    stateR0 = 5;
                }
                break;

            default:
        }
    }

    /**
     * Called whenever a message is delivered or dropped. It switches processByte to pass-through
     * and zeroes timeCountM0 only when the flag was set.
     */
    public final void clearIdleFlag() {
        if (flagI0) {
            timeCountM0 = 0L;
        }
        flagI0 = false;
    }

    /**
     * Makes newCmd current and rebinds the command chain to its parent list. Every command is
     * marked inactive, and the chain is walked to its end to find lastCmd. With null, only
     * firstCmd is cleared, and lastCmd keeps its old value.
     */
    public final void setCurrentCmd(PfodMessage newCmd) {
        synchronized (stateLock) {
            synchronized (stateLock) {
                currentCmd = newCmd;
            }
            PfodMessage msg = getCurrentCmd();
            if (msg == null) {
                firstCmd = null;
            } else {
                for (ControlItem item = msg.parent; item != null; item = item.next) {
                    item.active = false;
                }
                ControlItem ci = msg.parent;
                firstCmd = ci;
                lastCmd = ci;
                for (; ci != null; ci = ci.next) {
                    lastCmd = ci;
                }
            }
        }
    }

    public final PfodMessage getCurrentCmd() {
        synchronized (stateLock) {
            return currentCmd;
        }
    }

    /**
     * Drops rows whose label is blank after trimming (a null label becomes "") and releases them,
     * then returns the new head. In result mode the list is first padded to five rows. The first
     * five rows are kept whatever their label, their slider types become NUMERIC_ROW, and only the
     * rows after them are pruned.
     */
    public final MenuItem2 pruneEmptyRows(MenuItem2 itemList, boolean isResult) {
        MenuItem2 currItem = itemList;
        MenuItem2 prev = null;
        if (isResult) {
            int ct = 0;
            if (itemList != null) ct = itemList.size();
            // Three rows gain two empty ones. With seven rows where the seventh is blank, that row
            // is removed. addEmptyRow appends to pendingCommands, so the padding reaches itemList
            // only when itemList is that list, as in handleResultEnd.
            while (ct < 5) {
                addEmptyRow("", "");
                ct++;
            }

            currItem = itemList;
            ct = 0;
            while (currItem != null && ct < 5) {
                ct++;
                if (currItem.rowType == RowType.SLIDER_ROW || currItem.rowType == RowType.SLIDER_TEXT_ROW) {
                    currItem.rowType = RowType.NUMERIC_ROW;
                }
                prev = currItem;
                currItem = currItem.next;
            }
            while (currItem != null) {
                if (currItem.label == null) currItem.label = "";
                if (currItem.label.trim().length() == 0) {
                    MenuItem2 toRelease = currItem;
                    currItem = currItem.next;
                    toRelease.next = null;
                    if (prev != null) {
                        prev.next = currItem;
                    }
                    if (toRelease == itemList) {
                        itemList = currItem;
                    }
                    releaseRow(toRelease);
                } else {
                    prev = currItem;
                    currItem = currItem.next;
                }
            }
        } else {
            while (currItem != null) {
                if (currItem.label == null) currItem.label = "";
                if (currItem.label.trim().length() == 0) {
                    MenuItem2 toRelease = currItem;
                    currItem = currItem.next;
                    toRelease.next = null;
                    if (prev != null) {
                        prev.next = currItem;
                    }
                    if (toRelease == itemList) {
                        itemList = currItem;
                    }
                    releaseRow(toRelease);
                } else {
                    prev = currItem;
                    currItem = currItem.next;
                }
            }
        }
        return itemList;
    }

    /**
     * Appends row at the free list's tail. The row must already be detached, because it becomes
     * the tail.
     */
    public final void releaseRow(MenuItem2 row) {
        synchronized (commandLock) {
            if (freeCommands == null) {
                freeCommands = row;
                freeCommandsTail = row;
            } else {
                freeCommandsTail.append(row);
                freeCommandsTail = row;
            }
        }
    }

    /**
     * Stores a text argument, and sets flagY when the first one trims to "X". The eleventh and
     * later arguments all land in argStrings[10], each overwriting the one before.
     */
    public final void pushArg(String a) {
        if (a != null) {
            if ((stringIndex == 0) && (a.trim().equals("X"))) {
                flagY = true;
            }
        }
        stringIndex++;
        argStrings[stringIndex - 1] = a;
        if (stringIndex >= argStrings.length) {
            stringIndex = argStrings.length - 1;
        }
    }

    /**
     * Ends an argument according to pendingByte. 123 gives text1, '`' an integer for fieldsQ and
     * '~' text2. After '|' or '}', the trimmed text is added as an item to fieldsP and is also
     * left in text3.
     */
    public final void appendArgument() {
        if (pendingByte == 123) {
            text1 = buffer.takeString();
        } else if (pendingByte == 96) {
            int v = buffer.takeInt();
            fieldsQ.add(Integer.valueOf(v));
        } else if (pendingByte == 126) {
            text2 = buffer.takeString();
        } else {
            text3 = buffer.takeString();
            fieldsP.add(text3.trim());
        }
        pendingByte = 124;
    }

    /**
     * Hands a text value to the command named last. Nothing happens when addCommand returned null
     * for it.
     */
    public final void setCommandText(String text, boolean isUpdate) {
        synchronized (commandLock) {
            ControlItem arg = currentCmdArg;
            if (arg != null) {
                arg.addString(text, isUpdate);
            }
        }
    }

    /**
     * Hands a number value to the command named last. Nothing happens when addCommand returned
     * null for it.
     */
    public final void setCommandInt(Integer value, boolean isUpdate) {
        synchronized (commandLock) {
            ControlItem arg = currentCmdArg;
            if (arg != null) {
                arg.addNumber(value, isUpdate);
            }
        }
    }

    /**
     * A command with an empty name is not linked and yields null, so values after it are dropped
     * by setCommandText and setCommandInt. active is set for subtypes without a label. On update, an existing
     * command of the same name takes the new settings and is returned, and an unknown name gives
     * null. On a full listing, a duplicate name adds an error to message and is not linked.
     */
    public final ControlItem addCommand(String s, boolean isUpdate) {

        ControlItem nextCmd = null;
        synchronized (commandLock) {
            synchronized (ControlItem.LOCK) {
                nextCmd = new ControlItem(s);
            }
            if (!nextCmd.subtype.hasLabel) {
                nextCmd.active = true;
            } else {
                nextCmd.active = false;
            }
            String name1 = nextCmd.getName();
            if (name1.length() != 0) {
                // The first named command starts the chain, on an update as well as on a full
                // listing.
                if (firstCmd == null) {
                    firstCmd = nextCmd;
                    lastCmd = nextCmd;
                    return nextCmd;
                }
                ControlItem already = ControlItem.findByName(firstCmd, name1);
                if (isUpdate) {
                    if (already != null) {
                        already.assign(nextCmd);
                        if (!already.subtype.hasLabel) {
                            already.active = true;
                        } else {
                            already.active = false;
                        }
                    }
                    return already;
                }
                if (already != null) {
                    message = message + "<bw>\nError: Duplicate cmd <b>" + name1 + "</bw>";
                    return null;
                }
                // append2 links the command after lastCmd, which then moves to the new tail.
                lastCmd.append2(nextCmd);
                lastCmd = nextCmd;
                return nextCmd;
            }
        }
        return null;
    }

    /**
     * True once all eight hash characters are in.
     */
    public final boolean isOverLimit() {
        return (expectedLength >= 8);
    }

    /**
     * True from the '}' that starts the hash step until resetState.
     */
    public final boolean isStarted() {
        return (expectedLength >= 0);
    }

    /**
     * Returns the message's byte count, less the added '}' when flagG0 is set, so 1025 becomes
     * 1024. Each call in that state lowers byteCount again, so a message reads it once. The result
     * never goes below 0.
     */
    public final int takeFrameCount() {

        if (flagG0) {
            byteCount--;
        }
        if (byteCount < 0) byteCount = 0;

        int tmp = byteCount;
        return tmp;
    }


    /**
     * Reads the field text before takeInteger consumes it, and stores that text in argNames beside
     * the value. There are six slots, and the sixth and later integers all land in slot 5. flagX
     * marks an integer that comes after one text argument, or after three when the first text is
     * "X".
     */
    public final void pushIntArg(LineBuffer buffer) {
        if (flagY) {
            if (stringIndex == 3) {
                flagX = true;
            }
        } else {
            if (stringIndex == 1) {
                flagX = true;
            }
        }

        String name = buffer.getText();
        Integer value = buffer.takeInteger();

        argIndex++;
        argIntegers[argIndex - 1] = value;
        argNames[argIndex - 1] = name;

        if (argIndex >= argIntegers.length) {
            argIndex = argIntegers.length - 1;
        }
    }


    /**
     * On '|' or '}' in an entry message, stores the finished field for stateW0. '|' then sets
     * stateW0 to 5 and forgets currentCmdArg, '}' sets it to 8, and the buffers are cleared.
     */
    public final void handleStringByte(byte b, boolean isUpdate) {
        int pState = StateIndex.indexOf(stateW0);
        switch (pState) {
            case 0:
                keyA = buffer.takeStringOrNull();
                break;
            case 1:
                keyB = buffer.takeStringOrNull();
                break;

            case 2:
                number = buffer.takeInteger();
                break;
            case 3:
                if (isUpdate) {
                    valueO = null;
                } else {
                    valueO = buffer.takeString();
                }
                break;

            case 4:
                currentCmdArg = addCommand(buffer.takeString(), isUpdate);
                break;

            case 5:
                setCommandText(buffer.takeStringOrNull(), isUpdate);
                break;

            case 6:
                setCommandInt(buffer.takeInteger(), isUpdate);
                break;

            default:
                break;
        }
        if (b == 125) {
            stateW0 = 8;
        } else if (b == 124) {
            stateW0 = 5;
            currentCmdArg = null;
        }
        clearBuffers();
    }


    /**
     * Empties buffer, lineBuffer and every argument slot and clears the image flags, ready for the
     * next item.
     */
    public final void clearBuffers() {
        this.buffer.reset();
        for (int i = 0; i < argIntegers.length; i++) {
            argIntegers[i] = null;
            argNames[i] = null;
        }
        for (int i = 0; i < argStrings.length; i++) {
            argStrings[i] = null;
        }
        argIndex = 0;
        stringIndex = 0;
        flagW = false;
        flagX = false;
        flagY = false;
        lineBuffer.reset();
    }


    /**
     * Runs under stateLock. The first call per message builds currentResponse from the arguments,
     * using the integer form once any integer was pushed. Later calls turn the arguments and the
     * lineBuffer text into a DwgField item.
     */
    public final void flushArgs() {
        synchronized (stateLock) {
            if (currentResponse == null) {
                if (argIndex == 0) {
                    currentResponse = new ImageCommand(argStrings[0], argStrings[1], context.getState(), getCurrentCmd(), lineBuffer.takeString());
                } else {
                    currentResponse = new ImageCommand(argIntegers[0], argIntegers[1], argIntegers[2], argStrings[2], argStrings[0], argStrings[1],
                            context.getState(), getCurrentCmd(), lineBuffer.takeString());
                }
            } else {
                String btnValue = lineBuffer.takeString();
                String text = btnValue;
                // The leading '|' written by handleImageEnd is dropped for the content test but
                // kept in the btnValue given to DwgField.
                if (text.length() > 0 && text.charAt(0) == '|') {
                    text = text.substring(1);
                }
                // an item with no text and no arguments is not added
                boolean hasContent = text.trim().length() != 0;
                if (!hasContent) {
                    for (int i = 0; i < argIntegers.length; i++) {
                        if (argIntegers[i] != null) {
                            hasContent = true;
                            break;
                        }
                    }
                    if (!hasContent) {
                        for (int i = 0; i < argStrings.length; i++) {
                            if (argStrings[i] != null) {
                                // A blank first text argument on its own does not count as
                                // content.
                                if ((i == 0) && (argStrings[i].trim().length() == 0)) continue;
                                hasContent = true;
                                break;
                            }
                        }
                    }
                }
                if (hasContent) {
                    DwgField item = DwgField.create(btnValue, this.flagX, false, this.argIntegers, this.argStrings, this.argNames);
                    currentResponse.addItem(item);
                }
            }
            clearBuffers();
        }
    }

}

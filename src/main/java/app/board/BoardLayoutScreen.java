/*
 * Draws a board layout and a zoomed control panel as notation strings for a remote view.
 * processMessage resets the shared NotationBuilder, parses the incoming bytes and branches on the
 * command's first character. Each branch writes nodes into the builder and returns the builder's
 * output wrapped in a ViewStateAdapter. Command 'a' builds the board in numbered stages. Command
 * 'z' draws the board overview with a draggable zoom box, and 'x' draws the zoomed panel with a
 * cursor and a close button. selectedX and selectedY are set from touches and read by the cursor
 * and the selection box, and the loading flag links stage 0 to the later clearSelection call.
 */
package app.board;

import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.ArduinoPinout;
import app.circuit.parts.Marker;
import app.circuit.scene.CurveNode;
import app.circuit.scene.DropNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TypedNode;
import app.screen.ScreenBase;

import java.util.Random;

public final class BoardLayoutScreen extends ScreenBase {

    /**
     * Shared NotationBuilder singleton. processMessage resets it first and returns what it holds
     * at the end, so all nodes emitted in between form one reply.
     */
    public final NotationBuilder graphics;

    /**
     * Sent as the numeric argument after the header tokens in the '.' and 'X' replies. The touch
     * reply in 'A' sends 0 instead.
     */
    public final int timeout;

    /**
     * Help marker for the zoomed panel ('x' view). The 'X' branch compares its symbol with the
     * pressed key, and a match gets an empty block.
     */
    public final Marker analogPin;

    /**
     * Help marker for the board overview ('z' view). The 'A' branch compares its symbol with the
     * pressed key, and a match redraws the selection box.
     */
    public final Marker digitalPin;

    /**
     * Holds this; processMessage copies it into a local and uses it for the refresh, key and touch
     * queries.
     */
    public final BoardLayoutScreen self;

    /**
     * Board content source. Stage 0 of 'a' draws and builds it, and stage 1 and clearSelection
     * emit its segment output.
     */
    public final ArduinoPinout grid;

    /**
     * Board width in layout units. It is the x extent of both views, and divided by zoomScale it
     * gives the selection box width: 29 / 3 ≈ 9.67.
     */
    public final int boardWidth;

    public final int boardHeight;

    /**
     * Height of the zoomed panel view. Divided by zoomScale it gives the selection box height: 13
     * / 3 ≈ 4.33.
     */
    public final int panelHeight;

    /**
     * First of three consecutive ids (base, +1, +2) for the dots, title and loading text nodes.
     * clearSelection emits head nodes for the same three ids.
     */
    public final int layoutBase;

    /**
     * Id shared by the selection rectangle in drawSelection and the zoom box in the refresh path
     * of 'z'.
     */
    public final int digitalBase;

    /**
     * First of four consecutive ids (base to +3) for the panel's outer ring, inner ring, close
     * label and close mark. The ring inside the close action reuses base + 1.
     */
    public final int analogBase;

    /**
     * Key char of the overview's zoom mark and action. An 'A' command with this key stores the
     * touch position as the new selection.
     */
    public final char digitalKey;

    /**
     * Key char of the panel's close mark and action. An 'X' command with this key sends the
     * timeout reply, and any other unmatched key clears the selection.
     */
    public final char analogKey;

    /**
     * Selection origin in board units. It starts at (14, 9) on the 29 by 27 board and is replaced
     * by the touch position on an 'A' command with digitalKey.
     */
    public int selectedX;

    public int selectedY;

    /**
     * Magnification of the panel view. The selection box is the view size divided by this value,
     * and the panel view writes it as 3.0 - 0.1 = 2.9.
     */
    public final float zoomScale;

    /**
     * Set when stage 0 emits the loading texts. clearSelection clears it after emitting head nodes
     * for them, so those head nodes are sent once per load.
     */
    public boolean loading;

    public BoardLayoutScreen() {
        super();

        this.timeout = 2000;

        this.graphics = NotationBuilder.instance;

        androidx.activity.j_2.l1(4);
        androidx.activity.j_2.l1(4);
        androidx.activity.j_2.l1(3);
        androidx.activity.j_2.l1(3);

        // Both markers start with symbol 'Z' and share one position, so only their help text tells
        // them apart.
        this.digitalPin = new Marker('Z', 1);

        this.analogPin = new Marker('Z', 1);

        this.digitalKey = 'x';
        this.digitalBase = androidx.activity.j_2.l1(1) + 400;
        this.analogBase = androidx.activity.j_2.l1(4) + 700;
        this.analogKey = 'X';
        this.layoutBase = androidx.activity.j_2.l1(3) + 800;

        this.zoomScale = 3.0F;

        this.selectedX = 14;
        this.selectedY = 9;

        this.boardWidth = 29;
        this.boardHeight = 27;
        this.panelHeight = 13;

        this.grid = new ArduinoPinout(0);

        new Random();

        this.loading = false;

        this.self = this;
        super.version = "a8";

        // Both markers sit 1.5 units in from the right edge and 1.5 from the y origin: x = 29 -
        // 1.5 = 27.5, y = 1.5.
        double markerPrimary = this.boardWidth - 1.5;
        double markerSecondary = 1.5;
        this.digitalPin.setPosition(markerPrimary, markerSecondary);
        this.digitalPin.setOffset(-5, 7);
        float scale0 = 0.75f;
        this.digitalPin.scale = scale0;
        this.digitalPin.text = "<-2>Drag red box\nto zoom in on the controls";
        this.digitalPin.resize();

        this.analogPin.setPosition(markerPrimary, markerSecondary);
        this.analogPin.setOffset(-5, 7);
        this.analogPin.scale = scale0;
        this.analogPin.text = "<-2>Click Digital pin to configure.\nAnalog pins are display only.";
        this.analogPin.resize();

        // Both switch branches set the same grid offset (5, 2), so the result does not depend on
        // the variant.
        int variant = this.grid.variant;
        switch (variant) {
            case 0:
                this.grid.offsetX = 5;
                this.grid.offsetY = 2;
                return;
            default:
                this.grid.offsetX = 5;
                this.grid.offsetY = 2;
                return;
        }
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] line) {

        // The reset comes before parsing so that output from the previous message does not carry
        // into this reply.
        this.graphics.reset();
        parseCommand(line);
        String input = super.command;
        char command = input.charAt(0);
        int timeout = this.timeout;

        BoardLayoutScreen self = this.self;

        // When isRefresh is false, '.' writes the full token set with the timeout and calls
        // markDrawn. Otherwise it writes the shorter set.
        if ('.' == command) {
            if (!self.isRefresh()) {
                this.graphics.appendString("{,");
                this.graphics.appendString("~`");
                NotationBuilder.appendInt(timeout);
                self.markDrawn();
                this.graphics.appendString("|+X-~x");
                this.graphics.appendString("|+A~z");
                this.graphics.appendString("}");
            }
            else {
                this.graphics.appendString("{;`");
                NotationBuilder.appendInt(timeout);
                this.graphics.appendString("|A");
                this.graphics.appendString("|X-");
                this.graphics.appendString("}");
            }
            return new ViewStateAdapter(this.graphics.getOutput());
        }

        char dx = this.digitalKey;
        Marker dm = this.digitalPin;
        NotationBuilder gl = this.graphics;

        // 'A' handles a key press on the overview. The help marker's symbol redraws the selection
        // box, digitalKey stores the touch position, and any other key gets '{+}'.
        if ('A' == command) {
            char control = self.getKeyChar();
            if (dm.getSymbol() == control) {
                gl.writeOpenBlock(false);
                this.drawSelection();
                gl.endBlock();
                return new ViewStateAdapter(this.graphics.getOutput());
            }

            if (dx == control) {
                final int touchX = self.touchX;
                final int touchY = self.touchY;
                // Stored unchanged; drawSelection and the cursor in the 'x' view read these values
                // on later messages.
                this.selectedX = touchX;
                this.selectedY = touchY;

                this.graphics.appendString("{;`");
                NotationBuilder.appendInt(0);
                this.graphics.appendString("|A");
                this.graphics.appendString("|X");
                this.graphics.appendString("}");

                return new ViewStateAdapter(this.graphics.getOutput());
            }

            this.graphics.appendString("{+}");
            return new ViewStateAdapter(this.graphics.getOutput());
        }

        char ax = this.analogKey;
        Marker am = this.analogPin;

        // 'X' handles a key press in the panel. The help marker's symbol gets an empty block, a
        // key other than analogKey goes through clearSelection, and analogKey itself sends the
        // timeout reply.
        if ('X' == command) {
            char control = self.getKeyChar();
            if (am.getSymbol() == control) {
                gl.writeOpenBlock(false);
                gl.endBlock();
                return new ViewStateAdapter(this.graphics.getOutput());
            }

            if (ax != control) {
                this.clearSelection();
                return new ViewStateAdapter(this.graphics.getOutput());
            }

            this.graphics.appendString("{;`");
            NotationBuilder.appendInt(timeout);
            this.graphics.appendString("|X-");
            this.graphics.appendString("|A");
            this.graphics.appendString("}");

            return new ViewStateAdapter(this.graphics.getOutput());
        }

        int yLimit = this.boardHeight;
        int xLimit = this.boardWidth;

        // 'a' builds the board in stages chosen by the integer read from the message. A refresh
        // instead calls clearSelection, which hides the loading texts and re-emits the grid
        // segment.
        if ('a' == command) {
            if (!self.isRefresh()) {
                long stage = this.readInt();
                ArduinoPinout gr = this.grid;

                // First stage shows the loading text while the board is built
                if (stage == 0L) {
                    // The header spans the whole board, 29 by 27.
                    gl.writeHeaderWith(xLimit, yLimit, 15, true);
                    self.markDrawn();

                    gr.drawAt();
                    gr.buildBoard();

                    this.loading = true;

                    // Text nodes take ids layoutBase + 2, layoutBase + 1 and layoutBase so
                    // clearSelection can address them later. Loading and title share x = 9 and sit
                    // at y = 12 and 14.
                    NotationNode loadingText = NotationBuilder.newTextNode();
                    loadingText.repeat = this.layoutBase + 2;
                    loadingText.exponent = -3;
                    loadingText.degree = 1;
                    loadingText.index = 15;
                    loadingText.label = "Loading";
                    loadingText.level = 1;
                    double textX = 9;
                    loadingText.primaryOffset = textX;
                    loadingText.secondaryOffset = 12.0;
                    loadingText.emitBar();

                    NotationNode titleText = NotationBuilder.newTextNode();
                    titleText.repeat = this.layoutBase + 1;
                    titleText.exponent = -3;
                    titleText.degree = 1;
                    titleText.index = 15;
                    titleText.label = "Board Layout";
                    titleText.primaryOffset = textX;
                    titleText.secondaryOffset = 14.0;
                    titleText.level = 1;
                    titleText.emitBar();

                    // Writes the pair (9, 15.5) ahead of the dots node, which, unlike the other
                    // two texts, sets no offsets of its own.
                    gl.writePair(textX, 15.5);

                    NotationNode dotsText = NotationBuilder.newTextNode();
                    dotsText.repeat = this.layoutBase;
                    dotsText.exponent = -3;
                    dotsText.degree = 1;
                    dotsText.index = 15;
                    dotsText.label = ".........";
                    dotsText.emitBar();

                    NotationBuilder.beginSeparator();

                    gl.endBlock();
                    return new ViewStateAdapter(this.graphics.getOutput());
                }

                // Stage 1 only appends a grid segment and flushes, inside an open block rather
                // than under a new header.
                if (stage == 1L) {
                    gl.writeOpenBlock(false);

                    gr.buildSegment();
                    gr.flush();

                    gl.endBlock();
                    return new ViewStateAdapter(this.graphics.getOutput());
                }

                // Any other stage, for example 2, gets the literal '{}'.
                this.graphics.appendString("{}");
                return new ViewStateAdapter(this.graphics.getOutput());
            }

            this.clearSelection();
            return new ViewStateAdapter(this.graphics.getOutput());
        }

        // 'x' draws the zoomed panel. The first time it writes a 29 by 13 header, the help marker,
        // the zoom triple, the cursor at the selection and a close button. A refresh only re-sends
        // the cursor.
        if ('x' == command) {
            if (!self.isRefresh()) {
                gl.writeHeaderWith(xLimit, this.panelHeight, 15, false);
                self.markDrawn();

                am.render();
                // Centre of the panel (29 / 2 = 14.5, 13 / 2 = 6.5) with scale 2.9.
                gl.writeTriple(xLimit / 2.0F, this.panelHeight / 2.0F, this.zoomScale - 0.1);

                DropNode cursor = NotationBuilder.newDropNode();
                cursor.symbol = 'a';
                double cursorX = this.selectedX;
                double cursorY = this.selectedY;
                cursor.primaryOffset = cursorX;
                cursor.secondaryOffset = cursorY;
                cursor.emitBar();

                NotationBuilder.beginSeparator();

                // The close button sits 1.15 units in from the far corner of the panel, at (27.85,
                // 11.85) with scale 0.58.
                gl.writeTriple((double) xLimit - 1.15, (double) this.panelHeight - 1.15, 0.58);

                NotationNode outerRing = new CurveNode();
                outerRing.uppercase = 1;
                outerRing.repeat = this.analogBase;
                outerRing.scale = 1.8;
                outerRing.primaryOffset = 0.0;
                outerRing.secondaryOffset = 0.0;
                outerRing.index = 0;
                outerRing.emitBar();

                NotationNode innerRing = new CurveNode();
                innerRing.uppercase = 1;
                int innerRepeat = this.analogBase + 1;
                innerRing.repeat = innerRepeat;
                innerRing.scale = 1.5;
                innerRing.primaryOffset = 0.0;
                innerRing.secondaryOffset = 0.0;
                innerRing.index = 15;
                innerRing.emitBar();

                NotationNode closeLabel = NotationBuilder.newTextNode();
                closeLabel.repeat = this.analogBase + 2;
                closeLabel.label = "x";
                closeLabel.index = 0;
                closeLabel.primaryOffset = 0.0;
                closeLabel.secondaryOffset = -0.5;
                closeLabel.emitBar();

                MarkNode closeMark = NotationBuilder.newMarkNode();
                closeMark.repeat = this.analogBase + 3;
                closeMark.setText(ax);
                closeMark.rangeStart = 0.01;
                closeMark.rangeEnd = 0.01;
                closeMark.emitBar();

                // The action keyed by analogKey wraps a ring that reuses the inner ring's id and
                // 1.5 scale but uses index 0 instead of 15.
                ExNode closeAction = NotationBuilder.newExNode();
                closeAction.key = ax;

                NotationNode closeRing = new CurveNode();
                closeRing.uppercase = 1;
                closeRing.repeat = innerRepeat;
                closeRing.scale = 1.5;
                closeRing.primaryOffset = 0.0;
                closeRing.secondaryOffset = 0.0;
                closeRing.index = 0;

                closeAction.child = closeRing;
                closeAction.emitBar();

                NotationBuilder.beginSeparator();

                gl.endBlock();
            }
            else {
                gl.writeOpenBlock(false);

                DropNode cursor = NotationBuilder.newDropNode();
                cursor.symbol = 'a';
                double cursorX = this.selectedX;
                double cursorY = this.selectedY;
                cursor.primaryOffset = cursorX;
                cursor.secondaryOffset = cursorY;
                cursor.emitBar();

                gl.endBlock();
            }

            return new ViewStateAdapter(this.graphics.getOutput());
        }

        // 'z' draws the board overview. The first time it writes the header, the activated help
        // marker, a zoom mark keyed by digitalKey over the whole 29 by 27 board, and a drop node
        // at the origin.
        if ('z' == command) {
            if (!self.isRefresh()) {
                gl.writeHeaderWith(xLimit, yLimit, 15, false);
                self.markDrawn();

                dm.render();
                dm.activate();

                MarkNode zoomMark = NotationBuilder.newMarkNode();
                zoomMark.setText(dx);
                zoomMark.rangeStart = xLimit;
                zoomMark.rangeEnd = yLimit;
                zoomMark.suffixCount = 512;
                zoomMark.emitBar();

                DropNode origin = NotationBuilder.newDropNode();
                origin.symbol = 'a';
                double startOffset = 0.0;
                origin.primaryOffset = startOffset;
                origin.secondaryOffset = startOffset;
                origin.emitBar();

                gl.endBlock();
                return new ViewStateAdapter(this.graphics.getOutput());
            }

            // A refresh re-sends the origin node and the selection box. It then sends a zoom mark
            // with suffixCount 256 instead of 512, a zoom action whose box has the same 9.67 by
            // 4.33 size as drawSelection, and finally deactivates the help marker.
            gl.writeOpenBlock(false);

            DropNode origin = NotationBuilder.newDropNode();
            origin.symbol = 'a';
            double startOffset = 0.0;
            origin.primaryOffset = startOffset;
            origin.secondaryOffset = startOffset;
            origin.emitBar();

            this.drawSelection();

            MarkNode zoomMark = NotationBuilder.newMarkNode();
            zoomMark.setText(dx);
            zoomMark.rangeStart = xLimit;
            zoomMark.rangeEnd = yLimit;
            zoomMark.suffixCount = 256;
            zoomMark.emitBar();

            ExNode zoomAction = NotationBuilder.newExNode();
            zoomAction.key = dx;

            RectNode zoomBox = NotationBuilder.newRectNode();
            zoomBox.repeat = this.digitalBase;
            zoomBox.closed = true;
            zoomBox.index = 9;
            float scale = this.zoomScale;
            double boxHeight = this.panelHeight / scale;
            double boxWidth = xLimit / scale;
            zoomBox.rangeStart = boxWidth;
            zoomBox.rangeEnd = boxHeight;
            zoomBox.primaryOffset = 65534.0;
            zoomBox.secondaryOffset = 65532.0;

            zoomAction.child = zoomBox;
            zoomAction.emitBar();

            dm.deactivate();

            gl.endBlock();
            return new ViewStateAdapter(this.graphics.getOutput());
        }

        // '!' returns whatever the reset builder holds without appending anything. Every other
        // unmatched command gets '{}'.
        if ('!' != command) {
            this.graphics.appendString("{}");
            return new ViewStateAdapter(this.graphics.getOutput());
        }

        return new ViewStateAdapter(this.graphics.getOutput());
    }

    /**
     * Emits the selection rectangle at (selectedX, selectedY), sized boardWidth / zoomScale by
     * panelHeight / zoomScale, e.g. 29 / 3 ≈ 9.67 by 13 / 3 ≈ 4.33. It writes no block markers, so
     * callers place it inside writeOpenBlock and endBlock.
     */
    public final void drawSelection() {
        RectNode selection = NotationBuilder.newRectNode();
        selection.repeat = this.digitalBase;
        selection.closed = true;
        selection.index = 9;
        double boxWidth = this.boardWidth / this.zoomScale;
        double boxHeight = this.panelHeight / this.zoomScale;
        selection.rangeStart = boxWidth;
        selection.rangeEnd = boxHeight;
        double cursorX = this.selectedX;
        double cursorY = this.selectedY;
        selection.primaryOffset = cursorX;
        selection.secondaryOffset = cursorY;
        selection.emitBar();
    }

    /**
     * Writes one block. On the first call after stage 0 of 'a', the block also holds head nodes
     * for the three loading-text ids and the call clears loading; then the grid's segment output
     * is appended. Later calls skip the head nodes.
     */
    public final void clearSelection() {
        NotationBuilder gl = this.graphics;
        gl.writeOpenBlock(false);

        // Hide the loading texts once they have been shown
        if (this.loading) {
            TypedNode dotsHead = NotationBuilder.newHeadNode();
            int layoutBase = this.layoutBase;
            dotsHead.repeat = layoutBase;
            dotsHead.compact = false;
            dotsHead.emitBar();

            TypedNode titleHead = NotationBuilder.newHeadNode();
            titleHead.repeat = layoutBase + 1;
            titleHead.compact = false;
            titleHead.emitBar();

            TypedNode loadingHead = NotationBuilder.newHeadNode();
            loadingHead.repeat = layoutBase + 2;
            loadingHead.compact = false;
            loadingHead.emitBar();

            this.loading = false;
        }

        this.grid.buildSegment();

        gl.endBlock();
    }
}

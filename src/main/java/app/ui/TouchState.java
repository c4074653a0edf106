/*
 * Records one touch: the touched RectDwgItem plus the touch position in bitmap, raw and user
 * coordinates. Equality and hashing consider only the touched item, so two touches on the same
 * item compare equal whatever their positions.
 */
package app.ui;

import app.drawing.RectDwgItem;

public final class TouchState {
    public final CellKey rawPoint;
    public final CellKey userPoint;
    public final RectDwgItem touched;
    public final GridCoordinate bitMapPoint;

    public TouchState(RectDwgItem touchedRI, GridCoordinate bitMapPointRC, CellKey rawPoint, CellKey userPoint) {
        touched = touchedRI;
        bitMapPoint = bitMapPointRC;
        this.rawPoint = rawPoint;
        this.userPoint = userPoint;
    }

    @Override
    public boolean equals(Object obj) {
        // Returns false whenever touched is null, even when the other reference is this same
        // object. Otherwise the result comes from RectDwgItem.equals.
        if (touched == null) {
            return false;
        }
        if (!(obj instanceof TouchState)) {
            return false;
        }
        TouchState otherVR = (TouchState) obj;

        return touched.equals(otherVR.touched);
    }

    @Override
    public int hashCode() {
        // Gives 0 when touched is null; otherwise it hashes the touched item's fieldName rather
        // than the item itself.
        return (touched == null) ? 0 : touched.fieldName.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" touched:" + touched);
        sb.append("\n    ");
        sb.append(" bitMapPoint:").append(bitMapPoint);
        sb.append(" rawPoint:").append(rawPoint);
        sb.append(" userPoint:").append(userPoint);
        return sb.toString();
    }

}

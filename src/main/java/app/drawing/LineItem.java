package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class LineItem extends BaseGridAdapter {

    public LineItem(boolean hidden, double x, double y, float scale, String str, Integer width, float[] coords) {
        super(hidden, x, y, scale, str, width, coords);
        // coords[2] and coords[3] hold the line's offset from its start point, so coords needs at
        // least 4 entries.
        this.deltaX = coords[2];
        this.deltaY = coords[3];
    }

    public LineItem(String[] fields, Integer[] intParams, boolean hasIndex, boolean add) {
        super(fields,intParams,hasIndex,add);
    }


    @Override
    public final BaseGridAdapter clone(){
        return new LineItem(this.hidden, this.x, this.y, this.scale, this.getImgName(), this.getIdx(), this.getCoords());
    }


    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        if (bitmap == null) {
            return null;
        }
        Bitmap bm = super.draw(bitmap, drawingSession);
        if (bm != null) {
            return bm;
        } else {
            Canvas c = new Canvas(bitmap);
            float x1 = getDrawX() * drawingSession.imageScaling;
            float y1 = getDrawY() * drawingSession.imageScaling;
            // End point = start + scale * delta, then times imageScaling. With drawX 10, deltaX
            // 20, scale 0.5 and imageScaling 2, x1 = 20 and x2 = (10 + 10) * 2 = 40.
            float x2 = (getDrawX() + (scale * deltaX)) * drawingSession.imageScaling;
            float y2 = (getDrawY() + scale * deltaY) * drawingSession.imageScaling;
            // Forces full alpha, so a colour value with zero alpha still draws opaque.
            int _fillColor = 0xFF000000 | color.value;
            Paint paint = new Paint();
            paint.setColor(_fillColor);
            paint.setStrokeWidth(5); // 5 pixels wide
            c.drawLine(x1, y1, x2, y2, paint);
            return bitmap;
        }
    }

    @Override
    public final float[] getCoords() {
        // Writes the stored delta back so a clone rebuilds the same line.
        float[] _coords = super.getCoords();
        _coords[2] = deltaX;
        _coords[3] = deltaY;
        _coords[4] = 0;
        return _coords;
    }

    @Override
    public final int getType() {
        return 6;
    }

    @Override
    public final CommandType getKind() {
        return CommandType.LINE;
    }

}

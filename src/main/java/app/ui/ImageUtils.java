package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.shapes.RoundRectShape;

import app.connection2.BlankDrawingEntry;
import app.connection2.ConnectionData;
import app.drawing.DwgField;
import app.drawing.RectDwgItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Shared bitmap and rendering helpers used by the drawing pipeline (scaling, loading from disk, and
 * applying command effects).
 */
public abstract class ImageUtils {
  /**
   * Rounded-rect outline shape used as the default cell border.
   */
  public static final OutlineShapeDrawable defaultBorder = new OutlineShapeDrawable(
          new RoundRectShape(new float[]{25.0F, 25.0F, 25.0F, 25.0F, 25.0F, 25.0F, 25.0F, 25.0F},
                  null, null), Color.WHITE, Color.BLACK, false, false, Color.WHITE);

  /**
   * Scales {@code src} so it fits within the maximum image size while preserving aspect ratio,
   * returning a mutable bitmap.
   */
  public static Bitmap fitBitmap(Bitmap src) {
    Bitmap bitmap = src;
    int srcWidth = bitmap.getWidth();
    int srcHeight = bitmap.getHeight();
    int maxWidth = RectDwgItem.defaultValue;
    // The bitmap keeps its size when either dimension already matches its maximum within 1 pixel
    // and neither dimension exceeds its maximum by more than 1.
    if (srcWidth > maxWidth + 1 || srcWidth < maxWidth - 1 || srcHeight > RectDwgItem.getSpan() + 1) {
      if (srcWidth > RectDwgItem.defaultValue + 1 || srcHeight > RectDwgItem.getSpan() + 1 || srcHeight < RectDwgItem.getSpan() - 1) {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int scaledWidth;
        int scaledHeight;
        // The smaller ratio decides which side reaches its maximum. The other side is rounded
        // half-up and clamped. Example: 400x100 into a 200x200 limit gives ratios 0.5 and 2.0, so
        // the result is 200x50.
        double widthRatio = (double) RectDwgItem.defaultValue / (double) imageWidth;
        double heightRatio = (double) RectDwgItem.getSpan() / (double) imageHeight;
        if (widthRatio < heightRatio) {
          scaledWidth = RectDwgItem.defaultValue;
          scaledHeight = (int) (widthRatio * (double) imageHeight + 0.5);
          scaledHeight = Math.min(scaledHeight, RectDwgItem.getSpan());
        } else {
          scaledHeight = RectDwgItem.getSpan();
          scaledWidth = (int) (heightRatio * (double) imageWidth + 0.5);
          scaledWidth = Math.min(scaledWidth, RectDwgItem.defaultValue);
        }
        // createScaledBitmap can return the source itself, so the source is recycled only when a
        // new bitmap came back. After a resize or copy, the caller's src is recycled and must not
        // be drawn.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        if (scaled != bitmap) {
          bitmap.recycle();
          bitmap = scaled;
        }
      }
    }
    // ensure the result is mutable
    if (!bitmap.isMutable()) {
      // Same rule as for scaling. An immutable source is recycled once a mutable copy replaces it.
      Bitmap mutable = bitmap.copy(bitmap.getConfig(), true);
      if (mutable != bitmap) {
        bitmap.recycle();
        bitmap = mutable;
      }
    }
    return bitmap;
  }

  /**
   * Diagnostic: joins the field toString of each item in {@code list} into one multi-line string.
   */
  public static String listToString(ArrayList list) {
    // Every element is cast to DwgField, so any other element type throws ClassCastException. Each
    // entry is preceded by a newline.
    String str = "";
    if (list == null) {
      str = "<null>";
    } else {
      if (list.size() == 0) {
        str = "<empty>";
      } else {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
          DwgField item = (DwgField) iter.next();
          str = str + "\n" + item;
        }
      }
    }
    return str;
  }

  /**
   * Diagnostic: joins the field toString of each value in {@code map} into one multi-line string.
   */
  public static String mapToString(TreeMap map) {
    String str = "";
    if (map == null) {
      str = "<null>";
    } else {
      if (map.size() == 0) {
        str = "<empty>";
      } else {
        // Values are listed in ascending key order, and the keys themselves are not printed.
        Set values = map.entrySet();
        Iterator itER = values.iterator();
        while (itER.hasNext()) {
          Map.Entry entry = (Map.Entry) itER.next();
          DwgField item = (DwgField) entry.getValue();
          str = str + "\n" + item;
        }
      }
    }
    return str;
  }

  /**
   * True when {@code state} has a touched item whose touch filter shares a bit with
   * {@code touchFilter}, or when both filters are zero.
   */
  public static boolean matchesFilter(int touchFilter, TouchState state) {
    // With no touched item the result is always false, even when both filters would be zero.
    // Example: 0b0110 and 0b0100 match, but 0 and 0b0100 do not.
    RectDwgItem touchedItem = state.touched;
    boolean matches = false;
    if (touchedItem != null) {
      int itemFilter = touchedItem.touchFilter;
      if (itemFilter == 0 && touchFilter == 0 || (touchFilter & itemFilter) != 0) {
        matches = true;
      }
    }
    return matches;
  }

  /**
   * Loads a cell background bitmap from {@code fileName} in app storage, or returns null if missing.
   */
  public static Bitmap loadBitmap(String fileName) {
    // A null resolved path means there is nothing to load.
    String backgroundName = ConnectionData.imagePath(fileName);
    if (backgroundName == null) {
      return null;
    }
    Bitmap bkgImage = null;
    // synchronise on the resolved name while reading the file
    synchronized (backgroundName) {
      // Every path returns null unless decoding produced a bitmap, including when an exception is
      // thrown, because bkgImage is still null at that point.
      try {
        File imageFile = BlankDrawingEntry.blankDrawingFile(backgroundName, ConnectionData.appContext.getFilesDir());
        if (imageFile.exists()) {
          // An empty file is treated as missing and is never passed to the decoder.
          if (imageFile.length() == 0) {
            return null;
          }
          bkgImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
          if (bkgImage == null) {
            return null;
          }
          return bkgImage;
        }
      } catch (Throwable ex) {
        return bkgImage;
      }
    }
    return null;
  }

  /**
   * Fits {@code srcBitmap} and draws the merged non-indexed updates, indexed updates, active areas
   * (when {@code drawActiveAreas} is set and {@code quietMode} is not) and update errors onto it.
   */
  public static Bitmap applyEffects(Bitmap srcBitmap, DrawingSession dwgsToApply, UpdateBatch mergedDwgs, boolean drawActiveAreas, boolean quietMode) {
    // A null source is returned unchanged.
    if (srcBitmap == null) {
      return srcBitmap;
    }
    Bitmap bitmap = srcBitmap;
    // quietMode always overrides drawActiveAreas.
    if (quietMode) {
      drawActiveAreas = false;
    }
    int originalWidth = bitmap.getWidth();
    int originalHeight = bitmap.getHeight();
    // A zero-width or zero-height bitmap is returned without fitting or drawing.
    if (originalWidth != 0 && originalHeight != 0) {
      bitmap = ImageUtils.fitBitmap(bitmap);
      // Order matters. Non-indexed updates are drawn first, then indexed ones in ascending key
      // order, then active areas, and errors last so they paint over everything. Each draw returns
      // the bitmap to use next.
      for (DwgField item : (ArrayList<DwgField>) mergedDwgs.nonIdxDwgUpdates) {
        bitmap = item.draw(bitmap, dwgsToApply);
      }
      Iterator it = mergedDwgs.dwgUpdates.values().iterator();
      while (it.hasNext()) {
        DwgField item = (DwgField) it.next();
        bitmap = item.draw(bitmap, dwgsToApply);
      }
      if (drawActiveAreas) {
        bitmap = ImageUtils.fitBitmap(bitmap);
        ArrayList activeAreas = mergedDwgs.activeAreas;
        for (int i = 0; i < activeAreas.size(); i++) {
          RectDwgItem item = (RectDwgItem) activeAreas.get(i);
          bitmap = item.draw(bitmap, dwgsToApply);
        }
      }
      // These counters are static, so resetting them before error items are drawn affects every
      // DwgField in the process.
      DwgField.drawCount = 0;
      DwgField.startY = 10;
      DwgField.nextY = 0;
      ArrayList updateErrors = mergedDwgs.updateErrors;
      for (DwgField item : (ArrayList<DwgField>) updateErrors) {
        bitmap = item.draw(bitmap, dwgsToApply);
      }
    }
    return bitmap;
  }
}

/*
 * Creates text paints for numbered label styles on first request and reuses them afterwards from a
 * cache keyed by id. Each case builds a LabelPaint from four or five numbers and may then set
 * alignment, colour, stroke style and stroke width through Paint methods. Returned paints are
 * shared objects, so a caller that changes one changes it for every later user of that id.
 */
package app.scene.cache;

import android.graphics.Paint;
import android.util.SparseArray;

import app.base.LabelPaint;

import com.game.core.GameBean;

public class TextPaintFactory {

    public SparseArray<LabelPaint> paintCache = new SparseArray<>();

    /**
     * A cache hit returns at once; on a miss the switch builds the paint, which is cached before
     * it is returned. Some ids repeat the same five numbers and alignment: 8 and 9, 19 and 20, 22
     * and 23, 28 and 29. In each pair the second becomes a white stroked outline.
     */
    public LabelPaint getTextPaint(int id){
        LabelPaint paint = paintCache.get(id);
        if (paint != null) {
            return paint;
        }
        switch (id) {
            case 1:
                paint = new LabelPaint(255, 107, 165, 15);
                paint.mode = 1;
                break;

            case 2:
                paint = new LabelPaint(255, 255, 255, 255, 60);
                paint.setTextAlign(Paint.Align.CENTER);
                break;

            case 3:
                paint = new LabelPaint(255, 190, 27, 65);
                paint.mode = 1;
                break;

            case 4:
                paint = new LabelPaint(255, 255, 255, 255, 60);
                paint.setTextAlign(Paint.Align.CENTER);
                break;

            case 5:
                paint = new LabelPaint(155, 0, 0, 0);
                break;

            case 6:
                paint = new LabelPaint(255, 0, 0, 0);
                break;

            case 7:
                paint = new LabelPaint(255, 0, 0, 0, 40);
                paint.setTextAlign(Paint.Align.RIGHT);
                break;

            case 8:
                paint = new LabelPaint(255, 0, 0, 0, 110);
                paint.setTextAlign(Paint.Align.CENTER);
                break;

            case 9:
                paint = new LabelPaint(255, 0, 0, 0, 110);
                paint.setTextAlign(Paint.Align.CENTER);
                // setARGB replaces any colour the constructor set, so this style draws in white.
                paint.setARGB(255, 255, 255, 255);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(15f);
                break;

            case 10:
                paint = new LabelPaint(255, 0, 0, 0);
                break;

            // each step fades the alpha by 30
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                // The first argument drops by 30 per id: id 11 gives 255, id 14 gives 255 - 3 * 30
                // = 165, and id 18 gives 255 - 7 * 30 = 45, still above zero.
                paint = new LabelPaint(255 - (id - 11) * 30, 0, 0, 0);
                break;

            case 19:
                paint = new LabelPaint(255, 0, 0, 0, 80);
                paint.setTextAlign(Paint.Align.CENTER);
                break;

            case 20:
                paint = new LabelPaint(255, 0, 0, 0, 80);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setARGB(255, 255, 255, 255);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(10f);
                break;

            case 21:
                paint = new LabelPaint(255, 255, 255, 255, 70);
                paint.setTextAlign(Paint.Align.RIGHT);
                break;

            case 22:
                paint = new LabelPaint(255, 0, 0, 0, 100);
                paint.setTextAlign(Paint.Align.CENTER);
                break;

            case 23:
                paint = new LabelPaint(255, 0, 0, 0, 100);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setARGB(255, 255, 255, 255);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(15f);
                break;

            case 24:
                paint = new LabelPaint(255, 255, 255, 255, 50);
                paint.setTextAlign(Paint.Align.LEFT);
                break;

            case 25:
                paint = new LabelPaint(255, 255, 255, 255);
                break;

            case 26:
                paint = new LabelPaint(255, 0, 210, 255, 80);
                paint.setTextAlign(Paint.Align.LEFT);
                break;

            case 27:
                paint = new LabelPaint(255, 255, 255, 255, 80);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setARGB(255, 0, 0, 0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(10f);
                break;

            case 28:
                paint = new LabelPaint(255, 0, 0, 0, 30);
                paint.setTextAlign(Paint.Align.RIGHT);
                break;

            case 29:
                paint = new LabelPaint(255, 0, 0, 0, 30);
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setARGB(255, 255, 255, 255);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(15f);
                break;

            // An unlisted id leaves paint null. The null is put in the cache and returned, and
            // because a null entry reads back the same as a miss, each such call runs the switch
            // again.
            default:
                break;
        }
        paintCache.put(id, paint);
        return paint;
    }

    /**
     * The GameBean argument is neither stored nor read, and the cache already exists from its
     * field initialiser.
     */
    public TextPaintFactory(GameBean gameBean) {}

}

/*
 * Turns small integer ids into drawables for the scene, decoding each image resource once and
 * keeping the result in a cache keyed by that id. getDrawable picks the resource and loading path
 * for an id, loadDrawable and loadFittedDrawable decode it with the shared decodeOptions and build
 * a scale matrix from ScreenScale, and createScaledDrawable applies that matrix and wraps the
 * bitmap. The constructor must run before any lookup, since it creates the options and the cache.
 * ScreenScale is read only on the first load of an id, so later changes to it never reach
 * drawables already cached.
 */
package app.scene.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import app.resource.ScreenScale;

import com.game.wifiscreen.R;

public class ResourceDrawableLoader {
    public BitmapFactory.Options decodeOptions;
    public Context context;
    /**
     * Keys are the getDrawable argument, not R resource ids. An id stays mapped to the first
     * drawable made for it, so every caller asking for the same id shares one Drawable object and
     * its state.
     */
    public SparseArray<Drawable> drawableCache;

    /**
     * Checks the cache first, and only on a miss chooses a resource and loader, then stores the
     * result under the same id. A second call for id 5 returns the object from the first call
     * without decoding again. Ids 45 to 47 keep their aspect ratio, -1 skips scaling entirely, and
     * any id without a case loads R.mipmap.mark.
     */
    public Drawable getDrawable(int resId) {
        Drawable drawable = drawableCache.get(resId);
        if (drawable == null) {
            int drawableId;
            switch (resId) {
                // Id -1 goes through Context.getDrawable, so the ground image comes back at its
                // resource size with no ScreenScale matrix, unlike id 1, which loads the same
                // resource and stretches it.
                case -1:
                    drawable = context.getDrawable(R.drawable.ground);
                    break;
                case 1:
                    drawableId = R.drawable.ground;
                    drawable = loadDrawable(drawableId);
                    break;
                case 2:
                    drawableId = R.raw.logo;
                    drawable = loadDrawable(drawableId);
                    break;
                case 3:
                    drawableId = R.raw.icon_logo;
                    drawable = loadDrawable(drawableId);
                    break;
                case 4:
                    drawableId = R.raw.title;
                    drawable = loadDrawable(drawableId);
                    break;
                case 5:
                    drawableId = R.raw.start;
                    drawable = loadDrawable(drawableId);
                    break;
                case 6:
                    drawableId = R.raw.fb;
                    drawable = loadDrawable(drawableId);
                    break;
                case 7:
                    drawableId = R.raw.youtube;
                    drawable = loadDrawable(drawableId);
                    break;
                case 8:
                    drawableId = R.raw.name;
                    drawable = loadDrawable(drawableId);
                    break;
                case 9:
                    drawableId = R.raw.create;
                    drawable = loadDrawable(drawableId);
                    break;
                case 10:
                    drawableId = R.raw.join;
                    drawable = loadDrawable(drawableId);
                    break;
                case 11:
                    drawableId = R.raw.question;
                    drawable = loadDrawable(drawableId);
                    break;
                case 12:
                    drawableId = R.raw.search;
                    drawable = loadDrawable(drawableId);
                    break;
                case 13:
                    drawableId = R.raw.book;
                    drawable = loadDrawable(drawableId);
                    break;
                case 14:
                    drawableId = R.raw.icon_book;
                    drawable = loadDrawable(drawableId);
                    break;
                case 15:
                    drawableId = R.raw.open;
                    drawable = loadDrawable(drawableId);
                    break;
                case 16:
                    drawableId = R.raw.icon_back;
                    drawable = loadDrawable(drawableId);
                    break;
                case 17:
                    drawableId = R.raw.exit;
                    drawable = loadDrawable(drawableId);
                    break;
                case 18:
                    drawableId = R.raw.cm_bg;
                    drawable = loadDrawable(drawableId);
                    break;
                case 19:
                    drawableId = R.raw.cm_talkie;
                    drawable = loadDrawable(drawableId);
                    break;
                case 20:
                    drawableId = R.raw.cm_photo;
                    drawable = loadDrawable(drawableId);
                    break;
                case 21:
                    drawableId = R.raw.cm_keyboard;
                    drawable = loadDrawable(drawableId);
                    break;
                case 22:
                    drawableId = R.raw.cm_ipwebcam;
                    drawable = loadDrawable(drawableId);
                    break;
                case 23:
                    drawableId = R.raw.cm_mouse;
                    drawable = loadDrawable(drawableId);
                    break;
                case 24:
                    drawableId = R.raw.cm_bingo;
                    drawable = loadDrawable(drawableId);
                    break;
                case 25:
                    drawableId = R.raw.cm_chat;
                    drawable = loadDrawable(drawableId);
                    break;
                case 26:
                    drawableId = R.raw.cm_wifiwebcam;
                    drawable = loadDrawable(drawableId);
                    break;
                case 27:
                    drawableId = R.raw.cm_seven;
                    drawable = loadDrawable(drawableId);
                    break;
                case 28:
                    drawableId = R.raw.cm_red;
                    drawable = loadDrawable(drawableId);
                    break;
                case 29:
                    drawableId = R.raw.cm_ninety;
                    drawable = loadDrawable(drawableId);
                    break;
                case 30:
                    drawableId = R.raw.cm_bigtwo;
                    drawable = loadDrawable(drawableId);
                    break;
                case 31:
                    drawableId = R.raw.cm_deuces;
                    drawable = loadDrawable(drawableId);
                    break;
                case 32:
                    drawableId = R.raw.cm_avalon;
                    drawable = loadDrawable(drawableId);
                    break;
                case 33:
                    drawableId = R.raw.cm_mahjong;
                    drawable = loadDrawable(drawableId);
                    break;
                case 34:
                    drawableId = R.raw.cm_talkie2;
                    drawable = loadDrawable(drawableId);
                    break;
                case 35:
                    drawableId = R.raw.cm_black;
                    drawable = loadDrawable(drawableId);
                    break;
                case 36:
                    drawableId = R.raw.cm_screen;
                    drawable = loadDrawable(drawableId);
                    break;
                case 37:
                    drawableId = R.raw.menu_rotate;
                    drawable = loadDrawable(drawableId);
                    break;
                case 38:
                    drawableId = R.raw.close;
                    drawable = loadDrawable(drawableId);
                    break;
                case 39:
                    drawableId = R.raw.move;
                    drawable = loadDrawable(drawableId);
                    break;
                case 40:
                    drawableId = R.raw.camera;
                    drawable = loadDrawable(drawableId);
                    break;
                case 41:
                    drawableId = R.raw.menu_mode;
                    drawable = loadDrawable(drawableId);
                    break;
                case 42:
                    drawableId = R.raw.menu_restore;
                    drawable = loadDrawable(drawableId);
                    break;
                case 43:
                    drawableId = R.raw.screenshot;
                    drawable = loadDrawable(drawableId);
                    break;
                case 44:
                    drawableId = R.raw.screenshot01;
                    drawable = loadDrawable(drawableId);
                    break;
                // window icons keep their aspect ratio
                case 45:
                    drawableId = R.raw.window_icon;
                    drawable = loadFittedDrawable(drawableId);
                    break;
                case 46:
                    drawableId = R.raw.window_remove;
                    drawable = loadFittedDrawable(drawableId);
                    break;
                case 47:
                    drawableId = R.raw.window_touch;
                    drawable = loadFittedDrawable(drawableId);
                    break;
                case 48:
                    drawableId = R.raw.screen_back;
                    drawable = loadDrawable(drawableId);
                    break;
                // Every unlisted id, including 0 and negatives other than -1, decodes the same
                // mark image, but each such id gets its own cache entry and its own decoded copy.
                default:
                    drawableId = R.mipmap.mark;
                    drawable = loadDrawable(drawableId);
                    break;
            }


            // Also stores the drawable from the -1 path, so the context lookup happens only once
            // per id as well.
            drawableCache.put(resId, drawable);
        }
        return drawable;
    }

    /**
     * Scales each axis independently: with scaleX 1.5 and scaleY 1.2, a 100 by 50 bitmap becomes
     * 150 by 60, so the image's proportions follow the screen's.
     */
    public final Drawable loadDrawable(int resId){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resId,decodeOptions);
        Matrix matrix = new Matrix();
        matrix.postScale(ScreenScale.scaleX,ScreenScale.scaleY);
        Drawable drawable =  createScaledDrawable(bitmap,matrix);
        return drawable;
    }

    public final Drawable loadFittedDrawable(int resId){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resId,decodeOptions);
        // Takes the smaller of the two factors and applies it to both axes. With scaleX 1.5 and
        // scaleY 1.2 the factor is 1.2, so a 100 by 50 bitmap becomes 120 by 60, which fits inside
        // the 150 by 60 that loadDrawable would produce.
        float scale = ScreenScale.scaleX > ScreenScale.scaleY ? ScreenScale.scaleY : ScreenScale.scaleX;
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        Drawable drawable = createScaledDrawable(bitmap,matrix);
        return drawable;
    }

    /**
     * Must run before getDrawable, which reads the cache, context and options set here. The
     * context is held for the loader's lifetime and used for every resource lookup.
     */
    public ResourceDrawableLoader(Context context){

        decodeOptions = new BitmapFactory.Options();
        // RGB_565 requests two bytes per pixel and no alpha channel, half the memory of ARGB_8888.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        this.context = context;
        drawableCache = new SparseArray<>();
    }

    /**
     * Copies the whole source through the matrix with filtering on (the final true), which smooths
     * pixels while scaling. The copy is then wrapped in a BitmapDrawable that takes the context's
     * resources.
     */
    public final Drawable createScaledDrawable(Bitmap source, Matrix matrix){
        Bitmap drawableBitmap = Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(),matrix,true);
        Drawable drawable = new BitmapDrawable(context.getResources(),drawableBitmap);
        // free the source only when a new bitmap was created
        if (source.hashCode() != drawableBitmap.hashCode()) {
            source.recycle();
        }
        return drawable;
    }
}

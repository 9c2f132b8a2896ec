/*
 * Holds the view transform, gesture bookkeeping, save status and pending frame queue shared by the
 * capture screen, its display holder and the frame server, plus a helper that draws a text label
 * at a point.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import app.resource.ScreenScale;
import app.base.LabelPaint;

import java.util.Vector;

public class FrameState 
{
	public static void drawLabel(Canvas canvas, String label, float x, float y, LabelPaint paint) 
	{
		float tx = x;
		float ty = y;
		if (label == null) {Log.v("TEST", "drawText == null"); return;}
		Paint.Align align = paint.getTextAlign();
		// Centered text is moved down by the paint's centerOffset; other alignments are offset by
		// the measured text bounds so the top of the glyphs sits at y.
		if (align == Paint.Align.CENTER) {ty += paint.centerOffset;}
		else 
		{
			paint.getTextBounds(label, 0, label.length(), paint.bounds);
			tx -= paint.bounds.left;
			ty -= paint.bounds.top;
		}
		canvas.save();

		canvas.drawText(label, tx, ty, paint);
		canvas.restore();
	}

	// 0: pan and zoom mode, 1: capture mode
	public int mode;
	public int quarterTurns;
	public float zoom;
	public Matrix matrix;
	public int viewWidth;
	public int viewHeight;
	public float scale;
	public float lastX;
	public float lastY;
	public float pinchScale;
	public double lastPinchDist;
	public int pinchSamples;
	// 0: idle, 1: saving, 2: saved, 3: failed
	public int saveState;

	public String savedPath = "";
	public Vector<Bitmap> frames;

	public FrameState() 
	{
		this.matrix = new Matrix();
		this.frames = new Vector<Bitmap>();
	}
	/**
	 * Maps the frame center to the screen center at the fitted scale and clears rotation: a
	 * 1280x720 frame at scale 1.5 on a 1920x1200 screen puts its corner at (0, 60).
	 */
	public void resetMatrix() 
	{
		this.quarterTurns = 0;
		this.matrix.reset();
		this.matrix.postTranslate(-this.viewWidth / 2, -this.viewHeight / 2);
		this.matrix.postScale(scale, scale);
		this.matrix.postTranslate(ScreenScale.width / 2, ScreenScale.height / 2);
	} 
	
	
}

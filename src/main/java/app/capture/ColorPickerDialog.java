/*
 * Shows a dialog holding a hue wheel: an outer ring painted with a sweep gradient and a center
 * disc filled with the current color. Touching or dragging on the ring sets the disc to the hue
 * under the finger, which hueColor computes from the touch angle. Pressing the disc and lifting
 * inside it reports that color, and the dialog then dismisses itself. ColorWheel's geometry fields
 * are set in onMeasure, so drawing and hit tests rely on a measure pass first.
 */
package app.capture;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog 
{
 
	public interface ColorPickedListener 
	{
		void onColorPicked(int color);
	}
	/**
	 * Red appears at both ends, so the seven stops form six equal segments and position 1 gives
	 * the same color as position 0, closing the ring without a seam.
	 */
	static public final int[] HUE_COLORS = 
	{
		Color.RED, 
		Color.MAGENTA, 
		Color.BLUE, 
		Color.CYAN, 
		Color.GREEN, 
		Color.YELLOW, 
		Color.RED
	}; 
	/**
	 * Positions at or below 0 and at or above 1 clamp to the end stops. Otherwise the position
	 * picks a segment and blends its two stops channel by channel. Example: 0.25 gives 1.5, which
	 * is segment 1 with fraction 0.5, between magenta and blue, so the result is opaque (128, 0,
	 * 255).
	 */
	static public int hueColor(float position) 
	{
		if (position <= 0F) {return HUE_COLORS[0];}
		else if (position >= 1F) {return HUE_COLORS[HUE_COLORS.length - 1];}
		else 
		{
			float c = position * (HUE_COLORS.length - 1);
			int i = (int) c;
			c -= i;
			int a = HUE_COLORS[i];
			int d = HUE_COLORS[i + 1];
			int cA = Color.alpha(a);
			int cB = Color.alpha(d);
			cA = lerp(cA, cB, c);
			int cR = Color.red(a);
			
			cB = Color.red(d);
			cR = lerp(cR, cB, c);
			int cG = Color.green(a);
			cB = Color.green(d);
			cG = lerp(cG, cB, c);
			int cL = Color.blue(a);
			cB = Color.blue(d);
			cL = lerp(cL, cB, c);
			int res = Color.argb(cA, cR, cG, cL);
			return res;
		}
	}
	/**
	 * Rounds the scaled difference before adding the start, so lerp(255, 0, 0.5) is round(-127.5)
	 * + 255 = 128; t of 0 and 1 give the two ends exactly.
	 */
	static public int lerp(int c, int c2, float t) 
	{
		return Math.round((c2 - c) * t) + c;
	}
	public ColorPickedListener listener;
	public int initialColor;

	public ColorPickerDialog(Context context, ColorPickedListener cb, int color) 
	{
		super(context);
		this.listener = cb;
		this.initialColor = color;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Wraps the caller's listener so the dialog closes after each pick is reported.
		ColorPickedListener proxyListener = new ColorPickedListener() 
		{
			@Override
			public void onColorPicked(int color) 
			{
				ColorPickerDialog.this.listener.onColorPicked(color);
				ColorPickerDialog.this.dismiss();
			}
		};
		ColorWheel wheel = new ColorWheel(getContext(), proxyListener, this.initialColor);
		setContentView(wheel);
		setTitle("Pick a Color");
	}
	static public class ColorWheel extends View 
	{
		public ColorPickedListener listener;
		public float centerX, centerY, radius;
		public Paint ringPaint, colorPaint;
		public RectF rectF;
		// tracking: touch started on the center circle; inCenter: touch is still inside it
		public boolean tracking, inCenter;

		public ColorWheel(Context context,
				final ColorPickedListener listener, int initColor) 
		{
			super(context);
			this.listener = listener;
			Shader sGrad = new SweepGradient(0, 0, ColorPickerDialog.HUE_COLORS, null);
			this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setShader(sGrad);
			ringPaint.setStyle(Paint.Style.STROKE);
			this.colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			colorPaint.setColor(initColor);
		}

		@Override
		public void onDraw(Canvas canvas) 
		{
			canvas.translate(centerX, centerY);
			canvas.drawOval(rectF, ringPaint);
			canvas.drawCircle(0, 0, radius, colorPaint);
			if (tracking) 
			{
				// setAlpha changes the paint's color, so the color is saved here and restored
				// after the outline, leaving the disc fill unchanged for the next frame.
				int color = colorPaint.getColor();
				colorPaint.setStyle(Paint.Style.STROKE);
				if (inCenter) {colorPaint.setAlpha(255);}
				else 
				{
					colorPaint.setAlpha(128);
				}

				canvas.drawCircle(0, 0, radius + colorPaint.getStrokeWidth(),
						colorPaint);
				colorPaint.setStyle(Paint.Style.FILL);
				colorPaint.setColor(color);
			}
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			int px = getMeasuredWidth();
			int py = getMeasuredHeight();
			this.centerX = px / 2;
			this.centerY = py / 2;
			int s = (px > py) ? py : px;
			this.ringPaint.setStrokeWidth(s / 6);
			this.colorPaint.setStrokeWidth(s / 30);
			this.radius = s / 6;
			// With a smaller side s of 600, the ring stroke is 100, the disc radius 100 and the
			// outline stroke 20. hS is 250, so the stroked ring spans radii 200 to 300 and its
			// outer edge meets the view edge.
			float hS = 0.5F * (s - ringPaint.getStrokeWidth());
			this.rectF = new RectF(-hS, -hS, hS, hS);
			this.setMeasuredDimension(px, py);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) 
		{
			float dx = event.getX() - centerX;
			float dy = event.getY() - centerY;
			boolean inCircle = (Math.sqrt(dx * dx + dy * dy) <= this.radius);
			switch (event.getAction()) 
			{
				// A press outside the disc leaves tracking false and falls through into the move
				// case, so the hue under the finger is taken at once.
				case MotionEvent.ACTION_DOWN:
					this.tracking = inCircle;
					if (inCircle) 
					{
						inCenter = true;
						invalidate();
						break;
					}
				case MotionEvent.ACTION_MOVE:
					if (tracking) 
					{
						if (inCenter == inCircle) {break;}
						inCenter = inCircle;
					}
					else 
					{
						// atan2 gives an angle in -pi..pi, which is scaled to -0.5..0.5 and
						// wrapped into 0..1; a touch straight below the center gives pi/2, so
						// 0.25.
						float cA = (float) Math.atan2(dy, dx);
						float cV = (float) (cA / (Math.PI * 2));
						if (cV < 0) {cV = (float) (1 + cV);}
						int icolor = hueColor(cV);
						this.colorPaint.setColor(icolor);
					}
					this.invalidate();
					break;
				// Only a press that began on the disc can pick, and only when the finger is lifted
				// inside it.
				case MotionEvent.ACTION_UP:
					if (tracking) 
					{
						if (inCircle) 
						{
							this.listener.onColorPicked(this.colorPaint.getColor());
						}
						this.tracking = false;
						invalidate();
					}
			}
			return true;
		}
	}
}

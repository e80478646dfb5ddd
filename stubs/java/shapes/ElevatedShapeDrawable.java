/*
 * Only fills its bounds as a rectangle; the State values never change what is drawn, unlike the
 * real shape drawable.
 */
package shapes;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import overlay.OverlaySettings;

/**
 * Stand-in for the material-shape drawable with elevation: it fills its bounds and keeps the
 * shadow scale, the parent's elevation offset and the overlay settings in its State.
 */
public class ElevatedShapeDrawable extends Drawable
{
	public final State state = new State();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Values that change how the drawable is drawn. */
	public static class State
	{
		public float shadowScale = 1f;
		public float parentOffset;
		public OverlaySettings overlaySettings;
	}

	/** Redraws after a State change. */
	public void refresh()
	{
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawRect(getBounds(), paint);
	}

	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
}

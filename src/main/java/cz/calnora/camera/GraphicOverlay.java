package cz.calnora.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * View which renders a series of custom graphic {@link Graphic} objects.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View 
{


    /**
     * Guards graphics and the frame size; anyone changing them from another thread must hold this
     * lock.
     */
    public final Object lock = new Object();
    public int frameWidth;
    public int frameHeight;

    /**
     * A HashSet ignores a graphic that is already present, and its drawing order is unspecified.
     */
    public Set<T> graphics = new HashSet<T>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
     * this and implement the {@link Graphic#draw(Canvas)} method to define the
     * graphics element.
     */
    public static abstract class Graphic
	{
		public abstract void draw(Canvas canvas);
    }
    
    /**
     * Removes all graphics from the overlay.
     */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // postInvalidate is called after the lock is released, and it can be called off the UI
        // thread.
        postInvalidate();
    }

 
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The lock is held for every draw call, so graphics cannot change in the middle of a
        // frame.
        synchronized (lock) {
            if ((frameWidth != 0) && (frameHeight != 0)) {
                float widthScaleFactor = (float) canvas.getWidth() / (float) frameWidth;
                float heightScaleFactor = (float) canvas.getHeight() / (float) frameHeight;
            }

            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

 
}

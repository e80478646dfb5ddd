/*
 * Records only the Path and end points; lineTo adds no shadow and leaves the shadow angles as they
 * were.
 */
package shapes;

import android.graphics.Path;

/**
 * Stand-in for the material-shape path recorder: it builds an android.graphics.Path and keeps
 * the start and end points and the shadow angles.
 */
public class PathBuilder
{
	public final Path path = new Path();
	public float startX;
	public float startY;
	public float endX;
	public float endY;
	public float shadowStartAngle;
	public float shadowSweepAngle;

	/** Starts a new path at (startX, startY). */
	public void reset(float startX, float startY, float shadowStartAngle, float shadowSweepAngle)
	{
		path.reset();
		path.moveTo(startX, startY);
		this.startX = endX = startX;
		this.startY = endY = startY;
		this.shadowStartAngle = shadowStartAngle;
		this.shadowSweepAngle = shadowSweepAngle;
	}

	/** Draws a straight line from the end point to (x, y). */
	public void lineTo(float x, float y)
	{
		path.lineTo(x, y);
		endX = x;
		endY = y;
	}
}

/*
 * Resets the builder with shadow start 180 and sweep 180 minus the angle.
 */
package shapes;

import strategy.ShapeStrategy;

/**
 * Stand-in for the material-shape plain corner: a sharp corner, so the path starts at the
 * corner point itself and draws nothing.
 */
public class DefaultShape implements ShapeStrategy
{
	@Override
	public void arcTo(PathBuilder builder, float angle, float w, float h)
	{
		builder.reset(0, 0, 180, 180 - angle);
	}
}

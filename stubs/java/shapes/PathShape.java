/*
 * Holds only the size; subclasses draw.
 */
package shapes;

import strategy.ShapeStrategy;

/**
 * Stand-in for the material-shape base of corner treatments that carry a size.
 */
public abstract class PathShape implements ShapeStrategy
{
	public final float size;

	protected PathShape(float size)
	{
		this.size = size;
	}
}

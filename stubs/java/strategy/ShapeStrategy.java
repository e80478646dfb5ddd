package strategy;

import shapes.PathBuilder;

/**
 * Stand-in for the material-shape corner treatment: it draws one corner onto a PathBuilder.
 */
public interface ShapeStrategy
{
	/**
	 * Draws the corner for the given corner angle, with size h scaled by w.
	 */
	void arcTo(PathBuilder builder, float angle, float w, float h);
}

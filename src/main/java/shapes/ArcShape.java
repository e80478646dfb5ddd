/*
 * Resets the builder from h*w, 180 and 180 − angle, then adds a line to (sin a·h·w, cos a·h·w),
 * since sin(90° − a) = cos a.
 */
package shapes;

@SuppressWarnings("ALL")
public class ArcShape extends PathShape {

    public ArcShape() {
        super(5);
    }

    @Override
    public void arcTo(shapes.PathBuilder builder, float angle, float w, float h) {
        builder.reset(0, h * w, 180, 180 - angle);
        builder.lineTo((float)(Math.sin(Math.toRadians(angle)) * h * w), (float)(Math.sin(Math.toRadians(90 - angle)) * h * w));
    }
}

/*
 * Holds the planar distance and bearing from one Point to another, using only their x and y. The
 * bearing is measured from the y axis towards the x axis in degrees, kept between 0 and 360, and
 * can be rotated or compared as a signed difference.
 */
package uk.cytevo.createmesh;

/**
 * Polar class - to hold position relative to a reference point
 *
 */
public class Polar {

    public final double distance;
    public final double angle;

    public Polar(Point from, Point to) {
        final double xdelta = to.x - from.x;
        final double ydelta = to.y - from.y;
        distance = Math.sqrt(xdelta * xdelta + ydelta * ydelta);
        // Arguments are x then y, so xdelta 1, ydelta 0 gives 90, and xdelta -1, ydelta 0 gives
        // -90, normalised to 270.
        angle = normalise(Math.toDegrees(Math.atan2(xdelta, ydelta)));
    }

    public double getAngleAfterRotate(double rotation) {
        return normalise(angle + rotation);
    }

    /**
     * Results lie in 0 to 360 inclusive; exactly 360 is left unchanged.
     */
    private double normalise(double angle) {
        while (angle < 0d) {
            angle += 360d;
        }
        while (angle > 360d) {
            angle -= 360d;
        }
        return angle;
    }

    /**
     * Gives the signed turn in -180 to 180; angle 10 against reference 350 gives -340, shifted to
     * 20.
     */
    public double relativeAngle (double reference) {
        double relative = angle - reference;
        while (relative < -180d) {
            relative += 360d;
        }
        while (relative > 180d) {
            relative -= 360d;
        }
        return relative;
    }
}

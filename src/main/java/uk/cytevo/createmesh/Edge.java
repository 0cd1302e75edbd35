package uk.cytevo.createmesh;

import java.util.List;

/**
 * A description of an imaginary line between two points. A line is drawn at
 * right angles to the edge line, centred on the midpoint of the edge.
 *
 */
public class Edge {

    public final int p1index;
    public final int p2index;
    public final Point p1;
    public final Point p2;
    public final Polar polar;
    
    /**
     * Direction of the edge rotated by -90 degrees. Both ends are tested against it.
     */
    private final double rightangle;
    private final Point midpoint;

    /**
     * Constructor
     *
     * @param points list of points
     * @param p1index p1 index
     * @param p2index p2 index
     */
    public Edge(List<Point> points, int p1index, int p2index) {
        this.p1index = p1index;
        this.p2index = p2index;
        p1 = points.get(p1index);
        p2 = points.get(p2index);
        polar = new Polar(p1, p2);
        rightangle = polar.getAngleAfterRotate(-90D);
        midpoint = p1.midPoint(p2);
    }

    /**
     * Checks to see if point is within the imaginary line drawn at
     * right-angles
     * to the edge at the midpoint. This line is drawn the relativeanglelimit
     * degrees either side of a 90 line to the right of the edge line.
     *
     * @param points list of points
     * @param pointindex new point index of point to be checked
     * @param relativeanglelimit angle range specifying imaginary line
     * @return true is in area defined by the right-angled imaginary line, false
     * otherwise
     */
    public boolean isInArea(List<Point> points, int pointindex, double relativeanglelimit) {
        Point point = points.get(pointindex);
        Polar polar1 = new Polar(p1, point);
        Polar polar2 = new Polar(p2, point);
        double diff1 = polar1.relativeAngle(rightangle);
        double diff2 = polar2.relativeAngle(rightangle);
        // The bounds are mirrored: from p1 the relative angle may run from -relativeanglelimit to
        // 90, and from p2 from -90 to relativeanglelimit. The limit therefore widens the area on
        // opposite sides at each end.
        return diff1 >= -relativeanglelimit && diff1 <= 90 && diff2 >= -90 && diff2 <= relativeanglelimit;
    }

    /**
     * Calculate the distance from the given point to the midpoint of edge.
     *
     * @param points list of all points
     * @param pointindex new point index
     * @return distance
     */
    public double getMidPointDistance(List<Point> points, int pointindex) {
        return new Polar(midpoint, points.get(pointindex)).distance;
    }

    /**
     * Return true if both points are on the Edge or WetEdge.
     * @return true if on edge
     */
    public boolean isOnEdge() {
        // Inner edge points are also typed EDGE, so edges between inner points count as on edge.
        return (p1.type == Point.PointType.EDGE || p1.type == Point.PointType.WETEDGE)
            && (p2.type == Point.PointType.EDGE || p2.type == Point.PointType.WETEDGE);
    }
}

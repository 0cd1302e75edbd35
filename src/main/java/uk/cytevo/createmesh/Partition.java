/*
 * Holds the points inside one axis-aligned box, each kept with its index in the main list. The
 * bounds are fixed at construction, and every add is checked against them.
 */
package uk.cytevo.createmesh;

import java.util.ArrayList;
import java.util.List;

public class Partition {

    /**
     * members and indices are parallel lists: position k in each describes the same added point.
     */
    private final List<Point> members = new ArrayList<>();
    private final List<Integer> indices = new ArrayList<>();

    private final double xmin;
    private final double ymin;
    private final double xmax;
    private final double ymax;

    public Partition(double xmin, double ymin, double xmax, double ymax) {
        this.xmin
                = xmin;
        this.ymin
                = ymin;
        this.xmax
                = xmax;
        this.ymax
                = ymax;
    }

    /**
     * The bounds are inclusive, so a point on the box edge is accepted; repeated adds are stored
     * again.
     */
    public void addPoint(int pointindex, Point point) throws Exception {
        if (point.x > xmax || point.x < xmin || point.y > ymax || point.y < ymin) {
            throw new Exception("attempting to add a point to a partition which is out of range");
        }
        indices.add(pointindex);
        members.add(point);
    }

}

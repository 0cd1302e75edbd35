/*
 * Builds extra faces around and inside a landscape outline from its EDGE points. addSurround finds
 * the bounding box of the EDGE points in a range. It then appends new corner points to the shared
 * points list, walking the box clockwise (with y pointing up) from the sector of a chosen outline
 * point. Finally it adds one face that joins the outline and the corners. addInner adds one face
 * over the EDGE points of another range. Faces refer to points by index, so the points list must
 * keep its order afterwards.
 */
package uk.cytevo.createmesh;

import java.util.ArrayList;
import java.util.List;

public class LandscapeBuilder {

    /**
     * add a surround for the provided points
     *
     * @param points
     * @param faces
     * @param edgerange
     * @param border
     * @param noMinXSurround
     * @param noMaxXSurround
     * @param noMinYSurround
     * @param noMaxYSurround
     */
    public void addSurround(List<Point> points, List<Face> faces, Range edgerange, double border, boolean noMinXSurround, boolean noMaxXSurround, boolean noMinYSurround, boolean noMaxYSurround) {
        // Infinite starting values let the first EDGE point replace them; with no EDGE point in
        // range they stay infinite.
        double xmin = Double.POSITIVE_INFINITY, xmax = Double.NEGATIVE_INFINITY, ymin = Double.POSITIVE_INFINITY, ymax = Double.NEGATIVE_INFINITY;
        //work out side min/max limits;;
        for (int i = edgerange.min; i <= edgerange.max; i++) {
            Point p = points.get(i);
            if (p.type == Point.PointType.EDGE) {
                if (p.x < xmin) {
                    xmin = p.x;
                }
                if (p.x > xmax) {
                    xmax = p.x;
                }
                if (p.y < ymin) {
                    ymin = p.y;
                }
                if (p.y > ymax) {
                    ymax = p.y;
                }
            }
        }
        // EDGE indices are collected in range order, and endpoint ends as the last of them; the
        // corner walk starts from that point when a side is suppressed.
        List<Integer> borderpoints = new ArrayList<>();
        Point endpoint = null;
        for (int i = edgerange.min; i <= edgerange.max; i++) {
            Point point = points.get(i);
            if (point.type == Point.PointType.EDGE) {
                borderpoints.add(i);
                endpoint = point;
            }
        }
        double xmid = (xmin + xmax) / 2.0;
        double ymid = (ymin + ymax) / 2.0;
        // Corners are indexed by sector (bit 0 for max x, bit 1 for max y): 0 is (xmin-border,
        // ymin-border), 1 is (xmax+border, ymin-border), 2 is (xmin-border, ymax+border) and 3 is
        // (xmax+border, ymax+border).
        double[] xvalues = new double[]{xmin - border, xmax + border, xmin - border, xmax + border};
        double[] yvalues = new double[]{ymin - border, ymin - border, ymax + border, ymax + border};
        // A suppressed side pulls its corners back onto the EDGE bounding box and removes one
        // corner from the walk. The first EDGE index is not repeated, so the face runs from the
        // first to the last EDGE point and then through the corners.
        if (noMinXSurround || noMaxXSurround || noMinYSurround || noMaxYSurround) {
            int sector = getSector(endpoint, xmid, ymid);
            int sidecount = 4;
            if (noMinXSurround) {
                sidecount--;
                xvalues[0] = xmin;
                xvalues[2] = xmin;
            }
            if (noMaxXSurround) {
                sidecount--;
                xvalues[1] = xmax;
                xvalues[3] = xmax;
            }
            if (noMinYSurround) {
                sidecount--;
                yvalues[0] = ymin;
                yvalues[1] = ymin;
            }
            if (noMaxYSurround) {
                sidecount--;
                yvalues[2] = ymax;
                yvalues[3] = ymax;
            }
            // With all four sides suppressed, no corner points and no face are added.
            if (sidecount == 0) {
                return;
            }
            // Example: with only noMinXSurround set, sidecount is 3 and four corners are walked;
            // if the last EDGE point lies in sector 1, corners 1, 0, 2 and 3 are appended in that
            // order.
            for (int i = 0; i < sidecount + 1; i++) {
                sector = addSectorBorderPoint(points, borderpoints, sector, xvalues, yvalues);
            }
        } else {
            // Repeating the first EDGE index closes the outline. Five corners are then walked from
            // that point's sector, so the first corner repeats and closes the ring (sector 0 gives
            // 0, 2, 3, 1, 0). This branch needs at least one EDGE point in range.
            int first = borderpoints.get(0);
            borderpoints.add(first);
            endpoint = points.get(first);
            int sector = getSector(endpoint, xmid, ymid);
            for (int i = 0; i < 5; i++) {
                sector = addSectorBorderPoint(points, borderpoints, sector, xvalues, yvalues);
            }
        }
        int[] ip = new int[borderpoints.size()];
        for (int i = 0; i < ip.length; i++) {
            ip[i] = borderpoints.get(i);
        }
        faces.add(new Face(ip, points, Directives.FaceDepth.IGNORE));
    }

    /**
     * A point exactly on a midline counts as the lower side.
     */
    private int getSector(Point p, double xmid, double ymid) {
        int sector = 0;
        if (p.x > xmid) {
            sector = sector | 1;
        }
        if (p.y > ymid) {
            sector = sector | 2;
        }
        return sector;
    }
    /**
     * The sectors follow each other 0, 2, 3, 1, 0: min-min, min-max, max-max, max-min.
     */
    private static final int[] nextsector = new int[]{2, 0, 3, 1};

    /**
     * Appends the corner for the current sector and returns the next sector, so callers chain
     * calls in a loop.
     */
    private int addSectorBorderPoint(List<Point> points, List<Integer> borderpoints, int sector, double[] x, double[] y) {
        addNextBorderPoint(points, borderpoints, x[sector], y[sector]);
        return nextsector[sector];
    }

    /**
     * The new corner's index is the list size before the add. Corners are POINT type at z 0 with
     * zero GPS values.
     */
    private void addNextBorderPoint(List<Point> points, List<Integer> borderpoints, double x, double y) {
        int pi = points.size();
        points.add(new Point(x, y));
        borderpoints.add(pi);
    }

    /**
     * add the inner points to the mesh faces
     *
     * @param points the list of points
     * @param faces the list of faces
     * @param innerrange the range of points for inner points
     */
    public void addInner(List<Point> points, List<Face> faces, Range innerrange) {
        // Only EDGE points in the inclusive range are kept, in stored order; other point types in
        // the range are skipped.
        List<Integer> indices = new ArrayList<>();
        for (int i = innerrange.min; i <= innerrange.max; i++) {
            Point p = points.get(i);
            if (p.type == Point.PointType.EDGE) {
                indices.add(i);
            }
        }
        int[] ip = new int[indices.size()];
        for (int i = 0; i < ip.length; i++) {
            ip[i] = indices.get(i);
        }
        faces.add(new Face(ip, points, Directives.FaceDepth.IGNORE));
    }
}

/*
 * Grows a triangle mesh over the shared points list, one edge at a time. buildMesh seeds it with
 * the first two EDGE points. calculateMesh then picks the nearest acceptable point beyond the
 * edge, records the triangle and usage counts, and recurses on the triangle's two new sides.
 * Recursion stops when no point is in scope, when a side is on the edge, or when a face already
 * exists. The faces list and each point's usedInMesh counter are mutated throughout, and the final
 * count reports which points stayed unused.
 */
package uk.cytevo.createmesh;

import java.util.List;

public class MeshCalculator {

    /**
     * build the mesh for points in the points list
     *
     * @param points
     * @param faces the mesh faces
     * @param calcmode create the faces with or without the height information
     * provided.
     */
    public void buildMesh(List<Point> points, List<Face> faces, Directives.FaceDepth calcmode, int initialviewingangle) throws Exception {
        // The first two EDGE points in list order form the seed edge; with fewer than two, no mesh
        // is built.
        Edge edge = selectInitialEdge(points);
        if (edge != null) {
            calculateMesh(points, faces, edge, initialviewingangle, calcmode);
            System.out.println("Built mesh - " + faces.size() + " faces identified\n"
                    + getPointsUtilisedCount(points) + " of " + points.size() + " points utilised");
        } else {
            System.out.println("No initial point can be selected");
        }
    }

    private Edge selectInitialEdge(List<Point> points) {
        int initialpoint = -1;
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if (point.type == Point.PointType.EDGE) {
                if (initialpoint != -1) { //second edge point found
                    return new Edge(points, initialpoint, i);
                }
                initialpoint = i;
            }
        }
        return null;
    }

    /**
     * Counts POINT, EDGE and WETEDGE points with a non-zero usedInMesh and prints the GPS position
     * of each unused one. MARK and REFERENCE points are neither counted nor reported.
     */
    private int getPointsUtilisedCount(List<Point> points) {
        int count = 0;
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            switch (point.type) {
                case POINT:
                    if (point.usedInMesh == 0) {
                        System.out.println(String.format("unused POINT %d at %9.6f,%9.6f", i, point.gpsx, point.gpsy));
                    } else {
                        count++;
                    }
                    break;
                case EDGE:
                    if (point.usedInMesh == 0) {
                        System.out.println(String.format("unused EDGE point %d at %9.6f,%9.6f", i, point.gpsx, point.gpsy));
                    } else {
                        count++;
                    }
                    break;
                case WETEDGE:
                    if (point.usedInMesh == 0) {
                        System.out.println(String.format("unused WetEdge point %d at %9.6f,%9.6f", i, point.gpsx, point.gpsy));
                    } else {
                        count++;
                    }
                    break;
            }
        }
        return count;
    }

    private void calculateMesh(List<Point> points, List<Face> faces, Edge edge, int initialviewingangle, Directives.FaceDepth calcmode) throws Exception {
        System.out.println("calculateMesh: edge is " + edge.p1index + "->" + edge.p2index);
        // The search first uses the configured viewing angle, then retries at 90 degrees if
        // nothing is found.
        int pi = calculateMeshPoint(points, edge, initialviewingangle);
        if (pi == -1) {
            pi = calculateMeshPoint(points, edge, 90);
        }
        if (pi != -1) {
            // For edge a->b, faces built here are stored as {a, c, b}, so their closing pair
            // [2]->[0] is b->a. Finding b->a means this edge has already grown a face, which stops
            // the recursion from retracing it.
            if (faceExists(faces, new Edge(points, edge.p2index, edge.p1index))) {
                System.out.println("calculateMesh: next point is " + pi + ", but face is ignored as it is a repeat");
            } else {
                System.out.println("calculateMesh: next point is " + pi + ", face created and recurse to find more");
                // Ordering the new face as {p1, pi, p2} means each child edge is later built and
                // checked in the same pattern as its parent.
                int[] facepoints = new int[]{edge.p1index, pi, edge.p2index};
                faces.add(new Face(facepoints, points, calcmode));
                points.get(edge.p1index).addUsedInMesh();
                points.get(edge.p2index).addUsedInMesh();
                points.get(pi).addUsedInMesh();
                // The recursion is depth-first: everything reachable across p1->pi is meshed
                // before pi->p2 is tried. Faces added on the first branch are therefore seen by
                // faceExists on the second.
                recursiveCalculateMesh(points, faces, new Edge(points, edge.p1index, pi), initialviewingangle, calcmode);
                recursiveCalculateMesh(points, faces, new Edge(points, pi, edge.p2index), initialviewingangle, calcmode);
            }
        } else {
            System.out.println("calculateMesh: no point in scope");
        }
    }

    /**
     * Returns the candidate with the smallest getMidPointDistance among points that isInArea
     * accepts, or -1 if there is none; the strict comparison makes ties keep the lower index.
     */
    private int calculateMeshPoint(List<Point> points, Edge edge, int relativeangle) {
        int pi = -1;
        double distance = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            if (i != edge.p1index && i != edge.p2index) { //ignore the points which form the source edge.
                Point p = points.get(i);
                if (edge.isInArea(points, i, relativeangle)) {
                    if (!(edge.isOnEdge() && p.isOnEdge())) { //links from an edge to another EDGE/WETEDGE point ignored;
                        double d = edge.getMidPointDistance(points, i);
                        if (d < distance) {
                            distance = d;
                            pi = i;
                        }
                    }
                }
            }
        }
        return pi;
    }

    /**
     * Any other edge is meshed in the same way as the seed edge.
     */
    private void recursiveCalculateMesh(List<Point> points, List<Face> faces, Edge e, int initialviewingangle, Directives.FaceDepth calcmode) throws Exception {
        if (e.isOnEdge()) { //both nodes are EDGE points
            System.out.println("calculateMesh: ignoring mesh recursion as both points are EDGE points");
        } else {
            calculateMesh(points, faces, e, initialviewingangle, calcmode);
        }
    }

    /**
     * Only facepoints[0..2] are compared, as cyclic pairs 0->1, 1->2 and 2->0, so direction
     * matters: a->b never matches a face holding b->a.
     */
    private boolean faceExists(List<Face> faces, Edge edge) {
        for (Face face : faces) {
            if ((face.facepoints[0] == edge.p1index && face.facepoints[1] == edge.p2index)
                    || (face.facepoints[1] == edge.p1index && face.facepoints[2] == edge.p2index)
                    || (face.facepoints[2] == edge.p1index && face.facepoints[0] == edge.p2index)) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Records a polygon as indices into the shared points list plus one depth summarised from its
 * corners' z values by the chosen FaceDepth mode.
 */
package uk.cytevo.createmesh;

import java.util.List;

public class Face {

    public final int[] facepoints;
    public final double depth;

    /**
     * mindepth ends as the largest corner z and maxdepth as the smallest. For corners with z of
     * -3, -1 and -2, MIN gives -1, MAX gives -3 and MEAN gives -2, and IGNORE gives 0.
     */
    public Face(int[] facepoints, List<Point> points, Directives.FaceDepth calcmode) {
        this.facepoints = facepoints;
        double mindepth = Double.NEGATIVE_INFINITY;
        double maxdepth = Double.POSITIVE_INFINITY;
        double sumdepth = 0;
        for (int i = 0; i < facepoints.length; i++) {
            double z = points.get(facepoints[i]).z;
            if (z > mindepth) {
                mindepth = z;
            }
            if (z < maxdepth) {
                maxdepth = z;
            }
            sumdepth += z;
        }
        switch (calcmode) {
            case MIN:
                depth = mindepth;
                break;
            case MAX:
                depth = maxdepth;
                break;
            case MEAN:
                depth = sumdepth / facepoints.length;
                break;
            default:
                depth = 0;
        }
    }
}

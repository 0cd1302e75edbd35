/*
 * Streams a Wavefront OBJ model: a header naming the object and material library, then v and f
 * lines grouped with g and usemtl. OBJ numbers vertices from 1 in write order, and nextvertex
 * mirrors that count across all calls. writePoints must come first so that point index i becomes
 * vertex i+1, which writeFaces relies on. Tracks and marks write their own vertices and refer to
 * them through nextvertex values taken beforehand. close must be called to flush the buffered
 * output.
 */
package uk.cytevo.createmesh;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * writes the .obj file, referencing the associated .mtl file for colour and
 * material.
 */
public class ObjWriter {

    private final PrintWriter out;
    /**
     * Holds the number the next v line will get.
     */
    private int nextvertex = 1;

    public ObjWriter(String filepath, String modelname, String mtlpath) throws IOException {
        // FileWriter replaces any existing file at filepath.
        out = new PrintWriter(new BufferedWriter(new FileWriter(filepath)));
        out.println("#\n# .obj file (3D mesh for input to blender)\n#");
        out.println("o " + modelname + "\n" + "mtllib " + mtlpath);
    }

    public void close() {
        out.println("# end");
        out.close();
    }

    /**
     * Writes one vertex per point in list order, with height multiplied by heightScaling. No
     * vertex may be written before this call, because writeFplus maps point index i to vertex i+1.
     */
    public void writePoints(List<Point> points, double heightScaling) {
        out.println("# vertices");
        for (Point point : points) {
            writeV(point.x, point.y, point.z * heightScaling);
        }
    }

    public void writeTracks(List<Point> points, List<Range> trackranges, String groupname, String material, boolean altitudeMode, double heightScaling, double lineThickness) {
        out.println("# tracks\ng " + groupname + "\nusemtl " + material);
        for (Range range : trackranges) {
            // Each segment joins a point to the next one, so max is the last point used; a range
            // with min equal to max draws nothing.
            for (int i = range.min; i < range.max; i++) {
                Point p = points.get(i);
                Point n = points.get(i + 1);
                Polar a = new Polar(p, n);
                double rad = Math.toRadians(a.angle);
                // Example: angle 0 and thickness 2 give xdelta 1 and ydelta 0. For p (0,0) and n
                // (0,10), the vertices are (-1,0), (0,-1), (1,0), (1,10), (0,11) and (-1,10): a
                // strip whose pointed ends reach one unit past each point.
                double xdelta = Math.cos(rad) * lineThickness / 2.0;
                double ydelta = Math.sin(rad) * lineThickness / 2.0;
                // Each segment writes six vertices and one six-sided face: the sides lie at
                // (cos a, -sin a), right angles to the heading (sin a, cos a); nv keeps the first
                // number because writeV advances nextvertex.
                int nv = nextvertex;
                // Without altitudeMode the track lies flat at z 0; otherwise each end takes its
                // own point's scaled height.
                writeV(p.x - xdelta, p.y + ydelta, altitudeMode ? p.z * heightScaling : 0.0);
                writeV(p.x - ydelta, p.y - xdelta, altitudeMode ? p.z * heightScaling : 0.0);
                writeV(p.x + xdelta, p.y - ydelta, altitudeMode ? p.z * heightScaling : 0.0);
                writeV(n.x + xdelta, n.y - ydelta, altitudeMode ? n.z * heightScaling : 0.0);
                writeV(n.x + ydelta, n.y + xdelta, altitudeMode ? n.z * heightScaling : 0.0);
                writeV(n.x - xdelta, n.y + ydelta, altitudeMode ? n.z * heightScaling : 0.0);
                writeF(new int[]{nv, nv + 1, nv + 2, nv + 3, nv + 4, nv + 5});
            }
        }
    }

    private void writeV(double x, double y, double z) {
        // Values are rounded to two decimals, and the trailing comment records the vertex number.
        // The post-increment keeps nextvertex equal to the next number.
        out.println(String.format("v %9.2f %9.2f %9.2f # %5d", x, y, z, nextvertex++));
    }

    /**
     * All faces share one material; facepoints holds point-list positions, so writeFplus converts
     * them.
     */
    public void writeFaces(List<Face> faces, String groupname, String material) {
        out.println("# faces\ng " + groupname + "\nusemtl " + material);
        for (Face face : faces) {
            writeFplus(face.facepoints);
        }
    }

    /**
     * A usemtl line is written before every face, chosen from that face's depth, so neighbouring
     * faces can differ.
     */
    public void writeFaces(List<Face> faces, String groupname, String[] materials, double colouredstepsize, String landmaterial, double depthreduction) {
        out.println("# faces\ng " + groupname);
        for (Face face : faces) {
            writeMaterial(materials, landmaterial, face.depth, colouredstepsize, depthreduction);
            writeFplus(face.facepoints);
        }
    }

    /**
     * Picks a material from depth bands of width colouredstepsize after adding depthreduction.
     * Above 0 is land, (-step, 0] is materials[0], each further step uses the next entry, and the
     * last entry takes everything deeper. Example with step 2 and four materials: -3 becomes -1
     * and matches on the second pass, giving materials[1]; -7 passes through -5, -3 and -1 and
     * falls to materials[3].
     */
    private void writeMaterial(String[] materials, String landmaterial, double mindepth, double colouredstepsize, double depthreduction) {
        mindepth = mindepth + depthreduction;
        if (mindepth > 0) {
            out.println("usemtl " + landmaterial);
        } else {
            int depths = materials.length - 1;
            for (int i = 0; i < depths; i++) {
                if (mindepth > -colouredstepsize) {
                    out.println("usemtl " + materials[i]);
                    return;
                } else {
                    mindepth += colouredstepsize;
                }
            }
            out.println("usemtl " + materials[depths]);
        }
    }

    /**
     * Draws the MARK points under markgroupname, then the REFERENCE points under refmarkgroupname.
     */
    public void writeMarks(List<Point> marks, String markgroupname, String markmaterial, double marksize, String marktailmaterial, double lineThickness, String refmarkgroupname, String refmarkmaterial, double refmarksize, boolean altitudeMode, double heightScaling) {
        // Both group lines are written even when no mark of that type exists; points of other
        // types are ignored.
        out.println("# marks\ng " + markgroupname);
        for (Point mark : marks) {
            if (mark.type == Point.PointType.MARK) {
                drawMark(mark, marksize, markmaterial, marktailmaterial, altitudeMode, heightScaling, lineThickness);
            }
        }
        out.println("# refmarks\ng " + refmarkgroupname);
        for (Point mark : marks) {
            if (mark.type == Point.PointType.REFERENCE) {
                drawMark(mark, refmarksize, refmarkmaterial, marktailmaterial, altitudeMode, heightScaling, lineThickness);
            }
        }
    }

    /**
     * Three-sided pyramid with no base: the apex sits at size*1.414 over the base, and the base
     * corners lie at radius size, 120 degrees apart (0.866 and 0.5 are cos and sin of 30
     * degrees), on z=0, or in altitude mode on the mark's scaled height.
     */
    private void drawMark(Point mark, double size, String mainmaterial, String tailmaterial, boolean altitudeMode, double heightScaling, double lineThickness) {
        // nv is taken before the pyramid's four vertices, so its faces use nv to nv+3 even though
        // tail vertices are written in between.
        int nv = nextvertex;
        double base = altitudeMode ? mark.z * heightScaling : 0;
        writeV(mark.x, mark.y, base + size * 1.414);
        writeV(mark.x, mark.y + size, base);
        writeV(mark.x - size * 0.866, mark.y - size * 0.5, base);
        writeV(mark.x + size * 0.866, mark.y - size * 0.5, base);
        // A non-zero height is shown by two crossed vertical quads, lineThickness wide, running
        // from z 0 to the scaled height: one in the x-z plane and one in the y-z plane. A negative
        // height sends them below 0.
        if (!altitudeMode && mark.z != 0) {
            // usemtl applies to the faces that follow, so the tail material is set first and
            // mainmaterial is restored before the pyramid faces.
            out.println("usemtl " + tailmaterial);
            int lv = nextvertex;
            writeV(mark.x - lineThickness / 2.0, mark.y, mark.z * heightScaling);
            writeV(mark.x - lineThickness / 2.0, mark.y, 0);
            writeV(mark.x + lineThickness / 2.0, mark.y, 0);
            writeV(mark.x + lineThickness / 2.0, mark.y, mark.z * heightScaling);
            writeF(new int[]{lv, lv + 1, lv + 2, lv + 3});
            lv = nextvertex;
            writeV(mark.x, mark.y - lineThickness / 2.0, mark.z * heightScaling);
            writeV(mark.x, mark.y - lineThickness / 2.0, 0);
            writeV(mark.x, mark.y + lineThickness / 2.0, 0);
            writeV(mark.x, mark.y + lineThickness / 2.0, mark.z * heightScaling);
            writeF(new int[]{lv, lv + 1, lv + 2, lv + 3});
        }
        out.println("usemtl " + mainmaterial);
        // These are the three side faces from the apex to each base edge; no base face is written.
        writeF(new int[]{nv, nv + 1, nv + 2});
        writeF(new int[]{nv, nv + 2, nv + 3});
        writeF(new int[]{nv, nv + 3, nv + 1});
    }

    /**
     * Takes absolute 1-based vertex numbers, such as those taken from nextvertex.
     */
    private void writeF(int[] vs) {
        out.print("f ");
        for (int i = 0; i < vs.length; i++) {
            out.print(vs[i]);
            out.print(" ");
        }
        out.println();
    }

    /**
     * Takes 0-based point-list indices and adds 1, matching the vertices written by writePoints.
     */
    private void writeFplus(int[] vs) {
        out.print("f ");
        for (int i = 0; i < vs.length; i++) {
            out.print(vs[i] + 1);
            out.print(" ");
        }
        out.println();
    }

}

/*
 * Runs the whole conversion from a directive file to one OBJ output. The directive file (the
 * single argument, or createmesh.directives) fills a Directives object. Edge, inner-edge and point
 * files are then appended in that order to one shared points list, and the index range each group
 * occupies is recorded so later stages can address them by index. Heights are optionally rebased,
 * a mesh is calculated over all points, surround and inner faces are added from the recorded
 * ranges, and everything is written through ObjWriter before it is closed.
 */
package uk.cytevo.createmesh;

import java.util.ArrayList;
import java.util.List;

public class CreateMesh {

    /**
     * Any exception from parsing, reading or writing is caught at the end and printed with its
     * stack trace, and the program then ends without rethrowing.
     */
    public static void main(String[] args) {
        try {
            // Zero arguments fall back to the default directive file; two or more halt before
            // anything is read.
            if (args.length > 1) {
                System.out.println("Command line syntax problem: expected \"CreateMesh <directivefile>\" or \"CreateMesh\" - program halting");
                return;
            }
            String directivefilename = args.length == 1 ? args[0] : "createmesh.directives";
            Directives directives = new Directives();
            DirectiveParser parser = new DirectiveParser(directives);
            parser.readDirectives(directivefilename);
            PointReader reader = new PointReader();
            List<Point> points = new ArrayList<>();
            List<Point> marks = new ArrayList<>();
            //
            // read edge files
            //
            Point refpoint = null;
            // refpoint is threaded through every read: each call returns the point handed to the
            // next call, so the reference carries over from edge files to inner files to point
            // files in directive order. Clockwise files go through the reversing reader, and
            // landedge chooses EDGE versus WETEDGE.
            for (Directives.EdgeFile ef : directives.edgefiles) {
                if (ef.mustreverse) {
                    refpoint = reader.readNextPointSetAndReverse(ef.filename, points, marks, null, directives.altitudeMode, ef.landedge ? Point.PointType.EDGE : Point.PointType.WETEDGE, refpoint, directives.correctPositionUsingReference, directives.correctHeightUsingReference);
                } else {
                    refpoint = reader.readNextPointSet(ef.filename, points, marks, null, directives.altitudeMode, ef.landedge ? Point.PointType.EDGE : Point.PointType.WETEDGE, refpoint, directives.correctPositionUsingReference, directives.correctHeightUsingReference);
                }
            }
            // Ranges are inclusive index pairs into points; with no edge files this becomes 0 to
            // -1.
            Range edgerange = new Range(0, points.size() - 1);
            System.out.println(String.format("EDGE points from %d to %d", edgerange.min, edgerange.max));
            int innerstart = points.size();
            List<Range> innerranges = new ArrayList<>();
            // Each inner file gets its own range so addInner can treat it separately, and all
            // inner points are typed EDGE.
            for (String file : directives.innerfiles) {
                int start = points.size();
                refpoint = reader.readNextPointSet(file, points, marks, null, directives.altitudeMode, Point.PointType.EDGE, refpoint, directives.correctPositionUsingReference, directives.correctHeightUsingReference);
                innerranges.add(new Range(start, points.size() - 1));
            }
            Range innerrange = new Range(innerstart, points.size() - 1);
            System.out.println(String.format("INNER points from %d to %d", innerrange.min, innerrange.max));
            //
            // read the points files
            //
            List<Range> trackranges = new ArrayList<>();
            int pointstart = points.size();
            for (String file : directives.pointfiles) {
                int pointsetstart = points.size();
                // Only point files supply trackranges, so tracks come solely from them.
                refpoint = reader.readNextPointSet(file, points, marks, trackranges, directives.altitudeMode, Point.PointType.POINT, refpoint, directives.correctPositionUsingReference, directives.correctHeightUsingReference);
                System.out.println(String.format("Pointset loaded from %s from %d to %d", file, pointsetstart, points.size() - 1));
            }
            Range pointsrange = new Range(pointstart, points.size() - 1);
            System.out.println(String.format("Points from %d to %d", pointsrange.min, pointsrange.max));
            // Rebasing happens after every file is read and before buildMesh, so the mesh and the
            // written heights both use the shifted z values.
            rebaseHeights(points, directives);
            List<Face> faces = new ArrayList<>();
            MeshCalculator calc = new MeshCalculator();
            calc.buildMesh(points, faces, directives.facedepth, directives.initialsearchingscope);
            List<Face> groundfaces = new ArrayList<>();
            LandscapeBuilder ls = new LandscapeBuilder();
            if (directives.addSurround) {
                ls.addSurround(points, groundfaces, edgerange, directives.surroundsize, directives.noMinXSurround, directives.noMaxXSurround, directives.noMinYSurround, directives.noMaxYSurround);
            }
            List<Face> innerfaces = new ArrayList<>();
            // Inner faces are built only in depth mode; in altitude mode the inner ranges stay
            // unused.
            if (!directives.altitudeMode) {
                for (Range irange : innerranges) {
                    ls.addInner(points, innerfaces, irange);
                }
            }
            //
            // end of processing, write outputs
            //
            ObjWriter objwriter = new ObjWriter(directives.outfile, directives.name, directives.materials);
            objwriter.writePoints(points, directives.heightScaling);
            objwriter.writeTracks(points, trackranges, directives.trackMaterial, directives.trackMaterial, directives.altitudeMode, directives.heightScaling, directives.trackThickness);
            // Reference marks are drawn at half the mark size.
            objwriter.writeMarks(marks, directives.markMaterial, directives.markMaterial, directives.markSize, directives.marktailMaterial, directives.marktailThickness, directives.refmarkMaterial, directives.refmarkMaterial, directives.markSize / 2, directives.altitudeMode, directives.heightScaling);
            // With coloured depths the layer settings are passed so the material can vary by face
            // depth; otherwise every mesh face gets normalMaterial.
            if (directives.colourdepths) {
                objwriter.writeFaces(faces, directives.normalMaterial, directives.normalColouredMaterials, directives.colourlayerdepth, directives.emergingMaterial, directives.colourlayerdepthreduction);
            } else {
                objwriter.writeFaces(faces, directives.normalMaterial, directives.normalMaterial);
            }
            objwriter.writeFaces(groundfaces, directives.surroundMaterial, directives.surroundMaterial);
            objwriter.writeFaces(innerfaces, directives.innerMaterial, directives.innerMaterial);
            objwriter.close();
        } catch (Exception ex) {
            System.out.println("Exception during processing:\n" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Shifts every z so the chosen base becomes zero. For heights 2, 5 and 8, MIN subtracts 2 to
     * give 0, 3, 6, and MEAN subtracts 5 to give -3, 0, 3. With an empty list the subtract loop
     * never runs, so the unset base has no effect.
     */
    private static void rebaseHeights(List<Point> points, Directives directives) {
        if (directives.rebase == Directives.Rebase.NONE) {
            return;
        }
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        double sum = 0;
        int count = 0;
        for (Point point : points) {
            if (point.z < min) {
                min = point.z;
            }
            if (point.z > max) {
                max = point.z;
            }
            sum += point.z;
            count += 1;
        }
        double v = 0;
        switch (directives.rebase) {
            case MIN:
                v = min;
                break;
            case MAX:
                v = max;
                break;
            case MEAN:
                v = sum / count;
                break;
            case VALUE:
                v = directives.rebaseValue;
        }
        for (Point point : points) {
            point.z -= v;
        }
    }
}

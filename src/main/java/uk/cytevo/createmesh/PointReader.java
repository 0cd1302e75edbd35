/*
 * Builds lists of track points and marks from a comma-separated index file whose lines are
 * selected by their first column. REFERENCE lines set the shared reference point or, once one
 * exists, a correction; POSITION lines add marks; ENDRECORDING lines name a second file whose
 * RECORD lines are appended as track points and recorded as a Range. The reference point is
 * returned so callers can pass it into the next call, while the correction restarts at zero for
 * each index file.
 */
package uk.cytevo.createmesh;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PointReader {

    public Point readNextPointSet(String filepath, List<Point> points, List<Point> marks,
            List<Range> trackranges, boolean usealtitude, Point.PointType pointtype, Point refpoint,
            boolean correctPosition, boolean correctHeight
    ) throws FileNotFoundException, IOException {
        // Zero correction applies until a later REFERENCE line sets one, and only affects points
        // read after that line.
        Point correction = new Point(0d, 0d, 0d);
        try (final BufferedReader in = new BufferedReader(
                new FileReader(filepath))) {
            // The height is read from column 5 when usealtitude is set, otherwise from column 6;
            // column 4 and column 3 give the first and second coordinates.
            int zindex = usealtitude ? 5 : 6;
            String line;
            while ((line = in.readLine()) != null) {
                final String[] columns = line.split(",");
                // Lines with any other first column are skipped, but a recognised line with too
                // few columns throws when parsed.
                switch (columns[0]) {
                    case "REFERENCE": {
                        final Point rp = new Point(
                                Double.parseDouble(columns[4]), Double.parseDouble(columns[3]), Double.parseDouble(columns[zindex]));
                        // Only the first reference seen, in this call or an earlier one, is itself
                        // added as a point and mark; every later REFERENCE line only measures a
                        // correction against it.
                        if (refpoint == null) {
                            refpoint = rp;
                            Point p = new Point(
                                    Double.parseDouble(columns[4]), Double.parseDouble(columns[3]), Double.parseDouble(columns[zindex]), refpoint, correction);
                            markIt(points, marks, p, usealtitude, Point.PointType.REFERENCE);
                            System.out.println(String.format("Reference point has been set: %9.6f,%9.6f %6.3f",
                                    rp.gpsx, rp.gpsy, rp.z));
                        } else {
                            correction = rp.getCorrection(refpoint, correctPosition, correctHeight);
                            System.out.println(String.format("Correction has been set: %9.6f,%9.6f %6.3f",
                                    correction.gpsx, correction.gpsy, correction.z));
                        }
                        break;
                    }
                    case "POSITION": {
                        Point p = new Point(
                                Double.parseDouble(columns[4]), Double.parseDouble(columns[3]), Double.parseDouble(columns[zindex]), refpoint, correction);
                        markIt(points, marks, p, usealtitude, Point.PointType.MARK);
                        break;
                    }
                    case "ENDRECORDING": {
                        // The new range spans the indexes the recording added; a recording with no
                        // RECORD lines gives a range like (7, 6).
                        final int start = points.size();
                        readRecordingFile(points, columns[3], refpoint, zindex, pointtype, correction);
                        if (trackranges != null) {
                            trackranges.add(new Range(start, points.size() - 1));
                        }
                        break;
                    }
                }
            }
        }
        return refpoint;
    }

    /**
     * The mark is always kept, but the point joins the track only when usealtitude is set or its
     * height is non-zero.
     */
    private void markIt(List<Point> points, List<Point> marks, Point p, boolean usealtitude, Point.PointType marktype) {
        if (usealtitude || p.z != 0d) {
            points.add(p);
        }
        marks.add(p.clone(marktype));
    }

    public Point readNextPointSetAndReverse(String filepath, List<Point> points, List<Point> marks,
            List<Range> trackranges, boolean usealtitude, Point.PointType pointtype, Point refpoint,
            boolean correctPosition, boolean correctHeight
    ) throws FileNotFoundException, IOException {
        List<Point> toreverse = new ArrayList<>();
        // Needed to shift indexes from the separate list into their final place in points.
        final int base = points.size();
        final int firstrange = trackranges == null ? 0 : trackranges.size();
        refpoint = readNextPointSet(filepath, toreverse, marks, trackranges, usealtitude, pointtype, refpoint,
                correctPosition, correctHeight);
        for (int i = toreverse.size() - 1; i >= 0; i--) {
            points.add(toreverse.get(i));
        }
        // Ranges read here count in the separate list; point them at the same points as appended.
        if (trackranges != null) {
            final int last = base + toreverse.size() - 1;
            for (int r = firstrange; r < trackranges.size(); r++) {
                final Range range = trackranges.get(r);
                // Index i in the separate list lands at last - i, so min and max swap; with base
                // 10 and five points, last is 14 and a range (1, 3) becomes (11, 13).
                trackranges.set(r, new Range(last - range.max, last - range.min));
            }
        }
        return refpoint;
    }

    private void readRecordingFile(List<Point> points, String filepath, Point refpoint, int zindex, Point.PointType pointtype, Point correction)
            throws FileNotFoundException, IOException {
        try (final BufferedReader in = new BufferedReader(
                new FileReader(filepath))) {
            String line;
            while ((line = in.readLine()) != null) {
                final String[] columns = line.split(",");
                if ("RECORD".equals(columns[0])) {
                    points.add(
                            new Point(pointtype,
                                    Double.parseDouble(columns[4]), Double.parseDouble(columns[3]), Double.parseDouble(columns[zindex]),
                                    refpoint, correction));
                }
            }
        }
    }
}

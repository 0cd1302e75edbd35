/*
 * Runs CreateMesh.main on survey files that each test writes afresh into a temporary folder, then
 * checks the OBJ file it writes against known coordinates, faces and materials. The survey files
 * hold positions in degrees, built from metre offsets, and the expected vertices come back in
 * metres. start writes a directives file that always begins with an Output line for out.obj, so
 * each run overwrites the same file and run then reads it back. vertex and group pick values out
 * of that text by counting vertex lines or by finding a group's header line.
 */
package uk.cytevo.createmesh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs CreateMesh on small survey files: a 100 m square lake, counter-clockwise from the
 * reference point at its south-west corner (altitude 10, depth 0), with a POSITION mark A at
 * (20,60) and a recording B (40,50), C (70,20); altitudes 8, 7, 9 and depths -2, -3, -1.
 */
public class CreateMeshTest {

    /**
     * line divides metre offsets by this to get degrees; assertVertex's tolerance of 0.006 absorbs
     * the rounding on the way back to metres.
     */
    private static final double metresPerDegree = 111194.92664455873;

    /**
     * JUnit gives each test a new empty folder, so files written by one test never reach another.
     */
    @TempDir
    Path dir;

    @BeforeEach
    public void writeLake() throws IOException {
        // recording writes edge_rec.csv while the argument string is being built, before edge.csv
        // itself is written; the four corners run (0,0), (100,0), (100,100), (0,100).
        write("edge.csv", line("REFERENCE", 0, 0, 10, 0)
                + recording("edge_rec.csv", 0, 0, 10, 0, 100, 0, 10, 0, 100, 100, 10, 0, 0, 100, 10, 0));
        write("pts.csv", line("POSITION", 20, 60, 8, -2) + recording("pts_rec.csv", 40, 50, 7, -3, 70, 20, 9, -1));
    }

    /**
     * A line of a survey file at x metres east and y metres north of latitude and longitude 0.
     */
    private static String line(String kind, double x, double y, double altitude, double depth) {
        // Fields are kind, date, time, latitude, then longitude, so y comes before x; for example
        // x = 100 gives a longitude of about 0.000899.
        return kind + ",2026-05-01,10:00:00," + y / metresPerDegree + "," + x / metresPerDegree + "," + altitude + "," + depth + "\n";
    }

    /**
     * Writes a recording of RECORD lines, four numbers (x, y, altitude, depth) each, and returns
     * the ENDRECORDING line that names it.
     */
    private String recording(String name, double... values) throws IOException {
        StringBuilder text = new StringBuilder();
        // values must come in groups of four, or values[i + 3] goes past the end of the array.
        for (int i = 0; i < values.length; i += 4) {
            text.append(line("RECORD", values[i], values[i + 1], values[i + 2], values[i + 3]));
        }
        write(name, text.toString());
        // The ENDRECORDING line carries the recording's full path in the temporary folder, so it
        // does not depend on the working directory.
        return "ENDRECORDING,2026-05-01,10:00:00," + dir.resolve(name) + "\n";
    }

    private void write(String name, String text) throws IOException {
        Files.writeString(dir.resolve(name), text);
    }

    /**
     * Runs main and returns what it printed.
     */
    private static String printed(String... args) {
        // System.out is swapped for a buffer and put back in finally, so output printed by main is
        // caught and a throwing main still leaves the console restored.
        PrintStream console = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            CreateMesh.main(args);
        } finally {
            System.setOut(console);
        }
        return bytes.toString();
    }

    /**
     * Runs the directives, with @ standing for the temporary folder and output to out.obj there,
     * and returns what the program printed.
     */
    private String start(String directives) throws IOException {
        // Every @ in the text is replaced, so "@edge.csv" becomes the absolute path of edge.csv in
        // the temporary folder.
        write("test.directives", ("Output @out.obj\n" + directives).replace("@", dir + File.separator));
        return printed(dir.resolve("test.directives").toString());
    }

    /**
     * Runs the directives as start does and returns the OBJ lines.
     */
    private List<String> run(String directives) throws IOException {
        // The lines read are whatever out.obj holds once main returns.
        start(directives);
        return Files.readAllLines(dir.resolve("out.obj"));
    }

    /**
     * The x, y, z of OBJ vertex n, counting from 1.
     */
    private static double[] vertex(List<String> obj, int n) {
        int count = 0;
        for (String l : obj) {
            // The "v " prefix with its space counts only vertex lines; words[0] is the "v" itself.
            if (l.startsWith("v ") && ++count == n) {
                String[] words = l.trim().split("\\s+");
                return new double[]{Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])};
            }
        }
        // Asking for more vertices than the file holds fails the test here.
        throw new AssertionError("no vertex " + n);
    }

    /**
     * The f and usemtl lines after the first "g group" line, up to the next comment.
     */
    private static List<String> group(List<String> obj, String group) {
        List<String> lines = new ArrayList<>();
        // When the group is absent, indexOf returns -1, i starts at 0 and the i > 0 test ends the
        // loop at once, giving an empty list.
        for (int i = obj.indexOf("g " + group) + 1; i > 0 && i < obj.size() && !obj.get(i).startsWith("#"); i++) {
            if (!obj.get(i).startsWith("v ")) {
                lines.add(obj.get(i).trim());
            }
        }
        return lines;
    }

    private static void assertVertex(List<String> obj, int n, double x, double y, double z) {
        // Each coordinate may differ from the expected value by up to 0.006.
        assertArrayEquals(new double[]{x, y, z}, vertex(obj, n), 0.006, "vertex " + n);
    }

    @Test
    public void startsFromArgumentOrDefaultFileAndReportsProblems() throws IOException {
        // Two arguments are rejected; the message appears on the captured output.
        assertTrue(printed("a", "b").contains("Command line syntax problem"));
        String nofile = printed();
        // With no argument the program falls back to createmesh.directives and reports it when
        // processing fails.
        assertTrue(nofile.contains("Exception during processing") && nofile.contains("createmesh.directives"), nofile);
        // The third outline point (100,100) comes out with z 0, its depth.
        assertVertex(run("Edge_CounterClockwise @edge.csv\n"), 3, 100, 100, 0);
    }

    @Test
    public void directiveFileSkipsCommentsBlankLinesAndSpaces() throws IOException {
        // The trailing "# outline" after the file name is ignored, and Name may follow Points.
        List<String> obj = run("# survey of the lake\n\n   Edge_CounterClockwise \t @edge.csv  # outline\nPoints @pts.csv @pts.csv\nName   Lake\n");
        // Three header lines come before the object name.
        assertEquals("o Lake", obj.get(3));
        assertVertex(obj, 5, 20, 60, -2);
        // Listing pts.csv twice adds A, B and C twice, at vertices 5 to 7 and then 8 to 10.
        assertVertex(obj, 8, 20, 60, -2);
    }

    @Test
    public void directiveErrorsAreRejected() throws IOException {
        // The cases are an unknown directive, a two-word name, an unknown Display choice and an
        // argument after a directive that takes none.
        String[][] cases = {{"Edges @edge.csv", "Illegal Directive Command Line: Edges"},
            {"Name Big Lake", "Illegal Name Command Line: Name"},
            {"Display Sideways", "Illegal Display Command Line: Display Sideways"},
            {"Correct_Height_Using_References yes", "Illegal Correct_Height_Using_References Command Line"}};
        for (String[] c : cases) {
            String out = start(c[0] + "\n");
            assertTrue(out.contains("Exception during processing") && out.contains(c[1]), out);
            // A rejected directive file leaves no OBJ file behind.
            assertFalse(Files.exists(dir.resolve("out.obj")));
        }
    }

    @Test
    public void clockwiseEdgesAreReversedAndWaterEdgesStayOutOfTheSurround() throws IOException {
        write("cw.csv", line("REFERENCE", 0, 0, 10, 0)
                + recording("cw_rec.csv", 0, 0, 10, 0, 0, 100, 10, 0, 100, 100, 10, 0, 100, 0, 10, 0));
        write("water.csv", recording("water_rec.csv", 150, 0, 10, 0, 150, 100, 10, 0));
        List<String> obj = run("Edge_Clockwise @cw.csv\nWaterEdge_CounterClockwise @water.csv\n");
        // The clockwise corners come out reversed, starting at (100,0).
        assertVertex(obj, 1, 100, 0, 0);
        assertVertex(obj, 2, 100, 100, 0);
        assertVertex(obj, 4, 0, 0, 0);
        // The water edge follows at vertices 5 and 6; had it bounded the surround, the corner x
        // would be 160, not 110.
        assertVertex(obj, 5, 150, 0, 0);
        assertVertex(obj, 6, 150, 100, 0);
        // the surround is bounded by the EDGE points alone, starting from the first one's corner
        assertVertex(obj, 7, 110, -10, 0);
    }

    @Test
    public void pointSetsGiveMeshPointsTracksMarksAndRefmark() throws IOException {
        List<String> obj = run("Edge_CounterClockwise @edge.csv\nPoints @pts.csv\n");
        assertVertex(obj, 5, 20, 60, -2);
        assertVertex(obj, 6, 40, 50, -3);
        assertVertex(obj, 7, 70, 20, -1);
        // Vertices 8 to 12 lie between the points and the track, leaving the track's six vertices
        // at 13 to 18.
        assertEquals(List.of("usemtl track", "f 13 14 15 16 17 18"), group(obj, "track"));
        // mark pyramid at A with a tail down to its depth, refmark at half size at the reference
        assertVertex(obj, 19, 20, 60, 1.414);
        // The tail vertex sits 0.1 m west of A at A's depth of -2.
        assertVertex(obj, 23, 19.9, 60, -2);
        assertVertex(obj, 31, 0, 0, 0.707);
        // The refmark pyramid gets three side faces that all share apex 31, and no base face.
        assertEquals(List.of("usemtl refmark", "f 31 32 33", "f 31 33 34", "f 31 34 32"), group(obj, "refmark"));
    }

    @Test
    public void laterReferencesCorrectThePointsAfterThem() throws IOException {
        // the second REFERENCE lies 3 m east, 4 m south and 1 m deeper than the first
        write("moved.csv", line("POSITION", 20, 60, 8, -2) + line("REFERENCE", 3, -4, 10, -1)
                + recording("pts_rec.csv", 40, 50, 7, -3));
        // B follows the second reference, so its position is shifted by (-3, +4) to (37,54) and
        // its depth by +1 from -3 to -2; A comes before that reference and is left as it was.
        List<String> obj = run("Edge_CounterClockwise @edge.csv\nPoints @moved.csv\nCorrect_Position_Using_References\nCorrect_Height_Using_References\n");
        assertVertex(obj, 5, 20, 60, -2);
        assertVertex(obj, 6, 37, 54, -2);
        obj = run("Edge_CounterClockwise @edge.csv\nPoints @moved.csv\nCorrect_Height_Using_References\n");
        // With only heights corrected, B keeps (40,50) but still gets depth -2.
        assertVertex(obj, 6, 40, 50, -2);
    }

    @Test
    public void meshFacesInTheNormalGroup() throws IOException {
        List<String> obj = run("Edge_CounterClockwise @edge.csv\nPoints @pts.csv\nNormal_Material lake\n");
        // Four outline points and three inner points triangulate into 2·3 + 4 − 2 = 8 faces.
        assertEquals(List.of("usemtl lake", "f 1 7 2", "f 1 6 7", "f 1 5 6", "f 1 4 5", "f 4 3 5", "f 3 6 5", "f 3 7 6", "f 3 2 7"),
                group(obj, "lake"));
    }

    @Test
    public void initialSearchingAngleWidensTheFirstSearch() throws IOException {
        // from the edge (0,0)-(10,0) the nearer point (50,5) lies outside the edge's own width
        write("short.csv", line("REFERENCE", 0, 0, 10, 0) + recording("short_rec.csv", 0, 0, 10, 0, 10, 0, 10, 0));
        write("two.csv", recording("two_rec.csv", 50, 5, 9, -1, 5, 60, 9, -1));
        String directives = "Edge_CounterClockwise @short.csv\nPoints @two.csv\nDisplay No_Surround\n";
        // The default search from the short edge reaches (5,60), vertex 4, and the first face is
        // listed after usemtl water.
        assertEquals("f 1 4 2", group(run(directives), "water").get(1));
        // A 90 degree initial search takes in the nearer point (50,5), vertex 3.
        assertEquals("f 1 3 2", group(run(directives + "Initial_Searching_Angle 90\n"), "water").get(1));
    }

    @Test
    public void depthDisplayAddsSurroundAndInnerFill() throws IOException {
        write("isl.csv", recording("isl_rec.csv", 60, 60, 10, 0, 60, 80, 10, 0, 80, 80, 10, 0));
        List<String> obj = run("Edge_CounterClockwise @edge.csv\nInner_Edge @isl.csv\nPoints @pts.csv\n"
                + "Surround_Size 5\nSurround_Material grass\nInner_Material rock\n");
        // The surround face runs round the outline, back to vertex 1, then round the outer ring
        // from vertex 11.
        assertEquals(List.of("usemtl grass", "f 1 2 3 4 1 11 12 13 14 15"), group(obj, "grass"));
        // Surround_Size 5 sets the margin to 5 m, where the default gives 10 m.
        assertVertex(obj, 11, -5, -5, 0);
        assertVertex(obj, 13, 105, 105, 0);
        // The island's three points, vertices 5 to 7, are filled with the inner material.
        assertEquals(List.of("usemtl rock", "f 5 6 7"), group(obj, "rock"));
    }

    @Test
    public void omittedSurroundSidesKeepTheirCornersOnTheEdge() throws IOException {
        List<String> obj = run("Edge_CounterClockwise @edge.csv\nDisplay No_Min_X_Surround\nDisplay No_Max_Y_Surround\n");
        // Only three surround vertices follow the outline when two sides are dropped.
        assertEquals(List.of("usemtl land", "f 1 2 3 4 5 6 7"), group(obj, "land"));
        // Where the missing min X and max Y sides meet, the corner stays on the outline at
        // (0,100), while the max X side keeps its 10 m margin.
        assertVertex(obj, 5, 0, 100, 0);
        assertVertex(obj, 6, 110, 100, 0);
        assertVertex(obj, 7, 110, -10, 0);
        obj = run("Edge_CounterClockwise @edge.csv\nDisplay No_Surround\n");
        // No_Surround leaves the land group with no faces.
        assertEquals(List.of("usemtl land"), group(obj, "land"));
    }

    @Test
    public void altitudeDisplayPlacesEverythingAtScaledAltitude() throws IOException {
        write("isl.csv", recording("isl_rec.csv", 60, 60, 10, 0, 60, 80, 10, 0, 80, 80, 10, 0));
        List<String> obj = run("Edge_CounterClockwise @edge.csv\nInner_Edge @isl.csv\nPoints @pts.csv\nDisplay Altitude\nHeight_Scaling 2\n");
        // the reference point joins the points first; A, B, C follow the outline and island
        assertVertex(obj, 1, 0, 0, 20);
        // The edge's first point repeats the reference position at altitude 10 × 2 = 20.
        assertVertex(obj, 2, 0, 0, 20);
        assertVertex(obj, 9, 20, 60, 16);
        assertVertex(obj, 10, 40, 50, 14);
        assertEquals("usemtl land", group(obj, "land").get(0));
        // no surround and no inner fill
        assertEquals(List.of("# faces", "g land", "usemtl land", "# faces", "g land", "usemtl land", "# end"),
                obj.subList(obj.size() - 7, obj.size()));
        // tracks and marks stand at twice their altitude too
        assertVertex(obj, 12, 40.18, 50.18, 14);
        // C's track corner stands at 9 × 2 = 18.
        assertVertex(obj, 15, 69.82, 19.82, 18);
        // The mark apex keeps its height of 1.414 above A's scaled altitude, not above the
        // surface.
        assertVertex(obj, 18, 20, 60, 16 + 1.414);
        assertVertex(obj, 19, 20, 61, 16);
        assertEquals(List.of("usemtl mark", "f 18 19 20", "f 18 20 21", "f 18 21 19"), group(obj, "mark"));
    }

    @Test
    public void colouredDepthsGiveEachFaceItsBand() throws IOException {
        List<String> obj = run("Edge_CounterClockwise @edge.csv\nPoints @pts.csv\nDisplay Coloured_Depths\nColoured_Depth_Calculation Maximum\n");
        // Taking the deepest corner, faces that touch B (-3) get water_deep, faces whose deepest
        // corner is A (-2) get water_20, and faces with only C (-1) get water_10.
        assertEquals(List.of("water_10", "water_deep", "water_deep", "water_20", "water_20", "water_deep", "water_deep", "water_10"),
                materials(obj));
    }

    @Test
    public void colourBandsFollowLayerDepthReductionAndEmerging() throws IOException {
        // mean face depths -1/3, -4/3, -5/3, -2/3, -2/3, -5/3, -4/3, -1/3 raised by 0.5
        List<String> obj = run("Edge_CounterClockwise @edge.csv\nPoints @pts.csv\nColoured_Normal_Materials shallow deep\n"
                + "Coloured_Layer_Depth 1\nColoured_Layer_Depth_Reduction 0.5\nColoured_Depth_Calculation Mean\nEmerging_Material dry\n");
        // For example, -1/3 + 0.5 = 1/6 lies above zero, so that face is dry, while -5/3 + 0.5 =
        // -7/6 lies past the 1 m layer and gets deep.
        assertEquals(List.of("dry", "shallow", "deep", "shallow", "shallow", "deep", "shallow", "dry"), materials(obj));
    }

    /**
     * Each water face here has its own usemtl line, so the list holds one material per face, in
     * face order.
     */
    private static List<String> materials(List<String> obj) {
        List<String> names = new ArrayList<>();
        for (String l : group(obj, "water")) {
            if (l.startsWith("usemtl ")) {
                names.add(l.substring(7));
            }
        }
        return names;
    }

    @Test
    public void heightsAreRebasedAndScaled() throws IOException {
        List<String> obj = run("Edge_CounterClockwise @edge.csv\nPoints @pts.csv\nRebase_Height Minimum_As_Zero\nHeight_Scaling 2\n");
        // The minimum altitude is 7, at B, so the outline's 10 becomes (10 − 7) × 2 = 6 and B
        // becomes 0.
        assertVertex(obj, 1, 0, 0, 6);
        assertVertex(obj, 6, 40, 50, 0);
    }

    @Test
    public void eachRebaseChoiceShiftsTheAltitudes() throws IOException {
        // altitudes 10 (reference and four edge points), 8, 7, 9: minimum 7, maximum 10, mean 9.25
        String[][] cases = {{"Minimum_As_Zero", "3"}, {"Maximum_As_Zero", "0"}, {"Mean_As_Zero", "0.75"}, {"2.5", "7.5"}};
        for (String[] c : cases) {
            List<String> obj = run("Edge_CounterClockwise @edge.csv\nPoints @pts.csv\nDisplay Altitude\nRebase_Height " + c[0] + "\n");
            // The outline's altitude of 10 minus 7, 10, 9.25 and 2.5 gives 3, 0, 0.75 and 7.5.
            assertVertex(obj, 1, 0, 0, Double.parseDouble(c[1]));
        }
    }

    @Test
    public void objOutputNamesMaterialsTracksAndMarks() throws IOException {
        // every run names its OBJ file by Output
        List<String> obj = run("Edge_CounterClockwise @edge.csv\nPoints @pts.csv\nName Lake\nMaterials lake.mtl\n"
                + "Track_Material path\nTrack_Thickness 2\nMark_Material buoy\nMark_Size 2\nMarktail_Material chain\n"
                + "Marktail_Thickness 1\nRefmark_Material base\n");
        // The object name and the material library follow the three header lines.
        assertEquals(List.of("o Lake", "mtllib lake.mtl"), obj.subList(3, 5));
        // the B to C segment runs south-east: its start's sides lie 2 m apart across it
        double[] left = vertex(obj, 13);
        double[] right = vertex(obj, 15);
        assertEquals(2, Math.hypot(left[0] - right[0], left[1] - right[1]), 0.01);
        // This is the dot product with the B to C direction (30, -30); zero means the two sides
        // lie across the segment.
        assertEquals(0, (right[0] - left[0]) * 30 - (right[1] - left[1]) * 30, 0.5);
        assertEquals(List.of("usemtl path", "f 13 14 15 16 17 18"), group(obj, "path"));
        // Mark_Size 2 doubles the apex height, from 1.414 to 2.828, and puts a base corner 2 m
        // north of A.
        assertVertex(obj, 19, 20, 60, 2.828);
        assertVertex(obj, 20, 20, 62, 0);
        // The tail lies half its thickness of 1 m west of A, at A's depth.
        assertVertex(obj, 23, 19.5, 60, -2);
        // The two tail quads come first under their own material, inside the group named after the
        // mark material.
        assertEquals(List.of("usemtl chain", "f 23 24 25 26", "f 27 28 29 30", "usemtl buoy", "f 19 20 21", "f 19 21 22", "f 19 22 20"),
                group(obj, "buoy"));
        assertEquals("usemtl base", group(obj, "base").get(0));
        // The refmark is half the mark's size, so its apex is half of 2.828.
        assertVertex(obj, 31, 0, 0, 1.414);
    }
}

/*
 * Reads a plain-text directive file line by line and writes each recognised directive into the
 * Directives object given at construction. getNextLine strips '#' comments and extra whitespace
 * and skips blank lines, readAndSplitLine turns what remains into space-separated words, and
 * readDirectives dispatches on the first word. Directives take effect in file order, so a later
 * line overrides or adds to an earlier one. An unknown keyword or a wrong word count aborts with
 * an IOException, and a malformed number throws NumberFormatException.
 */
package uk.cytevo.createmesh;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class DirectiveParser {

    /**
     * Shared with the caller, which reads the settings after readDirectives returns.
     */
    private final Directives directives;

    public DirectiveParser(Directives directives) {
        this.directives = directives;
    }

    /**
     * Returns the next line that has content, after removing everything from the first '#' and
     * collapsing whitespace runs to single spaces. For example, "  Points   a.txt<tab>b.txt #
     * tracks" becomes "Points a.txt b.txt". Returns null only at end of file.
     */
    private String getNextLine(BufferedReader in) throws IOException {
        String line;
        for (;;) {
            line = in.readLine();
            if (line == null) {
                return null;
            }
            int commentpos = line.indexOf('#');
            // Both position 0 and the default case leave only the text before '#', so a whole-line
            // comment becomes empty and is skipped.
            switch (commentpos) {
                case -1:
                    break;
                case 0:
                    line = "";
                    break;
                default:
                    line = line.substring(0, commentpos);
                    break;
            }
            // Collapsing before trimming guarantees that split(" ") later yields no empty words.
            line = line.replaceAll("\\s+", " ").trim();
            if (!line.isEmpty()) {
                return line;
            }
        }
    }

    /**
     * Null means end of file; otherwise the array has at least one non-empty word, because
     * getNextLine never returns a blank line.
     */
    private String[] readAndSplitLine(BufferedReader in) throws IOException {
        String dline = getNextLine(in);
        if (dline == null) {
            return null;
        }
        return dline.split(" ");
    }

    /**
     * The reader is closed by try-with-resources even when a directive throws, and settings
     * applied before the failing line stay in directives.
     */
    public void readDirectives(String path) throws FileNotFoundException, IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            System.out.println("\n***Directives from " + path + "\n");
            for (String[] words = readAndSplitLine(in); words != null; words = readAndSplitLine(in)) {
                // Keywords are case-sensitive exact matches on the first word.
                switch (words[0]) {
                    // List directives accept any number of file names, including none, and
                    // repeated lines append, so files are read in the order they appear across the
                    // whole file. EdgeFile takes (mustreverse, landedge, filename): the Clockwise
                    // forms set mustreverse, and the WaterEdge forms clear landedge.
                    case "Edge_CounterClockwise": {
                        for (int i = 1; i < words.length; i++) {
                            directives.edgefiles.add(new Directives.EdgeFile(false, true, words[i]));
                        }
                        break;
                    }
                    case "WaterEdge_CounterClockwise":
                        for (int i = 1; i < words.length; i++) {
                            directives.edgefiles.add(new Directives.EdgeFile(false, false, words[i]));
                        }
                        break;
                    case "Edge_Clockwise":
                        for (int i = 1; i < words.length; i++) {
                            directives.edgefiles.add(new Directives.EdgeFile(true, true, words[i]));
                        }
                        break;
                    case "WaterEdge_Clockwise":
                        for (int i = 1; i < words.length; i++) {
                            directives.edgefiles.add(new Directives.EdgeFile(true, false, words[i]));
                        }
                        break;
                    // Inner edge names go to their own list, and CreateMesh reads them after all
                    // edge files wherever this line sits.
                    case "Inner_Edge":
                        for (int i = 1; i < words.length; i++) {
                            directives.innerfiles.add(words[i]);
                        }
                        break;
                    case "Points": {
                        for (int i = 1; i < words.length; i++) {
                            directives.pointfiles.add(words[i]);
                        }
                        break;
                    }
                    // Single-value directives demand exactly one argument, so a value containing a
                    // space cannot be given, since the line is split on spaces.
                    case "Output":
                        if (words.length != 2) {
                            throw new IOException("Illegal Output Command Line: " + words[0]);
                        }
                        directives.outfile = words[1];
                        break;
                    case "Display":
                        if (words.length != 2) {
                            throw new IOException("Illegal Display Command Line: " + words[0]);
                        }
                        // Display takes one keyword per line; several Display lines combine
                        // options.
                        switch (words[1]) {
                            // Altitude and Depth are presets that overwrite several fields at
                            // once, so their position matters. A Normal_Material or Display
                            // Add_Surround line placed before Display Altitude is undone by it,
                            // while one placed after survives.
                            case "Altitude":
                                directives.altitudeMode = true;
                                directives.addSurround = false;
                                directives.normalMaterial = "land";
                                break;
                            case "Depth":
                                directives.altitudeMode = false;
                                directives.addSurround = true;
                                directives.normalMaterial = "water";
                                directives.surroundMaterial = "land";
                                directives.innerMaterial = "land";
                                break;
                            // Coloured_Depths and the No_*_Surround flags only switch on; no
                            // directive switches them back off.
                            case "Coloured_Depths":
                                directives.colourdepths = true;
                                break;
                            case "No_Surround":
                                directives.addSurround = false;
                                break;
                            case "Add_Surround":
                                directives.addSurround = true;
                                break;
                            case "No_Min_X_Surround":
                                directives.noMinXSurround = true;
                                break;
                            case "No_Max_X_Surround":
                                directives.noMaxXSurround = true;
                                break;
                            case "No_Min_Y_Surround":
                                directives.noMinYSurround = true;
                                break;
                            case "No_Max_Y_Surround":
                                directives.noMaxYSurround = true;
                                break;
                            default:
                                throw new IOException("Illegal Display Command Line: " + words[0] + " " + words[1]);
                        }
                        break;
                    case "Surround_Size":
                        if (words.length != 2) {
                            throw new IOException("Illegal Surround_Size Command Line: " + words[0]);
                        }
                        // A bad number makes Double.parseDouble throw NumberFormatException rather
                        // than IOException, and CreateMesh still catches it as an Exception.
                        directives.surroundsize = Double.parseDouble(words[1]);
                        break;
                    case "Name":
                        if (words.length != 2) {
                            throw new IOException("Illegal Name Command Line: " + words[0]);
                        }
                        directives.name = words[1];
                        break;
                    case "Materials":
                        if (words.length != 2) {
                            throw new IOException("Illegal Materials Command Line: " + words[0]);
                        }
                        directives.materials = words[1];
                        break;
                    case "Surround_Material":
                        if (words.length != 2) {
                            throw new IOException("Illegal Surround_Material Command Line: " + words[0]);
                        }
                        directives.surroundMaterial = words[1];
                        break;
                    case "Inner_Material":
                        if (words.length != 2) {
                            throw new IOException("Illegal Inner_Material Command Line: " + words[0]);
                        }
                        directives.innerMaterial = words[1];
                        break;
                    case "Emerging_Material":
                        if (words.length != 2) {
                            throw new IOException("Illegal Emerging_Material Command Line: " + words[0]);
                        }
                        directives.emergingMaterial = words[1];
                        break;
                    case "Normal_Material":
                        if (words.length != 2) {
                            throw new IOException("Illegal Normal_Material Command Line: " + words[0]);
                        }
                        directives.normalMaterial = words[1];
                        break;
                    // Takes all remaining words as the ordered material list and also enables
                    // coloured depths, so a separate Display Coloured_Depths is not needed. With
                    // no words, the list becomes empty.
                    case "Coloured_Normal_Materials":
                        directives.normalColouredMaterials = Arrays.copyOfRange(words, 1, words.length);
                        directives.colourdepths = true;
                        break;
                    case "Track_Material":
                        if (words.length != 2) {
                            throw new IOException("Illegal Track_Material Command Line: " + words[0]);
                        }
                        directives.trackMaterial = words[1];
                        break;
                    case "Mark_Material":
                        if (words.length != 2) {
                            throw new IOException("Illegal Mark_Material Command Line: " + words[0]);
                        }
                        directives.markMaterial = words[1];
                        break;
                    case "Marktail_Material":
                        if (words.length != 2) {
                            throw new IOException("Illegal Marktail_Material Command Line: " + words[0]);
                        }
                        directives.marktailMaterial = words[1];
                        break;
                    case "Refmark_Material":
                        if (words.length != 2) {
                            throw new IOException("Illegal Refmark_Material Command Line: " + words[0]);
                        }
                        directives.refmarkMaterial = words[1];
                        break;
                    case "Mark_Size":
                        if (words.length != 2) {
                            throw new IOException("Illegal Mark_Size Command Line: " + words[0]);
                        }
                        directives.markSize = Double.parseDouble(words[1]);
                        break;
                    case "Track_Thickness":
                        if (words.length != 2) {
                            throw new IOException("Illegal Track_Thickness Command Line: " + words[0]);
                        }
                        directives.trackThickness = Double.parseDouble(words[1]);
                        break;
                    case "Marktail_Thickness":
                        if (words.length != 2) {
                            throw new IOException("Illegal Marktail_Thickness Command Line: " + words[0]);
                        }
                        directives.marktailThickness = Double.parseDouble(words[1]);
                        break;
                    case "Coloured_Layer_Depth":
                        if (words.length != 2) {
                            throw new IOException("Illegal Coloured_Layer_Depth Command Line: " + words[0]);
                        }
                        directives.colourlayerdepth = Double.parseDouble(words[1]);
                        break;
                    case "Coloured_Layer_Depth_Reduction":
                        if (words.length != 2) {
                            throw new IOException("Illegal Coloured_Layer_Depth_Reduction Command Line: " + words[0]);
                        }
                        directives.colourlayerdepthreduction = Double.parseDouble(words[1]);
                        break;
                    // Chooses how a face's single depth is derived from its corner heights; IGNORE
                    // has no keyword here.
                    case "Coloured_Depth_Calculation":
                        if (words.length != 2) {
                            throw new IOException("Illegal Depth_Calculation Command Line: " + words[0]);
                        }
                        switch (words[1]) {
                            case "Minimum":
                                directives.facedepth = Directives.FaceDepth.MIN;
                                break;
                            case "Maximum":
                                directives.facedepth = Directives.FaceDepth.MAX;
                                break;
                            case "Mean":
                                directives.facedepth = Directives.FaceDepth.MEAN;
                                break;
                            default:
                                throw new IOException("Illegal Coloured_Depth_Calculation Command Line: " + words[0] + " " + words[1]);
                        }
                        break;
                    // Any word other than the three keywords is parsed as a number. For example,
                    // "Rebase_Height 12.5" selects VALUE, and 12.5 is later subtracted from every
                    // height.
                    case "Rebase_Height":
                        if (words.length != 2) {
                            throw new IOException("Illegal Rebase_Height Command Line: " + words[0]);
                        }
                        switch (words[1]) {
                            case "Minimum_As_Zero":
                                directives.rebase = Directives.Rebase.MIN;
                                break;
                            case "Maximum_As_Zero":
                                directives.rebase = Directives.Rebase.MAX;
                                break;
                            case "Mean_As_Zero":
                                directives.rebase = Directives.Rebase.MEAN;
                                break;
                            default:
                                directives.rebase = Directives.Rebase.VALUE;
                                directives.rebaseValue = Double.parseDouble(words[1]);
                                break;
                        }
                        break;
                    // Flag directives take no argument and cannot be turned off once set.
                    case "Correct_Height_Using_References":
                        if (words.length != 1) {
                            throw new IOException("Illegal Correct_Height_Using_References Command Line: " + words[0]);
                        }
                        directives.correctHeightUsingReference = true;
                        break;
                    case "Correct_Position_Using_References":
                        if (words.length != 1) {
                            throw new IOException("Illegal Correct_Position_Using_References Command Line: " + words[0]);
                        }
                        directives.correctPositionUsingReference = true;
                        break;
                    case "Height_Scaling":
                        if (words.length != 2) {
                            throw new IOException("Illegal Height_Multiplier Command Line: " + words[0]);
                        }
                        directives.heightScaling = Double.parseDouble(words[1]);
                        break;
                    // Parsed as an int, so a decimal such as 45.5 throws NumberFormatException;
                    // the value goes to buildMesh as its initial searching scope.
                    case "Initial_Searching_Angle":
                        if (words.length != 2) {
                            throw new IOException("Illegal Initial_Viewing_Angle Command Line: " + words[0]);
                        }
                        directives.initialsearchingscope = Integer.parseInt(words[1]);
                        break;
                    // Unknown keywords stop parsing immediately rather than being skipped.
                    default:
                        throw new IOException("Illegal Directive Command Line: " + words[0]);
                }
            }
        }
    }
}

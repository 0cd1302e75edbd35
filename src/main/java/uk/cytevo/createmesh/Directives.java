/*
 * Holds every setting the directive file can change, pre-filled with the defaults used when a
 * directive is absent. DirectiveParser writes the fields, and CreateMesh reads them to drive
 * reading, meshing and output.
 */
package uk.cytevo.createmesh;

import java.util.ArrayList;
import java.util.List;

public class Directives {

    /**
     * NONE leaves heights untouched; VALUE subtracts rebaseValue.
     */
    public static enum Rebase {
        NONE, MIN, MAX, MEAN, VALUE
    ;
    }

    /**
     * The parser never sets IGNORE, and Face gives depth 0 for it.
     */
    public static enum FaceDepth {
        MIN, MAX, MEAN, IGNORE
    ;
    }

    /**
     * One edge file plus how to read it: mustreverse picks the reversing reader, and landedge
     * selects EDGE rather than WETEDGE points.
     */
    public static class EdgeFile {

        public final boolean mustreverse;
        public final boolean landedge;
        public final String filename;

        public EdgeFile(boolean mustreverse, boolean landedge, String filename) {
            this.mustreverse = mustreverse;
            this.landedge = landedge;
            this.filename = filename;
        }
    }
    /**
     * The lists are final but filled by the parser, and their order is the order files are read,
     * which fixes point indices.
     */
    public final List<EdgeFile> edgefiles = new ArrayList<>();
    public final List<String> innerfiles = new ArrayList<>();
    public final List<String> pointfiles = new ArrayList<>();

    public String outfile = "mesh.obj";
    public boolean altitudeMode = false;
    public boolean addSurround = true;
    public double surroundsize = 10;
    public boolean noMinXSurround = false;
    public boolean noMaxXSurround = false;
    public boolean noMinYSurround = false;
    public boolean noMaxYSurround = false;
    public String name = "Mesh";
    public String materials = "landscape.mtl";
    public String normalMaterial = "water";
    public String surroundMaterial = "land";
    public String innerMaterial = "land";
    
    public String emergingMaterial = "emerging";
    public String trackMaterial = "track";
    public String markMaterial = "mark";
    public String marktailMaterial = "marktail";
    public String refmarkMaterial = "refmark";
    public double markSize = 1.0;
    public double marktailThickness = 0.2;
    public double trackThickness = 0.5;
    public Rebase rebase = Rebase.NONE;
    public double rebaseValue = 0;
    public double heightScaling = 1.0;
    public boolean correctHeightUsingReference = false;
    public boolean correctPositionUsingReference = false;
    public boolean colourdepths = false;
    public FaceDepth facedepth = FaceDepth.MIN;
    public double colourlayerdepth = 0.5;
    public double colourlayerdepthreduction = 0;
    /**
     * Ordered material names for coloured depth layers, replaced as a whole by
     * Coloured_Normal_Materials.
     */
    public String[] normalColouredMaterials = new String[]{ "water_00","water_05","water_10","water_15","water_20","water_25","water_deep"};
    public int initialsearchingscope = 0;
}

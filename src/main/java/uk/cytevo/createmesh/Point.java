package uk.cytevo.createmesh;

public class Point {

    public enum PointType {
        EDGE, WETEDGE, POINT, MARK, REFERENCE
    };

    public final double gpsx, gpsy;
    public final double x, y;
    public double z;
    public final PointType type;
    public int usedInMesh = 0;

    /**
     * Spherical approximation; a degree of longitude is this value times cos(latitude).
     */
    private static final double metresPerDegreeLat = 111194.92664455873;

    /**
     * create a point from the gpsx,gpsy coordinates in decimal degrees,
     * relative to a reference point and a correction factor applied to the gps
     * and height data.
     *
     * @param type type of the point
     * @param gpsx the x position as a decimal degree
     * @param gpsy the y position as a decimal degree
     * @param z the height in metres for the point
     * @param reference the reference point (for x,y values only)
     * @param correction the correction to apply to the Point data
     */
    public Point(PointType type, double gpsx, double gpsy, double z, Point reference, Point correction) {
        this.gpsx = gpsx;
        this.gpsy = gpsy;
        // gpsx and gpsy keep the uncorrected input, while z and the x,y below use the corrected
        // values.
        this.z = z + correction.z;
        this.type = type;
        double correctedgpsx = gpsx + correction.gpsx;
        double correctedgpsy = gpsy + correction.gpsy;
        // Longitude scale uses the mean latitude of this point and the reference; e.g. at 60
        // degrees cos is 0.5, so one degree of longitude is about 55597 m.
        double avLat = (correctedgpsy + reference.gpsy) / 2.0;
        double metresPerDegreeLong = metresPerDegreeLat * Math.cos(Math.toRadians(avLat));
        // x,y are metres east and north of the reference point, whose coordinates are taken
        // uncorrected.
        x = (correctedgpsx - reference.gpsx) * metresPerDegreeLong;
        y = (correctedgpsy - reference.gpsy) * metresPerDegreeLat;
    }

    /**
     * create a point from the gpsx,gpsy coordinates in decimal degrees,
     * relative to a reference point and a correction factor applied to the gps
     * and height data.
     *
     * @param gpsx the x position as a decimal degree
     * @param gpsy the y position as a decimal degree
     * @param z the height in metres for the point
     * @param reference the reference point (for x,y values only)
     * @param correction the correction to apply to the Point data
     */
    public Point(double gpsx, double gpsy, double z, Point reference, Point correction) {
        this(PointType.POINT, gpsx, gpsy, z, reference, correction);
    }

    /**
     * create a point using gps coordinate/height values (without translation to
     * x,y)
     *
     * @param gpsx the x position as a decimal degree
     * @param gpsy the y position as a decimal degree
     * @param z the height in metres for the point
     */
    public Point(double gpsx, double gpsy, double z) {
        type = PointType.POINT;
        this.gpsx = gpsx;
        this.gpsy = gpsy;
        this.z = z;
        // x,y are left at 0; such points carry only gps and height values, as a correction does.
        x = 0;
        y = 0;
    }

    /**
     * create a point using x,y values (without any translation to gps/z values)
     *
     * @param x
     * @param y
     */
    public Point(double x, double y) {
        type = PointType.POINT;
        gpsx = 0;
        gpsy = 0;
        z = 0;
        this.x = x;
        this.y = y;
    }

    /**
     * The unused boolean only separates this x,y,z constructor from the public gpsx,gpsy,z one,
     * which has the same three doubles.
     */
    private Point(boolean signature, double x, double y, double z) {
        type = PointType.POINT;
        gpsx = 0;
        gpsy = 0;
        this.z = z;
        this.x = x;
        this.y = y;
    }

    private Point(PointType type, double gpsx, double gpsy, double x, double y, double z) {
        this.type = type;
        this.gpsx = gpsx;
        this.gpsy = gpsy;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * get the correction point for use in the creation of other points.
     *
     * @param reference the Reference point (for position only)
     * @param correctPosition
     * @param correctHeight
     * @return the correction point (the differences between the reference
     * point and this point)
     */
    public Point getCorrection(Point reference, boolean correctPosition, boolean correctHeight) {
        if (correctPosition) {
            System.out.println("correcting position");
        }
        if (correctHeight) {
            System.out.println("correcting height");
        }
        // Each component is reference minus this, so adding it to this point's values gives the
        // reference; a disabled component is 0 and changes nothing.
        return new Point(correctPosition ? reference.gpsx - gpsx : 0,
                correctPosition ? reference.gpsy - gpsy : 0,
                correctHeight ? reference.z - z : 0);
    }

    /**
     * find the mid-point of two points. NOTE = for use in a wetedge only; the
     * Height (z) cannot be calculated and is set to the mid y value.
     *
     *
     * @param other the other point
     * @return the mid point.
     */
    public Point midPoint(Point other) {
        return new Point(true, (x + other.x) / 2.0, (y + other.y) / 2.0, (y + other.y) / 2.0);
    }

    public void addUsedInMesh() {
        usedInMesh++;
    }

    /**
     * Copies position and height under a new type; usedInMesh restarts at 0.
     */
    public Point clone(PointType type) {
        return new Point(type, gpsx, gpsy, x, y, z);
    }

    /**
     * WETEDGE counts as on the edge, as well as EDGE.
     */
    public boolean isOnEdge() {
        return type == PointType.EDGE || type == PointType.WETEDGE;
    }
}

package uk.cytevo.createmesh;

/**
 * An inclusive range of indices into the point list; an empty range has max one below min.
 */
public class Range {

    public final int min;
    public final int max;

    public Range(int min, int max) {
        this.min = min;
        this.max = max;
    }
}

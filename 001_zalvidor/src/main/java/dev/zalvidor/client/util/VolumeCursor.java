/*
 * Walks a linear index over every cell of a box and decodes that index into x, y and z, so a scan
 * can be resumed one step at a time.
 */
package dev.zalvidor.client.util;

/** Column-major cursor over a bounded scan volume; Y varies fastest, then Z, then X. */
public final class VolumeCursor {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int sizeY;
    private final int sizeZ;
    private final int total;
    private int index;

    public VolumeCursor(int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ) {
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) throw new IllegalArgumentException("Empty scan volume");
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        // Throws ArithmeticException if the cell count overflows an int, rather than wrapping
        // around.
        this.total = Math.multiplyExact(Math.multiplyExact(sizeX, sizeY), sizeZ);
    }

    public boolean done() {
        return index >= total;
    }

    /**
     * A column is one full run of Y values at a fixed X and Z.
     */
    public int column() {
        return index / sizeY;
    }

    public int x() {
        return minX + column() / sizeZ;
    }

    public int y() {
        return minY + index % sizeY;
    }

    public int z() {
        return minZ + column() % sizeZ;
    }

    public void advance() {
        if (!done()) index++;
    }

    public void skipColumn() {
        // Jumps to the start of the next column and clamps at total. For example, with sizeY 4 and
        // index 6 the column is 1, so index becomes 8.
        index = Math.min(total, (column() + 1) * sizeY);
    }

    public int total() {
        return total;
    }
}

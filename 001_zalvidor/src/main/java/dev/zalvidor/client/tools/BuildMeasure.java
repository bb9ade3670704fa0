/*
 * Describes a box of blocks between two inclusive corners and works out its size, footprint, solid
 * count, hollow-shell count and a 64-per-stack estimate, all computed on demand from the six
 * stored coordinates.
 */
package dev.zalvidor.client.tools;

public record BuildMeasure(int ax, int ay, int az, int bx, int by, int bz) {
    /**
     * Casts to long before abs and subtraction so extreme int corners cannot overflow; a span of
     * 4096 or more is rejected, so each side is at most 4096 blocks.
     */
    public BuildMeasure {
        if (Math.abs((long) ax) > 30_000_000 || Math.abs((long) az) > 30_000_000
                || Math.abs((long) bx) > 30_000_000 || Math.abs((long) bz) > 30_000_000
                || ay < -4096 || by < -4096 || ay > 4096 || by > 4096)
            throw new IllegalArgumentException("Invalid block coordinates.");
        if (Math.abs((long) ax - bx) >= 4096 || Math.abs((long) ay - by) >= 4096
                || Math.abs((long) az - bz) >= 4096)
            throw new IllegalArgumentException("Select at most 4096 blocks along each axis.");
    }

    public long width() {
        return Math.abs((long) ax - bx) + 1L;
    }

    public long height() {
        return Math.abs((long) ay - by) + 1L;
    }

    public long depth() {
        return Math.abs((long) az - bz) + 1L;
    }

    public long area() {
        return width() * depth();
    }

    public long volume() {
        return area() * height();
    }

    /**
     * Removes the interior box, each side shrunk by two and clamped at zero: 5×3×4 gives 60 −
     * 3·1·2 = 54, and any side of 1 or 2 makes the shell equal the volume.
     */
    public long shell() {
        return volume() - Math.max(0L, width() - 2L) * Math.max(0L, height() - 2L)
                * Math.max(0L, depth() - 2L);
    }

    /**
     * Rounds up, so 65 blocks give 2 stacks.
     */
    public long stacks() {
        return (volume() + 63L) / 64L;
    }

    public String dimensions() {
        return width() + " × " + height() + " × " + depth();
    }

    public String summary() {
        return dimensions() + " blocks; footprint " + area() + "; solid " + volume() + "; shell "
                + shell() + "; " + stacks() + " stacks of 64 (solid estimate).";
    }
}

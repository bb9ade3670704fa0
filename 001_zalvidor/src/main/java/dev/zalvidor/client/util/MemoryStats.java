/*
 * Builds a memory snapshot that combines the process's resident memory, read on Windows through
 * JNA from GetProcessMemoryInfo, with JVM heap figures from Runtime, and caches it for half a
 * second. sample() is the only entry point: it calls nativeSample(), which tries the extended
 * counter layout first and falls back to the basic layout, with read() handling the native call
 * for both. Static flags remember failures that will not change, so later calls skip those paths.
 * Any figure that cannot be obtained is reported as -1.
 */
package dev.zalvidor.client.util;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.StdCallLibrary;

public final class MemoryStats {
    private static Sample cached;
    private static long sampledAt;
    private static boolean nativeUnavailable;
    private static boolean extendedUnavailable;

    private MemoryStats() {
    }

    /**
     * Synchronized because the cache and the availability flags are shared static state. For
     * example, a sample taken at t is returned again at t+0.3s, and a new one is read at t+0.6s.
     */
    public static synchronized Sample sample() {
        long now = System.nanoTime();
        if (cached != null && now - sampledAt < 500_000_000L) return cached;
        NativeSample process = nativeSample();
        Runtime runtime = Runtime.getRuntime();
        // Heap used is the part of the currently committed heap that is not free; heapLimit is the
        // maximum the JVM may grow to.
        cached = new Sample(process.resident(), runtime.totalMemory() - runtime.freeMemory(), runtime.maxMemory(),
                process.privateResident());
        sampledAt = now;
        return cached;
    }

    private static NativeSample nativeSample() {
        // After a LinkageError the native path stays disabled for the rest of the run, and
        // non-Windows systems never attempt it.
        if (nativeUnavailable || !System.getProperty("os.name").startsWith("Windows")) return NativeSample.UNAVAILABLE;
        try {
            if (!extendedUnavailable) {
                ExtendedCounters counters = new ExtendedCounters();
                if (read(counters)) {
                    long resident = counters.workingSet.longValue();
                    long privateResident = counters.privateWorkingSet.longValue();
                    // A resident size of zero or less becomes -1. The private figure is kept only
                    // if it is positive and no larger than the resident size: 300 MB private
                    // against 400 MB resident is kept, while 500 MB becomes -1.
                    return new NativeSample(resident > 0L ? resident : -1L,
                            privateResident > 0L && privateResident <= resident ? privateResident : -1L);
                }
                // Only these two error codes disable the extended layout permanently; any other
                // failure tries the extended layout again on the next sample.
                if (Native.getLastError() == 87 || Native.getLastError() == 122) extendedUnavailable = true;
            }
            // The basic layout has no private working set, so privateResident is always -1 on this
            // path.
            Counters counters = new Counters();
            return read(counters) && counters.workingSet.longValue() > 0L ? new NativeSample(counters.workingSet.longValue(), -1L) : NativeSample.UNAVAILABLE;
        } catch (LinkageError ignored) {
            nativeUnavailable = true;
            return NativeSample.UNAVAILABLE;
        } catch (RuntimeException ignored) {
            return NativeSample.UNAVAILABLE;
        }
    }

    /**
     * cb tells the API how large the buffer is, which is how it tells the basic layout from the
     * extended one. write() copies the Java fields into native memory before the call, and read()
     * copies the results back only when the call succeeds.
     */
    private static boolean read(Counters counters) {
        counters.cb = counters.size();
        counters.write();
        boolean ok = Api.INSTANCE.K32GetProcessMemoryInfo(Kernel32.INSTANCE.GetCurrentProcess(), counters.getPointer(), counters.cb);
        if (ok) counters.read();
        return ok;
    }

    public interface Api extends StdCallLibrary {
        Api INSTANCE = Native.load("kernel32", Api.class);

        boolean K32GetProcessMemoryInfo(WinNT.HANDLE process, Pointer counters, int count);
    }

    /**
     * The field order must match the native struct layout. SIZE_T takes the platform's pointer
     * width.
     */
    @Structure.FieldOrder({"cb", "faults", "peakWorkingSet", "workingSet", "peakPaged", "paged",
            "peakNonPaged", "nonPaged", "pagefile", "peakPagefile"})
    public static class Counters extends Structure {
        public int cb;
        public int faults;
        public BaseTSD.SIZE_T peakWorkingSet;
        public BaseTSD.SIZE_T workingSet;
        public BaseTSD.SIZE_T peakPaged;
        public BaseTSD.SIZE_T paged;
        public BaseTSD.SIZE_T peakNonPaged;
        public BaseTSD.SIZE_T nonPaged;
        public BaseTSD.SIZE_T pagefile;
        public BaseTSD.SIZE_T peakPagefile;
    }

    /** Extension of {@link Counters}; the extra fields follow the base fields. */
    @Structure.FieldOrder({"privateUsage", "privateWorkingSet", "sharedCommit"})
    public static final class ExtendedCounters extends Counters {
        public BaseTSD.SIZE_T privateUsage;
        public BaseTSD.SIZE_T privateWorkingSet;
        public long sharedCommit;
    }

    /**
     * processBytes and privateBytes are -1 when unknown; the three-argument constructor fills
     * privateBytes with -1.
     */
    public record Sample(long processBytes, long heapUsed, long heapLimit, long privateBytes) {
        public Sample(long processBytes, long heapUsed, long heapLimit) {
            this(processBytes, heapUsed, heapLimit, -1L);
        }
    }

    private record NativeSample(long resident, long privateResident) {
        private static final NativeSample UNAVAILABLE = new NativeSample(-1L, -1L);
    }
}

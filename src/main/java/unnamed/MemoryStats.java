package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Memory and storage figures for the widget, all in bytes: RAM from /proc/meminfo, internal
 * storage (the data partition) and external storage (SD card) by StatFs.
 */
public final class MemoryStats {

    /**
     * Readable size: bytes below 1 KB as "B", otherwise KB, MB or GB with one decimal.
     */
    public static String formatBytes(final long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        final String[] units = {"KB", "MB", "GB"};
        // Example: 1536 bytes gives 1.5 KB and 1048576 gives 1.0 MB.
        double value = bytes / 1024.0;
        int unit = 0;
        // GB is the last unit, so 2 TB shows as 2048.0 GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // DecimalFormat uses the default locale, so the decimal separator may be a comma.
        return new DecimalFormat("#0.0").format(value) + " " + units[unit];
    }

    /**
     * RAM in use: MemTotal less MemFree.
     */
    public static long usedMemory() {
        // Each meminfo call reads the file again, so the two values may come from different
        // moments.
        return meminfo("MemTotal:") - meminfo("MemFree:");
    }

    public static long totalMemory() {
        return meminfo("MemTotal:");
    }

    /**
     * Internal storage in use on the data partition that holds the app's files.
     */
    public static long usedInternalStorage(final Context context) {
        return used(new StatFs(context.getFilesDir().getPath()));
    }

    public static long totalInternalStorage(final Context context) {
        return total(new StatFs(context.getFilesDir().getPath()));
    }

    /**
     * External storage (SD card) in use.
     */
    public static long usedExternalStorage() {
        return used(new StatFs(Environment.getExternalStorageDirectory().getPath()));
    }

    public static long totalExternalStorage() {
        return total(new StatFs(Environment.getExternalStorageDirectory().getPath()));
    }

    private static long total(final StatFs stat) {
        // Casting before the multiply keeps large volumes from overflowing int.
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    private static long used(final StatFs stat) {
        // Available blocks leave out reserved ones, so reserved blocks count as used.
        return (long) (stat.getBlockCount() - stat.getAvailableBlocks()) * stat.getBlockSize();
    }

    /**
     * Value of one /proc/meminfo line, given there in kB; 0 when the line or file is missing.
     */
    private static long meminfo(final String key) {
        try {
            final BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith(key)) {
                        // A line reads like "MemTotal:  2048 kB": the first number, times 1024,
                        // gives 2097152 bytes.
                        return Long.parseLong(line.substring(key.length()).trim().split("[ ]+")[0]) * 1024;
                    }
                }
            } finally {
                // Runs on the early return from inside the loop too.
                in.close();
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }
}

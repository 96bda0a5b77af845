package draverio.sdk;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core folders ("cpu0", "cpu1", ...) of the CPU sysfs folder, so counting the
 * accepted entries gives the number of cores.
 */
public final class CpuDirFilter implements FileFilter {
    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file) {
        return CPU_DIR.matcher(file.getName()).matches();
    }
}

/*
 * Measures this process's memory by running dumpsys meminfo in summary mode for its own pid and
 * parsing the output, line by line, into a MemoryData object. Only the recognized keys are stored,
 * and every other line is ignored.
 */
package launcher.diagnose;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.diagnose.MemoryData;
import log2.Logger;

public class MemoryChecker {
    private static final String TAG = "MemoryChecker";
    public MemoryData memoryInfo = new MemoryData();
    /**
     * Built once when the class loads, with the pid of the running process embedded in it.
     */
    public static final String dumpCommand = "dumpsys meminfo -s " + android.os.Process.myPid();

    public void run() {
        runMeminfoCommand();
    }

    public final void runMeminfoCommand() {
        try {
            Process process = Runtime.getRuntime().exec(dumpCommand);

            // The reader is closed by try-with-resources; read failures are logged at debug level,
            // while a failure to start the command is logged as an error.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    parseLine(line);
                }
            } catch (IOException e) {
                Logger.debugWithThrowable(TAG, "can not create buffered reader", e);
            }
        } catch (IOException e) {
            Logger.errorWithThrowable(TAG, "can not execute shell command", e);
        }
    }

    public final void parseLine(String line) {
        // A line without a colon holds no key-value pair, so it is skipped.
        if (!line.contains(":")) {
            return;
        }
        String[] divided = line.trim().split(":");
        for (int i = 0; i < divided.length; i++) {
            divided[i] = divided[i].trim();
        }
        // 一行含两组键值时，把第二组拆出来留待递归解析
        if (divided.length == 3) {
            // For example, "Views: 10  ViewRootImpl: 1" splits into Views, "10  ViewRootImpl" and
            // 1; the first word, 10, stays as the value, and "ViewRootImpl:1" is rebuilt as the
            // second pair.
            divided[2] = divided[1].split(" +")[1].trim() + ":" + divided[2];
            divided[1] = divided[1].split(" +")[0].trim();
        }
        // Values are parsed with Integer.valueOf, so each recognized key needs a plain integer
        // after its colon.
        switch (divided[0]) {
            case "Native Heap":
                memoryInfo.setNativeHeap(Integer.valueOf(divided[1]));
                break;
            case "Java Heap":
                memoryInfo.setJavaHeap(Integer.valueOf(divided[1]));
                break;
            case "Code":
                memoryInfo.setCode(Integer.valueOf(divided[1]));
                break;
            case "Stack":
                memoryInfo.setStack(Integer.valueOf(divided[1]));
                break;
            case "Graphics":
                memoryInfo.setGraphics(Integer.valueOf(divided[1]));
                break;
            case "Private Other":
                memoryInfo.setPrivateOther(Integer.valueOf(divided[1]));
                break;
            case "System":
                memoryInfo.setSystem(Integer.valueOf(divided[1]));
                break;
            case "Views":
                memoryInfo.setViews(Integer.valueOf(divided[1]));
                break;
            case "AppContexts":
                memoryInfo.setContext(Integer.valueOf(divided[1]));
                break;
            case "Activities":
                memoryInfo.setActivities(Integer.valueOf(divided[1]));
                break;
            default:
                break;
        }
        if (divided.length == 3) {
            // Recursion handles the rebuilt second pair, which holds only one colon, so it stops
            // after one level.
            parseLine(divided[2]);
        }
    }
}

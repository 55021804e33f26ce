// Stand-in for HyperLog (com.hypertrack:hyperlog), which no registry serves.
package com.hypertrack.hyperlog;

import android.content.Context;

import java.io.File;

/**
 * Device logs kept in one file of the app's files folder; the upload service reads it and deletes
 * it once the server has it.
 */
public class HyperLog {
    private static File logFile;

    /** The file of kept logs, or null when there are none. */
    public static synchronized File getDeviceLogsInFile(Context context) {
        logFile = new File(context.getFilesDir(), "hyperlog.log");
        return logFile.length() > 0 ? logFile : null;
    }

    public static synchronized void deleteLogs() {
        if (logFile != null) {
            logFile.delete();
        }
    }
}

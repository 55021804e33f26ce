package technology.dubaileading.maccess2.model;

/**
 * Body of the debug log upload: the log file as base64.
 */
public class LogDebug {
    private String file;

    /**
     * Takes text that is already base64; nothing here encodes it.
     */
    public void setFile(String file) {
        this.file = file;
    }
}

/*
 * Plain holder of capture settings. The fields start with defaults, the setters overwrite them,
 * and the getters read back whatever was last set.
 */
package technology.dubaileading.maccess2.utils;

/**
 * Settings of one iris capture, read from the capture preferences and handed to startCapture.
 */
public class IddkCaptureInfo {
    /**
     * Until a setter runs, a new instance asks for a count of 3, with capture operation mode,
     * capture mode and quality mode all 1. saveBest, showStream and prefixName keep Java's
     * defaults of false, false and null.
     */
    private int captureOperationMode = 1;
    private int count = 3;
    private int captureMode = 1;
    private int qualitymode = 1;
    private String prefixName;
    private boolean saveBest;
    private boolean showStream;

    public int getCaptureOperationMode() {
        return captureOperationMode;
    }

    public void setCaptureOperationMode(int captureOperationMode) {
        this.captureOperationMode = captureOperationMode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(int captureMode) {
        this.captureMode = captureMode;
    }

    public int getQualitymode() {
        return qualitymode;
    }

    public void setQualitymode(int qualitymode) {
        this.qualitymode = qualitymode;
    }

    public void setPrefixName(String prefixName) {
        this.prefixName = prefixName;
    }

    public boolean isSaveBest() {
        return saveBest;
    }

    public void setSaveBest(boolean saveBest) {
        this.saveBest = saveBest;
    }

    public boolean isShowStream() {
        return showStream;
    }

    public void setShowStream(boolean showStream) {
        this.showStream = showStream;
    }
}

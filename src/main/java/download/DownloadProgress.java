package download;

/**
 * The last known download state of one widget plugin: its status code and the percentage done.
 */
public class DownloadProgress {
    /**
     * Status code of the download, as reported by the download service.
     */
    public int status;

    /**
     * Percentage downloaded, 0 to 100.
     */
    public int progress;

    public DownloadProgress(int status, int progress) {
        // Stored as given; neither status nor progress is checked, and progress is not clamped to
        // 0 to 100.
        this.status = status;
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "DownloadProgress{status=" + status + ", progress=" + progress + "}";
    }
}

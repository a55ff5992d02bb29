/*
 * A test's listener gets onStart once, then progress reports, then onFinish once.
 */
package speedtest;

/**
 * Receives the events of a SpeedTestTask on the main thread.
 */
public interface ProgressCallback {

    void onStart();

    /**
     * Called while the download runs. The last report of a test has progress exactly 100.
     */
    void onProgress(SpeedReport report);

    void onFinish();
}

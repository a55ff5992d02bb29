/*
 * Mutable settings a SpeedTestTask reads: the caller sets listener, url and report before execute,
 * and the task writes the final report back.
 */
package speedtest;

import android.content.Context;

/**
 * What a SpeedTestTask downloads and whom it tells. mode 0 is the download test.
 */
public final class SpeedTestRequest {
    public final Context context;
    public ProgressCallback listener;
    public String url;
    public int mode;
    /**
     * Holds the final report once the test is done.
     */
    public SpeedReport report;

    public SpeedTestRequest(Context context) {
        this.context = context;
    }
}

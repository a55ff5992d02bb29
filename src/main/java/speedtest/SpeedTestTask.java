/*
 * Runs one HTTP download on AsyncTask's background thread and turns it into SpeedReports for
 * request.listener on the main thread. The listener gets onStart first, then throttled interim
 * reports while bytes arrive. One final report follows once the stream ends or fails, and onFinish
 * comes last. The final report is written into request.report, reusing the caller's object when
 * there is one.
 */
package speedtest;

import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download speed test: fetches request.url, counts the bytes and reports the progress (from
 * Content-Length) and the rate in bits per second. The last report always has progress 100, also
 * when the download fails, so the screen can move on.
 */
public final class SpeedTestTask extends AsyncTask<Void, SpeedReport, Void> {
    public final SpeedTestRequest request;
    public final int mode;

    public SpeedTestTask(SpeedTestRequest request, int mode) {
        this.request = request;
        this.mode = mode;
    }

    @Override
    protected void onPreExecute() {
        request.listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... params) {
        long start = System.currentTimeMillis();
        long bytes = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            // getContentLength gives -1 when the length is unknown, and every interim progress is
            // then 0.
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            // The clock restarts once the response stream is open, so connection setup is left out
            // of the rate.
            start = System.currentTimeMillis();
            byte[] buffer = new byte[8192];
            long lastReport = start;
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes += n;
                long now = System.currentTimeMillis();
                // Example: 3,000,000 of 12,000,000 bytes gives 25.
                float progress = length > 0 ? bytes * 100f / length : 0f;
                // Only the final report may say 100.
                if (now - lastReport >= 200 && progress < 100f) {
                    lastReport = now;
                    publishProgress(report(progress, bytes, now - start));
                }
            }
            in.close();
        } catch (Exception e) {
            Log.e("SpeedTestTask", "download failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached on success and on failure. After a failure, bytes holds what was read before it,
        // so the rate is partial or 0.
        SpeedReport last = request.report != null ? request.report : new SpeedReport();
        last.progress = 100f;
        last.speed = rate(bytes, System.currentTimeMillis() - start);
        request.report = last;
        publishProgress(last);
        return null;
    }

    @Override
    protected void onProgressUpdate(SpeedReport... reports) {
        // publishProgress is always called with one report, so only the first element matters.
        request.listener.onProgress(reports[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        request.listener.onFinish();
    }

    private static SpeedReport report(float progress, long bytes, long millis) {
        SpeedReport r = new SpeedReport();
        r.progress = progress;
        r.speed = rate(bytes, millis);
        return r;
    }

    /**
     * Bits per second for bytes read in millis.
     */
    private static BigDecimal rate(long bytes, long millis) {
        // Example: 1,000,000 bytes in 2,000 ms is 8,000,000,000 / 2,000 = 4,000,000 bits/s. The
        // max with 1 keeps a zero interval from dividing by zero.
        return BigDecimal.valueOf(bytes * 8000.0 / Math.max(millis, 1));
    }
}

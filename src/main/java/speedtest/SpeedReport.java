package speedtest;

import java.math.BigDecimal;

/**
 * One progress report of a speed test.
 */
public final class SpeedReport {
    /**
     * Percent done, 0 to 100.
     */
    public float progress;
    /**
     * Download rate in bits per second.
     */
    public BigDecimal speed = BigDecimal.ZERO;
}

/*
 * An OkHttp interceptor that retries a failed call up to three attempts in all. It sleeps one
 * second after the first failure and two after the second. A failure whose message is "Canceled"
 * (any case) is rethrown at once, and the third failure is rethrown unchanged.
 */
package app.tvui;

import xmlapi.XmlApiClient;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class RetryingInterceptor implements Interceptor {
    public final XmlApiClient delegate;

    public RetryingInterceptor(XmlApiClient xmlApiClient) {
        this.delegate = xmlApiClient;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        int attempt = 1;
        // up to three attempts, waiting one more second after each failure
        while (true) {
            try {
                // attempt stays within 1 to 3 here, since the catch rethrows on the third failure
                // before it could be incremented past it.
                return attempt <= 3 ? chain.proceed(request) : null;
            } catch (Exception failure) {
                // Any Exception from proceed is caught, unchecked ones included; only these two
                // cases end the loop by throwing.
                if ("Canceled".equalsIgnoreCase(failure.getMessage())) {
                    throw failure;
                } else if (attempt >= 3) {
                    throw failure;
                } else {
                    try {
                        Thread.sleep(attempt * 1000);
                        attempt++;
                    } catch (InterruptedException interrupted) {
                        // An interrupt during the backoff sleep ends retrying and surfaces as an
                        // unchecked exception.
                        throw new RuntimeException(interrupted);
                    }
                }
            }
        }
    }
}

package app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retries a request that fails with an I/O error or an unsuccessful response, up to maxRetry more
 * times, before the last result or failure reaches the caller.
 */
public class RetryInterceptor implements Interceptor {
    public final int maxRetry;

    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // At most maxRetry + 1 attempts: maxRetry 2 makes three calls, and zero or less makes one.
        // Retries follow each other with no delay.
        int retryCount = 0;
        while (true) {
            Response response;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                if (retryCount >= maxRetry) {
                    throw e;
                }
                retryCount++;
                continue;
            }
            if (response.isSuccessful() || retryCount >= maxRetry) {
                return response;
            }
            // Each discarded response is closed before the next attempt; only the returned one
            // stays open for the caller.
            response.close();
            retryCount++;
        }
    }
}

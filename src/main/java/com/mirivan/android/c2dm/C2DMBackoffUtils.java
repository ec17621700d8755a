package com.mirivan.android.c2dm;

/**
 * Supports exponential back off functionality.
 */
public class C2DMBackoffUtils {
    public static final long BACKOFF_SLOT_TIME_MILLIS = 15 * 1000; // first back off slot time
    public static final long MAX_BACKOFF_RETRY_TIME_MILLIS = 15 * 60 * 1000;   // upper bound for the retry time
    public static final long MAX_RETRY_NUM = 5;                    // retry numbers above this are treated as this value

    private C2DMBackoffUtils() {}

    /**
     * Supports exponential back off functionality.
     * 
     * @param  retryNum ideally should be (0..MAX_RETRY_NUM); negative values are
     *                  treated as 0, larger values as MAX_RETRY_NUM
     * @return milliseconds for retry
     */
    public static long getBackoffMillisForRetry(long retryNum) {
        // sanity check
        if (retryNum < 0) {
            retryNum = 0;
        } else if (retryNum > MAX_RETRY_NUM) {
            retryNum = MAX_RETRY_NUM;
        }
        double randomRange = Math.random(); // random factor
        double groupSize = Math.pow(2, retryNum); // size of the interval
        long milliseconds = (long) ((randomRange + 1) * groupSize * BACKOFF_SLOT_TIME_MILLIS);
        return Math.min(milliseconds, MAX_BACKOFF_RETRY_TIME_MILLIS);
    }
}

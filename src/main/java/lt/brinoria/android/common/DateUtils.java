/*
 * Static helpers for time values, plus an adapter that turns a blocking Callable into an RxJava
 * Observable, which the database and preference stores use for background writes. The class holds
 * only static members.
 */
package lt.brinoria.android.common;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;

public abstract class DateUtils {
    private static final String TAG = DateUtils.class.getSimpleName();
    private static int retryCount = 0;
    private static DateFormat dateFormat = null;

    /**
     * Built lazily once and shared by every caller. SimpleDateFormat keeps mutable state, so the
     * instance must not be used from two threads at once.
     */
    public static DateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(String.format("%s %s",
                    "yyyy-MM-dd", "HH:mm"), Locale.US);
        }
        return dateFormat;
    }

    /**
     * Converts H:mm text to minutes, e.g. 07:45 gives 60*7+45 = 465. Null, empty or not exactly
     * two parts gives 0, and a non-numeric part throws NumberFormatException.
     */
    public static int parseMinutes(String text) {
        int result = 0;
        if (!TextUtils.isEmpty(text)) {
            String[] parts = text.split(":");
            if (parts.length == 2) {
                result = 60 * Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]);
            }
        }
        return result;
    }

    /**
     * A missing key reads as 0, giving the epoch Date.
     */
    public static Date readDate(SharedPreferences preferences, String key) {
        long value = preferences.getLong(key, 0);
        return new Date(value);
    }

    /**
     * Calls the callable once per subscription, emits its result and completes. An exception is
     * logged to Crashlytics and printed, not passed to onError.
     */
    public static <T> Observable<T> fromCallable(final Callable<T> callable) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                emitValue(subscriber);
            }

            // onCompleted follows only a successful onNext. After an exception, the subscriber
            // receives neither call.
            public void emitValue(Subscriber<? super T> subscriber) {
                try {
                    subscriber.onNext(callable.call());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }
}

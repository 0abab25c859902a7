/*
 * Records when genres were last saved, as a millisecond timestamp under the GENRES_DATE key of the
 * app's default SharedPreferences. A lazily created singleton holds the preferences. Both readers
 * return the same Date, and both save methods perform the same write, each as a cold Observable
 * that runs on an io thread and reports on the main thread.
 */
package lt.brinoria.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GenresDateStore {
    private static GenresDateStore instance = null;
    private final SharedPreferences preferences;

    private GenresDateStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The application context is stored so the static instance keeps no Activity alive.
     */
    public static GenresDateStore getInstance(Context context) {
        if (instance == null) {
            assert context != null;
            instance = new GenresDateStore(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns the epoch Date until a save has run.
     */
    public Date getGenresDate() {
        return DateUtils.readDate(preferences, "GENRES_DATE");
    }

    /**
     * commit writes synchronously, which is why the work is moved to an io thread. Nothing is
     * stored until the Observable is subscribed.
     */
    public Observable<Void> saveGenresDate() {
        return DateUtils.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                //noinspection CommitPrefEdits
                preferences.edit().putLong("GENRES_DATE", System.currentTimeMillis()).commit();
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Date readGenresDate() {
        return DateUtils.readDate(preferences, "GENRES_DATE");
    }

    public Observable<Void> saveGenresDateAsync() {
        return DateUtils.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                //noinspection CommitPrefEdits
                preferences.edit().putLong("GENRES_DATE", System.currentTimeMillis()).commit();
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

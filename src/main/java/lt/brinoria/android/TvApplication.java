/*
 * Application subclass that serves as the app-wide holder for shared services. It lazily creates
 * one ApiService and one RxJava IO scheduler, and keeps a last-update timestamp. On creation it
 * starts Crashlytics through Fabric and initialises the GenresDateStore and DatabaseManager
 * singletons. Other components reach it with from(context), and channel favourite changes go
 * through it to the database.
 */
package lt.brinoria.android;

import android.app.Application;
import android.content.Context;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;

import lt.brinoria.android.common.ApiService;
import lt.brinoria.android.common.DatabaseManager;
import lt.brinoria.android.common.GenresDateStore;

import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TvApplication extends Application {

    private ApiService apiService;
    private Scheduler ioScheduler;
    /**
     * Milliseconds since the epoch, from System.currentTimeMillis; it stays 0 until
     * updateLastUpdateTime is first called.
     */
    private long lastUpdateTime = 0;

    public static TvApplication from(Context context) {
        // Class.cast throws ClassCastException if the application context is not a TvApplication.
        return TvApplication.class.cast(context.getApplicationContext());
    }

    public ApiService getApiService() {
        if (apiService == null) {
            // Created on first use and reused on every later call.
            apiService = ApiService.ApiServiceFactory.create();
        }
        return apiService;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void updateLastUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
    }

    public Scheduler getIoScheduler() {
        if (ioScheduler == null) {
            ioScheduler = Schedulers.io();
        }
        return ioScheduler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        GenresDateStore.getInstance(this);
        DatabaseManager.getInstance(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DatabaseManager.close();
    }

    public void setChannelFavourite(int channelId, boolean isFavourite) {
        // Subscribing is what delivers the setFavourite result; the Void value is handed to
        // onSaved.
        DatabaseManager.getInstance(this)
                .setFavourite(channelId, isFavourite)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onSaved(aVoid);
                    }

                    public void onSaved(Void aVoid) {
                    }
                });
    }
}

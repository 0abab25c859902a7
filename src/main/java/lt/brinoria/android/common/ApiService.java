/*
 * Declares the JSON HTTP API as a Retrofit interface and provides a factory that builds its
 * implementation. Each method returns an RxJava Observable. When that Observable is subscribed, it
 * issues one GET, parses the body with Gson into the matching model list type and emits it. The
 * factory wires in an OkHttp client whose interceptor rewrites every request before it is sent,
 * and reads the base URL from a system property.
 */
package lt.brinoria.android.common;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import lt.brinoria.android.common.model.ChannelList;
import lt.brinoria.android.common.model.GenreList;
import lt.brinoria.android.common.model.ProgramEntryList;
import lt.brinoria.android.common.model.ProgramList;
import lt.brinoria.android.common.model.ShowList;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

public interface ApiService {

    @GET("api/channels")
    Observable<ChannelList> listChannels();

    /**
     * channelId fills the {id} path segment, e.g. 5 gives api/current/5.
     */
    @GET("api/current/{id}")
    Observable<ProgramList> listCurrent(@Path("id") int channelId);

    @GET("api/current")
    Observable<ProgramList> listCurrentByIds(@Query("ids") String ids);

    @GET("api/genres")
    Observable<GenreList> listGenres();

    @GET("api/announcements/{date}")
    Observable<ProgramEntryList> listAnnouncements(@Path("date") String date);

    /**
     * Both arguments fill path segments in order, e.g. channel 5 and date d give api/shows/5/d.
     */
    @GET("api/shows/{id}/{date}")
    Observable<ShowList> listShows(@Path("id") int channelId, @Path("date") String date);

    class ApiServiceFactory {

        public static ApiService create() {
            OkHttpClient client = new OkHttpClient();

            // FORCE_NETWORK makes every call skip the HTTP cache, and the Accept header replaces
            // any earlier value. The method and body are copied over unchanged.
            Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Request newRequest = request
                            .newBuilder()
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .header("Accept", "application/json")
                            .method(request.method(), request.body())
                            .build();
                    return chain.proceed(newRequest);
                }
            };
            client.interceptors().add(interceptor);

            // The api.endpoint system property overrides the default. The base URL needs a
            // trailing slash so that relative paths like api/channels resolve beneath it instead
            // of replacing its last segment.
            String endpoint = System.getProperty("api.endpoint", "http://api.example/");
            return new Retrofit.Builder()
                    .baseUrl(endpoint)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build().create(ApiService.class);
        }
    }
}

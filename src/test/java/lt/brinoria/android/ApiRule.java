package lt.brinoria.android;

import com.google.gson.Gson;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

import rx.Observable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lt.brinoria.android.common.model.Channel;
import lt.brinoria.android.common.model.ChannelList;
import lt.brinoria.android.common.model.Program;
import lt.brinoria.android.common.model.ProgramList;
import lt.brinoria.android.common.model.UpcomingShow;
import lt.brinoria.android.common.model.UpcomingShowList;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local API server for one test: answers each path with the JSON of the object given for it
 * (404 otherwise), and points the app at it through the api.endpoint setting.
 */
public class ApiRule extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    private final Map<String, Object> answers = new HashMap<>();

    public ApiRule answer(String path, Object body) {
        answers.put(path, body);
        return this;
    }

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Object body = answers.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setBody(new Gson().toJson(body));
            }
        });
        server.start();
        System.setProperty("api.endpoint", server.url("/").toString());
    }

    @Override
    protected void after() {
        System.clearProperty("api.endpoint");
        try {
            server.shutdown();
        } catch (java.io.IOException ignored) {
        }
    }

    /**
     * Runs the main looper until done holds: answers arrive from rx's io threads, and each round
     * moves the clock on by a frame so that layout passes run.
     */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Subscribes to a save and runs the main looper until it completes.
     */
    public static void await(Observable<Void> save) {
        final boolean[] done = {false};
        save.doOnCompleted(() -> done[0] = true).subscribe();
        idleUntil(() -> done[0]);
    }

    public static Channel channel(int id, String name, int genreId, String genre) {
        Channel channel = new Channel();
        channel.id = id;
        channel.televizija = name;
        channel.zanro_id = genreId;
        channel.zanras = genre;
        return channel;
    }

    public static ChannelList channels(Channel... channels) {
        ChannelList list = new ChannelList();
        list.addAll(Arrays.asList(channels));
        return list;
    }

    /**
     * "HH:mm" of now plus the given minutes.
     */
    public static String clock(int minutesFromNow) {
        return new SimpleDateFormat("HH:mm", Locale.US)
                .format(new Date(new Date().getTime() + minutesFromNow * 60000L));
    }

    /**
     * Programs on air since half an hour ago, each with the given channel and title, and one next
     * show in half an hour.
     */
    public static ProgramList onAir(String... channelsAndTitles) {
        ProgramList list = new ProgramList();
        for (int i = 0; i < channelsAndTitles.length; i += 2) {
            Program program = new Program();
            program.id = i + 1;
            program.zanro_id = 1;
            program.televizija = channelsAndTitles[i];
            program.pavadinimas = channelsAndTitles[i + 1];
            program.laikas = clock(-30);
            program.kitos_laidos = new UpcomingShowList();
            UpcomingShow next = new UpcomingShow();
            next.laikas = clock(30);
            next.pavadinimas = "Po to " + i;
            program.kitos_laidos.add(next);
            list.add(program);
        }
        return list;
    }

    public static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }
}

package lt.brinoria.android;

import com.google.gson.Gson;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
     * Runs the main looper until done holds: answers arrive from rx's io threads.
     */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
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
}

package lt.brinoria.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * rx's Schedulers probe android.os.Build through the system class loader, which holds the
 * unshadowed framework jar under Robolectric; this answers from the shadowed Build instead.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
}

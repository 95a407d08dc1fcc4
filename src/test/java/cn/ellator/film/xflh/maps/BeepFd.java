package cn.ellator.film.xflh.maps;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Closing a raw resource's descriptor runs Robolectric's FileDescriptor interceptor, which needs
 * --add-opens java.base/java.io=ALL-UNNAMED on the test JVM (the pom's argLine has none yet): here
 * the close is left to the JVM.
 */
@Implements(AssetFileDescriptor.class)
public class BeepFd {
    @Implementation
    protected void close() {
    }
}

package go;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for gomobile's go.Seq runtime, which binds Java to the native Go qnet library
 * (libgojni). That library can't be had here, so nothing is loaded: this keeps the Java side's
 * reference bookkeeping only, and com.cm.speech.streaming.Streaming's native methods stay
 * unlinked (the SDK then streams over HTTP, see AsrReq).
 */
public final class Seq {

    /** A Java object that stands for a Go object. */
    public interface Proxy {
        int incRefnum();
    }

    private static final Map<Object, Integer> refs = new IdentityHashMap<>();

    private Seq() {
    }

    /**
     * Loads no library, whereas gomobile's Seq loads gojni when its class is initialized.
     */
    public static void touch() {
    }

    public static synchronized void trackGoRef(int refnum, Object proxy) {
        refs.put(proxy, refnum);
    }

    public static synchronized void incGoRef(int refnum, Object proxy) {
        refs.put(proxy, refnum);
    }
}

// Stand-in for leo618's ZipManager library (com.leo618.zip), which no registry serves: only the
// members the app calls.
package com.leo618.zip;

/** Told on the main thread when zipping starts, how far it is, and whether it worked. */
public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}

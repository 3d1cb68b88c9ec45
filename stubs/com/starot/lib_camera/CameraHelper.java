// Stand-in for the maker's camera library (com.starot.lib_camera), which is not served: a photo is
// taken by the system camera app and images are picked with the system picker, then handed to the
// listener as files under the app's external files folder (shared through the app's FileProvider,
// authority <package>.provider). Only the members WebViewAct calls.
package com.starot.lib_camera;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraHelper {
    private static final int REQUEST_CAMERA = 7001;
    private static final int REQUEST_ALBUM = 7002;
    private static final CameraHelper instance = new CameraHelper();

    private Activity activity;
    private CameraListener listener;
    private File photo;
    private File albumDir;
    private String albumName;
    private int albumMax;

    public interface CameraListener {
        void onCameraFileReady(String path);

        void onImagesSelected(List<String> imgPath);
    }

    public static CameraHelper with(Activity activity) {
        instance.activity = activity;
        return instance;
    }

    public CameraHelper setOnNoCameraListener(CameraListener listener) {
        this.listener = listener;
        return this;
    }

    /** A photo into dir/name.jpg; the last argument (crop) is not offered by the system camera. */
    public void openCamera(String dir, String name, String packageName, boolean crop) {
        photo = new File(folder(dir), name + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, packageName + ".provider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Up to max images, copied to dir/name_N.jpg. */
    public void openAlbum(int max, String dir, String name, boolean crop) {
        albumDir = folder(dir);
        albumName = name;
        albumMax = max;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // cancelled: no files, so the page's chooser is answered and can open again
            listener.onImagesSelected(new ArrayList<>());
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            listener.onCameraFileReady(photo.getPath());
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            List<String> paths = new ArrayList<>();
            for (int i = 0; i < uris.size() && i < albumMax; i++) {
                File file = new File(albumDir, albumName + "_" + i + ".jpg");
                if (copy(uris.get(i), file)) {
                    paths.add(file.getPath());
                }
            }
            listener.onImagesSelected(paths);
        }
    }

    private boolean copy(Uri uri, File file) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private File folder(String dir) {
        File folder = new File(activity.getExternalFilesDir(null), dir);
        folder.mkdirs();
        return folder;
    }
}

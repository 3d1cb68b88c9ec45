/*
 * Builds version-check requests to the backend, downloads firmware files, and assembles the device
 * page's rows from DeviceComponent. Both checks go through BackendCall.post, so they carry the
 * user fields as well, while the download goes straight to XRetrofit with the given url. Download
 * results are posted through a main-thread Handler, and progress and redirects are ignored.
 */
package com.mivolor.etoolc.api;

import android.os.Handler;
import android.os.Looper;

import com.welnonix.lib_base.retrofit.XRetrofit;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.retrofit.api.TransferCallbacks;
import com.mivolor.etoolc.ble.config.BleConfig;
import com.mivolor.etoolc.bean.DevUpdateBean;
import com.mivolor.etoolc.bean.UpdateAppVersionBean;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.dto.SettingItemDto;
import com.mivolor.etoolc.fragment.device.DeviceConnectFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * App and firmware updates: the version checks against the backend, the firmware download into
 * rootPath/dev, and the device's rows on the device page.
 */
public class DevUpdateApi {
    /** The version the app reports, as the settings page's check sends it. */
    static final String APP_VERSION = "1.1.0";

    /**
     * Bound to the main looper, so download results reach the callback on the main thread whatever
     * thread the download reports from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void checkApp(SimpleCallback<UpdateAppVersionBean> callback) {
        Map<String, Object> params = new HashMap<>();
        // Sends the fixed APP_VERSION, not a value read from the installed package, so the answer
        // depends on that constant.
        params.put("app_version", APP_VERSION);
        params.put("system", "android");
        BackendCall.post(UpdateAppVersionBean.class, "app/app_version", params, callback);
    }

    /**
     * Sends the connected device's serial number, firmware and resource versions.
     */
    public void checkUpdate(SimpleCallback<DevUpdateBean> callback) {
        DeviceComponent device = DeviceComponent.getInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("sn", device.getSn());
        params.put("firmware", device.getFirmwareVersion());
        params.put("resource", device.getResource());
        // The three values are read at call time, so the request sends whatever DeviceComponent
        // holds at that moment.
        BackendCall.post(DevUpdateBean.class, "device/firmware", params, callback);
    }

    /**
     * Downloads the file at url into rootPath/dev (a file already there is handed back as it is) and
     * answers its path on the main thread.
     */
    public void downloadFirmware(String url, SimpleCallback<String> callback) {
        // The target directory sits under the TTS root path; for example, a root of /data/x gives
        // /data/x/dev.
        String dir = TtsComponent.getInstance().getTtsConfig().getRootPath() + "/dev";
        XRetrofit.getInstance().baseUrl(BackendCall.API).download(url, dir, new TransferCallbacks.DownloadCallback() {
            @Override
            public void onProgress(int data) {
            }

            @Override
            public void onFile(String path) {
                // Only the final file path is passed on, hopped onto the main thread.
                mainHandler.post(() -> callback.onSuccess(path));
            }

            @Override
            public void onError(Throwable e) {
                mainHandler.post(() -> callback.onError(e));
            }

            @Override
            public void onRedirect(String url) {
            }
        });
    }

    /**
     * The device page's rows by tag: 0 name (renamed by a tap), 1 serial number, 2 firmware (a tap
     * checks for an update), 3 resource version.
     */
    public ArrayList<SettingItemDto> buildDeviceInfo(DeviceConnectFragment fragment) {
        DeviceComponent device = DeviceComponent.getInstance();
        ArrayList<SettingItemDto> items = new ArrayList<>();
        // The values are read from DeviceComponent once per call, so a list built before a rename
        // or update keeps the old text.
        items.add(new SettingItemDto("设备名称", device.getModel(), 1, 0));
        items.add(new SettingItemDto("序列号", device.getSn(), 0, 1));
        items.add(new SettingItemDto("固件版本", device.getFirmwareVersion(), 1, 2));
        items.add(new SettingItemDto("资源版本", device.getResource(), 0, 3));
        return items;
    }

    /**
     * Whether the link carries more than 20 bytes a packet, so the device takes the 28-byte name
     * frame (a name of up to 26 bytes) instead of the 20-byte one.
     */
    public boolean isVersionSupported() {
        // Example: a packet size of 20 gives false and the 20-byte frame, while 23 gives true and
        // the 28-byte frame.
        return BleConfig.packetSize > 20;
    }
}

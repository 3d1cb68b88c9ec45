// Stand-in for the backend's update service (part of the app's backend, a server these machines
// lack): the app's version check and the device's firmware check, against the releases it holds.
// The app release starts at the version the app reports (1.1.0); publishApp puts out a newer one. The
// firmware release is the one the stand-in device carries (1.00.07, resource R1.0.03); its files are
// served from stubs/static/firmware/. What the app and the device last sent is kept per user.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UpdateRoutes {
    private static String appVersion = "1.1.0";
    private static String appMinVersion = "1.0.0";
    private static String appContent = "";
    private static final String FIRMWARE = "1.00.07";
    private static final String FIRMWARE_MIN = "1.00.00";
    private static final String RESOURCE = "R1.0.03";
    private static final String FILES = "http://static.example/firmware/";

    private UpdateRoutes() {
    }

    /** A new app release; apps older than minVersion must update. */
    public static synchronized void publishApp(String version, String minVersion, String content) {
        appVersion = version;
        appMinVersion = minVersion;
        appContent = content;
    }

    static void register() {
        Backend.route("/1/api/app/app_version", call -> {
            String version = call.param("app_version");
            if (version.isEmpty()) {
                return Backend.fail(Backend.RET_FAILED, "缺少版本号");
            }
            if (call.userId != null) {
                Backend.store(call.userId).put("app_version", version);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            synchronized (UpdateRoutes.class) {
                answer.put("upgrade", compare(version, appMinVersion) < 0 ? 2 : compare(version, appVersion) < 0 ? 1 : 0);
                answer.put("content", appContent);
                answer.put("dl_url", "http://static.example/app/etool-" + appVersion + ".apk");
            }
            return Backend.ok(answer);
        });
        Backend.route("/1/api/device/firmware", call -> {
            String firmware = call.param("firmware");
            if (call.param("sn").isEmpty() || firmware.isEmpty()) {
                return Backend.fail(Backend.RET_FAILED, "设备信息不完整");
            }
            if (call.userId != null) {
                Backend.store(call.userId).put("device", new LinkedHashMap<>(call.params));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("latest_version", compare(firmware, FIRMWARE) >= 0);
            answer.put("mandatory", compare(firmware, FIRMWARE_MIN) < 0);
            answer.put("latest_firm", FIRMWARE);
            answer.put("firm", FILES + FIRMWARE + ".bin");
            answer.put("res", call.param("resource").equals(RESOURCE) ? "" : FILES + RESOURCE + ".bin");
            return Backend.ok(answer);
        });
    }

    /** Compares the numbers in two versions ("1.00.07" against "1.0.8", "R1.0.03"), left to right. */
    static int compare(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}

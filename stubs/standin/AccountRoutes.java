// Stand-in for the backend's sign-in service (SMS code and log-in), a sign-in service that is not
// rebuilt: it sends no SMS and accepts any code of digits. A log-in answers the user of the phone
// (the same id each time), a new token, and a device bind code built from the phone (32 hex digits,
// the 16 bytes the app sends to the pen), and sets the user_id and access_token cookies the app
// reads. Each log-in replaces the user's earlier token (see Backend).
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class AccountRoutes {
    private static final Map<String, String> usersByPhone = new ConcurrentHashMap<>();
    private static final AtomicInteger nextUser = new AtomicInteger(10001);

    private AccountRoutes() {
    }

    static void register() {
        Backend.route("/1/api/user/send_code", call -> {
            String phone = call.param("phone");
            return phone.matches("1\\d{10}")
                    ? Backend.ok(null)
                    : Backend.fail(Backend.RET_FAILED, "请输入正确的手机号");
        });
        Backend.route("/1/api/user/login", call -> {
            String phone = call.param("phone");
            if (!phone.matches("1\\d{10}")) {
                return Backend.fail(Backend.RET_FAILED, "请输入正确的手机号");
            }
            // Any 4 to 6 digits pass, because no code was ever issued to compare with, while an
            // SMS log-in checks the code it texted.
            if (!call.param("code").matches("\\d{4,6}")) {
                return Backend.fail(Backend.RET_FAILED, "验证码错误");
            }
            // Users exist only in this in-memory map, numbered from 10001 in order of first
            // log-in, so they are lost when the JVM ends.
            String userId = usersByPhone.computeIfAbsent(phone, p -> String.valueOf(nextUser.getAndIncrement()));
            String token = Backend.newToken(userId);
            Backend.store(userId).put("phone", phone);
            call.setCookie("user_id", userId);
            call.setCookie("access_token", token);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("userId", userId);
            user.put("phone", phone);
            user.put("authorization", token);
            user.put("deviceBindCode", md5(phone));
            return Backend.ok(user);
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the backend's user-centre service, part of the app's backend, a server these machines
// lack: feedback (kept in the user's store under "feedback", in the order sent), the child's profile
// (its fields as sent, under "baby") and the address of the repair page (a static page here).
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class MeRoutes {
    static final String[] BABY_FIELDS = {"nickname", "sex", "school", "grade"};

    private MeRoutes() {
    }

    @SuppressWarnings("unchecked")
    static void register() {
        Backend.route("/1/api/feedback/add", TextbookRoutes.signedIn(call -> {
            if (call.param("content").isEmpty()) {
                return Backend.fail(Backend.RET_FAILED, "请输入反馈内容");
            }
            Map<String, Object> feedback = new LinkedHashMap<>();
            feedback.put("content", call.param("content"));
            feedback.put("contact", call.param("contact"));
            ((List<Object>) Backend.store(call.userId).computeIfAbsent("feedback", k -> new CopyOnWriteArrayList<>()))
                    .add(feedback);
            return Backend.ok(null);
        }));
        Backend.route("/1/api/baby/info", TextbookRoutes.signedIn(call ->
                Backend.ok(Backend.store(call.userId).getOrDefault("baby", Map.of()))));
        Backend.route("/1/api/baby/update", TextbookRoutes.signedIn(call -> {
            Map<String, Object> baby = new LinkedHashMap<>();
            for (String field : BABY_FIELDS) {
                baby.put(field, call.param(field));
            }
            Backend.store(call.userId).put("baby", baby);
            return Backend.ok(baby);
        }));
        Backend.route("/1/api/user/maintain", call ->
                Backend.ok(Map.of("maintain_url", "http://static.example/html/maintain.html")));
    }
}

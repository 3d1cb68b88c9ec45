// Stand-in for the backend's textbook service (part of the app's backend, a server these machines
// lack). The catalogue (grades, their presses, each press's books with units and words) is read from
// textbooks.json beside this file (or the folder the property backend.data names); a book's
// textbook_num is its count of words. Each user also has word books of their own (textbook_type 2,
// group "我的"), starting with a "生词本". Kept per user (Backend.store): the current textbook (the
// last one whose progress was asked for), the own books, the days studied ("study_days", dates) and
// the words learned per book ("learned:" + textbook id, word ids), which the study endpoints add to.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class TextbookRoutes {
    static final int TYPE_TEXTBOOK = 1;
    static final int TYPE_OWN = 2;
    private static final Gson GSON = new Gson();
    private static final AtomicInteger nextOwnBook = new AtomicInteger(900001);

    private TextbookRoutes() {
    }

    static void register() {
        Backend.route("/1/api/textbook/user_book", signedIn(call -> {
            Map<String, Object> store = Backend.store(call.userId);
            Map<String, Object> book = new LinkedHashMap<>();
            book.put("textbook_id", store.getOrDefault("textbook_id", 0));
            book.put("textbook_type", store.getOrDefault("textbook_type", 0));
            return Backend.ok(book);
        }));
        Backend.route("/1/api/textbook/list", signedIn(call -> {
            List<Object> groups = new ArrayList<>();
            for (JsonElement element : catalogue()) {
                JsonObject group = element.getAsJsonObject();
                JsonArray presses = group.getAsJsonArray("presses");
                JsonObject first = presses.get(0).getAsJsonObject();
                List<Object> pressList = new ArrayList<>();
                for (JsonElement press : presses) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("press_id", press.getAsJsonObject().get("press_id").getAsInt());
                    item.put("press_name", press.getAsJsonObject().get("press_name").getAsString());
                    pressList.add(item);
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("classify_id", group.get("classify_id").getAsInt());
                row.put("book_type", group.get("book_type").getAsString());
                row.put("press_name", first.get("press_name").getAsString());
                row.put("press_list", pressList);
                row.put("book_list", summaries(first));
                groups.add(row);
            }
            List<Object> own = new ArrayList<>();
            for (Map<String, Object> book : ownBooks(call.userId)) {
                own.add(summary(book));
            }
            Map<String, Object> mine = new LinkedHashMap<>();
            mine.put("book_type", "我的");
            mine.put("book_list", own);
            groups.add(mine);
            return Backend.ok(Map.of("books", groups));
        }));
        Backend.route("/1/api/textbook/press_books", signedIn(call -> {
            for (JsonElement group : catalogue()) {
                if (!call.param("classify_id").equals(group.getAsJsonObject().get("classify_id").getAsString())) {
                    continue;
                }
                for (JsonElement press : group.getAsJsonObject().getAsJsonArray("presses")) {
                    if (call.param("press_id").equals(press.getAsJsonObject().get("press_id").getAsString())) {
                        return Backend.ok(Map.of("textbook", summaries(press.getAsJsonObject())));
                    }
                }
            }
            return Backend.fail(Backend.RET_FAILED, "没有该出版社的教材");
        }));
        Backend.route("/1/api/textbook/add_book", signedIn(call -> {
            String name = call.param("textbook_name");
            if (name.isEmpty()) {
                return Backend.fail(Backend.RET_FAILED, "词书名称不能为空");
            }
            Map<String, Object> book = ownBook(name);
            ownBooks(call.userId).add(book);
            return Backend.ok(summary(book));
        }));
        Backend.route("/1/api/textbook/progress", signedIn(call -> {
            Map<String, Object> book = findBook(call.userId, intParam(call, "textbook_id"));
            if (book == null) {
                return Backend.fail(Backend.RET_FAILED, "教材不存在");
            }
            Map<String, Object> store = Backend.store(call.userId);
            store.put("textbook_id", book.get("textbook_id"));
            store.put("textbook_type", book.get("textbook_type"));
            Map<String, Object> progress = new LinkedHashMap<>(summary(book));
            progress.put("version", 1);
            progress.put("press_id", book.get("press_id"));
            progress.put("press_name", book.get("press_name"));
            progress.put("mywords", learned(call.userId, (Integer) book.get("textbook_id")).size());
            return Backend.ok(progress);
        }));
        Backend.route("/1/api/study/days", signedIn(call -> {
            Map<String, Object> store = Backend.store(call.userId);
            int words = 0;
            for (Map.Entry<String, Object> entry : store.entrySet()) {
                if (entry.getKey().startsWith("learned:")) {
                    words += ((Collection<?>) entry.getValue()).size();
                }
            }
            Map<String, Object> days = new LinkedHashMap<>();
            days.put("days", ((Collection<?>) store.getOrDefault("study_days", List.of())).size());
            days.put("words", words);
            return Backend.ok(days);
        }));
    }

    /** Routes that need a signed-in user. */
    static Backend.Route signedIn(Backend.Route route) {
        return call -> call.userId == null ? Backend.fail(Backend.RET_FAILED, "请先登录") : route.answer(call);
    }

    static int intParam(Backend.Call call, String name) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A book of the catalogue or of the user's own, with textbook_type, press_id, press_name (a
     * catalogue book) and its units ("units": [{unit_id, unit_name, words: [{word_id, word,
     * basic_mean}]}]); null if there is none with that id.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> findBook(String userId, int textbookId) throws IOException {
        for (Map<String, Object> book : ownBooks(userId)) {
            if ((Integer) book.get("textbook_id") == textbookId) {
                return book;
            }
        }
        for (JsonElement group : catalogue()) {
            for (JsonElement press : group.getAsJsonObject().getAsJsonArray("presses")) {
                for (JsonElement book : press.getAsJsonObject().getAsJsonArray("books")) {
                    if (book.getAsJsonObject().get("textbook_id").getAsInt() == textbookId) {
                        Map<String, Object> found = GSON.fromJson(book, LinkedHashMap.class);
                        found.put("textbook_id", textbookId);
                        found.put("textbook_type", TYPE_TEXTBOOK);
                        found.put("press_id", press.getAsJsonObject().get("press_id").getAsInt());
                        found.put("press_name", press.getAsJsonObject().get("press_name").getAsString());
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** The word ids the user has learned in a book. */
    @SuppressWarnings("unchecked")
    static Collection<Object> learned(String userId, int textbookId) {
        return (Collection<Object>) Backend.store(userId).computeIfAbsent("learned:" + textbookId,
                key -> new CopyOnWriteArrayList<>());
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> ownBooks(String userId) {
        return (List<Map<String, Object>>) Backend.store(userId).computeIfAbsent("own_books", key -> {
            List<Map<String, Object>> books = new CopyOnWriteArrayList<>();
            books.add(ownBook("生词本"));
            return books;
        });
    }

    private static Map<String, Object> ownBook(String name) {
        Map<String, Object> unit = new LinkedHashMap<>();
        unit.put("unit_id", 0);
        unit.put("unit_name", name);
        unit.put("words", new CopyOnWriteArrayList<>());
        Map<String, Object> book = new LinkedHashMap<>();
        book.put("textbook_id", nextOwnBook.getAndIncrement());
        book.put("textbook_name", name);
        book.put("textbook_type", TYPE_OWN);
        book.put("units", new CopyOnWriteArrayList<>(List.of(unit)));
        return book;
    }

    static JsonArray catalogue() throws IOException {
        File file = new File(System.getProperty("backend.data", "stubs/standin"), "textbooks.json");
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("groups");
    }

    private static List<Object> summaries(JsonObject press) {
        List<Object> books = new ArrayList<>();
        for (JsonElement book : press.getAsJsonArray("books")) {
            books.add(summary(GSON.fromJson(book, LinkedHashMap.class)));
        }
        return books;
    }

    /** textbook_id, textbook_name and textbook_num (the count of its words). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> summary(Map<String, Object> book) {
        int words = 0;
        for (Object unit : (List<Object>) book.get("units")) {
            words += ((List<Object>) ((Map<String, Object>) unit).get("words")).size();
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("textbook_id", ((Number) book.get("textbook_id")).intValue());
        summary.put("textbook_name", book.get("textbook_name"));
        summary.put("textbook_num", words);
        summary.put("textbook_type", book.get("textbook_type") == null ? TYPE_TEXTBOOK : book.get("textbook_type"));
        return summary;
    }
}

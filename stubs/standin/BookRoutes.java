// Stand-in for the backend's word-book and dictionary service, part of the app's backend, a server
// these machines lack. A user's word books are TextbookRoutes' own books (textbook_type 2): listed,
// renamed and deleted here, added through textbook/add_book, their words read through study/units.
// Words are added to a book's first unit, or taken out of it, as the app sends them (a JSON
// wordlist). The dictionary is the catalogue's words (textbooks.json): word/search finds a word
// there, whatever its case, with its meaning and the study service's audio of it; ret 2 when the
// catalogue lacks it.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class BookRoutes {
    static final int RET_NOT_FOUND = 2;
    private static final String AUDIO = "http://service.example/1/api/study/audio/";

    private BookRoutes() {
    }

    static void register() {
        Backend.route("/1/api/book/list", TextbookRoutes.signedIn(call -> {
            List<Object> books = new ArrayList<>();
            for (Map<String, Object> book : TextbookRoutes.ownBooks(call.userId)) {
                Map<String, Object> item = new LinkedHashMap<>(brief(book));
                item.put("textbook_num", words(book).size());
                books.add(item);
            }
            return Backend.ok(Map.of("books", Map.of("book_list", books)));
        }));
        Backend.route("/1/api/book/update", TextbookRoutes.signedIn(call -> {
            Map<String, Object> book = ownBook(call);
            String name = call.param("textbook_name");
            if (book == null || name.isEmpty()) {
                return Backend.fail(Backend.RET_FAILED, book == null ? "词书不存在" : "词书名称不能为空");
            }
            book.put("textbook_name", name);
            // The book's single unit is renamed along with it, so the two names stay equal.
            units(book).get(0).put("unit_name", name);
            return Backend.ok(brief(book));
        }));
        Backend.route("/1/api/book/delete", TextbookRoutes.signedIn(call -> {
            Map<String, Object> book = ownBook(call);
            if (book == null) {
                return Backend.fail(Backend.RET_FAILED, "词书不存在");
            }
            TextbookRoutes.ownBooks(call.userId).remove(book);
            return Backend.ok(null);
        }));
        Backend.route("/1/api/book/add_words", TextbookRoutes.signedIn(call -> {
            Map<String, Object> book = ownBook(call);
            List<Map<String, Object>> sent = wordlist(call);
            if (book == null || sent.isEmpty()) {
                return Backend.fail(Backend.RET_FAILED, book == null ? "词书不存在" : "请选择要添加的单词");
            }
            List<Map<String, Object>> words = words(book);
            for (Map<String, Object> word : sent) {
                Map<String, Object> found = lookUp(String.valueOf(word.get("word")));
                // Words the catalogue lacks are skipped, and a word already in the book in any
                // case is not added twice. The answer is ok even when nothing changed.
                if (found != null && !contains(words, (String) found.get("word"))) {
                    words.add(found);
                }
            }
            return Backend.ok(null);
        }));
        Backend.route("/1/api/book/delete_words", TextbookRoutes.signedIn(call -> {
            Map<String, Object> book = ownBook(call);
            if (book == null) {
                return Backend.fail(Backend.RET_FAILED, "词书不存在");
            }
            for (Map<String, Object> word : wordlist(call)) {
                // Words are matched by word_id alone, and ids the book lacks are ignored.
                words(book).removeIf(w -> ((Number) w.get("word_id")).intValue() == ((Number) word.get("word_id")).intValue());
            }
            return Backend.ok(null);
        }));
        Backend.route("/1/api/word/search", call -> {
            Map<String, Object> found = lookUp(call.param("word"));
            if (found == null) {
                return Backend.fail(RET_NOT_FOUND, "未找到相关译义");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("word", found.get("word"));
            data.put("audio", AUDIO + found.get("word") + ".pcm");
            data.put("semantics", List.of(Map.of("key", "", "value", found.get("basic_mean"))));
            data.put("examples", List.of());
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("user_word", call.param("word"));
            result.put("totalCount", 1);
            result.put("data", List.of(data));
            return Backend.ok(result);
        });
    }

    /** The user's own book that textbook_id names, or null. */
    private static Map<String, Object> ownBook(Backend.Call call) {
        for (Map<String, Object> book : TextbookRoutes.ownBooks(call.userId)) {
            if (((Number) book.get("textbook_id")).intValue() == TextbookRoutes.intParam(call, "textbook_id")) {
                return book;
            }
        }
        return null;
    }

    private static Map<String, Object> brief(Map<String, Object> book) {
        Map<String, Object> brief = new LinkedHashMap<>();
        brief.put("textbook_id", book.get("textbook_id"));
        brief.put("textbook_name", book.get("textbook_name"));
        brief.put("textbook_type", book.get("textbook_type"));
        return brief;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> units(Map<String, Object> book) {
        return (List<Map<String, Object>>) book.get("units");
    }

    /** The words of an own book: those of its first unit. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> words(Map<String, Object> book) {
        return (List<Map<String, Object>>) units(book).get(0).get("words");
    }

    private static List<Map<String, Object>> wordlist(Backend.Call call) {
        List<Map<String, Object>> words = new Gson().fromJson(call.param("wordlist"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        return words == null ? new ArrayList<>() : words;
    }

    private static boolean contains(List<Map<String, Object>> words, String word) {
        for (Map<String, Object> w : words) {
            if (word.equalsIgnoreCase((String) w.get("word"))) {
                return true;
            }
        }
        return false;
    }

    /** The catalogue's word (word_id, word, basic_mean) spelt like the given one, or null. */
    private static Map<String, Object> lookUp(String word) throws IOException {
        String wanted = word.trim().toLowerCase(Locale.ROOT);
        for (JsonElement group : TextbookRoutes.catalogue()) {
            for (JsonElement press : group.getAsJsonObject().getAsJsonArray("presses")) {
                for (JsonElement book : press.getAsJsonObject().getAsJsonArray("books")) {
                    for (JsonElement unit : book.getAsJsonObject().getAsJsonArray("units")) {
                        JsonArray words = unit.getAsJsonObject().getAsJsonArray("words");
                        for (JsonElement element : words) {
                            JsonObject w = element.getAsJsonObject();
                            // The first match across groups, presses, books and units wins, so a
                            // word found in several books takes the first one's id and meaning.
                            if (w.get("word").getAsString().toLowerCase(Locale.ROOT).equals(wanted)) {
                                Map<String, Object> found = new LinkedHashMap<>();
                                found.put("word_id", w.get("word_id").getAsInt());
                                found.put("word", w.get("word").getAsString());
                                found.put("basic_mean", w.get("basic_mean").getAsString());
                                return found;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}

// Stand-in for the backend's study service, part of the backend these machines lack: the units of a
// book (TextbookRoutes.findBook) with what the user studied of them, lessons of the words sent (with
// a choice question per word for lesson types 3 and 4), answers scored against the word (the letters
// the recognised text shares with it in order, or the option chosen; a scored word counts as learned
// in the book, and the day as a study day; one that can't be scored gets ret 1, score 0 and the
// word's audio), pauses, progress and a lesson's report page. A word's
// audio is made from the word: a short tone per letter, 16 kHz 16-bit mono, what the device plays.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

final class StudyRoutes {
    private static final String AUDIO = "http://service.example/1/api/study/audio/";
    private static final String[] LESSONS = {"学单词", "检查发音", "单词拼读", "听中文选单词", "听单词选意思"};

    private StudyRoutes() {
    }

    static final class Word {
        int word_id;
        String word;
        String basic_mean;
    }

    static final class Unit {
        String unit_name;
        List<Word> words;
    }

    static final class Book {
        int textbook_id;
        String textbook_name;
        List<Unit> units;
    }

    /** A lesson: its words in the order sent, a question per word (quizzes), and what came of it. */
    static final class Lesson {
        Book book;
        int type;
        List<Word> words = new ArrayList<>();
        List<Map<String, Object>> questions = new ArrayList<>();
        Map<Integer, Integer> scores = new ConcurrentHashMap<>();
        boolean paused;
        int position;
    }

    /** A word's last score and marked letters in one lesson type, and how often it was scored. */
    static final class Studied {
        int score;
        String errMsg;
        int times;
    }

    static void register() {
        Backend.route("/1/api/study/units", StudyRoutes::units);
        Backend.route("/1/api/study/submit_words", StudyRoutes::submitWords);
        Backend.route("/1/api/study/score", StudyRoutes::score);
        Backend.route("/1/api/study/pause", call -> withLesson(call, lesson -> lesson.paused = num(call, "pause") == 1));
        Backend.route("/1/api/study/progress", call -> withLesson(call, lesson -> lesson.position = num(call, "position")));
        Backend.route("/1/api/study/report", StudyRoutes::report);
        Backend.route("/1/api/study/audio/", call -> new Backend.Raw("application/octet-stream",
                tones(call.path.substring(call.path.lastIndexOf('/') + 1).replace(".pcm", ""))));
    }

    private static Object units(Backend.Call call) throws IOException {
        if (call.userId == null) {
            return Backend.fail(Backend.RET_FAILED, "请先登录");
        }
        Book book = book(call);
        if (book == null) {
            return Backend.fail(Backend.RET_FAILED, "教材不存在");
        }
        Map<Integer, Studied> studied = studied(call.userId, book, num(call, "lesson_type"));
        List<Map<String, Object>> data = new ArrayList<>();
        int total = 0;
        for (Unit unit : book.units) {
            List<Map<String, Object>> details = new ArrayList<>();
            for (Word word : unit.words) {
                Studied s = studied.get(word.word_id);
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("word", word.word);
                detail.put("word_id", word.word_id);
                detail.put("audio", AUDIO + word.word + ".pcm");
                detail.put("basic_mean", word.basic_mean);
                detail.put("version", s == null ? 0 : s.times);
                detail.put("checked", 0);
                detail.put("score", s == null ? 0 : s.score);
                detail.put("err_msg", s == null ? "" : s.errMsg);
                details.add(detail);
            }
            total += details.size();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("unit_name", unit.unit_name);
            item.put("unit_detail", details);
            data.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("textbook_id", book.textbook_id);
        result.put("textbook_name", book.textbook_name);
        result.put("textbook_type", num(call, "textbook_type"));
        result.put("version", num(call, "version"));
        result.put("textbook_num", total);
        result.put("mywords", studied.size());
        result.put("data", data);
        return Backend.ok(result);
    }

    private static Object submitWords(Backend.Call call) throws IOException {
        if (call.userId == null) {
            return Backend.fail(Backend.RET_FAILED, "请先登录");
        }
        Book book = book(call);
        List<Word> words = new Gson().fromJson(call.param("wordlist"), new TypeToken<List<Word>>() {
        }.getType());
        if (book == null || words == null || words.isEmpty()) {
            return Backend.fail(Backend.RET_FAILED, "请选择学习的单词");
        }
        Lesson lesson = new Lesson();
        lesson.book = book;
        lesson.type = num(call, "lesson_type");
        List<Word> all = new ArrayList<>();
        for (Unit unit : book.units) {
            all.addAll(unit.words);
        }
        AtomicInteger versions = (AtomicInteger) Backend.store(call.userId).computeIfAbsent("study.version", k -> new AtomicInteger());
        int version = versions.incrementAndGet();
        for (Word sent : words) {
            for (Word word : all) {
                if (word.word_id == sent.word_id) {
                    lesson.words.add(word);
                    if (lesson.type == 3 || lesson.type == 4) {
                        lesson.questions.add(question(word, all, lesson.type, new Random(version * 1000L + word.word_id)));
                    }
                }
            }
        }
        lessons(call.userId).put(version, lesson);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("version", version);
        result.put("question_list", lesson.questions);
        return Backend.ok(result);
    }

    /** The right option and up to three others of the book, in a shuffled order numbered from 1. */
    private static Map<String, Object> question(Word word, List<Word> all, int type, Random random) {
        List<Word> others = new ArrayList<>(all);
        others.remove(word);
        Collections.shuffle(others, random);
        List<Word> options = new ArrayList<>(others.subList(0, Math.min(3, others.size())));
        options.add(word);
        Collections.shuffle(options, random);
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> question = new LinkedHashMap<>();
        for (int i = 0; i < options.size(); i++) {
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("index", i + 1);
            option.put("option", type == 3 ? options.get(i).word : options.get(i).basic_mean);
            list.add(option);
            if (options.get(i) == word) {
                question.put("answer", i + 1);
            }
        }
        question.put("option_list", list);
        return question;
    }

    private static Object score(Backend.Call call) {
        Lesson lesson = call.userId == null ? null : lessons(call.userId).get(num(call, "version"));
        if (lesson == null) {
            return Backend.fail(Backend.RET_FAILED, "没有这次学习");
        }
        int index = -1;
        for (int i = 0; i < lesson.words.size(); i++) {
            if (lesson.words.get(i).word_id == num(call, "word_id")) {
                index = i;
            }
        }
        if (index < 0) {
            return Backend.fail(Backend.RET_FAILED, "这次学习没有这个单词");
        }
        Word word = lesson.words.get(index);
        Map<String, Object> result = new LinkedHashMap<>();
        int score;
        String errMsg;
        if (lesson.type == 3 || lesson.type == 4) {
            int option = option(call.param("nbest"));
            if (option < 0) {
                option = option(call.param("text"));
            }
            if (option < 0) {
                return notHeard(word);
            }
            int answer = (int) lesson.questions.get(index).get("answer");
            score = option == answer ? 100 : 0;
            errMsg = word.word;
            result.put("user_option", String.valueOf(option));
        } else {
            String heard = call.param("text").toLowerCase().replaceAll("[^a-z]", "");
            if (heard.isEmpty()) {
                return notHeard(word);
            }
            boolean[] matched = new boolean[word.word.length()];
            score = 100 * common(word.word.toLowerCase(), heard, matched) / Math.max(word.word.length(), heard.length());
            StringBuilder marked = new StringBuilder();
            for (int i = 0; i < matched.length; i++) {
                char c = word.word.charAt(i);
                marked.append(matched[i] ? String.valueOf(c) : "<font color='#FA6846'>" + c + "</font>");
            }
            errMsg = marked.toString();
        }
        lesson.scores.put(word.word_id, score);
        Studied studied = studied(call.userId, lesson.book, lesson.type).computeIfAbsent(word.word_id, id -> new Studied());
        studied.score = score;
        studied.errMsg = errMsg;
        studied.times++;
        Collection<Object> learned = TextbookRoutes.learned(call.userId, lesson.book.textbook_id);
        if (score > 0 && !learned.contains(word.word_id)) {
            learned.add(word.word_id);
        }
        @SuppressWarnings("unchecked")
        Collection<Object> days = (Collection<Object>) Backend.store(call.userId)
                .computeIfAbsent("study_days", k -> new CopyOnWriteArraySet<>());
        days.add(LocalDate.now().toString());
        result.put("score", score);
        result.put("err_msg", errMsg);
        result.put("word_id", word.word_id);
        result.put("ret_audio", AUDIO + word.word + ".pcm");
        result.put("lesson_type", lesson.type);
        return Backend.ok(result);
    }

    /** An answer that can't be scored: a score of 0 and the word's audio, to play it again. */
    private static Object notHeard(Word word) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("score", 0);
        result.put("ret_audio", AUDIO + word.word + ".pcm");
        Map<String, Object> answer = Backend.fail(Backend.RET_FAILED, "没有听清");
        answer.put("result", result);
        return answer;
    }

    /** The option said or chosen: its number in digits or in Chinese (一 to 四), or -1. */
    private static int option(String text) {
        String numbers = "一二三四";
        for (char c : text.toCharArray()) {
            if (c >= '1' && c <= '9') {
                return c - '0';
            }
            if (numbers.indexOf(c) >= 0) {
                return numbers.indexOf(c) + 1;
            }
        }
        return -1;
    }

    /** Length of the longest run of a's letters that b has in the same order; marks those of a. */
    private static int common(String a, String b, boolean[] matched) {
        int[][] n = new int[a.length() + 1][b.length() + 1];
        for (int i = a.length() - 1; i >= 0; i--) {
            for (int j = b.length() - 1; j >= 0; j--) {
                n[i][j] = a.charAt(i) == b.charAt(j) ? n[i + 1][j + 1] + 1 : Math.max(n[i + 1][j], n[i][j + 1]);
            }
        }
        for (int i = 0, j = 0; i < a.length() && j < b.length(); ) {
            if (a.charAt(i) == b.charAt(j)) {
                matched[i++] = true;
                j++;
            } else if (n[i + 1][j] >= n[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        return n[0][0];
    }

    private interface Change {
        void apply(Lesson lesson);
    }

    private static Object withLesson(Backend.Call call, Change change) {
        Lesson lesson = call.userId == null ? null : lessons(call.userId).get(num(call, "version"));
        if (lesson == null) {
            return Backend.fail(Backend.RET_FAILED, "没有这次学习");
        }
        change.apply(lesson);
        return Backend.ok(null);
    }

    private static Object report(Backend.Call call) {
        Lesson lesson = call.userId == null ? null : lessons(call.userId).get(num(call, "version"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'><title>学习报告</title></head><body>");
        if (lesson == null) {
            html.append("<p>没有这次学习的报告</p>");
        } else {
            int sum = 0;
            StringBuilder rows = new StringBuilder();
            for (Word word : lesson.words) {
                Integer score = lesson.scores.get(word.word_id);
                sum += score == null ? 0 : score;
                rows.append("<tr><td>").append(word.word).append("</td><td>").append(word.basic_mean).append("</td><td>")
                        .append(score == null ? "未作答" : lesson.type <= 1 ? score + "分" : score > 0 ? "√" : "X").append("</td></tr>");
            }
            html.append("<h2>").append(lesson.book.textbook_name).append(" · ").append(LESSONS[lesson.type]).append("</h2>")
                    .append("<p>共 ").append(lesson.words.size()).append(" 个单词，平均 ")
                    .append(lesson.words.isEmpty() ? 0 : sum / lesson.words.size()).append(" 分</p><table>")
                    .append(rows).append("</table>");
        }
        return new Backend.Raw("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 100 ms of tone per letter, its pitch by the letter, 20 ms apart. */
    static byte[] tones(String word) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (char c : word.toLowerCase().toCharArray()) {
            double hz = 300 + 20 * Math.max(0, c - 'a');
            for (int t = 0; t < 1920; t++) {
                int v = t < 1600 ? (int) (5000 * Math.sin(2 * Math.PI * hz * t / 16000)) : 0;
                out.write(v & 0xFF);
                out.write((v >> 8) & 0xFF);
            }
        }
        return out.toByteArray();
    }

    private static Book book(Backend.Call call) throws IOException {
        Map<String, Object> book = TextbookRoutes.findBook(call.userId, num(call, "textbook_id"));
        return book == null ? null : new Gson().fromJson(new Gson().toJsonTree(book), Book.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, Lesson> lessons(String userId) {
        return (Map<Integer, Lesson>) Backend.store(userId).computeIfAbsent("study.lessons", k -> new ConcurrentHashMap<Integer, Lesson>());
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, Studied> studied(String userId, Book book, int type) {
        return (Map<Integer, Studied>) Backend.store(userId).computeIfAbsent("study.words." + book.textbook_id + "." + type,
                k -> new ConcurrentHashMap<Integer, Studied>());
    }

    private static int num(Backend.Call call, String name) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

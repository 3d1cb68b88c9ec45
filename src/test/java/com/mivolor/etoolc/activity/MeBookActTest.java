/*
 * Drives the word-book screens through their views against the Backend: MeBookAct's grid of books,
 * MyBookListAct with a book's words, AddNewWordsAct for typing words and AddNewListAct for the
 * words found. Each test signs in a user of its own, and RxJava's computation scheduler is
 * replaced with a TestScheduler so tap can step past the click throttling by moving its clock.
 * Screens are followed by reading the intent the current activity started and building the next
 * activity from it.
 */
package com.mivolor.etoolc.activity;

import static com.mivolor.etoolc.activity.MainStudyActTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.bean.LoginBean;
import com.mivolor.etoolc.component.UserConfigComponent;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.Backend;

/**
 * Word books as the Me tab opens them, for a user of their own at the backend stand-in: the
 * books, their words, words looked up and added.
 */
@RunWith(RobolectricTestRunner.class)
public class MeBookActTest {
    /**
     * Not reset between tests, so each test's phone suffix differs: 7100 for the first, 7101 for
     * the next.
     */
    private static int users;
    /**
     * Replaces the computation scheduler; its clock only moves when tap advances it.
     */
    private final TestScheduler clicks = new TestScheduler();

    @Before
    public void setUp() throws IOException {
        Backend.start();
        // Set before any activity is built, so the click handling the screens set up gets this
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clicks);
        String phone = "1380000" + (7100 + users++);
        String answer = new String(new URL("http://service.example/1/api/user/login?phone=" + phone + "&code=1234")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        UserConfigComponent.getInstance().setLoginResult(new Gson().fromJson(answer, LoginBean.class));
    }

    @After
    public void tearDown() {
        // Puts RxJava's schedulers back so later test classes run on real time.
        RxJavaPlugins.reset();
    }

    /** Taps the view, as a user does more than a second after the last tap. */
    private void tap(View view) {
        // Moving the clock before the click lets a tap through that a window of up to one second
        // since the previous one would drop.
        clicks.advanceTimeBy(1, TimeUnit.SECONDS);
        // performClick returns false when the view has no click listener, so tapping a view that
        // does nothing fails here.
        assertTrue(view.performClick());
        // Idles so work the click posted to the main looper has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // A zero measure and a 1080 by 5000 layout give the list room to bind its rows;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Takes the start off the queue, so each started activity is read only once.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs the new screen to resumed with the intent the app built, so it gets that
        // intent's extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types into the shown name dialog and confirms it. */
    private void enterName(String name) {
        // Reads the latest dialog ShadowDialog saw, so the name dialog must be the last one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.view_et)).setText(name);
        tap(dialog.findViewById(R.id.dialog_command_tv_sure));
    }

    @Test
    public void bookAddedFilledWithLookedUpWordsAndEmptied() throws InterruptedException {
        MeBookAct books = Robolectric.buildActivity(MeBookAct.class).setup().get();
        RecyclerView grid = books.getActMyBookRy();
        // Two entries before anything is added: position 0 opens the name dialog and position 1 is
        // the book every user has.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);

        tap(row(grid, 0));
        enterName("动物");
        await(() -> "添加成功".equals(toast()));
        // The new book takes position 2, after the add entry and the existing book.
        assertEquals(3, grid.getAdapter().getItemCount());
        tap(row(grid, 2));
        MyBookListAct words = next(books, MyBookListAct.class);
        assertEquals("动物", ((TextView) words.findViewById(R.id.title_tv)).getText().toString());

        tap(words.findViewById(R.id.act_my_book_ll));
        AddNewWordsAct typing = next(words, AddNewWordsAct.class);
        ((EditText) typing.findViewById(R.id.act_add_new_words_et)).setText("Hello, red qwxz");
        tap(typing.findViewById(R.id.act_add_new_words_tv));
        AddNewListAct found = next(typing, AddNewListAct.class);
        RecyclerView rows = found.getRecyclerView();
        await(() -> rows.getAdapter() != null);
        assertEquals(3, rows.getAdapter().getItemCount());
        tap(found.findViewById(R.id.act_add_new_words_sure));
        // Confirming adds the words and closes the screen; the toast is read after it has
        // finished.
        await(found::isFinishing);
        assertEquals("添加成功", toast());

        RecyclerView list = words.getActMyBookRy();
        // The words screen behind is still alive, and its list must reach three entries without
        // being reopened.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The title's right view, then rename, then delete; afterwards the list holds one entry,
        // not zero, and the screen stays open.
        tap(words.getTitleRight());
        tap(words.getActMyBookChangeName());
        tap(words.getActMyBookDelete());
        await(() -> "删除成功".equals(toast()));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(words.isFinishing());
    }

    @Test
    public void emptyNameRefusedRenameAndDeleteActOnTheSelectedBook() throws InterruptedException {
        MeBookAct books = Robolectric.buildActivity(MeBookAct.class).setup().get();
        RecyclerView grid = books.getActMyBookRy();
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        tap(row(grid, 0));
        // The empty name is refused at once: the toast is read without waiting for any Backend
        // answer.
        enterName("");
        assertEquals("词书名称不能为空", toast());
        tap(row(grid, 0));
        enterName("水果");
        await(() -> grid.getAdapter().getItemCount() == 3);
        tap(row(grid, 2));
        // The new book's id, taken from the intent tapping it starts, used below to mark it as the
        // one studied.
        int id = shadowOf(books).getNextStartedActivity().getIntExtra("textbook_id", 0);

        // After the title's right view, tapping row 2 picks that book, and rename and delete act
        // on it.
        tap(books.getTitleRight());
        tap(row(grid, 2));
        tap(books.getActMyBookChangeName());
        enterName("蔬菜");
        await(() -> "修改成功".equals(toast()));
        assertEquals("蔬菜", ((TextView) row(grid, 2).findViewById(R.id.item_study_study_title)).getText().toString());

        // Marks this book as the one being studied, which makes the confirmed delete refuse with a
        // toast.
        UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.textbook_id, id);
        tap(books.getTitleRight());
        tap(row(grid, 2));
        tap(books.getActMyBookDelete());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_sure));
        assertEquals("词书正在学习中，请不要删除", toast());
        // Clearing the studied id lets the same delete go through; the selection made before is
        // still held.
        UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.textbook_id, 0);
        tap(books.getActMyBookDelete());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_command_tv_sure));
        await(() -> "删除成功".equals(toast()));
        // Back to two entries: the add entry and the first book.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /** AddNewWordsAct's extras for the user's first book (the one every user has). */
    private static Intent typed(String words) {
        // Builds a books screen only to read the extras the first book's entry puts on the intent
        // it starts.
        MeBookAct books = Robolectric.buildActivity(MeBookAct.class).setup().get();
        RecyclerView grid = books.getActMyBookRy();
        try {
            // await throws the checked InterruptedException, wrapped so this helper needs no
            // throws clause.
            await(() -> grid.getAdapter() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // A plain click, without tap's clock step or idle; the intent it starts is read right
        // after.
        row(grid, 1).performClick();
        Intent book = shadowOf(books).getNextStartedActivity();
        // Copies the book's extras onto an intent for AddNewListAct with the words under the
        // wordlist key, skipping AddNewWordsAct.
        return new Intent(books, AddNewListAct.class).putExtras(book).putExtra("wordlist", words);
    }

    @Test
    public void wordsTheServerFailsToAddAreReportedAndTheListStays() throws InterruptedException {
        // Every add call throws in the Backend, so the add request gets an error.
        Backend.route("/1/api/book/add_words", call -> {
            throw new IllegalStateException("book service down");
        });
        AddNewListAct found = Robolectric.buildActivity(AddNewListAct.class, typed("red")).setup().get();
        await(() -> found.getRecyclerView().getAdapter() != null);
        tap(found.findViewById(R.id.act_add_new_words_sure));
        await(() -> "添加失败".equals(toast()));
        assertFalse(found.isFinishing());
    }

    @Test
    public void wordsTheBookHasOrTheDictionaryLacksLeaveNothingToAdd() throws InterruptedException {
        AddNewWordsAct typing = Robolectric.buildActivity(AddNewWordsAct.class).setup().get();
        // With nothing typed, the search button starts no activity.
        tap(typing.findViewById(R.id.act_add_new_words_tv));
        assertEquals(null, shadowOf(typing).getNextStartedActivity());

        AddNewListAct first = Robolectric.buildActivity(AddNewListAct.class, typed("green")).setup().get();
        await(() -> first.getRecyclerView().getAdapter() != null);
        tap(first.findViewById(R.id.act_add_new_words_sure));
        // Adds green to the first book and waits for the screen to close, so the next lookup finds
        // it already in the book.
        await(first::isFinishing);

        // The upper-case form of a word the book now has, plus a word the dictionary lacks; the
        // empty view must show and the list must be gone.
        AddNewListAct again = Robolectric.buildActivity(AddNewListAct.class, typed("GREEN qwxz")).setup().get();
        View empty = again.findViewById(R.id.act_add_new_words_btn);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.getRecyclerView().getVisibility());
        // On the empty view, tapping it closes the screen.
        tap(empty);
        assertTrue(again.isFinishing());
    }
}

/*
 * Drives the study tab of MainStudyAct for a user signed in before each test, with no textbook
 * chosen yet. bookList switches to the tab and waits until its RecyclerView has an adapter. row
 * lays that list out at a fixed size so view holders are bound, and the tests click through those
 * holders, the dialogs they open and the toasts they raise. The first test picks the second press
 * for the grade row, opens a book and checks its page and the textbook id kept in
 * UserConfigComponent. The second test adds a custom book, then tries an empty name.
 */
package com.mivolor.etoolc.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.MainStudyAct;
import com.mivolor.etoolc.activity.MainStudyActTest;
import com.mivolor.etoolc.adapter.study.StudyTypeAdapter;
import com.mivolor.etoolc.component.UserConfigComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.Backend;

/**
 * The study tab with no textbook chosen yet: the list, another press picked for a grade, a book of
 * it chosen, and that book's page; a custom book added.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStudyFragmentTest {

    @Before
    public void setUp() throws IOException {
        // Runs before every test, so each test starts with the Backend started and a user signed
        // in through MainStudyActTest.
        Backend.start();
        MainStudyActTest.signInNewUser();
    }

    /**
     * Measures and lays out the list at exactly 1080×1920 so holders are bound for the positions
     * that fit. findViewHolderForAdapterPosition returns null for a position not laid out in that
     * area, and the callers' casts and field reads then fail.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Depth-first search that returns the first ListView met in pre-order, the view itself
     * included, or null when the tree holds none. It is used to reach the item list inside an
     * AlertDialog's decor view.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The study tab opened and its book list loaded. */
    private static RecyclerView bookList(MainStudyAct act) throws InterruptedException {
        ((RadioGroup) act.findViewById(R.id.act_study_main_rg)).getChildAt(1).performClick();
        // The fragment fills the list only after its data loads, so the wait lasts until the view
        // exists and has an adapter.
        MainStudyActTest.await(() -> {
            RecyclerView list = act.findViewById(R.id.fg_study_list_ry);
            return list != null && list.getAdapter() != null;
        });
        // Looked up again because the list found inside the lambda is not visible outside it.
        return act.findViewById(R.id.fg_study_list_ry);
    }

    @Test
    public void aBookOfAnotherPressIsChosenAndItsProgressShown() throws InterruptedException {
        MainStudyAct act = MainStudyActTest.open();
        RecyclerView list = bookList(act);

        // Row 0 is the grade title row, showing the grade and the press currently chosen for it.
        StudyTypeAdapter.TitleSelectViewHolder grade = (StudyTypeAdapter.TitleSelectViewHolder) row(list, 0);
        assertEquals("小学", grade.titleView.getText().toString());
        assertEquals("人教版", grade.selectView.getText().toString());
        grade.selectView.performClick();
        // The click on the select view opens an AlertDialog, which getLatestDialog returns.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView presses = listIn(picker.getWindow().getDecorView());
        // Position 1 selects the second press, and the positive button confirms it. The label is
        // awaited rather than read at once because the change is not applied within the click.
        presses.performItemClick(presses.getChildAt(1), 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainStudyActTest.await(() -> "外研版".equals(grade.selectView.getText().toString()));

        // After the press changes, row 1 holds the first book of the new press, with its word
        // count ("3词").
        StudyTypeAdapter.StudyViewHolder book = (StudyTypeAdapter.StudyViewHolder) row(list, 1);
        assertEquals("三年级上册", book.titleView.getText().toString());
        assertEquals("3词", book.msgView.getText().toString());
        book.clView.performClick();
        // Clicking the book opens its page; the wait ends once the page's press label shows the
        // newly chosen press.
        MainStudyActTest.await(() -> {
            TextView press = act.findViewById(R.id.item_study_study_permission);
            return press != null && "外研版".equals(press.getText().toString());
        });

        assertEquals("学习", ((TextView) act.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("三年级上册", ((TextView) act.findViewById(R.id.item_study_study_title)).getText().toString());
        // "0/3" is nothing learned out of the book's 3 words.
        assertEquals("0/3", ((TextView) act.findViewById(R.id.item_study_study_tv_top_size)).getText().toString());
        assertEquals(103, UserConfigComponent.getInstance().getUserConfig().getTextbookId().intValue());
    }

    @Test
    public void aCustomBookIsAddedUnderMine() throws InterruptedException {
        MainStudyAct act = MainStudyActTest.open();
        RecyclerView list = bookList(act);
        // The reload is detected by the adapter being replaced, so the old instance is kept for
        // the identity check below.
        RecyclerView.Adapter<?> before = list.getAdapter();
        // Row 6 is the action row that adds a custom word book.
        StudyTypeAdapter.StudyActionViewHolder add = (StudyTypeAdapter.StudyActionViewHolder) row(list, 6);
        assertEquals("添加自定义词书", add.titleView.getText().toString());
        add.actionView.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.view_et)).setText("旅行英语");
        // The name goes into view_et of the dialog, and withText finds the confirm button by its
        // label.
        MainStudyActTest.withText(dialog, "确定").performClick();
        MainStudyActTest.await(() -> list.getAdapter() != before);

        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The new book shows up at position 8 with no words yet.
        StudyTypeAdapter.StudyViewHolder book = (StudyTypeAdapter.StudyViewHolder) row(list, 8);
        assertEquals("旅行英语", book.titleView.getText().toString());
        assertEquals("0词", book.msgView.getText().toString());

        // an empty name is refused here and nothing is sent
        ((StudyTypeAdapter.StudyActionViewHolder) row(list, 6)).actionView.performClick();
        // The dialog is confirmed with nothing typed. The toast is read straight after the click
        // with no await, so the refusal is made within the click itself.
        MainStudyActTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("词书名称不能为空", ShadowToast.getTextOfLatestToast());
    }
}

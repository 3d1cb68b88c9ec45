/*
 * Switches the R.id.fragment_study container between three child screens: a no-data screen, a book
 * list, and a study screen for one book. initData asks TextbookPresenter to load the textbook, and
 * the TextbookView methods choose which screen to show. The children then call back here: the list
 * with a chosen book, the study screen with a start request or a request to change books, and the
 * no-data screen with a retry. A chosen book is saved in UserConfigComponent, and a start request
 * opens StartStudyAct with four ints in a Bundle. Each switch also rebinds the title and sets
 * whether the drawer image shows.
 */
package com.mivolor.etoolc.fragment.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonix.lib_base.base.BaseFragment;
import com.welnonix.lib_base.logging.Logger2;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.StartStudyAct;
import com.mivolor.etoolc.api.TextbookCheckApi;
import com.mivolor.etoolc.contract.TextbookContract;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.data.BackClickBinder;
import com.mivolor.etoolc.fragment.study2.StudyInfoFragment;
import com.mivolor.etoolc.fragment.study2.StudyListFragment;
import com.mivolor.etoolc.fragment.study2.StudyNoFragment;
import com.mivolor.etoolc.presenter.TextbookPresenter;
import com.google.gson.Gson;

public class MainStudyFragment extends BaseFragment implements TextbookContract.TextbookView, StudyInfoFragment.StudyInfoListener, StudyListFragment.StudyListListener, StudyNoFragment.LoadDataListener
{
    /**
     * Rebound every time the child screen changes. In the list state the title runs a callback
     * that opens the saved book; in the study and error states it is bound with bindTitleAndBack
     * instead.
     */
    private BackClickBinder titleBinder;
    private TextbookPresenter presenter;

    private Gson gson;
    public Gson getGson()
    {
        return gson;
    }

    /**
     * Cleared only inside onStart when currentFragment is set, so starts that happen before any
     * study screen exists leave it true.
     */
    private boolean firstStart = true;

    private ImageView drawerImage;


    /**
     * Holds the study screen shown most recently, which onStart forwards to. It is not cleared
     * when the list or error screen replaces it.
     */
    private StudyInfoFragment currentFragment;
    private TextView titleText;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fg_main_study_study;
    }


    @Override
    protected void initPresenter()
    {
        // Created here because initView calls setupTitleClick, which uses it, so this must run
        // before initView.
        titleBinder = new BackClickBinder();
        presenter = new TextbookPresenter(this, new TextbookCheckApi());
        gson = new Gson();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState)
    {
        titleText = view.findViewById(R.id.title_tv);
        drawerImage = view.findViewById(R.id.act_main_draw_heard_img);
        drawerImage.setVisibility(View.VISIBLE);
        setupTitleClick();
    }

    private void setupTitleClick()
    {
        titleBinder.bindTitleAndCallback(titleText, drawerImage, "选择词书", () -> showSelectedBook()
        );
    }

    /**
     * Reads the id and type that onBookSelected saved on the in-memory user config. Both must be
     * non-null, since they are unboxed into the int parameters of showStudyFragment.
     */
    private void showSelectedBook()
    {

        Integer book_id = UserConfigComponent.getInstance().getUserConfig().getTextbookId();
        Integer textbook_type = UserConfigComponent.getInstance().getUserConfig().getTextbookType();
        showStudyFragment(book_id, textbook_type);

    }

    @Override
    protected void initData()
    {
        presenter.loadTextbook(this);

    }

    public static MainStudyFragment newInstance()
    {
        return new MainStudyFragment();
    }

    @Override
    public void showErrorFragment()
    {
        Logger2.logError("[MainStudyFragment] showErrorFragment");
        StudyNoFragment fragment = StudyNoFragment.newInstance();
        fragment.setLoadDataListener(this);
        showFragment(fragment, R.id.fragment_study);
        // The drawer image is hidden in the error and study states and shown only in the list
        // state.
        drawerImage.setVisibility(View.GONE);
        titleBinder.bindTitleAndBack(getActivity(), titleText, drawerImage, "选择词书");


    }

    @Override
    public void showListFragment()
    {
        Logger2.logError("[MainStudyFragment] showListFragment");
        StudyListFragment fragment = StudyListFragment.newInstance();
        showFragment(fragment, R.id.fragment_study);
        fragment.setListener(this);
        drawerImage.setVisibility(View.VISIBLE);
        setupTitleClick();
    }

    @Override
    public void showStudyFragment(int bookId, int textbookType)
    {
        currentFragment = StudyInfoFragment.newInstance(bookId, textbookType);
        showFragment(currentFragment, R.id.fragment_study);
        currentFragment.setListener(this);
        drawerImage.setVisibility(View.GONE);
        titleBinder.bindTitleAndBack(getActivity(), titleText, drawerImage, "学习");

    }

    @Override
    public void onBooksLoadFailed()
    {
        showErrorFragment();
    }


    @Override
    public void onBookSelected(int bookId, int textbookType)
    {
        Logger2.logError("[MainStudyFragment] showSelect book_id %s , textbook_type %s", bookId, textbookType);

        // Each value is written through updateValue and also set on the object from getUserConfig,
        // so showSelectedBook sees the new book straight away.
        UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.textbook_id, Integer.valueOf(bookId));
        UserConfigComponent.getInstance().getUserConfig().setTextbookId(Integer.valueOf(bookId));
        UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.textbook_type, Integer.valueOf(textbookType));
        UserConfigComponent.getInstance().getUserConfig().setTextbookType(Integer.valueOf(textbookType));

        // Same steps as showStudyFragment, run once the choice has been saved.
        currentFragment = StudyInfoFragment.newInstance(bookId, textbookType);
        showFragment(currentFragment, R.id.fragment_study);
        currentFragment.setListener(this);

        drawerImage.setVisibility(View.GONE);

        titleBinder.bindTitleAndBack(getActivity(), titleText, drawerImage, "学习");

    }

    @Override
    public void onLoadError()
    {
        showErrorFragment();
    }


    @Override
    public void onStudyStart(int textbook_id, int version, int lesson_type, int textbook_type)
    {
        Logger2.logError("[MainStudyFragment] go 学单词 textbook_id : %s,version : %s, lesson_type:%s, textbook_type %s", textbook_id, version, lesson_type, textbook_type);
        // The keys and int types here are what the started activity receives in its extras.
        Bundle bundle = new Bundle();
        bundle.putInt("textbook_id", textbook_id);
        bundle.putInt("version", version);
        bundle.putInt("lesson_type", lesson_type);
        bundle.putInt("textbook_type", textbook_type);
        navigateToWithBundle(StartStudyAct.class, bundle);
    }

    @Override
    public void onBookSelectRequested()
    {
        showListFragment();
    }

    @Override
    public void onLoadData()
    {
        Logger2.logError("[MainStudyFragment] 重新加载");
        // Retries the same load that initData starts.
        presenter.loadTextbook(this);
    }


    @Override
    public void onStart()
    {
        super.onStart();
        Logger2.logError("[MainStudyFragment]  fragment 可见性 onStart");
        if (currentFragment != null)
        {
            // the first start is skipped, later starts are forwarded to the study fragment
            if (firstStart)
            {
                firstStart = false;
            } else
            {
                currentFragment.onStart();
            }

        }

    }


}

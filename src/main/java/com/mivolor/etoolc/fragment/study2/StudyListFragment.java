/*
 * Hosts the book list: a RecyclerView that BookListPresenter works with after attach, plus the
 * dialogs the presenter asks for. Choosing a publisher in the options picker sends that press
 * entry back to the presenter's loadBookInfo, together with the page, text view, position and year
 * it arrived with. The add-book dialog hands the typed name to addBook. Getters expose the list,
 * the host's StudyListListener and one shared ImageLoader to outside code.
 */
package com.mivolor.etoolc.fragment.study2;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnonix.lib_base.base.BaseFragment;
import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.adapter.study.StudyTypeAdapter;
import com.mivolor.etoolc.api.BookListApi;
import com.mivolor.etoolc.bean.BookBean;
import com.mivolor.etoolc.bean.GradBean;
import com.mivolor.etoolc.contract.StudyListContract;
import com.mivolor.etoolc.presenter.BookListPresenter;
import com.mivolor.etoolc.ui.rename.RenameDialog;
import com.zhytek.lib_img.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StudyListFragment extends BaseFragment implements StudyListContract.StudyListView {
    private RecyclerView listRecycler;
    private BookListPresenter presenter;
    private StudyListListener listener;
    private ImageLoader imageLoader;

    public RecyclerView getRecyclerView() {
        return listRecycler;
    }

    public StudyListListener getBookCallback() {
        return listener;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_main_study_study_list;
    }

    @Override
    protected void initPresenter() {
        presenter = new BookListPresenter(this, new BookListApi());
        // Built once here, when the activity is available, and shared through getImageLoader.
        imageLoader = new ImageLoader(getActivity());
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        listRecycler = view.findViewById(R.id.fg_study_list_ry);
    }

    @Override
    protected void initListener() {
        presenter.attach(this);
    }


    public static StudyListFragment newInstance() {
        return new StudyListFragment();
    }


    @Override
    public void showPressPicker(TextView textView, List<BookBean.ResultBean.BooksBean.PressListBean> pressList, int page, int position, StudyTypeAdapter.BookInfo year) {
        showPickerDialog(textView, pressList, page, year, position);
    }


    @Override
    public void showToast(String message) {
        DialogHelper.showTip(getActivity(), message);
    }

    /**
     * Copies each press into a GradBean holding its name and id so the picker can list them. The
     * picker's index lines up with pressList, so the same index selects the press entry sent to
     * the presenter.
     */
    private void showPickerDialog(TextView textView, List<BookBean.ResultBean.BooksBean.PressListBean> pressList, int page, StudyTypeAdapter.BookInfo year, int position) {
        ArrayList<GradBean> gradeList = new ArrayList<>();
        for (int i = 0; i < pressList.size(); i++) {
            gradeList.add(new GradBean(pressList.get(i).getPress_name(), pressList.get(i).getPress_id()));
        }
        com.bigkoo.pickerview.view.OptionsPickerView pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(getActivity(), (options1, options2, options3, v) -> {
            GradBean tx = gradeList.get(options1);

            //选择出版社
            Logger2.logError("[StudyListFragment] 选择了 %s 出版社, id is %s",
                    tx.getName() == null ? "null" : tx.getName(), tx.getId());

            presenter.loadBookInfo(pressList.get(options1), page, textView, position, year);
        }).setTitleText("").setContentTextSize(20)
                .setDividerColor(0xffcccccc)
                .setSelectOptions(0, 1)
                .setOptionsSelectChangeListener((options1, option2, options3) -> {
                })
                .build();
        pvOptions.setPicker(gradeList);
        pvOptions.show();
    }



    public void setListener(StudyListListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to learn about load failures and about the chosen book's id and
     * type.
     */
    public interface StudyListListener {
        void onBooksLoadFailed();
        void onBookSelected(int bookId, int textbookType);
    }

    @Override
    public void showAddBookDialog() {
        // The dialog is dismissed before addBook is called, and names are capped at 24 characters.
        RenameDialog renameDialog = new RenameDialog(getActivity());
        renameDialog.builder();
        renameDialog.bindCancelButton();
        renameDialog.setTitle("添加词书")
                .setConfirmListener((newName) -> {
                    renameDialog.dismiss();
                    presenter.addBook(newName);
                })
                .show();
        EditText nameInput = renameDialog.getNameInput();
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24),});
    }
}

/*
 * Loads the study summary for one textbook in two chained requests and pushes each result into a
 * BookInfoView. loadBookInfo first asks the model for day data and writes its days and words to
 * the view. Only after that succeeds does it request progress for the given textbook id and type,
 * which fills the title, cover, word counts and progress, and stores the returned version. A
 * nonzero ret or an error in either step hides the loading indicator and calls onLoadError on the
 * fragment's listener, if one is set.
 */
package com.mivolor.etoolc.presenter;

import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.mivolor.etoolc.api.StudyProgressApi;
import com.mivolor.etoolc.bean.BookInfoDayBean;
import com.mivolor.etoolc.bean.SnStudyBean;
import com.mivolor.etoolc.contract.bookinfo.BookInfoView;
import com.mivolor.etoolc.fragment.study2.StudyInfoFragment;

public class BookInfoPresenter {

    private BookInfoView view;
    private StudyProgressApi model;

    private StudyInfoFragment fragment;
    /**
     * Version from the last successful progress response; getVersion returns 0 until such a
     * response has arrived.
     */
    private int version;

    public int getVersion() {
        return version;
    }

    public BookInfoPresenter(BookInfoView view, StudyProgressApi model) {
        this.view = view;
        this.model = model;
    }

    /**
     * isShowLoading only decides whether the indicator is shown; hideLoading runs on every path
     * that ends a request, whether it succeeds or fails.
     */
    public void loadBookInfo(StudyInfoFragment fragment, int textbook_id, int textbook_type, boolean isShowLoading) {
        this.fragment = fragment;

        if (isShowLoading) {
            fragment.showLoading();
        }

        model.getDay(new SimpleCallback<SnStudyBean>() {
            @Override
            public void onSuccess(SnStudyBean bean) {
                if (bean.getRet() != 0) {
                    fragment.hideLoading();
                    if (BookInfoPresenter.this.fragment.getListener() != null) {
                        BookInfoPresenter.this.fragment.getListener().onLoadError();
                    }
                    return;
                }
                // The day values reach the view before the progress request starts, so they stay
                // shown even if the second request fails.
                view.setDayLeft(bean.getResult().getDays());
                view.setDayRight(bean.getResult().getWords());

                // Nested inside the day callback so progress is requested only after the day data
                // came back with ret 0.
                model.loadBookProgress(textbook_id, textbook_type, new SimpleCallback<BookInfoDayBean>() {
                    @Override
                    public void onSuccess(BookInfoDayBean bean) {
                        if (bean.getRet() != 0) {
                            fragment.hideLoading();
                            if (BookInfoPresenter.this.fragment.getListener() != null) {
                                BookInfoPresenter.this.fragment.getListener().onLoadError();
                            }
                            return;
                        }

                        fragment.hideLoading();

                        view.setTitle(bean.getResult().getTextbook_name());
                        // Example: textbook_num 1200 gives the tip "1200词", and with mywords 300
                        // the size text below becomes "300/1200".
                        String numText = String.format("%s词", bean.getResult().getTextbook_num());
                        view.onTipChanged(numText);
                        view.loadCover(bean.getResult().getImage());
                        String prefixText = String.format("%s/%s", bean.getResult().getMywords(), bean.getResult().getTextbook_num());
                        view.setSizeText(prefixText);
                        view.setProgress(bean.getResult().getTextbook_num(), bean.getResult().getMywords(), bean.getResult().getPress_name());
                        // Stored last, after the view is filled, so getVersion changes only when a
                        // progress response succeeds.
                        version = bean.getResult().getVersion();
                    }

                    @Override
                    public void onError(Throwable e) {
                        fragment.hideLoading();
                        if (BookInfoPresenter.this.fragment.getListener() != null) {
                            BookInfoPresenter.this.fragment.getListener().onLoadError();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                fragment.hideLoading();
                if (BookInfoPresenter.this.fragment.getListener() != null) {
                    BookInfoPresenter.this.fragment.getListener().onLoadError();
                }
            }
        });
    }
}

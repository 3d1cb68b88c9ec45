/*
 * Builds the Me tab by finding its list and phone views and handing itself to a new
 * DrawerPresenter. The presenter fills the rows first and then writes the masked phone number,
 * reading both views back through the getters. Each resume asks the presenter to redraw the first
 * row. The presenter is created in initView, so onResume depends on initView having run first.
 */
package com.mivolor.etoolc.fragment.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnonix.lib_base.base.BaseFragment;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.StudyMeRepository;
import com.mivolor.etoolc.contract.studyme.BleStatusListener;
import com.mivolor.etoolc.presenter.DrawerPresenter;

/**
 * The main screen's "我的" tab: the signed-in phone, masked, over the rows DrawerPresenter serves.
 */
public class StudyMeFragment extends BaseFragment implements BleStatusListener {
    private RecyclerView drawerRecyclerView;
    private TextView phoneTextView;
    private DrawerPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fg_main_study_me;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        drawerRecyclerView = view.findViewById(R.id.act_main_draw_ry);
        phoneTextView = view.findViewById(R.id.act_main_draw_phone);
        // The fragment is passed as the view and as the BleStatusListener, together with a fresh
        // repository.
        presenter = new DrawerPresenter(this, new StudyMeRepository());
        // The rows are set up before the phone is shown; both calls read views found just above.
        presenter.initDrawer(this);
        presenter.showMaskedPhone(this);
    }

    /** Back from the device page, the device row shows the link and battery as they are now. */
    @Override
    public void onResume() {
        super.onResume();
        presenter.refreshFirstItem();
    }

    /**
     * The presenter reads the list view back through this getter.
     */
    public RecyclerView getDrawerRecyclerView() {
        return drawerRecyclerView;
    }

    /**
     * The presenter reads the phone view back through this getter.
     */
    public TextView getPhoneTextView() {
        return phoneTextView;
    }

    public static StudyMeFragment newInstance() {
        return new StudyMeFragment();
    }
}

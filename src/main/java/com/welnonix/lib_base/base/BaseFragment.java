package com.welnonix.lib_base.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base page: inflates getLayoutId, then runs initPresenter, initView, initData and initListener
 * once the view exists.
 */
public abstract class BaseFragment extends Fragment implements BaseCore {

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected void initPresenter() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenter();
        initView(view, savedInstanceState);
        initData();
        initListener();
    }

    @Override
    public String getStringById(int resId) {
        return getString(resId);
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }
}

/*
 * Pages extend this. onCreateView inflates getLayoutId without attaching to the container, and
 * once the view exists onViewCreated runs the init steps in a fixed order. The helpers for margins
 * and status bar height borrow BaseActivity's, so the page must be hosted by one. The page has its
 * own loading dialog, which the user cannot cancel. Nested pages are swapped through the child
 * fragment manager.
 */
package com.welnonix.lib_base.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welnonix.lib_base.network.NetworkUtils;
import com.welnonix.lib_base.view.dialog.LoadingDialog;

/**
 * Base page: inflates getLayoutId, then runs initPresenter, initView, initData and initListener
 * once the view exists.
 */
public abstract class BaseFragment extends Fragment implements BaseCore {
    /**
     * One dialog per page, built on the host activity at the first showLoading and reused
     * afterwards.
     */
    private LoadingDialog loadingDialog;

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
        // The third argument false lets the fragment manager add the view to the container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is set up before initView, so views and listeners can use it.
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
        // getContext() is null before the page is attached and after it is detached.
        return getContext();
    }

    /** The shared loading dialog; the user can't close it, hideLoading does. */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(getActivity()).setCancelable(false)
                    .setCancelOutside(false).setShowMessage(false).create();
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Puts the fragment in the container of this page's view, in place of the one shown there. */
    public void showFragment(Fragment fragment, int containerId) {
        // The container must lie inside this page's view. Plain commit() throws
        // IllegalStateException if called after the state is saved, unlike
        // BaseActivity.showFragment.
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    public void navigateToWithBundle(Class<?> target, Bundle bundle) {
        Intent intent = new Intent(getActivity(), target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void navigateTo(Class<?> target) {
        startActivity(new Intent(getActivity(), target));
    }

    /** As BaseActivity.setMargins: the top margin comes fourth. */
    public void setMargins(View view, int left, int right, int top, int bottom) {
        ((BaseActivity) requireActivity()).setMargins(view, left, right, top, bottom);
    }

    public int getStatusBarHeight() {
        // requireActivity throws when the page is not attached; the cast fails unless the host
        // extends BaseActivity.
        return ((BaseActivity) requireActivity()).getStatusBarHeight();
    }

    public boolean isNetworkAvailable() {
        // requireContext throws when the page is not attached.
        return NetworkUtils.isNetworkAvailable(requireContext());
    }
}

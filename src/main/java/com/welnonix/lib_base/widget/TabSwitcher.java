/*
 * Links a RadioGroup to a list of fragments by position: checking the child at index i shows
 * fragments.get(i) in containerId and hides the one shown before it. Fragments are added the first
 * time they are shown and afterwards only shown or hidden, so they stay in the FragmentManager.
 * The list must follow the RadioGroup's direct child order, and setup must run before showFragment
 * or resetSelection.
 */
package com.welnonix.lib_base.widget;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class TabSwitcher {

    private RadioGroup radioGroup;
    private int containerId;
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;

    /**
     * lastIndex starts at 0, matching the initial defaultIndex, so setup's first showFragment only
     * shows fragment 0.
     */
    private int defaultIndex = 0, lastIndex;

    public void setup(List<Fragment> fragments, RadioGroup radioGroup, FragmentManager fragmentManager,
                      int containerId) {
        this.radioGroup = radioGroup;
        this.containerId = containerId;
        this.fragments = fragments;
        this.fragmentManager = fragmentManager;

        // The default tab is checked before the listener is bound, so the listener doesn't fire
        // and setup shows the fragment itself.
        RadioButton mainTab = (RadioButton) radioGroup.getChildAt(defaultIndex);
        mainTab.setChecked(true);

        showFragment(defaultIndex, lastIndex);

        bindCheckListener();
    }

    private void bindCheckListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                radioButton.setChecked(true);
                // indexOfChild counts direct children, so button positions map straight to
                // fragment indices; lastIndex changes only after the transaction is queued.
                int currentIndex = group.indexOfChild(radioButton);
                showFragment(currentIndex, lastIndex);
                lastIndex = currentIndex;
            }
        });
    }

    /**
     * Example: showFragment(2, 0) adds fragment 2 if needed, shows it and hides fragment 0 in one
     * transaction, which commit applies asynchronously.
     */
    public void showFragment(int index, int lastIndex) {
        Fragment showFragment = fragments.get(index);
        Fragment hideFragment = fragments.get(lastIndex);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        //判断显示的Fragment是否已经加入到容器里
        if (!showFragment.isAdded()) {
            ft.add(containerId, showFragment);
        }

        if (index == lastIndex) {
            ft.show(showFragment);
        } else {
            ft.show(showFragment);

            //隐藏之前的Fragment
            ft.hide(hideFragment);
        }

        ft.commit();

    }


    /**
     * Checking child 2 fires the listener, which hides the fragment shown (lastIndex) and shows
     * fragment 2.
     */
    public void resetSelection() {
        // defaultIndex stays 2 afterwards, so a later setup call would start from child 2.
        defaultIndex = 2;
        ((RadioButton) radioGroup.getChildAt(defaultIndex)).setChecked(true);
    }

}

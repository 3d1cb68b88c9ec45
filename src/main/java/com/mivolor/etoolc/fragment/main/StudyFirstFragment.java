/*
 * Gives the home tab its own type with a factory; all its behaviour comes from
 * MainTranslateFragment.
 */
package com.mivolor.etoolc.fragment.main;

/**
 * The main screen's "首页" tab: translation by the device button (MainTranslateFragment).
 */
public class StudyFirstFragment extends MainTranslateFragment {

    public static StudyFirstFragment newInstance() {
        return new StudyFirstFragment();
    }
}

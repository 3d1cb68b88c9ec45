/*
 * Declares the single callback the study presenters use when a lesson's speech fails.
 */
package com.mivolor.etoolc.contract;

/**
 * The study screens (StudyAct, StudyNewAct) as their presenters see them.
 */
public interface StudyContract {
    interface StudyView {
        /** The lesson's speech failed; the screen offers to leave the lesson. */
        void onSynthesisError();
    }
}

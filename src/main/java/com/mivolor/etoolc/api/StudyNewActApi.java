package com.mivolor.etoolc.api;

import android.app.Activity;

import com.mivolor.etoolc.bean.TextBookSubmitBean;
import com.mivolor.etoolc.dto.UnitDto;

import java.util.List;

/**
 * A choice quiz on StudyNewAct: the lesson as on StudyAct, plus the questions that came with the
 * chosen words (extra mTextBookSubmitBean).
 */
public class StudyNewActApi extends StudyActApi {

    public TextBookSubmitBean getSubmitBean(Activity act) {
        return (TextBookSubmitBean) act.getIntent().getSerializableExtra("mTextBookSubmitBean");
    }

    public void setRecordingEnabled(boolean enabled, Activity act) {
        pauseStudy(enabled, act);
    }

    public void saveProgress(Activity act, List<UnitDto> units, int position) {
        quitStudy(act, units, position);
    }

    public String getShareUrl(Activity act) {
        return reportLesson(act);
    }
}

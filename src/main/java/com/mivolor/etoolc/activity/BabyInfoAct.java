/*
 * Shows and edits the child's profile. loadData fetches the saved values into the four fields.
 * initListeners labels the fields and wires the two pickers and the save row. save reads the
 * fields back into a ResultBean and posts it. The nickname and school are typed, while sex and
 * grade are set only through pickers filled from string arrays, and every reply or failure is
 * shown in a message dialog.
 */
package com.mivolor.etoolc.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.StudyMeRepository;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.bean.BabyInfoBean;
import com.mivolor.etoolc.data.BackClickBinder;
import com.mivolor.etoolc.ui.view.EtTextView;
import com.mivolor.etoolc.ui.view.EtView;

import java.util.Arrays;
import java.util.List;

/**
 * 宝宝信息: nickname and school typed, sex and grade picked, saved to the backend.
 */
public class BabyInfoAct extends MyBaseAct {
    @BindView(R.id.act_main_draw_heard_img)
    ImageView actMainDrawHeardImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.main_title_1)
    ConstraintLayout mainTitle1;
    @BindView(R.id.act_baby_info_1)
    EtView actBabyInfo1;
    @BindView(R.id.act_baby_info_2)
    EtTextView actBabyInfo2;
    @BindView(R.id.act_baby_info_3)
    EtView actBabyInfo3;
    @BindView(R.id.act_baby_info_4)
    EtTextView actBabyInfo4;
    @BindView(R.id.item_language_ll)
    LinearLayout itemLanguageLl;

    /**
     * One repository serves both the load and the save of this screen.
     */
    private final StudyMeRepository model = new StudyMeRepository();

    @Override
    protected int applyStatusBar() {
        return R.layout.activity_baby_info;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadData() {
        model.getBabyInfo(new SimpleCallback<BabyInfoBean>() {
            @Override
            public void onSuccess(BabyInfoBean bean) {
                // Fields are filled only when ret is 0 and a result exists; otherwise they keep
                // their hints and no message is shown.
                if (bean.getRet() == 0 && bean.getResult() != null) {
                    actBabyInfo1.setMsg(bean.getResult().getNickname());
                    actBabyInfo2.setMsg(bean.getResult().getSex());
                    actBabyInfo3.setMsg(bean.getResult().getSchool());
                    actBabyInfo4.setMsg(bean.getResult().getGrade());
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed load leaves the fields as they were and shows the check-network
                // message.
                DialogHelper.showMessage(BabyInfoAct.this, loadString(R.string.main_per_please_check_network));
            }
        });
    }

    @Override
    protected void initListeners() {
        new BackClickBinder().bindTitleAndBack(this, titleTv, actMainDrawHeardImg, loadString(R.string.me_baby));
        actBabyInfo1.setTitleAndHint(loadString(R.string.baby_nickname), loadString(R.string.baby_nickname_hint));
        actBabyInfo2.setTitleAndHint(loadString(R.string.baby_sex), loadString(R.string.baby_choose));
        actBabyInfo3.setTitleAndHint(loadString(R.string.baby_school), loadString(R.string.baby_school_hint));
        actBabyInfo4.setTitleAndHint(loadString(R.string.baby_grade), loadString(R.string.baby_choose));
        // Sex and grade change only through the picker, so their text is either an array entry or
        // what the load filled in.
        actBabyInfo2.setOnClick(view -> pick(actBabyInfo2, R.array.baby_sexes));
        actBabyInfo4.setOnClick(view -> pick(actBabyInfo4, R.array.baby_grades));
        // Taps on the save row are throttled to one per 1000 ms, so a quick double tap does not
        // post the profile twice.
        ViewClicks.throttleClicks(itemLanguageLl, 1000L, view -> save());
    }

    private void pick(EtTextView field, int options) {
        // The picker's first-column index points into this list; for example, choosing the second
        // entry gives options1 = 1 and writes items.get(1) into the field.
        List<String> items = Arrays.asList(getResources().getStringArray(options));
        OptionsPickerView<String> picker = new OptionsPickerBuilder(this,
                (options1, options2, options3, v) -> field.setMsg(items.get(options1))).build();
        picker.setPicker(items);
        picker.show();
    }

    private void save() {
        // The four fields are read as they stand at tap time, so fields the user never touched are
        // sent with whatever the load put there.
        BabyInfoBean.ResultBean baby = new BabyInfoBean.ResultBean();
        baby.setNickname(actBabyInfo1.getMsg());
        baby.setSex(actBabyInfo2.getMsg());
        baby.setSchool(actBabyInfo3.getMsg());
        baby.setGrade(actBabyInfo4.getMsg());
        model.saveBabyInfo(baby, new SimpleCallback<BabyInfoBean>() {
            @Override
            public void onSuccess(BabyInfoBean bean) {
                // A ret of 0 means saved; any other ret shows the backend's own toast text
                // instead.
                DialogHelper.showMessage(BabyInfoAct.this, bean.getRet() == 0 ? loadString(R.string.baby_saved) : bean.getToast());
            }

            @Override
            public void onError(Throwable e) {
                DialogHelper.showMessage(BabyInfoAct.this, loadString(R.string.main_per_please_check_network));
            }
        });
    }
}

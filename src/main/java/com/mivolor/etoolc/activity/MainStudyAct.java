/*
 * Main study screen, which hosts five tab fragments switched by a RadioGroup through TabSwitcher.
 * It is the view for DevicePresenter, which checks for app and firmware updates, and the listener
 * for DeviceComponent device info. initListeners sends BLE queries for device info and battery;
 * when info arrives, onInfoChanged asks the presenter for a firmware check. That check can show
 * the firmware dialog, then start the download, and finally open DevUpdateAct with the downloaded
 * files. TransferEvents.Progress events close this screen and can move to scanning or login.
 * onDestroy disconnects BLE, stops BluetoothLeService and sets the TTS state to -1.
 */
package com.mivolor.etoolc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.network.NetworkUtils;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.welnonix.lib_base.widget.TabSwitcher;
import com.mivolor.etoolc.MyApplication;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.DevUpdateApi;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.bean.DevUpdateBean;
import com.mivolor.etoolc.bean.UpdateAppVersionBean;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.contract.DeviceContract;
import com.mivolor.etoolc.event.TransferEvents;
import com.mivolor.etoolc.fragment.main.MainStudyFragment;
import com.mivolor.etoolc.fragment.main.StudyFirstFragment;
import com.mivolor.etoolc.fragment.main.StudyMeFragment;
import com.mivolor.etoolc.fragment.main.StudyReportFragment;
import com.mivolor.etoolc.fragment.main.StudyReviewFragment;
import com.mivolor.etoolc.presenter.DevicePresenter;
import com.mivolor.etoolc.server.BluetoothLeService;
import com.mivolor.etoolc.ui.CommandDialog;
import com.starot.lib_ble.baseble.BleManager;
import com.zhytek.AppConfig;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainStudyAct extends MyBaseAct implements DeviceContract.DeviceView, DeviceComponent.DeviceInfoListener {
    @BindView(R.id.act_study_main_fg)
    FrameLayout actStudyMainFg;
    @BindView(R.id.act_study_main_rg)
    RadioGroup actStudyMainRg;

    /**
     * Created in loadData and wired to the fragments and RadioGroup in initListeners.
     */
    private TabSwitcher tabHelper;

    //双击返回键退出
    private Long lastBackPressTime = 0L;

    //设备更新
    private DevicePresenter devUpdatePresenter;

    private CommandDialog devUpdateDialog;

    private CommandDialog appUpdateDialog;

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        tabHelper = new TabSwitcher();
        // onStart calls devUpdatePresenter, so it must exist before the activity first starts.
        devUpdatePresenter = new DevicePresenter(this, new DevUpdateApi());
    }

    @Override
    protected void initListeners() {
        // The listener is set before the BLE queries are sent, so the device info they return can
        // reach onInfoChanged.
        DeviceComponent.getInstance().setOnDevInfoListener(this);
        BleCommands.getInstance().queryDeviceInfo();
        BleCommands.getInstance().queryBattery();

        ArrayList<Fragment> Fragments = new ArrayList<>();
        StudyFirstFragment fragmentFirst = StudyFirstFragment.newInstance();
        MainStudyFragment fragment2 = MainStudyFragment.newInstance();
        StudyReportFragment fragment3 = StudyReportFragment.newInstance();
        StudyReviewFragment fragment4 = StudyReviewFragment.newInstance();
        StudyMeFragment fragment5 = StudyMeFragment.newInstance();

        Fragments.add(fragmentFirst);
        Fragments.add(fragment2);
        Fragments.add(fragment3);
        Fragments.add(fragment4);
        Fragments.add(fragment5);

        // The fragments are handed over in list order, with the first-tab fragment first and the
        // "me" fragment last.
        tabHelper.setup(Fragments, actStudyMainRg, getSupportFragmentManager(), R.id.act_study_main_fg);
        tabHelper.resetSelection();

        // Set to 0 while this screen lives; onDestroy sets it back to -1.
        TtsComponent.getInstance()
                .getTtsConfig()
                .setState(0);
    }


    /**
     * 隐藏键盘
     **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While any view has focus, a touch hides the soft keyboard and returns that result
        // instead of passing the event to the superclass. Only touches with no focused view reach
        // super.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return inputMethodManager
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected int applyStatusBar() {
        return R.layout.activity_study_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set again on every start, so this activity is the info listener again after another
        // screen has been in front.
        DeviceComponent.getInstance()
                .setOnDevInfoListener(this);

        // The app update check runs once, until the presenter reports it as checked.
        if (!devUpdatePresenter.isAppChecked()) {
            devUpdatePresenter.checkAppUpdate();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: stop receiving events, drop the BLE connection, stop the BLE service,
        // then mark TTS as inactive.
        EventBus.getDefault().unregister(this);
        // 停止连接
        BleManager.getInstance().disconnect();
        //杀死服务
        Intent intent = new Intent(this, BluetoothLeService.class);
        stopService(intent);
        TtsComponent.getInstance()
                .getTtsConfig()
                .setState(-1);
    }

    @Override
    public void onBackPressed() {
        // Two presses less than 2000 ms apart exit. For example, a press at 10000 stores that
        // time; a second press at 11500 (difference 1500) finishes and calls System.exit(1); a
        // press at 12500 would show the hint again and store 12500.
        Long now = System.currentTimeMillis();
        if (now - lastBackPressTime < 2 * 1000) {
            finish();
            System.exit(1);
        } else {
            readAsset(loadString(R.string.main_act_click_to_back));
            lastBackPressTime = now;
        }

    }


    /**
     * 跳转
     *
     * @param request
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransferEvents.Progress request) {
        // Cases 0 and 1 have no break and fall through to case 2, so they call finish twice.
        // Progress 0 opens BluetoothScanActivity and progress 1 opens LogInAct. Other values are
        // ignored.
        switch (request.getProgress()) {
            case 0:
            case 1://logout
                finish();
                Class target = request.getProgress() == 0
                        ? BluetoothScanActivity.class
                        : LogInAct.class;
                navigateTo(target);
            case 2:
                finish();
                break;
        }
    }

    /**
     * 展示固件更新的弹窗
     */
    @Override
    public void showDevUpdateDialog(boolean forceUpdate, DevUpdateBean result) {
        // A firmware dialog already on screen is kept and this call does nothing.
        if (devUpdateDialog != null && devUpdateDialog.isShowing()) {
            return;
        }

        devUpdateDialog = new CommandDialog(this);
        devUpdateDialog.builder()
                .disableCancel();
        devUpdateDialog
                .setTitle(loadString(R.string.main_per_dev_need_update));
        if (result.getResult().isMandatory()) {
            devUpdateDialog
                    .setMessage( loadString(R.string.main_per_dev_is_not_new_plaase_update_dev));
        } else {
            devUpdateDialog
                    .setMessage( loadString(R.string.main_per_find_new_dev));
        }
        devUpdateDialog.setSureButton(loadString(R.string.main_per_update_now), v -> startDevUpdate(result, v));
        // A mandatory update gets no cancel button, except in DEBUG builds, where a "DEBUG" button
        // is added. An optional update gets a cancel button. Both button handlers have empty
        // bodies.
        if (result.getResult().isMandatory()) {
            if (AppConfig.DEBUG) {
                devUpdateDialog.setNoButton("DEBUG", MainStudyAct::onDebugClick);
            }
        } else {
            devUpdateDialog.setNoButton(loadString(R.string.cancel), MainStudyAct::onCancelClick);
        }

        devUpdateDialog.show();
    }

    private static void onDebugClick(View v) {
    }

    private static void onCancelClick(View v) {
    }

    private void startDevUpdate(DevUpdateBean result, View v) {
        // Without a network, only a tip is shown and nothing is downloaded.
        if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
            DialogHelper.show(this, loadString(R.string.main_per_please_check_network));
            return;
        }
        devUpdatePresenter.downloadFirmware(result);
    }

    @Override
    public void readAsset(String text) {
        DialogHelper.show(this, text);
    }

    @Override
    public void gotoDevUpdateAct(File firmF, File resF) {
        Bundle b = new Bundle();
        // A null file is left out of the bundle, so DevUpdateAct gets only the "firm" and "res"
        // keys for files that are present.
        if (firmF != null) {
            b.putString("firm", firmF.getPath());
        }
        if (resF != null) {
            b.putString("res", resF.getPath());
        }
        navigateToWithBundle(DevUpdateAct.class, b);
    }

    /**
     * Shows the loading dialog while the firmware download runs; dismissDownloadDialog closes it.
     */
    @Override
    public void onRecordBegin() {
        showLoadingDialog(true);
    }

    @Override
    public void dismissDownloadDialog() {
        dismissLoading();
    }


    @Override
    public void showAppUpdateDialog(UpdateAppVersionBean result) {
        // An app update dialog already on screen is kept and this call does nothing.
        if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
            return;
        }
        appUpdateDialog = new CommandDialog(this);
        appUpdateDialog.builder()
                .disableCancel();
        appUpdateDialog
                .setTitle("发现新版本");
        appUpdateDialog.hideBtnOne();
        // Only DEBUG builds get a button that closes the dialog. Otherwise the dialog cannot be
        // cancelled and has only the update button.
        if (AppConfig.DEBUG) {
            appUpdateDialog.setNoButton("DEBUG", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appUpdateDialog.dismiss();
                }
            });
        }
        //更新提示内容
        appUpdateDialog.setMessage( result.getResult().getContent())
                .setSureButton( "立即更新", v -> openDownloadUrl(result, v))
                .show();
    }


    private void openDownloadUrl(UpdateAppVersionBean bean, View v) {
        // Sends an ACTION_VIEW intent with the download URL, so the system chooses which app opens
        // it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri dl_url =Uri.parse(bean.getResult().getDl_url());
        intent.setData(dl_url);
        startActivity(intent);
    }

    @Override
    public void onInfoChanged() {
        Logger2.logError("[MainStudyAct] onDevInfoFinish");
        // Each device info change runs a firmware update check, with false and null as its first
        // two arguments.
        devUpdatePresenter.checkDevUpdate(false, null, this);
    }

    @Override
    public void onSnChanged(String sn) {

    }

    @Override
    public void onLevelChanged(int level) {
    }

}

/*
 * Runs the device page for a connected device: power status, a settings list, firmware update
 * prompts, renaming and unbinding. DevicePresenter does the work and calls back through the
 * DevConnectView methods such as setPowerText, showUpdateDialog and openUpdateActivity. The BLE
 * command dispatcher and the device component push events into onCmd15, onCmd25 and
 * onLevelChanged, and each of these hands control back to the presenter. initListener calls the
 * presenter straight away, so initPresenter has to have created it first. Unbinding sends a pair
 * command, waits 100 ms, disconnects, clears the stored binding and then tells the host through
 * OnDisConnectListener.
 */
package com.mivolor.etoolc.fragment.device;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonix.lib_base.base.BaseFragment;
import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.network.NetworkUtils;
import com.welnonix.lib_base.rx.TickTimer;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.welnonix.lib_base.view.dialog.IosSheetDialog;
import com.welnonix.lib_base.view.dialog.LoadingDialog;
import com.welnonix.lib_base.view.ui.CenterTextView;
import com.mivolor.etoolc.MyApplication;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.activity.DevUpdateAct;
import com.mivolor.etoolc.api.DevUpdateApi;
import com.mivolor.etoolc.bean.DevUpdateBean;
import com.mivolor.etoolc.ble.command.BleCommandDispatcher;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.ble.command.BleConnectManager;
import com.mivolor.etoolc.contract.DevConnectContract;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.presenter.DevicePresenter;
import com.mivolor.etoolc.ui.CommandDialog;
import com.mivolor.etoolc.ui.rename.RenameDialog;
import com.zhytek.AppConfig;

import java.io.File;

public class DeviceConnectFragment extends BaseFragment implements BleCommandDispatcher.OnCmd15Listener, BleCommandDispatcher.OnCmd25Listener,
        DevConnectContract.DevConnectView, DeviceComponent.DeviceInfoListener {
    private View backView;
    private TextView titleText;
    private ConstraintLayout powerLayout;
    private TextView powerText;
    private ImageView powerImage;
    private CenterTextView powerMsgText;
    private RecyclerView connectRecycler;
    private View bindButton;
    private DevicePresenter presenter;
    /**
     * Set by the host and may stay null, so every call through it is guarded.
     */
    private OnDisConnectListener disConnectListener;
    /**
     * Kept so that onCmd15 can close the rename dialog when the device replies.
     */
    private RenameDialog changeNameDialog;
    /**
     * Kept so that showUpdateDialog can see whether a prompt is already on screen.
     */
    private CommandDialog updateDialog;
    /**
     * Non-null only while a loading dialog is up. showLoading creates it once, and hideLoading
     * clears it so the next call builds a new one.
     */
    private LoadingDialog loadingDialog;

    /**
     * Returns the settings list view found in initView. It is null until initView has run.
     */
    public RecyclerView getConnectRecycler() {
        return connectRecycler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_my_dev_connect;
    }

    @Override
    protected void initPresenter() {
        presenter = new DevicePresenter(this, new DevUpdateApi());
        // Registers for charge-state (0x25) replies and device info changes here. The 0x15
        // listener is set only when the rename dialog opens.
        BleCommandDispatcher.getInstance().setOn0x25Listener(this);
        DeviceComponent.getInstance().setOnDevInfoListener(this);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        backView = view.findViewById(R.id.act_main_draw_heard_img);
        titleText = view.findViewById(R.id.title_tv);
        powerText = view.findViewById(R.id.dev_act_tv_power);
        powerLayout = view.findViewById(R.id.dev_ll_power);
        powerMsgText = view.findViewById(R.id.dev_act_tv_power_msg);
        connectRecycler = view.findViewById(R.id.fg_dev_connect_ry);
        powerImage = view.findViewById(R.id.dev_act_power_img);
        bindButton = view.findViewById(R.id.act_dev_btn_bing);
    }

    @Override
    protected void initListener() {
        // 1000 is the throttle window passed to ViewClicks for the back button.
        ViewClicks.throttleClicks(backView, 1000, this::onBackClick);
        // Fills the power area and the settings list at once, then runs an update check with false
        // and null passed through unchanged.
        presenter.updatePowerStatus(this);
        presenter.initSettingList(this);
        presenter.checkDevUpdate(false, this, null);
        ViewClicks.throttleClicks(bindButton, 1000, this::onBindClick);
    }



    private void onBindClick(View view) {
        showUnbindDialog();
    }
    /**
     * Builds a cancelable bottom sheet with a single red item. Choosing that item unbinds and
     * disconnects the device.
     */
    private void showUnbindDialog() {
        new IosSheetDialog(getActivity())
                .builder()
                .setBackground(R.drawable.view_dialog_sheet)
                .setTitle(getString(R.string.unbing_current_dev))
                .setTitleColor(Color.BLACK)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .showCancelButton()
                .setCancelColor(Color.GRAY)
                .setItemTextSize(18)
                .addSheetItem(getString(R.string.unbing_connect), IosSheetDialog.SheetItemColor.Red, (index) -> {
                    Logger2.logError("[MyDevConnectFragment] 点击断开连接");
                    // A failure to send the pair command is only logged, so the delayed disconnect
                    // below still runs.
                    try {
                        BleCommands.getInstance().sendPairCommand();
                    } catch (Throwable th) {
                        Logger2.logInfo("[MyDevConnectFragment] 点击断开连接 error %s", th.getMessage());
                    }
                    // 延迟 100ms 后再断开连接
                    TickTimer timer = new TickTimer();
                    // After the delay the link is dropped and the stored binding is set to an
                    // empty string. The timer is cancelled from inside its own callback, and the
                    // host is told last.
                    timer.startDelayed(100, (time) -> {
                        BleConnectManager.getInstance().disconnect();
                        UserConfigComponent.getInstance().updateValue(UserConfigComponent.Key.BindDeviceInfo, ""); // 清除绑定设备信息
                        timer.cancel();
                        if (disConnectListener != null) {
                            disConnectListener.onDisConnect();
                        }
                    });
                })
                .show();
    }

    /**
     * Empty handler for the DEBUG negative button of a mandatory update prompt.
     */
    private static void ignoreThirdClick(View it) {
    }

    /**
     * Empty handler for the Cancel button of an optional update prompt.
     */
    private static void ignoreSecondClick(View it) {
    }

    /**
     * 返回一级页面
     */
    private void onBackClick(View view) {
        // Closes the hosting activity instead of popping a fragment back stack entry.
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dispatcher outlives the page: a later charge-state reply must not reach it.
        BleCommandDispatcher.getInstance().setOn0x25Listener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static DeviceConnectFragment newInstance() {
        return new DeviceConnectFragment();
    }

    @Override
    public void setPowerText(String power) {
        powerText.setText(power);
    }

    @Override
    public void hidePowerImage() {
        powerImage.setVisibility(View.GONE);
    }

    @Override
    public void showPowerImage() {
        powerImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPowerMsg(String msg) {
        powerMsgText.setText(msg);
    }

    @Override
    public void setPowerBackground(int colorResId) {
        powerLayout.setBackgroundColor(colorResId);
    }

    /**
     * Implemented by the host to react after the device has been unbound and disconnected.
     */
    public interface OnDisConnectListener {
        void onDisConnect();
    }

    public void setOnDisConnectListener(OnDisConnectListener disConnectListener) {
        this.disConnectListener = disConnectListener;
    }

    @Override
    public void showChangeNameDialog() {
        // Registers for the 0x15 reply before the dialog opens, so the device's answer to the
        // rename can close it.
        BleCommandDispatcher.getInstance().setOn0x15Listener(this);
        changeNameDialog = new RenameDialog(getActivity());
        changeNameDialog.builder();
        changeNameDialog.bindCancelButton();
        changeNameDialog.setTitle(getString(R.string.change_dev_name))
                .setConfirmListener((newName) -> {
                    changeDeviceName(newName);
                })
                .show();
        EditText nameInput = changeNameDialog.getNameInput();
        // The name limit depends on the link type: 26 characters for a BLE device and 18
        // otherwise.
        if(presenter.isBleDevice()) {
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(26),});
        } else {
            nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18),});
        }
    }

    /**
     * The dialog is not dismissed here. onCmd15 dismisses it when the reply arrives.
     */
    private void changeDeviceName(String name) {
        presenter.changeDeviceName(this, name);
    }



    @Override
    public void showMessage(String message) {
        // Both message paths end in the same tip dialog.
        showToast(message);
    }

    @Override
    public void showToast(String message) {
        DialogHelper.showTip(getActivity(), message);
    }

    @Override
    public void showLoading() {
        // A second call while the dialog exists does nothing, because the field is still non-null.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(getActivity())
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .setShowMessage(Boolean.valueOf(false))
                    .create();
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Cleared so that the next showLoading builds a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void openUpdateActivity(File firmFile, File resFile) {
        Bundle bundle = new Bundle();
        // Each file is optional. A null file leaves its key, "firm" or "res", out of the bundle
        // that DevUpdateAct receives.
        if (firmFile != null) {
            bundle.putString("firm", firmFile.getPath());
        }
        if (resFile != null) {
            bundle.putString("res", resFile.getPath());
        }
        navigateToWithBundle(DevUpdateAct.class, bundle);
    }

    @Override
    public void showUpdateDialog(DevUpdateBean result) {
        // Returns early so that repeated update checks cannot stack prompts.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        updateDialog = new CommandDialog(getActivity());
        updateDialog.builder().setDefaultStyle();
        updateDialog.setTitle(getString(R.string.main_per_dev_need_update));
        // A mandatory update gets a message saying the device is out of date. An optional one gets
        // a message saying new firmware was found.
        if (result.getResult().isMandatory()) {
            updateDialog.setMessage(getString(R.string.main_per_dev_is_not_new_plaase_update_dev));
        } else {
            updateDialog.setMessage(getString(R.string.main_per_find_new_dev));
        }
        updateDialog.setPositiveButton(getString(R.string.main_per_update_now), (it) -> {
            // Without a network only a tip is shown. With a network the presenter starts the
            // firmware download.
            boolean net = NetworkUtils.isNetworkAvailable(MyApplication.appContext);
            if (!net) {
                DialogHelper.showTip(getActivity(), getString(R.string.main_per_please_check_network));
                return;
            }
            presenter.downloadFirmware(result);
        });
        // A mandatory update gets a negative button only in debug builds, where it is labeled
        // DEBUG. An optional update always gets Cancel.
        if(result.getResult().isMandatory()) {
            if(AppConfig.DEBUG) {
                updateDialog.setNegativeButton("DEBUG", DeviceConnectFragment::ignoreThirdClick);
            }
        } else {
            updateDialog.setNegativeButton(getString(R.string.cancel), DeviceConnectFragment::ignoreSecondClick);
        }
        updateDialog.show();
    }

    /**
     * Offers to reinstall the latest firmware. The message shows the version DeviceComponent
     * currently reports.
     */
    public void showFirmwareDialog(String firmwareName, DevUpdateBean result) {
        CommandDialog firmwareDialog = new CommandDialog(getActivity());
        firmwareDialog.builder().setDefaultStyle();
        firmwareDialog.setTitle("固件更新");
        firmwareDialog.setNegativeButton("取消", DeviceConnectFragment::ignoreFirstClick);
        firmwareDialog.setMessage("正在使用最新固件"+ DeviceComponent.getInstance().getFirmwareVersion()+"\n是否重新升级到最新固件")
                .setPositiveButton(getString(R.string.sure), (it) -> onFirmwareConfirm(firmwareDialog, result, it))
                .show();
    }

    private static void ignoreFirstClick(View it) {
    }



    /**
     * Dismisses the dialog first, then starts the same download path as the update prompt.
     */
    private void onFirmwareConfirm(CommandDialog firmwareDialog, DevUpdateBean result, View it) {
        firmwareDialog.dismiss();
        presenter.downloadFirmware(result);
    }



    @Override
    public void onCmd25(int status) {
        // The status is only logged. The presenter's updatePowerStatus refreshes the power views.
        Logger2.logWarn("[MyDev]充电状态：" + status);
        presenter.updatePowerStatus(this);
    }

    @Override
    public void onLevelChanged(int level) {
        // A battery level change refreshes the power area the same way a charge-state reply does.
        presenter.updatePowerStatus(this);
    }

    @Override
    public void onSnChanged(String newSn) {

    }

    @Override
    public void onCmd15(boolean success) {
        // The dialog is null if no rename was started. The result still goes to the presenter
        // either way.
        if(changeNameDialog != null) {
            changeNameDialog.dismiss();
        }
        presenter.onDeviceNameChanged(this, success);
    }

    @Override
    public void onInfoChanged() {

    }

}

/*
 * Drives the device settings screen: battery status, the settings list, renaming the device over
 * BLE, firmware update checks and downloads, and app update checks. One constructor sets
 * deviceView and the other sets view, so each instance has only one of them; updatePowerStatus,
 * changeDeviceName and onDeviceNameChanged call view, while checkAppUpdate calls deviceView.
 * initSettingList must run before checkDevUpdate gets a fragment and before onDeviceNameChanged,
 * since both change settingItems and notify settingAdapter. changeDeviceName stores the requested
 * name, and onDeviceNameChanged applies it once the result arrives.
 */
package com.mivolor.etoolc.presenter;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.client.CacheManager;
import com.welnonix.lib_base.retrofit.observer.ResponseHandler;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.widget.DividerItemDecoration;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.api.DevUpdateApi;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.base.RecyclerAdapters;
import com.mivolor.etoolc.bean.DevUpdateBean;
import com.mivolor.etoolc.bean.UpdateAppVersionBean;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.contract.connect.DevConnectView;
import com.mivolor.etoolc.contract.device.DeviceView;
import com.mivolor.etoolc.dto.SettingItemDto;
import com.mivolor.etoolc.fragment.device.DeviceConnectFragment;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;

public class DevicePresenter {

    private DevUpdateApi model;
    private DevConnectView view;
    private CommonAdapter settingAdapter;
    private ArrayList<SettingItemDto> settingItems;
    /**
     * Name from the last changeDeviceName call that passed validation; onDeviceNameChanged writes
     * it into the list only on success.
     */
    private String deviceName;
    /**
     * Set only by updatePowerStatus; the download callbacks hide its loading indicator only if
     * that method has run.
     */
    private DeviceConnectFragment fragment;
    private DeviceView deviceView;
    /**
     * Set to true by any successful response to the app check, even one with a nonzero ret; errors
     * leave it false.
     */
    private boolean appChecked;

    public boolean isAppChecked() {
        return appChecked;
    }

    public DevicePresenter(DeviceView deviceV, DevUpdateApi model) {
        this.deviceView = deviceV;
        this.model = model;
    }

    public DevicePresenter(DevConnectView view, DevUpdateApi model) {
        this.model = model;
        this.view = view;
    }

    /**
     * 刷新电量状态
     */
    public void updatePowerStatus(DeviceConnectFragment fragment) {
        this.fragment = fragment;
        // Battery level as a percentage, shown as plain text.
        int electric = DeviceComponent.getInstance().getLevel();
        view.setPowerText(String.valueOf(electric));
        view.hidePowerImage();
        // The checks run in order and later ones override earlier ones: a level of 10 or less
        // gives the warning colour, charging mode 1 then shows the charging image and message, and
        // a level of exactly 100 hides the image and shows the full message. Example: level 100
        // while charging ends with the full message and no image.
        if (electric <= 10) {
            view.setPowerMsg(fragment.getString(R.string.power_is_not_supper));
            view.setPowerBackground(Color.parseColor("#E77A00"));
        } else {
            view.setPowerMsg(fragment.getString(R.string.power_now));
            view.setPowerBackground(Color.parseColor("#1775CB"));
        }

        if (DeviceComponent.getInstance().getMode() == 1) {
            view.showPowerImage();
            view.setPowerMsg(fragment.getString(R.string.main_per_charging));
            view.setPowerBackground(Color.parseColor("#1CA771"));
        }
        if (electric == 100) {
            view.hidePowerImage();
            view.setPowerMsg(fragment.getString(R.string.power_is_ok));
            view.setPowerBackground(Color.parseColor("#0AA505"));
        }
    }

    /**
     * 初始化设置列表
     */
    public void initSettingList(DeviceConnectFragment fragment) {

        // The list is kept in settingItems so later callbacks can change entries in place and
        // notify the adapter by position.
        settingItems = model.buildDeviceInfo(fragment);


        DividerItemDecoration decoration =
                new DividerItemDecoration
                        (fragment.getContext(), 1, R.drawable.diver_main_title_language);

        this.settingAdapter =
                RecyclerAdapters.setupDecorated(fragment.getContext(),
                        decoration,
                        fragment.getConnectRecycler(),
                        R.layout.view_btn_setting,
                        settingItems, (holder, t, position) -> {
                            bindSettingItem(fragment, holder, t, position);
                        });
    }

    private void bindSettingItem(DeviceConnectFragment fragment, ViewHolder holder, SettingItemDto t, int position) {
        holder.setText(R.id.view_tv_title, t.getTitle());
        holder.setText(R.id.view_tv_mgs, t.getMsg() == null ? "" : t.getMsg());
        // Flags are ints, and any nonzero showRightImg or red value makes its view visible.
        holder.setVisible(R.id.view_img, t.getShowRightImg() != 0);
        holder.setVisible(R.id.view_setting_view_red, false);
        holder.setVisible(R.id.view_setting_view_red, t.getRed() != 0);
        // Rows with tag 4 get a fixed 44dp height and a 20 pixel top margin, set on the row's
        // convert view.
        if (t.getTag() == 4) {
            float height = fragment.getContext().getResources().getDimension(R.dimen.dp_44);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) height);
            params.setMargins(0, 20, 0, 0);
            holder.getConvertView().setLayoutParams(params);
        }
        // Clicks on a row are throttled to at most one per 1000 ms.
        ViewClicks.throttleClicks(holder.getConvertView(), 1000L, view -> onSettingItemClick(t, fragment, view));
    }

    private void onSettingItemClick(SettingItemDto t, DeviceConnectFragment fragment, View view) {
        int tag = t.getTag();
        // Only tag 0 (rename) and tag 2 (firmware) react; clicks on rows with other tags do
        // nothing.
        switch (tag) {
            case 0:
                // 修改设备名称
                this.view.showChangeNameDialog();
                break;
            case 2:
                // 固件更新
                checkDevUpdate(true, fragment, null);
                break;
        }
    }


    /**
     * fragment and act choose how the result is reported. A non-null fragment marks the firmware
     * row red and can show dialogs, and a non-null act shows the update dialog through deviceView.
     * isShowDialog controls the loading indicator, the latest or update dialog, and the error
     * toast.
     */
    public void checkDevUpdate(boolean isShowDialog, DeviceConnectFragment fragment, MyBaseAct act) {
        if (isShowDialog && fragment != null) {
            fragment.showLoading();
        }
        model.checkUpdate(new SimpleCallback<DevUpdateBean>() {
            @Override
            public void onSuccess(DevUpdateBean bean) {

                if (fragment != null) {
                    fragment.hideLoading();
                }

                if (bean.getRet() != 0) {
                    return;
                }
                if (fragment != null && !bean.getResult().isLatest_version()) {
                    // Marks only the first row with tag 2 and notifies just that position.
                    for (int i = 0; i < settingItems.size(); i++) {
                        if (settingItems.get(i).getTag() == 2) {
                            settingItems.get(i).setRed(1);
                            settingAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }

                if (act != null && !bean.getResult().isLatest_version()) {
                    DevicePresenter.this.deviceView.showDevUpdateDialog(bean.getResult().isMandatory(), bean);
                }

                // A background check stops here, so nothing is shown when the firmware is already
                // the latest.
                if (!isShowDialog) {
                    return;
                }
                // 已经最新固件
                if (bean.getResult().isLatest_version()) {
                    if (fragment != null) {
                        fragment.hideLoading();
                        fragment.showFirmwareDialog(
                                bean.getResult().getLatest_firm(),
                                bean
                        );
                    }
                } else {
                    if (fragment != null) {
                        DevicePresenter.this.view.showUpdateDialog(bean);
                    }
                }
            }


            @Override
            public void onError(Throwable e) {
                // Errors in a background check are silent.
                if (!isShowDialog) {
                    return;
                }
                if (fragment != null) {
                    fragment.hideLoading();
                    DevicePresenter.this.view.showToast(e.getMessage());
                }
            }
        });
    }

    /**
     * 修改蓝牙名称
     */
    public void changeDeviceName(DeviceConnectFragment fragment, String name) {
        // Names made only of whitespace are rejected. The limits count bytes in the platform
        // default charset, so under UTF-8 six three-byte characters already reach the 18-byte
        // non-BLE limit; BLE devices allow 26 bytes.
        if (name.trim().isEmpty()) {
            view.showMessage(fragment.getString(R.string.dev_name_is_empty));
            return;
        }
        boolean isBleDevice = model.isVersionSupported();
        if (!isBleDevice) {
            if (name.getBytes().length > 18) {
                view.showMessage(fragment.getString(R.string.dev_name_is_tolong));
                return;
            }
        } else {
            if (name.getBytes().length > 26) {
                view.showMessage(fragment.getString(R.string.ble_name_to_much));
                return;
            }
        }
        // Kept before sending, because the device's answer comes back later through
        // onDeviceNameChanged.
        this.deviceName = name;
        BleCommands.getInstance().setDeviceName(name, isBleDevice);
    }

    /**
     * 蓝牙名称设置结果
     */
    public void onDeviceNameChanged(DeviceConnectFragment fragment, boolean isSuccess) {
        Logger2.logError("[蓝牙名称修改] fragment is success %s  name %s", isSuccess, deviceName);
        if (isSuccess) {
            // Row 0 of settingItems is taken to be the device name row and is updated in place.
            DeviceComponent.getInstance().setModel(deviceName);
            settingItems.get(0).setMsg(deviceName);
            settingAdapter.notifyItemChanged(0);
        } else {
            view.showMessage(fragment.getString(R.string.change_name_error));
        }
    }

    /**
     * 是否支持使用蓝牙连接
     */
    public boolean isBleDevice() {
        return model.isVersionSupported();
    }

    /**
     * 下载固件
     */
    public void downloadFirmware(DevUpdateBean bean) {
        // Does nothing unless the result has a non-empty firmware path. A cached copy under the
        // dev folder of the TTS root path is deleted before the download starts.
        if (bean.getResult().getFirm() != null && !bean.getResult().getFirm().isEmpty()) {
            String fileName = TtsComponent.getInstance().getTtsConfig().getRootPath() + "/dev";
            // 删除文件
            if (CacheManager.getInstance().isCached(fileName, bean.getResult().getFirm())) {
                File file = new File(ResponseHandler.buildUrl(fileName, bean.getResult().getFirm()));
                file.delete();
            }
            // onRecordBegin is called on deviceView when one is bound, before the download starts.
            if (deviceView != null) {
                deviceView.onRecordBegin();
            }
            model.downloadFirmware(bean.getResult().getFirm(), new SimpleCallback<String>() {
                @Override
                public void onSuccess(String firmwarePath) {

                    // With no resource path, only the firmware file is passed on, with null as the
                    // resource; otherwise the resource is downloaded next, and both files are
                    // passed together once that succeeds.
                    if (bean.getResult().getRes() == null || bean.getResult().getRes().isEmpty()) {
                        if (DevicePresenter.this.fragment != null) {
                            DevicePresenter.this.fragment.hideLoading();
                        }
                        if (DevicePresenter.this.deviceView != null) {
                            deviceView.dismissDownloadDialog();
                        }
                        // Opening is sent to deviceView and view separately, so whichever of the
                        // two is bound receives it.
                        if (DevicePresenter.this.deviceView != null) {
                            deviceView.gotoDevUpdateAct(new File(firmwarePath), null);
                        }
                        if (DevicePresenter.this.view != null) {
                            DevicePresenter.this.view.openUpdateActivity(new File(firmwarePath), null);
                        }
                        return;
                    }

                    String fileName = TtsComponent.getInstance().getTtsConfig().getRootPath() + "/dev";
                    // 删除文件
                    if (CacheManager.getInstance().isCached(fileName, bean.getResult().getRes())) {
                        File file = new File(ResponseHandler.buildUrl(fileName, bean.getResult().getRes()));
                        file.delete();
                    }
                    // Uses the same download call as the firmware; firmwarePath from the outer
                    // callback is still in scope when this one finishes.
                    model.downloadFirmware(bean.getResult().getRes(), new SimpleCallback<String>() {
                        @Override
                        public void onSuccess(String resourcePath) {
                            if (DevicePresenter.this.fragment != null) {
                                DevicePresenter.this.fragment.hideLoading();
                            }
                            if (DevicePresenter.this.deviceView != null) {
                                deviceView.dismissDownloadDialog();
                            }
                            if (DevicePresenter.this.deviceView != null) {
                                deviceView.gotoDevUpdateAct(new File(firmwarePath), new File(resourcePath));
                            }
                            if (DevicePresenter.this.view != null) {
                                DevicePresenter.this.view.openUpdateActivity(new File(firmwarePath), new File(resourcePath));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (DevicePresenter.this.fragment != null) {
                                DevicePresenter.this.fragment.hideLoading();
                            }
                            if (DevicePresenter.this.deviceView != null) {
                                deviceView.dismissDownloadDialog();
                            }
                            if (DevicePresenter.this.view != null) {
                                // A failure in either download ends the same way: loading and the
                                // dialog are closed, and the same message goes to whichever view
                                // is bound.
                                DevicePresenter.this.view.showToast("固件下载失败");
                            }
                            if (DevicePresenter.this.deviceView != null) {
                                deviceView.readAsset("固件下载失败");
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    if (DevicePresenter.this.fragment != null) {
                        DevicePresenter.this.fragment.hideLoading();
                    }
                    if (DevicePresenter.this.deviceView != null) {
                        deviceView.dismissDownloadDialog();
                    }
                    if (DevicePresenter.this.view != null) {
                        DevicePresenter.this.view.showToast("固件下载失败");
                    }
                    if (DevicePresenter.this.deviceView != null) {
                        deviceView.readAsset("固件下载失败");
                    }
                }
            });
        }
    }

    /**
     * Only an upgrade value of 2 shows the app update dialog, through deviceView; errors are
     * ignored.
     */
    public void checkAppUpdate() {

        model.checkApp(new SimpleCallback<UpdateAppVersionBean>() {
            @Override
            public void onSuccess(UpdateAppVersionBean bean) {
                appChecked = true;
                if (bean.getRet() != 0) {
                    return;
                }
                if (bean.getResult().getUpgrade() == 2) {
                    deviceView.showAppUpdateDialog(bean);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}

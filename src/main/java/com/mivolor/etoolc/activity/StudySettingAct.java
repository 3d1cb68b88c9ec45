/*
 * Shows the settings screen: a list with cache cleanup, an update check and an about page, a
 * volume slider tied to the Bluetooth device, and a logout button. Row clicks are dispatched by
 * each row's tag: tag 1 deletes the TTS audio folder and refreshes that row's size, tag 2 asks the
 * server for a newer build and shows one of the version dialogs, and tag 3 opens the about screen.
 * Volume flows both ways: the slider sends the chosen value through BleCommands, and values
 * reported by DeviceComponent come back through this class's listener callback. The field
 * settingItems is shared between list setup and cache clearing.
 */
package com.mivolor.etoolc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.XRetrofit;
import com.welnonix.lib_base.retrofit.api.ApiCallback;
import com.welnonix.lib_base.retrofit.api.SimpleCallback;
import com.welnonix.lib_base.rx.click.ViewClicks;
import com.welnonix.lib_base.view.dialog.IosSheetDialog;
import com.welnonix.lib_base.widget.DividerItemDecoration;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.base.RecyclerAdapters;
import com.mivolor.etoolc.ble.command.BleCommands;
import com.mivolor.etoolc.bean.UpdateAppVersionBean;
import com.mivolor.etoolc.component.DeviceComponent;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.data.BackClickBinder;
import com.mivolor.etoolc.data.ConfigLoader;
import com.mivolor.etoolc.dto.SettingItemDto;
import com.mivolor.etoolc.event.TransferEvents;
import com.mivolor.etoolc.ui.CommandDialog;
import com.mivolor.etoolc.ui.view.RangeMusicView;
import com.zhy.adapter.recyclerview.CommonAdapter;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudySettingAct extends MyBaseAct implements DeviceComponent.DeviceSettingListener {
    @BindView(R.id.act_main_draw_heard_img)
    ImageView actMainDrawHeardImg;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.main_title_1)
    ConstraintLayout mainTitle1;
    @BindView(R.id.act_study_setting_ry)
    RecyclerView actStudySettingRy;
    @BindView(R.id.item_language_ll)
    ConstraintLayout itemLanguageLl;
    @BindView(R.id.act_setting_rangmusic_music)
    RangeMusicView actSettingRangmusicMusic;
    @BindView(R.id.act_login_out_app)
    TextView actLoginOutApp;
    /**
     * Kept so clearCache can refresh the cache row after deleting files.
     */
    private CommonAdapter settingAdapter;
    /**
     * Created in loadData and used in initListeners, so loadData must run before initListeners.
     */
    private BackClickBinder titleHelper;

    /**
     * Returns the layout resource that the base activity inflates for this screen.
     */
    @Override
    protected int applyStatusBar() {
        return R.layout.activity_study_setting;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadData() {
        titleHelper = new BackClickBinder();
    }

    @Override
    protected void initListeners() {
        titleHelper.bindTitleAndBack(this, titleTv, actMainDrawHeardImg, loadString(R.string.setting));
        initSettingList();

        initMusicView();

        // Taps that come within 1000 ms of the previous one are ignored, so the confirm sheet
        // opens only once per burst of taps.
        ViewClicks.throttleClicks(actLoginOutApp, 1000, view -> {
            onLogoutClick(view);
        });
    }

    private void onLogoutClick(View view) {
        onRecordBegin();

    }

    /**
     * Opens a confirmation sheet whose only item calls logout; cancelling the sheet or touching
     * outside it dismisses it without logging out.
     */
    private void onRecordBegin() {
        new IosSheetDialog(this).builder().setBackgroundResource(R.drawable.view_dialog_sheet)
                .setTitle("确定退出？").setTitleColor(0xFF000000)
                .setCancelable(true).setCanceledOnTouchOutside(true).prepare().setCancelTextColor(-7829368).setTextSize(18)
                .addSheetItem("退出", IosSheetDialog.SheetItemColor.Red, (position) -> {
                    logout(position);
                }).show();
    }


    /**
     * Clears the user session and the loaded config, then posts a Progress(1) event on the default
     * EventBus for any subscribers before closing this screen.
     */
    private void logout(int position) {
        UserConfigComponent.getInstance().logout();
        ConfigLoader.getInstance().getConfig().clear();
        EventBus.getDefault().post(new TransferEvents.Progress(1));

        finish();
    }

    /**
     * The volume query is sent at once, and the device's answer reaches the slider through
     * onBrightnessChanged, because this activity registers itself as the listener.
     */
    private void initMusicView() {
        actSettingRangmusicMusic.setProgressImages(R.mipmap.act_setting_music_left, R.mipmap.act_setting_music_right);
        BleCommands.getInstance().queryVolume();
        actSettingRangmusicMusic.setOnSelect(this::onVolumeSelected);
        DeviceComponent.getInstance().setOnModifyVolumeListener(this);
    }

    /**
     * When no device is connected, nothing is sent; a message is shown and the slider snaps back
     * to 0, so it never shows a value the device did not get.
     */
    private void onVolumeSelected(int size) {
        if (!DeviceComponent.getInstance().isConnected()) {
            readAsset(loadString(R.string.dev_not_connect));
            actSettingRangmusicMusic.setValue(0);
            return;
        }
        Logger2.logError("[设置音量] size:" + size);
        BleCommands.getInstance().setVolume(size);
    }


    /**
     * The list is built first, because the adapter is given settingItems and clearCache later
     * edits the same list.
     */
    private void initSettingList() {
        DividerItemDecoration decoration = new DividerItemDecoration(this, 1, R.drawable.diver_main_title_language);

        settingItems = buildSettingItems();
        settingAdapter = RecyclerAdapters.setupDecorated(this,
                decoration,
                actStudySettingRy,
                R.layout.view_btn_setting,
                settingItems,
                (holder, item, position) -> {
                    holder.setText(R.id.view_tv_title, item.getTitle());
                    // A null message is shown as empty text, which is how the update and about
                    // rows, created with null messages, display nothing on the right.
                    holder.setText(R.id.view_tv_mgs, item.getMsg() == null ? "" : item.getMsg());
                    holder.setVisible(R.id.view_img, item.getShowRightImg() != 0);
                    holder.setVisible(R.id.view_setting_view_red, false);
                    // The click listener is attached again on each bind, so it always acts on the
                    // item currently shown in that row.
                    ViewClicks.throttleClicks(holder.getConvertView(), 1000, view ->
                            onSettingItemClick(item, view));
                });


    }


    /**
     * Tags come from buildSettingItems: 1 means cache, 2 means update check, and 3 means about.
     */
    private void onSettingItemClick(SettingItemDto item, View view) {
        if (item.getTag() == 3) {
            navigateTo(AboutAct.class);
        } else if (item.getTag() == 1) {
            showClearCacheDialog();
        } else if (item.getTag() == 2) {
            showLoading(true);
            checkAPPVersion(new SimpleCallback<UpdateAppVersionBean>() {
                @Override
                public void onSuccess(UpdateAppVersionBean data) {
                    dismissLoading();
                    // A non-zero ret is treated as failure. Otherwise upgrade 0 means up to date,
                    // 2 means a forced update and 1 means an optional one; any other value only
                    // dismisses the loading view.
                    if (data.getRet() != 0) {
                        Toast.makeText(StudySettingAct.this, "检查版本失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        if (data.getResult().getUpgrade() == 0) {
                            showLatestVersionDialog();
                        } else if (data.getResult().getUpgrade() == 2) {
                            showUpdateDialog(true, data);
                        } else if (data.getResult().getUpgrade() == 1) {
                            showUpdateDialog(false, data);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    dismissLoading();
                    Toast.makeText(StudySettingAct.this, "检查版本失败，请重试", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * In a forced update the cancel button is left out, so the only choice is to update. That
     * button opens dl_url with ACTION_VIEW in whichever app handles the link.
     */
    private void showUpdateDialog(boolean isForce, UpdateAppVersionBean data) {
        final CommandDialog dialog = new CommandDialog(this);
        dialog.builder().initLayout();
        dialog.setTitle("发现新版本");
        if (!isForce)
            dialog.setNoButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        dialog.setMessage(data.getResult().getContent())
                .setSureButton("立即更新", (view -> {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(data.getResult().getDl_url());
                    intent.setData(content_url);
                    startActivity(intent);
                })).show();
    }

    private void showLatestVersionDialog() {
        final CommandDialog dialog = new CommandDialog(this);
        dialog.builder().initLayout();
        dialog.setTitle("版本更新");
        dialog.setMessage("当前已是最新版本\n版本号 1.1.0").setSureButton(loadString(R.string.sure), (view -> {
            dismissDialog(dialog, view);
        })).show();
    }

    private static void dismissDialog(CommandDialog dialog, View view) {
        dialog.dismiss();
    }

    private void showClearCacheDialog() {
        final CommandDialog dialog = new CommandDialog(this);
        dialog.builder().initLayout();
        dialog.setMessage("清空缓存").setSureButton(loadString(R.string.sure), (view -> {
            clearCache(view);
        })).setNoButton("取消", v -> onCancel(v)).show();
    }

    /**
     * Deletes the audio folder and everything in it, then resets row 0. This relies on
     * buildSettingItems putting the cache entry first.
     */
    private void clearCache(View view) {
        deleteFolder(TtsComponent.getInstance().getTtsConfig().getSavePath() + "/audio", true);
        settingItems.get(0).setMsg("共 0.00 M");
        settingAdapter.notifyItemChanged(0);
    }

    private static void onCancel(View view) {

    }

    private List<SettingItemDto> settingItems;

    /**
     * The cache size is measured once, when the screen builds its list, and is only changed
     * afterwards by clearCache.
     */
    private List<SettingItemDto> buildSettingItems() {
        List<SettingItemDto> list = new ArrayList<>();

        String savePath = TtsComponent.getInstance().getTtsConfig().getSavePath() + "/audio";
        File file = new File(savePath);
        long folderSize = getFolderSize(file);
        Logger2.logError("[StudySettingAct] audio path %s,folderSize %s", file.getPath(), folderSize);
        list.add(new SettingItemDto("清理缓存", "共 " + formatFileSize(folderSize), 1, 1));
        list.add(new SettingItemDto("检查更新", null, 1, 2));
        list.add(new SettingItemDto("关于我们", null, 1, 3));
        return list;
    }


    // 删除文件
    public void deleteFolder(String FolderPath, boolean isDeleteThisPath) {
        // Children are deleted first, each with isDeleteThisPath true, so a directory is empty by
        // the time its own delete is tried. A directory that still has entries is kept. Exceptions
        // are printed and swallowed.
        if (!TextUtils.isEmpty(FolderPath)) {
            try {
                File file = new File(FolderPath);
                if (file.isDirectory()) { // 处理目录
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFolder(files[i].getAbsolutePath(), true);
                    }
                }
                if (isDeleteThisPath) {
                    if (!file.isDirectory()) { // 如果是文件，删除
                        file.delete();
                    } else { // 目录
                        if (file.listFiles().length == 0) { // 目录下没有文件或者目录，删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 获取文件大小
    public long getFolderSize(File file) {
        // Adds up file lengths, going into subdirectories. If listFiles returns null, because the
        // path is not a listable directory, the exception makes that level return 0. For a nested
        // call, only that subtree counts as 0.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return size;
    }


    /**
     * Posts to the app_version endpoint with the current version and platform, and hands the
     * success or error straight to the caller's callback.
     */
    private void checkAPPVersion(SimpleCallback<UpdateAppVersionBean> callback) {

        XRetrofit.getInstance().baseUrl("https://service.example/1/api/app/").request(UpdateAppVersionBean.class, "app_version", new ApiCallback<UpdateAppVersionBean>() {
            @Override
            public void addParams(Map<String, Object> params) {
                params.put("app_version", "1.1.0");
                params.put("system", "android");
            }

            @Override
            public void onSuccess(UpdateAppVersionBean response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });

    }

// 转换文件大小

    /**
     * 格式化文件大小
     *
     * @param fileSize 文件大小
     * @return 文件单位
     */
    private String formatFileSize(long fileSize) {
        if (fileSize <= 0) {
            return "0 M";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // digitGroups picks the unit as floor(log base 1024 of the size). For example, 1536 bytes
        // gives 1.058, so group 1 and 1536/1024 gives "1.5 KB". 5,000,000 bytes gives 2.225, so
        // group 2 and "4.8 MB". 500 bytes gives "500 B".
        int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));

        return new DecimalFormat("#,##0.#")
                .format(fileSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the @BindView fields to the inflated layout.
        ButterKnife.bind(this);
    }


    /**
     * DeviceComponent delivers the device's volume here, because of the registration in
     * initMusicView; the value is mirrored on the slider.
     */
    @Override
    public void onBrightnessChanged(int value) {
        actSettingRangmusicMusic.setValue(value);
    }

    /**
     * Part of DeviceSettingListener; nothing on this screen reacts to this value.
     */
    @Override
    public void onSpeechRateChanged(int value) {

    }

    /**
     * Part of DeviceSettingListener; nothing on this screen reacts to this value.
     */
    @Override
    public void onToneChanged(int value) {

    }

}

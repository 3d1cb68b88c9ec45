/*
 * Hosts a web page inside BaseWebAct, whose hooks this class fills in. The URL comes from the
 * "url" intent extra, the title from the "web" extra, and an "error" extra of 1 shows the offline
 * placeholder at once. When the page asks for a file, a sheet offers the camera or the album
 * through CameraHelper. The chosen files arrive in the CameraListener callbacks, are turned into
 * content or file Uris, and are passed to the base class's file path callback. Camera permission
 * uses request code 3, and granting it reopens the chooser.
 */
package com.mivolor.etoolc.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.base.BaseWebAct;
import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.view.dialog.DialogHelper;
import com.welnonix.lib_base.view.dialog.IosSheetDialog;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.data.BackClickBinder;
import com.starot.lib_camera.CameraHelper;

import java.io.File;
import java.util.List;

public class WebViewAct extends BaseWebAct implements CameraHelper.CameraListener {
    @BindView(R.id.act_progress)
    ProgressBar actProgress;
    @BindView(R.id.web_img)
    ImageView webImg;
    @BindView(R.id.web_text)
    TextView webText;
    @BindView(R.id.act_main_draw_heard_img)
    ImageView titleImg;
    @BindView(R.id.title_tv)
    TextView titleTv;

    private BackClickBinder titleHelper;
    @BindView(R.id.act_webView)
    WebView actWebView;

    /**
     * Locks the screen to portrait and binds the views, so the getWebView call that follows
     * returns the bound actWebView.
     */
    @Override
    protected void initWebView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.bind(this);
    }

    @Override
    protected void initWebCache() {
        titleHelper = new BackClickBinder();
    }

    @Override
    protected WebView getWebView() {
        return actWebView;
    }

    /**
     * getStringExtra returns null when the "url" extra is absent.
     */
    @Override
    protected String getUrl() {
        Intent intent = getIntent();
        return intent.getStringExtra("url");
    }

    @Override
    protected void initWebListener() {
        Intent intent = getIntent();
        // A missing "error" extra defaults to 0, which leaves the web view visible.
        int error = intent.getIntExtra("error",0);
        if (error == 1){
            onNetworkUnavailable();
        }
    }

    @Override
    protected void initWebExtra() {
        Intent intent = getIntent();
        // The close action just finishes this activity.
        titleHelper.bindTitleAndCallback(titleTv, titleImg, intent.getStringExtra("web"), this::onCloseClicked);
    }

    protected void onCloseClicked() {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.logError("[WebViewAct] requestCode %s  resultCode %s", requestCode, resultCode);
        // CameraHelper handles the returned capture or pick and then reports the files through
        // onCameraFileReady or onImagesSelected.
        CameraHelper.with(this).onActivityResult(requestCode, resultCode, data);
    }

    public ImageView getTitleImg() {
        return titleImg;
    }

    @Override
    protected void updateProgress(int newProgress) {
        actProgress.setProgress(newProgress);
    }

    @Override
    protected void onPageLoaded() {
        actProgress.setVisibility(View.GONE);
    }

    /**
     * Registers this activity with CameraHelper before showing the sheet. Cancelling the sheet
     * answers the pending file callback with null, so the page's request is not left waiting.
     */
    @Override
    protected void openFileChooser() {
        CameraHelper.with(this).setOnNoCameraListener(this);
        new IosSheetDialog(this).builder()
                .setBackgroundResource(R.drawable.view_dialog_sheet)
                .setTitle(loadString(R.string.share_type))
                .setCancelText(loadString(R.string.cancel))
                .setTitleColor(0xFF000000)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnCancelListener(dialog -> getFilePathCallback().onReceiveValue(null))
                .prepare()
                .setCancelTextColor(-7829368)
                .setTextSize(18)
                .addSheetItem(loadString(R.string.main_per_camera), IosSheetDialog.SheetItemColor.Blue, (position) -> {
                    openCamera(position);

                })
                .addSheetItem(loadString(R.string.main_per_photo), IosSheetDialog.SheetItemColor.Blue, (position) -> {
                    openAlbum(position);

                })
                .show();
    }

    private void openCamera(int position) {
        // Files go under the device serial plus "/repair". The current time in milliseconds is
        // passed as the name, so each capture is distinct.
        CameraHelper.with(this).openCamera(UserConfigComponent.getInstance().getSn() + "/repair", String.valueOf(System.currentTimeMillis()), getPackageName(), false);
    }

    private void openAlbum(int position) {
        CameraHelper.with(this)
                .openAlbum(4, UserConfigComponent.getInstance().getSn() + "/repair", String.valueOf(System.currentTimeMillis()), false);
    }

    @Override
    protected void requestCameraPermission() {
        // Request code 3 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA
        }, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            // An empty result array, which occurs when the request is interrupted, is treated like
            // a denial and shows the explanation dialog.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileChooser();
            } else {
                DialogHelper.show(this, this.getResources().getString(R.string.please_give_camera_permission));
            }
        }
    }

    @Override
    protected void onNetworkUnavailable() {
        // Hides the progress bar and the web view and shows the image-and-text placeholder in
        // their place.
        actProgress.setVisibility(View.GONE);
        webImg.setVisibility(View.VISIBLE);
        webText.setVisibility(View.VISIBLE);
        actWebView.setVisibility(View.GONE);
        webText.setText(loadString(R.string.web_network_is_not_good));
        webText.setTextColor(0xff000000);
    }

    @Override
    protected void onNetworkAvailable() {
        // Restores the web view and hides the placeholder; the progress bar is left as it is.
        webImg.setVisibility(View.GONE);
        webText.setVisibility(View.GONE);
        actWebView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
    }

    @Override
    public void onCameraFileReady(String path) {
        Logger2.logError("[webViewAct] onCamera path %s", path);
        Uri[] results = new Uri[1];
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            results[0] = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } else {
            results[0] = Uri.fromFile(file);
        }
        getFilePathCallback().onReceiveValue(results);

    }

    @Override
    protected void onWebSetup() {

    }

    @Override
    public void onImagesSelected(List<String> imgPath) {
        Logger2.logError("[webViewAct] onCamera imgPath %s", imgPath);
        // Builds one Uri per path, in the same order; an empty list gives an empty array.
        Uri[] results = new Uri[imgPath.size()];
        for (int i = 0; i < imgPath.size(); i++) {
            File file = new File(imgPath.get(i));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                results[i] = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            } else {
                results[i] = Uri.fromFile(file);
            }

        }
        getFilePathCallback().onReceiveValue(results);
    }

    @Override
    protected int getWebLayoutId() {
        return R.layout.activity_webview;
    }
}

/*
 * Runs the about screen: it binds the title and back arrow, writes a fixed version label, shows
 * two colored clickable links that open the agreement or privacy page in WebViewAct, and turns a
 * long press on the image into log sharing. A long press goes to shareLog, which shows a loading
 * indicator and makes the zip folder. zip then packs the log folder under the TTS base path into a
 * password-protected archive named after the user id and the current time. Its finish callback
 * hands the result to shareZipFile, which hides the indicator and either shows a failure toast or
 * opens a share chooser for the archive.
 */
package com.mivolor.etoolc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.widget.ClickableText;
import com.mivolor.etoolc.R;
import com.mivolor.etoolc.base.MyBaseAct;
import com.mivolor.etoolc.component.TtsComponent;
import com.mivolor.etoolc.component.UserConfigComponent;
import com.mivolor.etoolc.data.BackClickBinder;

import java.io.File;

public class AboutAct extends MyBaseAct {


    @BindView(R.id.main_title_1)
    ConstraintLayout mainTitle1;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.act_main_draw_heard_img)
    ImageView actMainDrawHeardImg;
    @BindView(R.id.act_about_img)
    ImageView actAboutImg;
    @BindView(R.id.act_about_app_name)
    TextView actAboutAppName;
    @BindView(R.id.act_about_app_version)
    TextView actAboutAppVersion;

    /**
     * Returns the layout resource for this screen, whatever the method name suggests.
     */
    @Override
    protected int applyStatusBar() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {

    }

    @BindView(R.id.act_about_app_bottom)
    TextView actAboutAppBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills every @BindView field through AboutAct_ViewBinding; until this runs, those fields
        // are null.
        ButterKnife.bind(this);

    }
    @Override
    protected void loadData() {

    }


    @Override
    protected void initListeners() {
        new BackClickBinder().bindTitleAndBack(
                this,
                titleTv,
                actMainDrawHeardImg,
                "关于");

        // The two %s slots are filled in order, so the label reads 版本号1.1.0(09fc2d8).
        final String version = String.format("版本号%s(%s)", "1.1.0", "09fc2d8");
        actAboutAppVersion.setText(version);

        // openWebPage compares the string the click callback receives with these same two resource
        // strings, so the appended texts and those comparisons must stay in step.
        new ClickableText()
                .newBuilder()
                .append(loadString(R.string.login_user), Color.parseColor("#007aff"))
                .append("&", Color.parseColor("#999999"))
                .append(loadString(R.string.login_privacy), Color.parseColor("#007aff"))
                .into(actAboutAppBottom, s -> {
                    openWebPage(s);
                });

        actAboutImg.setOnLongClickListener(this::onImageLongClick);
    }

    // 打开协议
    private void openWebPage(String url) {
        Intent intent = new Intent(this, WebViewAct.class);
        if (url.equals(loadString(R.string.login_user))) {
            intent.putExtra("web", loadString(R.string.user_agreement));
            intent.putExtra("url", "https://static.example/html/agreement_word.html");
            startActivity(intent);
        } else if (url.equals(loadString(R.string.login_privacy))) {
            intent.putExtra("web", loadString(R.string.user_privacy));
            intent.putExtra("url", "https://static.example/html/private_word.html");
            startActivity(intent);
        }
    }

    /**
     * Returning true marks the long press as handled.
     */
    private boolean onImageLongClick(View view) {
        shareLog();
        return true;
    }

    public void shareLog() {
        showLoading(false);
        String path = TtsComponent.getInstance().getTtsConfig().getBasePath() + "/zip";
        File file = new File(path);
        // The same check runs again inside zip, so each path can create the folder on its own.
        if (!file.exists()) {
            file.mkdirs();
        }
        // The loading indicator stays up until shareZipFile runs from the zip callback, and it is
        // dismissed there on both success and failure.
        zip((success, name) -> shareZipFile(success, name));

    }
    /**
     * name is only the file name. The folder is rebuilt from the same base path plus "/zip/",
     * which must match pathOut in zip.
     */
    private void shareZipFile(boolean success, String name) {
        Logger2.logError( "[share log]加密成功了么？ " + success);
        dismissLoading();
        if (!success) {
            Toast.makeText(AboutAct.this, "分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent mailIntent = new Intent();
        Uri uri;
        String path = TtsComponent.getInstance().getTtsConfig().getBasePath() + "/zip/";
        File zipFile = new File(path + name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", zipFile);
            mailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(zipFile);
        }
        mailIntent.setAction(Intent.ACTION_SEND);
        mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        mailIntent.setType("application/zip");
        Intent chooseIntent = Intent.createChooser(mailIntent, "分享日志");
        startActivity(chooseIntent);
    }

    /**
     * Reports whether the archive was built and the bare file name it was written under.
     */
    public interface ZipListener {
        void onZip(boolean success, String name);
    }

    private void zip(ZipListener listener) {
        String path = TtsComponent.getInstance().getTtsConfig().getBasePath() + "/zip";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String pathOut = TtsComponent.getInstance().getTtsConfig().getBasePath() + "/zip/";
        // Reads the user id from the stored login result, so that chain expects a login to be
        // present. For example, user id 42 with currentTimeMillis 5000 gives
        // 42_5000_log_android.zip.
        final String name = UserConfigComponent.getInstance().getLoginResult().getResult().getUserId() +"_"+ System.currentTimeMillis() + "_log_android.zip";
        String nameOut = pathOut + name;
        // Compresses the whole log folder under the base path into nameOut. name is final so the
        // anonymous callback can capture it.
        com.leo618.zip.ZipManager.zip(
                TtsComponent.getInstance().getTtsConfig().getBasePath() + "/log",
                nameOut,
                "ZIP_PASSWORD",
                new com.leo618.zip.IZipCallback() {
                    @Override
                    public void onStart() {
                        Logger2.logError("【网络检测】加密开始 ");
                    }

                    @Override
                    public void onProgress(int percent) {
                        Logger2.logError("【网络检测】加密进度 " + percent);
                    }

                    @Override
                    public void onFinish(boolean success) {
                        // Passes only the file name; shareZipFile rebuilds the full path itself.
                        listener.onZip(success, name);
                    }
                });
    }
}

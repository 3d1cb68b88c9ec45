/*
 * Turns the extras of an Intent into one configuration string for the recognition engine, in the
 * form "--key value " repeated. The constructor throws if SpeechRecognitionService is declared
 * exported in the manifest. parseArgs then rejects any Binder caller whose uid differs from this
 * process. It renames each extra key through the static sKeyMapping table and appends it with its
 * value. One unknown key or empty value aborts the whole parse with an exception. A null intent,
 * or an intent without extras, returns null.
 */
package com.cm.speech.asr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;
import android.util.AndroidRuntimeException;

import com.cm.speech.ashmem.log.CLog;

import java.util.HashMap;

/**
 * 用户参数的解析
 */
final class UserArgsHelper {

    /**
     * Maps each user extra key to an engine key in "section.name" form. Lookups are exact, so
     * parseArgs rejects any extra key not listed here. Two user keys map to vad.param_N names,
     * which are passed on as given.
     */
    private static HashMap<String, String> sKeyMapping = new HashMap<String, String>();

    static {
        sKeyMapping.put("app_id", "app");    // APP_ID
        sKeyMapping.put("input_file", "audio.input_file");// 测试音频
        sKeyMapping.put("output_file", "audio.output_file");// 输出音频
        sKeyMapping.put("sample", "audio.sample");// 采样率
        sKeyMapping.put("wakeup_url", "decoder_server.wakeup_url");// 唤醒命令词的URL
        sKeyMapping.put("url", "decoder_server.url");// 服务器的URL
        sKeyMapping.put("h2url", "decoder_server.h2url");// 服务器的URL
        sKeyMapping.put("pid", "decoder_server.pid");// 模型的PID
        sKeyMapping.put("protocol", "decoder_server.protocol");// 服务器的网络协议类型
        sKeyMapping.put("app_param", "decoder_server.app_param");// 每APP的一些参数
        sKeyMapping.put("host", "decoder_server.host");// 服务器的域名
        sKeyMapping.put("tts_param", "decoder_server.tts_param");// TTS的参数
        sKeyMapping.put("corpus_store", "corpus.need_save");// 用以表示是否保存音频语料

        sKeyMapping.put("vad_required", "vad.param_11");// vad开关
        sKeyMapping.put("vad_max_speech_end_silence_length", "vad.param_9");// vad时间

        sKeyMapping.put("package_len_mills", "decoder_server.package_len_mills");// 传送数据时，数据包间隔，单位ms
        sKeyMapping.put("vad_res_file", "vad.res_file"); //vad的res路径

        sKeyMapping.put("wakeup_mode", "wakeup.wakeup");// 是否启动本地唤醒
        sKeyMapping.put("wakeup_res_file", "wakeup.res_file");// 本地唤醒资源文件
        sKeyMapping.put("wakeup_words", "wakeup.words");// 本地要唤醒的词
        sKeyMapping.put("license_file", "wakeup.license_file");// 本地唤醒的license文件

        sKeyMapping.put("local_recognition_mode", "decoder_local.decoder_local");// 是否开启本地识别
        sKeyMapping.put("local_recognition_res_file", "decoder_local.res_file");// 本地识别资源文件
        sKeyMapping.put("local_recognition_scene", "decoder_local.scene"); // 本地识别场景

        sKeyMapping.put("channel_stereo", "audio.channel_stereo");// 双通道模式

        sKeyMapping.put("server_mode", "decoder_server.server_mode");//传输模式

        sKeyMapping.put("user_semantics", "user_defined.user_semantics"); // 自定义语义
        sKeyMapping.put("model_silence_millis", "vad.model_silence_millis");
    }

    /**
     * The exported check runs each time an instance is built. If the service component cannot be
     * found, the NameNotFoundException is only logged and construction still succeeds.
     */
    public UserArgsHelper(Context context) {

        try {
            // 识别服务不允许被其他应用访问
            if (context.getPackageManager().getServiceInfo(
                    new ComponentName(context.getPackageName(),
                            SpeechRecognitionService.class.getName()),
                    PackageManager.GET_META_DATA).exported) {
                throw new AndroidRuntimeException(SpeechRecognitionService.class.getName() + ", 'android:exported' should be false, please modify AndroidManifest.xml");
            }
        } catch (PackageManager.NameNotFoundException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    /**
     * 获取用户在Intent下定义的参数值并按识别引擎的要求把参数打包成识别引擎的配置参数
     *
     * @param intent intent
     * @return 识别引擎的配置参数
     */
    public final String parseArgs(Intent intent) throws Exception {

        // Outside a Binder transaction getCallingUid returns this process's own uid, so local
        // calls pass. An IPC from another uid fails here before any extra is read.
        if (Process.myUid() != Binder.getCallingUid()) {
            throw new Exception("does not allow non-current program calls");
        }

        String userArgs = null;
        // An intent whose extras Bundle has no keys yields an empty string, not null.
        if (intent != null && intent.getExtras() != null) {
            // 拼成 "--key value " 的形式
            StringBuilder userArgsBuilder = new StringBuilder();
            for (String key : intent.getExtras().keySet()) {
                String keyConf = sKeyMapping.get(key);
                if (keyConf == null) {
                    //传入不支持的参数
                    throw new Exception(Er.setErrorInfo(Er.ErDescriptor.ERROR_NON_SUPPORT_USER_PARAM_TYPE + key));
                }
                Object value = intent.getExtras().get(key);
                // String.valueOf accepts any extra type; an Integer 16000 under "sample" becomes
                // "16000". A null extra would stringify as "null", which is why value itself is
                // also tested.
                String realValue = String.valueOf(value);
                if (value == null || "".equals(realValue)) {
                    //	空参数值
                    throw new Exception(Er.setErrorInfo(Er.ErDescriptor.ERROR_USER_PARAM_NULL_VALUE + key));
                }

                // Values are appended unquoted, and every pair ends with a space. For example,
                // extras sample=16000 and pid=1536 give "--audio.sample 16000 --decoder_server.pid
                // 1536 ", in keySet order.
                userArgsBuilder.append("--" + keyConf + " " + realValue + " ");
            }

            userArgs = userArgsBuilder.toString();
        }

        return userArgs;
    }

}

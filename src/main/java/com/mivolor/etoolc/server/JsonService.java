/*
 * Downloads five study script JSON files and caches each one as a string in the ConfigLoader
 * store. start sends an intent with the JsonService action, and onHandleIntent runs on the
 * IntentService worker thread, checks that action and enqueues one Retrofit request per script.
 * Because enqueue returns at once, the service can finish before any response arrives. Each
 * callback later writes its body under a key chosen by the request's index.
 */
package com.mivolor.etoolc.server;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.welnonix.lib_base.logging.Logger2;
import com.welnonix.lib_base.retrofit.XRetrofit;
import com.mivolor.etoolc.data.ConfigLoader;
import com.mivolor.etoolc.data.TextBookService;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class JsonService extends IntentService {

    public JsonService() {
        super("JsonService");
    }

    //启动服务 拉取脚本
    public static void start(Context context) {
        // The action set here is the only one onHandleIntent accepts, so the two strings must
        // change together.
        Intent intent = new Intent(context, JsonService.class);
        intent.setAction("com.mivolor.etoolc.service.JsonService.json");
        context.startService(intent);
    }

    //onStartCommand()->onHandleIntent()->onDestroy()->结束Service
    //耗时操作   异步队列  线程操作
    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and other actions end the request with no work.
        if (intent != null &&  "com.mivolor.etoolc.service.JsonService.json".equals(intent.getAction())) {
            fetchAllScripts();
        }
    }

    //请求所有关联json
    private void fetchAllScripts() {
        // Indexes 0 to 4 pick the store keys CONFIG_JSON_0 to CONFIG_JSON_4, so beginStudy lands
        // in CONFIG_JSON_0 and englishChooseMean in CONFIG_JSON_4; a new script needs a new case
        // in fetchScript.
        fetchScript("http://static.example/script/beginStudy.json",0);
        fetchScript("http://static.example/script/checkPronounce.json",1);
        fetchScript("http://static.example/script/wordsSpell.json",2);

        fetchScript("http://static.example/script/chineseChooseWord.json",3);
        fetchScript("http://static.example/script/englishChooseMean.json",4);

    }

    //请求json
    private void fetchScript(String url,int index) {
        // A service object is created on every call, each with the same base address.
        TextBookService testService = XRetrofit
                .getInstance()
                .createService("http://static.example/", TextBookService.class);
        // Each request is independent; one that fails leaves the others and any previously stored
        // value untouched.
        testService.fetchByUrl(url).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A null body stores nothing, so the earlier cached string for that key stays in
                // place.
                if (response.body()!=null){
                    // An index outside 0 to 4 matches no case and is skipped without storing.
                    switch (index){
                        case 0:
                            // The body is stored as its JSON text via toString, overwriting any
                            // earlier value under the key.
                            ConfigLoader.getInstance().getStore().put("CONFIG_JSON_0",response.body().toString());
                            break;
                        case 1:
                            ConfigLoader.getInstance().getStore().put("CONFIG_JSON_1",response.body().toString());
                            break;
                        case 2:
                            ConfigLoader.getInstance().getStore().put("CONFIG_JSON_2",response.body().toString());
                            break;
                        case 3:
                            ConfigLoader.getInstance().getStore().put("CONFIG_JSON_3",response.body().toString());
                            break;
                        case 4:
                            ConfigLoader.getInstance().getStore().put("CONFIG_JSON_4",response.body().toString());
                            break;
                    }
                }
            }

            //请求失败
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failure is only logged and is not retried.
                Logger2.logWarn("[获取最新脚本] error %s", t.getMessage());
            }
        });
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

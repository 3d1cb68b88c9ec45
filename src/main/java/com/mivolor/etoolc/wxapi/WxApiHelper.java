/*
 * Keeps one process-wide WeChat API instance and shares web pages through it. register creates and
 * registers the instance, and must run before getApi or either share method, because the static
 * field stays null until then. Both share methods build the same message: a page link with a
 * title, a description and a 150 by 150 PNG thumbnail. They differ only in the target scene.
 */
package com.mivolor.etoolc.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHelper {

  private static IWXAPI api;

  public static void register(Context context, String appId) {
    api = WXAPIFactory.createWXAPI(context, appId, true);
    api.registerApp(appId);

  }

  public static IWXAPI getApi() {
    return api;
  }

  public static void shareWebpageToSession(Activity activity, String title,String content,int drawableId, String url){
    final WXWebpageObject mediaObject = new WXWebpageObject();
    mediaObject.webpageUrl = url;
    WXMediaMessage message = new WXMediaMessage(mediaObject);
    message.title = title;
    message.description = content;
    Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), drawableId);
    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
    // Scaling returns the same bitmap when it is already 150 by 150, so the original is recycled
    // only when a new copy was made.
    if (thumbBmp != thumb) {
      thumb.recycle();
    }
    message.thumbData = BitmapUtils.toPngBytes(thumbBmp, true);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // The current time in milliseconds becomes the transaction string, so two shares in the same
    // millisecond get the same id.
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.message = message;
    // WXSceneSession sends the page to a chat, while the timeline method uses WXSceneTimeline
    // instead.
    req.scene = SendMessageToWX.Req.WXSceneSession;

    getApi().sendReq(req);
  }

  public static void shareWebpageToTimeline(Activity activity, String title,String content,int drawableId, String url){
    final WXWebpageObject mediaObject = new WXWebpageObject();
    mediaObject.webpageUrl = url;
    WXMediaMessage message = new WXMediaMessage(mediaObject);
    message.title = title;
    message.description = content;
    Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), drawableId);
    Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
    if (thumbBmp != thumb) {
      thumb.recycle();
    }
    message.thumbData = BitmapUtils.toPngBytes(thumbBmp, true);

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = String.valueOf(System.currentTimeMillis());
    req.message = message;
    req.scene = SendMessageToWX.Req.WXSceneTimeline;

    getApi().sendReq(req);
  }

}

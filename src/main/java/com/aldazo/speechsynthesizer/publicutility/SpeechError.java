/*
 * Defines the error object returned by synthesis requests, playback requests and the player,
 * pairing an integer code with a Chinese description. Callers either pass their own description or
 * let the static errorDescription lookup derive one from the code. The lookup groups codes by
 * thousands: 1xxx engine and authorisation, 2xxx synthesizer and player state and arguments, 3xxx
 * network and server, 4xxx player failures.
 */
package com.aldazo.speechsynthesizer.publicutility;

/**
 * 此类是请求合成、请求播放、播放器等暴露的错误类。<br>
 * 通过错误码能具体知道发生错误原因。
 * 
 * */
public class SpeechError {

    /**
     * Public and mutable, so callers can read or overwrite code and description directly after
     * construction.
     */
    public int code;
    public String description;

    /**
     * Derives the text from the code, so new SpeechError(2003).description is "合成器忙".
     */
    public SpeechError(int errorCode) {
        code = errorCode;
        description = errorDescription(errorCode);
    }

    /**
     * Keeps the caller's text as given, even when it differs from what errorDescription would
     * return for the same code.
     */
    public SpeechError(int errorCode, String errorDescription) {
        code = errorCode;
        description = errorDescription;
    }
    
    @Override
    public String toString() {
        // Puts the description first and the code in parentheses, e.g. code 2004 gives
        // "传入文本为空(2004)".
        return description + "(" + code + ")";
    }
    
    /**
     * Maps known codes to fixed texts through the switch; codes not listed fall into the default
     * branch, so the method returns a non-null message for any int.
     */
    public static String errorDescription(int errorCode) {
        // Every branch, including default, overwrites this initial value before it is returned.
        String description = "";
        switch (errorCode) {
        case 1001:
            description = "授权文件下载失败";
            break;

        case 1002:
            description = "认证失败";
            break;
            
        case 1004:
            description = "资源文件不匹配";
            break;
            
        case 1005:
            description = "参数错误";
            break;
            
        case 1006:
            description = "引擎内部错误";
            break;
            
        case 1007:
            description = "引擎正在初始化（不能再次请求初始化）";
            break;
        
        case 2002:
            description = "合成器尚未初始化";
            break;
        
        case 2003:
            description = "合成器忙";
            break;
            
        case 2004:
            description = "传入文本为空";
            break;
            
        case 2005:
            description = "传入文本过长[>1024B]";
            break;
            
        case 2006:
            description = "播放器未开始工作，不能执行继续或暂停操作";
            break;
           
        case 2007:
            description = "播放器未处于播放状态，不能执行暂停操作";
            break;
            
        case 2008:
            description = "播放器未处于暂停状态，不能执行继续操作";
            break;
            
        case 2009:
            description = "没有蓝牙权限";
            break;
            
        case 2010:
            description = "蓝牙音频不可用";
            break;

        case 2011:
            description = "参数key非法";
            break;

        case 2012:
            description = "参数value非法";
            break;

        case 2013:
            description = "文本编码错误";
            break;

        case 2014:
            description = "so库链接错误";
            break;

        // Case order in a switch has no effect on matching, so 2001 placed after 2014 still
        // resolves normally.
        case 2001:
            description = "初始化参数无效";
            break;

        case 3001:
            description = "网络连接发生错误";
            break;

        case 3002:
            description = "网络连接建立超时";
            break;

        case 3003:
            description = "连接服务器超时或失败";
            break;

        case 3004:
            description = "网络连接断开";
            break;

        case 3500:
            description = "服务器数据解析错误，请检查LogCat输出的error日志";
            break;

        case 3501:
            description = "参数错误，详细信息参见SDK回传的SpeechError对象";
            break;

        case 3502:
            description = "认证信息有误";
            break;

        case 3503:
            description = "服务器后端错误";
            break;

        case 4001:
            description = "没有音频数据被播放(请检查文本)";
            break;

        case 4002:
            description = "播放服务已阵亡";
            break;

        case 4003:
            description = "播放器初始化失败，请检查音频文件内容";
            break;

        case 4004:
            description = "播放器发生未知错误";
            break;
            
        case 4005:
        	description = "播放器资源已释放，需要重新构造对象";
            break;
			
        default:

            // Only codes with no explicit case reach this check: 3201 gets the generic
            // server-backend text, while 3500 to 3503 match their own cases first. 5000 or -1 fall
            // to the undefined message.
            if (errorCode >= 3200 && errorCode < 4000) {

                description = "服务器后端错误，详细信息参见SDK回传的SpeechError对象";
                
            } else {

                description = "未定义错误(请查看JavaDoc)";
                
            }
            
            break;
        }

        return description;
    }
}

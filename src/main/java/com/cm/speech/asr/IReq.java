package com.cm.speech.asr;

/**
 * 请求接口
 */
public interface IReq extends Runnable {
    /**
     * 取消Request业务
     * @param immediately 是否立即取消
     */
    void cancel(boolean immediately);

    /**
     * 获取请求的最新状态数据
     * @return 请求状态的Info对象
     */
    Info notice();

    /**
     * Request类型：asr识别
     */
    String TYPE_REQ_ASR = "asr";

    /**
     * Request类型：wakeup唤醒
     */
    String TYPE_REQ_WP = "wakeup";

}

package com.cm.speech.asr;

import com.cm.speech.http.Result;

/**
 * 解码器接口
 */
public interface IDecoder {
    /**
     * 处理录音数据，完成（复杂的）解码过程
     *
     * @param data       数据
     * @param offset     开始位置
     * @param dataLength 数据长度
     * @param message    开始或结束消息
     */
    void sendData(byte[] data, int offset, int dataLength, SpeechStatus message) throws Exception;

    /**
     * 获取本解码器的识别结果，可能会被多线程获取，注意线程安全
     *
     * @return 识别结果
     */
    Result.JsonResult getResult() throws Exception;

    /**
     * 关闭解码器，停止所有运行中的解码过程，释放资源
     */
    void close();

    /**
     * Returns true once close has run; the decoder cannot be reopened.
     */
    boolean isClosed();

    void start();

    /**
     * Marks the current input as silence; the effect is left to each implementation.
     */
    void silence();
}

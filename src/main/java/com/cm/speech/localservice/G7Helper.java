/*
 * Repacks an incoming audio byte stream into fixed 40-byte blocks and hands each full block,
 * tagged with a running block index, to a SliceCallBack. A partially filled block survives between
 * calls in mData and pos. A negative index marks the end of the stream: whatever partial block is
 * held is flushed with that index, and the running index returns to the -100 sentinel.
 */
package com.cm.speech.localservice;

import android.util.Log;

import com.cm.speech.localservice.wss.DataInfo;

public class G7Helper {
	private final String TAG = "G7Helper";
	private DataInfo mData;

	private int pos = 40;
	public static final int BLOCK_SIZE = 40;
	/**
	 * -100 means no index has been captured yet, so the first block of a stream adopts the
	 * caller's index.
	 */
	private int gindex = -100;

	private SliceCallBack callBack;


	public G7Helper(SliceCallBack callBack) {
		this.callBack = callBack;
	}

	// 切割数据
	synchronized public void sliceAudioData(byte[] audio,int start, int len,
			int gindex) {
		// 当前没有数据块则新建一个
		// 将数据拷贝进数据块中，如果数据块已满，则发送出去
		// 如果此包中还有数据，递归调用自己
		if (mData == null) {
			mData = obtaionAudioData(gindex);
			pos = 0;

			if(this.gindex == -100){
				this.gindex = gindex; 
			}
			
		}

		// A negative caller index is the end marker; it overrides the running index so the flush
		// branches below fire.
		if(gindex<0){
			this.gindex = gindex; 
		}
		
		byte[] data = mData.getData();
		int needCopyLength = data.length - pos;
		// len is an end offset, not a count: with start 40 and len 100, 60 bytes remain to copy.
		int canCopylen = len -start;
		int copyLen = canCopylen > needCopyLength ? needCopyLength : canCopylen;

		Log.d(TAG, "len:" + len + ";needCopyLength:" + needCopyLength
				+ ";canCopylen:" + canCopylen + ";copyLen:" + copyLen
				+"gindex:" + this.gindex);
		if (copyLen > 0) {
			// 数据完整则发出去，不完整则记录当前写入位置
			System.arraycopy(audio,start , data, pos, copyLen);
			start = start + copyLen;
			pos += copyLen;

			if (pos >= data.length) {
				// 将数据发出去
				if (callBack != null) {
					callBack.sendData(new DataInfo("",this.gindex, data));
					this.gindex++;
				}
				mData = null;
				if (start < len) {
					// Leftover bytes go into a fresh block; e.g. 100 bytes arriving with index 0
					// send blocks 0 and 1 and keep 20 bytes pending.
					sliceAudioData(audio,start, len, this.gindex);
				}
			} else if (this.gindex < 0) {
				if (callBack != null) {
					callBack.sendData(new DataInfo("",this.gindex, data));
				}
				mData = null;
				this.gindex = -100;
			}
		} else {
			if (this.gindex < 0) {
				if (callBack != null) {
					callBack.sendData(new DataInfo("",this.gindex, data));
				}
				mData = null;
				this.gindex = -100;
			}
		}

	}

	// 新建一个空的音频数据块
	private DataInfo obtaionAudioData(int gindex) {
		return new DataInfo("",gindex, new byte[BLOCK_SIZE]);
	}

	public interface SliceCallBack {
		public void sendData(DataInfo info);
	}
}

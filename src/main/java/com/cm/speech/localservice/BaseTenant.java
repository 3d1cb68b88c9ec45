/*
 * Abstract recognition-engine endpoint that takes audio through sendData; one static
 * ServiceCallBack is shared by every subclass for delivering results.
 */
package com.cm.speech.localservice;

import com.cm.speech.localservice.wss.ServiceCallBack;

/**
 * 
 * 不同的识别引擎需要实现的接口
 *
 */
public abstract class BaseTenant {
	
	protected static ServiceCallBack back;
	
	public static void setCallBack(ServiceCallBack callBack){
		back = callBack;
	}

	public abstract void sendData(Object data);
	
	public void close(){}

}

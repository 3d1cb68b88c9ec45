/*
 * Process-wide singleton that tracks, per sid, the first intent of a recognition session and the
 * session's engine path. The path comes from the intent's path_info JSON, e.g.
 * "orion_orion_jicheng", split on "_" into engine names. A pathIndex extra on the stored intent
 * records how far along the path the session is. getNextTenant returns a tenant for the next name
 * and advances pathIndex; getCurrentName reports the name most recently handed out. baseCaseInfo
 * and allName hold only the most recent parse and are shared by all sids.
 */
package com.cm.speech.localservice;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.localservice.beans.BaseCaseInfo;
import com.cm.speech.localservice.jicheng.Jicheng;
import com.cm.speech.localservice.wss.WSSEngine;

import java.util.HashMap;
import java.util.Map;

public class TenantController {

	private final String TAG = "TenantController"; 
	private static TenantController controller;
	private Map<String, Intent> map = new HashMap<String, Intent>();
	private BaseCaseInfo baseCaseInfo;
	private String[] allName;

	private TenantController() {

	}

	public static TenantController getController() {
		if (controller == null) {
			controller = new TenantController();
		}
		return controller;
	}

	public void putIntent(Intent intent) {
		map.put(intent.getStringExtra("sid"), intent);
		// Each newly stored intent starts at the beginning of its path, and the cached parse is
		// dropped.
		map.get(intent.getStringExtra("sid")).putExtra("pathIndex", 0);
		baseCaseInfo = null;
		allName = null;
	}

	/**
	 * 得到下一个租客，如果路径已走完则返回null
	 * 
	 * @return
	 */
	public BaseTenant getNextTenant(String sid) {

		// serverType为10001时不使用租客
		if(map.get(sid).getIntExtra("serverType", -100) == 10001){
			return null;
		}

		// A missing intent defaults to index 100, which is past any path, so the result is null.
		int pathIndex = map.get(sid) != null ? map.get(sid).getIntExtra(
				"pathIndex", 100) : 100;

		String pathInfo = map.get(sid) != null ? map.get(sid).getStringExtra(
				"path_info") : "";
		CLog.d(TAG, "pathInfo:"+pathInfo); 
		baseCaseInfo = JSON.parseObject(pathInfo, BaseCaseInfo.class);

		if (baseCaseInfo != null) {
			// 得到识别引擎名称数组
			allName = baseCaseInfo.getPath().split("_");
		}
		if (allName == null || pathIndex >= allName.length) {
			return null;
		}

		// pathIndex为0且前两个引擎都是orion时，一次跳过多个orion节点
		if(pathIndex == 0){

			//orion=0,orion=1,orion=400
			if("orion" .equals(allName[pathIndex]) && allName.length > 1 && "orion".equals(allName[1])){
				
				getIntent(sid).putExtra("protocol", "0");
				map.get(sid).putExtra("pathIndex", 2);
				
				if(allName.length > 2 && "orion".equals(allName[2])){
					getIntent(sid).putExtra("protocol", "400");
					map.get(sid).putExtra("pathIndex", 3);
				}
				return WSSEngine.getHelper();
			}
		
		}else {
			if ("orion".equals(allName[pathIndex])) {
	
				map.get(sid).putExtra("pathIndex", pathIndex + 1);
	
				return WSSEngine.getHelper();
			} else if ("jicheng".equals(allName[pathIndex])) {
				map.get(sid).putExtra("pathIndex", pathIndex + 1);
				return new Jicheng();
			}
		}
		return null;
	}

	/**
	 * 得到当前租客的名字
	 * 
	 * @return
	 */
	public String getCurrentName(String sid) {
		int pathIndex = map.get(sid) != null ? map.get(sid).getIntExtra(
				"pathIndex", 100) : 100;
		Log.d(TAG, "current name : index "+pathIndex);
		// pathIndex already points one past the tenant just returned, so pathIndex - 1 names it.
		return baseCaseInfo != null && pathIndex > 0 && allName != null ? allName[pathIndex - 1]
				: null;

	}

	public Intent getIntent(String sid) {
		return map.get(sid);
	}

	public void clear(String sid) {
		// Drops the session's intent; a later getNextTenant for this sid would find no entry.
		if(map.containsKey(sid)){
			map.remove(sid);
		}
	}
}

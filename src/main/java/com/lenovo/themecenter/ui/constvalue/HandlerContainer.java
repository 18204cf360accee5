/*
 * Keeps one process-wide map from string keys to Android Handlers, so a Handler registered under a
 * key can later be fetched by other code with the same key.
 */
package com.lenovo.themecenter.ui.constvalue;

import android.os.Handler;

import java.util.HashMap;

public class HandlerContainer {

	private static HandlerContainer mHandlerContainer;

	private HashMap<String, Handler> mHashMapContainerHashMap;

	private HandlerContainer() {
		mHashMapContainerHashMap = new HashMap<String, Handler>();
	}

	/**
	 * Created on the first call; later calls return that same object.
	 */
	public static HandlerContainer getInstance() {
		if (mHandlerContainer == null) {
			mHandlerContainer = new HandlerContainer();
		}
		return mHandlerContainer;
	}

	/**
	 * A repeated key replaces the earlier Handler.
	 */
	public void addHandler(String key, Handler handle) {
		mHashMapContainerHashMap.put(key, handle);
	}

	public Handler getHandler(String key) {
		return mHashMapContainerHashMap.get(key);
	}
	
	public void clearAll(){
	    if(mHashMapContainerHashMap !=null){
	        mHashMapContainerHashMap.clear();
	    }
	}


}

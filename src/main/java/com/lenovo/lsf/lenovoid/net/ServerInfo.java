/*
 * Static lookup of a service's server URL by service id, done through the dispatch agent.
 */
package com.lenovo.lsf.lenovoid.net;

import android.content.Context;

public class ServerInfo {
	/**
	 * Forwards unchanged to DispatchAgent.PsServerInfo; the URL, or any null, comes from there.
	 */
	public static String queryServerUrl(Context context, String serviceid) {
		return com.lenovo.lsf.dispatch.DispatchAgent.PsServerInfo.queryServerUrl(context, serviceid);
	}
}

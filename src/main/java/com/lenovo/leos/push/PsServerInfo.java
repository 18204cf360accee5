/*
 * Passes a service id to the dispatch agent, which looks up the server URL.
 */
package com.lenovo.leos.push;

import android.content.Context;

public class PsServerInfo {
	public static String queryServerUrl(Context context, String serviceid) {
		return com.lenovo.lsf.dispatch.DispatchAgent.PsServerInfo.queryServerUrl(context, serviceid);
	}
}

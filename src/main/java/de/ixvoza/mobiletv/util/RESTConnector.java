/*
 * Reports a campaign launch to a fixed HTTP endpoint on a background thread. sendCampaign drops
 * empty campaigns, then starts a thread that asks ConnectivityManager, through reflection, for the
 * high-priority mobile network. It sends one GET carrying the stored MSISDN and the URL-decoded
 * campaign text, and finally releases the network feature.
 */
package de.ixvoza.mobiletv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;

import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RESTConnector {
	
	/**
	 * Kept only to reach the connectivity service from the worker thread.
	 */
	private Context context;
	
	public RESTConnector(Context context) {
		this.context = context;
	}
	
	
	public void sendCampaign(final String campaign) {
		if (TextUtils.isEmpty(campaign)) return;
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				Method method;
				try {
					try {
						// request the mobile (HIPRI) network for the campaign call
						method = cm.getClass().getMethod("startUsingNetworkFeature", int.class, String.class);
						method.invoke(cm, ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
						
					} catch (Exception e) {
						// not on this platform: the call goes over the default network
					}
					
					try {
						final HttpClient httpClient = new DefaultHttpClient();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance);
						String msisdn = prefs.getString(Constants.SharedPrefAuthMsisdn, null);
						final StringBuilder requestUrl = new StringBuilder("https://m.mobiletv.example/motv/appDownload?launch=true&msisdn=").append(msisdn).append("&").append(URLDecoder.decode(campaign, "UTF-8"));
						final HttpGet get = new HttpGet(requestUrl.toString());
						// The connection manager is shut down whether or not the request throws,
						// so each call's client is released.
						try {
							httpClient.execute(get);
						} finally {
							httpClient.getConnectionManager().shutdown();
						}
						
					} catch (Exception e) {
						// Request failures are only printed; the caller never learns the outcome.
						e.printStackTrace();
					}
				} finally {
					// Runs even after a failed request, so the feature requested above is always
					// released when the reflective call exists.
					try {
						method = cm.getClass().getMethod("stopUsingNetworkFeature", int.class, String.class);
						method.invoke(cm, ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
						
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		
		// A new unjoined thread per call; sendCampaign returns before the request is made.
		Thread t = new Thread(r);
		t.start();
	}

}

/*
 * Holds statistics settings in static fields and builds the two statistics URLs from them. Each
 * URL call normalises the stored host, adding a scheme and a trailing slash, then appends the
 * endpoint file name.
 */
package com.elvator.velmerio.common;

import com.elvator.velmerio.utils.Debug;

public final class StatisticsUrlUtils {
	
	private static final String URL_STATISTICS = "tgs.gif";
	private static final String URL_CLICK_STATISTICS = "scp.gif";
	
	private static String STATISTICS_HOST = "";
	
	private static String mFtpUrl;
	private static String mFtpUser;
	private static String mFtpPasswd;
	
	public static final void setStatisticsHost(String statisticsHost) {
		StatisticsUrlUtils.STATISTICS_HOST = statisticsHost;
	}
	
	public static final void setStatisticsFtpUrl(String ftpUrl){
		mFtpUrl = ftpUrl;
	}
	
	public static final void setStatisticsFtpUser(String ftpUser){
		mFtpUser = ftpUser;
	}
	
	public static final void setStatisticsFtpPasswd(String ftpPasswd){
		mFtpPasswd = ftpPasswd;
	}
	
	public static String getFtpUrl(){
		return mFtpUrl;
	}
	
	public static String getFtpUser(){
		return mFtpUser;
	}
	
	public static String getFtpPasswd(){
		return mFtpPasswd;
	}
	
	private static final String getStatisticsHost() {
		String temp = STATISTICS_HOST;
		if (temp != null) {
			if (!temp.toString().startsWith("http://") && !temp.startsWith("https://"))
				temp = "http://" + temp;

			if (!temp.startsWith("http://") && !temp.startsWith("https://"))
				temp = "http://" + temp;

			Debug.trace("getStatisticsHost", "the statistics host is " + temp);

			if (!temp.endsWith("/"))
				temp = temp + "/";

		}

		return temp == null ? "" : temp;
	}

	public static final String getStatisticsUrl() {
		String host = getStatisticsHost();
		return host + URL_STATISTICS;
	}

	public static final String getClickStatisticsUrl() {
		String host = getStatisticsHost();
		return host + URL_CLICK_STATISTICS;
	}

}

/*
 * Static helpers for Android screens, networking and statistics. getConfigInfo calls
 * getUrlContentFromFtp, which logs in with credentials from StatisticsUrlUtils and downloads a
 * remote file into a string. getConfigInfo then parses that string as JSON and falls back to the
 * default config when nothing usable comes back. clickStaticsFor registers an scp for a class
 * before forwarding to clickStatics. The remaining methods stand alone and share no state: number
 * checks, width-limited text, Wi-Fi scan matching, process and service lookups, and scp string
 * helpers.
 */
package com.elvator.velmerio.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.http.ClickStatisDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.storage.UpyunFtpConfigInfo;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.EmptyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 提供常用方法的工具类
 * 
 */
public final class Utils {

	/**
	 * 判断一个小数是否是整数
	 * 
	 * @param decimal
	 * @return
	 */
	public static final boolean isInteger(BigDecimal decimal) {
		if (decimal != null) {
			// intValue drops the fraction, and compareTo ignores scale. So 4.00 becomes 4 and
			// compares equal, giving true, while 3.50 becomes 3 and gives false. A value outside
			// int range loses its high bits, so the comparison fails.
			Integer value = decimal.intValue();
			return decimal.compareTo(new BigDecimal(value)) == 0;
		}
		return false;
	}

	/**
	 * 获取指定长度的0~9随机数字
	 * 
	 * @param len
	 * @return
	 */
	public final static String getRandomNumber(int len) {
		// Each digit is drawn on its own from nextInt(10), so leading zeros occur and the result
		// can begin with 0. A len of 0 or less yields "".
		StringBuilder randomString = new StringBuilder("");
		Random random = new Random();
		for (int i = 0; i < len; i++) {
			int num = random.nextInt(10);
			randomString.append(num);
		}
		return randomString.toString();
	}

	/**
	 * 设置文本，超出最大宽度（扣除背景内边距）时截断并加省略号
	 */
	public final static void setText(TextView tv, String text, int maxWidth) {
		String ellipseMark = "...";
		// The cast needs the background to be a NinePatchDrawable; any other drawable type throws
		// ClassCastException here.
		NinePatchDrawable bg = (NinePatchDrawable) tv.getBackground();
		final Rect padding = new Rect();
		if (bg.getPadding(padding)) {
			// Only horizontal padding reduces the usable width, since the check is against a
			// single line's measured width.
			maxWidth -= padding.left + padding.right;
		}
		TextPaint paint = tv.getPaint();
		int currentWidth = 0;
		currentWidth = (int) paint.measureText(text);
		if (currentWidth > maxWidth) {
			// Grows the prefix one character at a time until prefix plus "..." exceeds maxWidth,
			// then backs off one character. For example, if "abc..." is 52 px against a limit of
			// 50, the view shows "ab...".
			for (int i = 0; i < text.length(); i++) {
				String temp = text.substring(0, i) + ellipseMark;
				currentWidth = (int) paint.measureText(temp);
				if (currentWidth > maxWidth) {
					// With i equal to 0, even the bare mark overflows, so only "..." is shown.
					if (i > 0) {
						temp = text.substring(0, i - 1) + ellipseMark;
					} else {
						temp = ellipseMark;
					}
					tv.setText(temp);
					break;
				}
			}
		} else {
			tv.setText(text);
		}
	}

	/**
	 * 从ftp服务器上获取文件内容，没网络，返回null
	 * 
	 * @return
	 */
	public static String getUrlContentFromFtp(String file) {
		String ftpUrl = StatisticsUrlUtils.getFtpUrl();
		String userName = StatisticsUrlUtils.getFtpUser();
		String pwd = StatisticsUrlUtils.getFtpPasswd();
		FTPClient ftpClient = new FTPClient();
		String jsonUrls = null;
		try {
			// Gives up connecting after 10 000 ms instead of waiting for the system timeout.
			ftpClient.setConnectTimeout(10000);
			ftpClient.connect(ftpUrl);
			ftpClient.login(userName, pwd);
			int reply = ftpClient.getReplyCode();
			// Passive mode makes the client open the data connection, which must be set before
			// retrieveFile.
			ftpClient.enterLocalPassiveMode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Buffers the whole remote file in memory; toString decodes it with the platform
			// default charset.
			ftpClient.retrieveFile(file, os);
			os.close();
			// Any IOException on the way skips this assignment, so the method returns null. The
			// finally block still disconnects any open connection.
			jsonUrls = os.toString();
			ftpClient.logout();
		} catch (IOException e) {

		} finally {
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {

				}
			}
		}
		return jsonUrls;
	}

	/**
	 * 从ftp服务器上获取统计信息的配置
	 * 
	 * @return
	 */
	public static UpyunFtpConfigInfo getConfigInfo(String ftpUrl) {
		// The argument is passed on as the remote file path to download.
		String jsonUrls = getUrlContentFromFtp(ftpUrl);
		UpyunFtpConfigInfo configInfo = null;
		// An empty download or a parse exception both leave configInfo null, which selects the
		// default below.
		if (!TextUtils.isEmpty(jsonUrls)) {
			try {
				configInfo = JSON.parseObject(jsonUrls,
						UpyunFtpConfigInfo.class);
			} catch (Exception ex) {
				// do nothing
			}
		}
		if (configInfo == null) {
			configInfo = UpyunFtpConfigInfo.getDefaultInfo();
		}
		return configInfo;
	}

	/**
	 * 是否有指定的名称的热点wifi（名称按不区分大小写的正则匹配）
	 * 
	 * @param wifi
	 * @return
	 */
	public static boolean hasMatchedHotWifi(String wifi) {
		// The argument is compiled as a case-insensitive regex that must match the whole SSID, so
		// "shop.*" matches "SHOP_5G". A blank argument returns false without reading scan results.
		boolean hasHotWifi = false;
		if (!EmptyUtils.isBlank(wifi)) {
			wifi = wifi.trim();
			WifiManager wifimanager = (WifiManager) BaseApp.getContext()
					.getSystemService(Context.WIFI_SERVICE);
			// Reads the latest cached scan results; no new scan is started here.
			List<ScanResult> wifiList = wifimanager.getScanResults();
			String capabilities;
			Debug.trace("wifi list size:" + wifiList.size());
			for (ScanResult result : wifiList) {
				capabilities = result.capabilities;
				Debug.trace(result.SSID + "," + capabilities);
				// The security checks only write trace output and do not affect the result.
				if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
					Debug.trace("wpa");
				} else if (capabilities.contains("WEP")
						|| capabilities.contains("wep")) {
					Debug.trace("wep");
				} else {
					Debug.trace("no");
				}
				if (result.SSID != null) {
					// The pattern is compiled again for every network that has a non-null SSID;
					// the loop stops at the first full match.
					Matcher m = Pattern.compile(wifi, Pattern.CASE_INSENSITIVE)
							.matcher(result.SSID);
					hasHotWifi = m.matches();
					if (hasHotWifi) {
						break;
					}
				}
			}
		}
		return hasHotWifi;
	}

	/**
	 * 显示系统设置wifi界面
	 * 
	 * @param context
	 */
	public static void showWifiChoice(Context context) {
		try {
			context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		} catch (Exception e) {
			Debug.error(e.toString());

		}
	}

	/**
	 * 判断进程是否在运行，context为null时返回false
	 * 
	 * @param context
	 * @param processName
	 * @return
	 */
	public static boolean isProessRunning(Context context, String processName) {
		// Compares names exactly, case included; a null context returns false before any system
		// service is queried.
		boolean isRunning = false;
		if (context == null) {
			return isRunning;
		}
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : lists) {
			if (info.processName.equals(processName)) {
				isRunning = true;
			}
		}
		return isRunning;
	}

	/**
	 * 判断服务是否开启。
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		// Only the first 30 running services reported by the system are compared. Class names are
		// compared ignoring case.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equalsIgnoreCase(
					className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 从/proc/self/cmdline读取当前进程名; where cmdline names no process of this app (a JVM
	 * host), the framework's name of this process
	 * 
	 * @return String process name
	 */
	public static String getProcessName() {
		String procName = "";
		File mFile = new File("/proc/self/cmdline");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mFile);
			byte[] buffer = new byte[256];
			int len;
			// trim also removes the trailing NUL terminator of cmdline, because it strips every
			// char up to U+0020.
			if ((len = fis.read(buffer)) > 0)
				procName = new String(buffer, 0, len).trim();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		// Off Android (a JVM host) cmdline names no process of this app: ask the framework.
		if (!procName.startsWith(BaseApp.class.getPackage().getName())) {
			// On API 28 and above the framework reports the name; on older versions the package
			// name of BaseApp is used.
			procName = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : BaseApp.class.getPackage().getName();
		}
		return procName;
	}

	/**
	 * 发送点击统计
	 * 
	 * @param args
	 */
	public static void clickStatics(String... args) {
		ClickStatisDao.sendClickStatis(null, args);
	}

	public static void clickStaticsFor(Class clazz, String... args) {
		// Registers the scp for the given class before the click itself is sent.
		PvStatisDao.registScp(clazz, args);
		clickStatics(args);
	}

	public static String getStaticsIndex(int index) {
		// Turns a zero-based index into a one-based label padded to two digits: 0 gives "01", 8
		// gives "09", 9 gives "10" and 99 gives "100".
		index++;
		return index > 9 ? String.valueOf(index) : "0" + String.valueOf(index);
	}

	public static String[] scpStrToArr(String scpStr) {
		// Splits on literal dots and accepts exactly five segments. "a.b.c.d.e" passes, but
		// "a.b.c.d." yields only four because split drops trailing empty strings, so it returns
		// null.
		String[] scpArr = scpStr.split("\\.");
		return scpArr.length != 5 ? null : scpArr;
	}
}

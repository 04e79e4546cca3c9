/*
 * Acts as the process-wide uncaught-exception handler outside debug builds. It turns a crash into
 * a report file, uploads it, deletes it, and then kills the process. The report holds the stack
 * trace, device and app version fields, and memory statistics, written as key = value lines under
 * the app's external files directory. The upload path groups files by year-month and by day, and
 * names each file after the user, the device ID and the crash time.
 */
package com.elvator.velmerio.exception;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.utils.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Separates the entries in the report file and is also prefixed to the stack trace so that it
     * starts on its own line.
     */
    private static final String LINE_SEPARATOR = "\n";
    /**
     * Remote base directory. uploadLog appends the date folders and the file name to it.
     */
    private static final String LOG_DIR = "/log/tgou/android/";
    /**
     * Lazily created single instance. The handler is registered with Thread in the constructor, so
     * it is registered only the first time getInstance is called.
     */
    private static AppCrashHandler crashHandler;
    private Context mContext;

    /**
     * Registration is skipped when Debug.DEBUG is true, so debug builds keep the default crash
     * behaviour.
     */
    private AppCrashHandler(Context context) {
        mContext = context;
        if (!Debug.DEBUG){
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

    }

    public static Thread.UncaughtExceptionHandler getInstance(Context context) {
        if (null == crashHandler) {
            crashHandler = new AppCrashHandler(context);
        }
        return crashHandler;
    }


    @Override
    public void uncaughtException(Thread thread, final Throwable throwable) {
        // One timestamp names the file for all three steps: store, upload and delete.
        final long time = System.currentTimeMillis();
        // The report is built and uploaded on a new thread. The process is killed in finally
        // whether or not those steps succeed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    store(buildExceptionData(exception(throwable)), String.valueOf(time) + ".err");
                    uploadLog(String.valueOf(time) + ".err");
                    // Reached only if the upload did not throw. A failed upload leaves the .err
                    // file on disk.
                    delete(String.valueOf(time) + ".err");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }).start();
    }

    private void uploadLog(String fileName) throws Exception {
        Date data = new Date();
        SimpleDateFormat sdfYYYYDD = new SimpleDateFormat("yyyyMM");
        SimpleDateFormat sdfDd = new SimpleDateFormat("dd");
        // The name prefix is the nickname plus "_", or the cellphone plus "_" when the nickname is
        // empty. It stays empty when no user is logged in.
        String userName="";
        Member member = BaseApp.getUser_2();
        if(member!=null){
            userName = member.getNickname();
            if(TextUtils.isEmpty(userName)){
                userName = member.getCellphone()+"_";
            }else{
                userName = userName+"_";
            }
        }
        String remoteName = userName + GetIMEI() + "_" +fileName;
        // The result looks like LOG_DIR + yyyyMM/dd/ + <prefix><device id>_<millis>.err. The
        // upload also reads the local copy from the same external files directory that store wrote
        // to.
        String remoteDirPath = LOG_DIR + sdfYYYYDD.format(data) + File.separator + sdfDd.format(data) + File.separator + remoteName;
        String sourcePath = mContext.getExternalFilesDir(null) + File.separator + fileName;

        UrlUtils.FTPupload(sourcePath,remoteDirPath,3000);
    }

    /**
     * Prints the full stack trace into a byte buffer and decodes it as UTF-8. A null throwable
     * gives null, which later appears in the report as the text "null".
     */
    private static String exception(Throwable t)
            throws IOException {
        String result;
        if (t == null) {
            result = null;
        } else {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            try {
                t.printStackTrace(new PrintStream(arrayOutputStream));
            } finally {
                arrayOutputStream.close();
            }
            result = arrayOutputStream.toString("UTF-8");
        }
        return result;
    }

    private Map<String, String> buildExceptionData(String stackTrace) {

        PackageInfo info = null;
        try {
            PackageManager manager = mContext.getPackageManager();
            // If the package lookup fails, the version fields stay as empty strings rather than
            // null.
            info = manager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = "";
        String versionCode = "";
        if (info != null) {
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        }

        // A LinkedHashMap keeps insertion order, so the file always lists STACK_TRACE first and
        // IMEI last.
        Map<String, String> exceptionMap = new LinkedHashMap<String, String>();
        exceptionMap.put("STACK_TRACE", LINE_SEPARATOR + stackTrace);
        exceptionMap.put("PHONE_MODEL", android.os.Build.MODEL);
        exceptionMap.put("VERSION_NAME", versionName);
        exceptionMap.put("VERSION_CODE", versionCode);
        exceptionMap.put("PHONE_ROM", android.os.Build.VERSION.RELEASE);
        exceptionMap.put("SDK_VERSION", String.valueOf(android.os.Build.VERSION.SDK_INT));
        exceptionMap.put("IMEI", GetIMEI());
        return exceptionMap;
    }

    /**
     * Appends process memory figures, which MemoryInfo already reports in KB. Device figures come
     * in bytes and are divided by 1024.
     */
    private void writeMemoryInfo(Writer writer) throws IOException {
        android.os.Debug.MemoryInfo memoryInfo = new android.os.Debug.MemoryInfo();
        android.os.Debug.getMemoryInfo(memoryInfo);

        writer.write("\n\n----velmerio Memory Info----\n");
        writer.write("\ndalvikPss (KB):" + memoryInfo.dalvikPss);
        writer.write("\nnativePss (KB):" + memoryInfo.nativePss);
        writer.write("\notherPss (KB):" + memoryInfo.otherPss);
        writer.write("\ndalvikPrivateDirty (KB):" + memoryInfo.dalvikPrivateDirty);
        writer.write("\nnativePrivateDirty (KB):" + memoryInfo.nativePrivateDirty);
        writer.write("\notherPrivateDirty (KB):" + memoryInfo.otherPrivateDirty);
        writer.write("\ndalvikSharedDirty (KB):" + memoryInfo.dalvikSharedDirty);
        writer.write("\nnativeSharedDirty (KB):" + memoryInfo.nativeSharedDirty);
        writer.write("\notherSharedDirty (KB):" + memoryInfo.otherSharedDirty);

        ActivityManager.MemoryInfo deviceMemoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(deviceMemoryInfo);
        writer.write("\n\n----Device Memory Info----\n");
        // For example, an availMem of 2147483648 bytes is written as 2097152 kb.
        writer.write("\ndevice.availMemory (kb):" + deviceMemoryInfo.availMem / 1024);
        // totalMem exists only from API 16, so the used and total lines are left out on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            writer.write("\ndevice.usedMemory (kb):" + (deviceMemoryInfo.totalMem - deviceMemoryInfo.availMem) / 1024);
            writer.write("\ndevice.totalMemory (kb):" + deviceMemoryInfo.totalMem / 1024);
        }
        writer.write("\ndevice.isLowMemory :" + deviceMemoryInfo.lowMemory);
        writer.write("\ndevice.thresholdMemory (kb):" + deviceMemoryInfo.threshold / 1024);

    }

    private String GetIMEI() {
        // Returns the ANDROID_ID setting and is used as the device ID in both the report and the
        // remote file name.
        return Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    private void delete(String fileName) {
        File crashFile = new File(mContext.getExternalFilesDir(null) + File.separator + fileName);
        if (crashFile.exists()) crashFile.delete();
    }

    /**
     * Nothing is written when the external files directory is unavailable or the file cannot be
     * opened. In both cases the method returns normally, so uploadLog still runs.
     */
    private void store(Map<String, String> report, String fileName) throws IOException {
        File dir = mContext.getExternalFilesDir(null);
        if (dir != null) {
            File reportFile = new File(dir, fileName);
            OutputStream output = null;
            if (reportFile !=null) {
                try {
                    output = new FileOutputStream(reportFile);
                } catch (FileNotFoundException e) {
                    return;
                }
            }
            OutputStreamWriter writer = null;
            try {
                writer = new OutputStreamWriter(output, "ISO8859_1");
                for (Map.Entry<String, String> entry: report.entrySet()) {
                    String key = entry.getKey().toString();
                    writer.write(key);
                    // Each entry becomes a line such as "PHONE_MODEL  =  <model>" and the memory
                    // section follows the last entry.
                    writer.append("  =  ");
                    writer.write(entry.getValue());

                    writer.append(LINE_SEPARATOR);
                }
                writeMemoryInfo(writer);
                writer.flush();
            } finally {
                if(writer!=null)
                    writer.close();
                output.close();
            }
        }
    }
}

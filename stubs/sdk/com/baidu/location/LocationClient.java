// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by Maven Central):
// the device reports the position of a setting. Host hook: setMockLocation(lat, lng, address); address
// null makes every fix fail (getAddrStr() null). Until set, it is taken from the system properties
// mock.location.latitude / mock.location.longitude / mock.location.address, defaulting to
// 39.915, 116.404, "Dongcheng District, Beijing". The coordinate is reported as given, whatever the
// coordinate type asked for. Fixes reach the listeners on the main looper after start().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static volatile double sLatitude = Double.parseDouble(System.getProperty("mock.location.latitude", "39.915"));
    private static volatile double sLongitude = Double.parseDouble(System.getProperty("mock.location.longitude", "116.404"));
    private static volatile String sAddress = System.getProperty("mock.location.address", "Dongcheng District, Beijing");

    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mFix = new Runnable() {
        public void run() {
            if (!mStarted) return;
            BDLocation location = new BDLocation();
            location.setLatitude(sLatitude);
            location.setLongitude(sLongitude);
            location.setAddrStr(mOption.needAddress ? sAddress : null);
            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.scanSpan >= 1000) mHandler.postDelayed(this, mOption.scanSpan);
        }
    };

    public LocationClient(Context context) {
    }

    public static void setMockLocation(double latitude, double longitude, String address) {
        sLatitude = latitude;
        sLongitude = longitude;
        sAddress = address;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (mStarted) return;
        mStarted = true;
        mHandler.post(mFix);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mFix);
    }
}

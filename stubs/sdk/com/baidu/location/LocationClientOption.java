// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (not served by Maven Central).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    boolean needAddress;
    int scanSpan;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    /** Below 1000 ms: one fix per start(); otherwise a fix every scanSpan ms until stop(). */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
}

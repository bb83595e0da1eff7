package com.amap.api.location;

/**
 * Stand-in for AMap's location options, under the single-letter names the project calls:
 * a(mode), a(interval); the flags the stand-in has no use for are accepted and ignored.
 */
public class AMapLocationClientOption {

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;

    public enum AMapLocationMode {
        Hight_Accuracy, Device_Sensors
    }

    public AMapLocationClientOption a(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption a(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption a(boolean flag) {
        return this;
    }

    public AMapLocationClientOption b(boolean flag) {
        return this;
    }

    public AMapLocationClientOption c(boolean flag) {
        return this;
    }

    public AMapLocationClientOption d(boolean flag) {
        return this;
    }

    public AMapLocationClientOption e(boolean flag) {
        return this;
    }
}

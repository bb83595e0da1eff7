package com.amap.api.navi;

/**
 * Stand-in for AMap's navigation view options; the plain view has nothing to configure.
 */
public class AMapNaviViewOptions {

    public void setLayoutVisible(boolean visible) {
    }

    public void setSettingMenuEnabled(boolean enabled) {
    }

    public void setNaviNight(boolean night) {
    }

    public void setReCalculateRouteForYaw(boolean enabled) {
    }

    public void setReCalculateRouteForTrafficJam(boolean enabled) {
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
    }

    public void setScreenAlwaysBright(boolean bright) {
    }
}

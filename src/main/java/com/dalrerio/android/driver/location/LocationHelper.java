/*
 * Wraps the object held in client. The constructor builds it from the application, passes it the
 * listener and applies one options object. start, stop and destroy each forward to a single call
 * on it. The mode is chosen from the "LocationType" preference: -100 selects Hight_Accuracy, and
 * any other stored value selects Device_Sensors.
 */
package com.dalrerio.android.driver.location;

import android.app.Application;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.a;
import com.amap.api.location.b;
import com.vellavex.utilslibrary.utils.ContextUtil;
import com.vellavex.utilslibrary.utils.LogUtil;
import com.vellavex.utilslibrary.utils.SharedPreferencesUtil;

public class LocationHelper {

    private a client = null;

    public LocationHelper(Application application, b listener) {

        client = new a(application);

        client.a(listener);

        // Options are applied only in the constructor, so a changed LocationType takes effect only
        // for a helper created afterwards.
        configureOptions();
    }

    public void start() {
        client.a();
    }

    public void stop() {
        client.b();
    }

    public void destroy() {
        client.d();
    }

    private void configureOptions() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Reads preferences through ContextUtil.context rather than the application passed in, so
        // that context must already be set.
        if (new SharedPreferencesUtil(ContextUtil.context).getIntContent("LocationType") == -100) {
            LogUtil.YJJOut("混合定位");
            option.a(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        } else {
            LogUtil.YJJOut("GPS定位");
            option.a(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        }

        option.c(true);
        option.b(false);
        option.d(true);
        option.a(false);
        option.a(3000L);
        option.e(true);
        client.a(option);
    }
}

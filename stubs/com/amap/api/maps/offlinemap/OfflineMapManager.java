package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's offline map manager (no map data is fetched): every city can be offered,
 * with no known size, and a download completes at once; the downloaded cities are kept in memory
 * for the process, and the listener hears of each step on the main thread.
 */
public class OfflineMapManager {

    private static final List<OfflineMapCity> downloaded = new ArrayList<>();
    private final OfflineMapDownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completePercent, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
    }

    public List<OfflineMapCity> getDownloadOfflineMapCityList() {
        return new ArrayList<>(downloaded);
    }

    public OfflineMapCity getItemByCityName(String name) {
        return name == null ? null : new OfflineMapCity(name, 0);
    }

    /**
     * Reports 0 (downloading) at 0 %, then 4 (done) at 100 %.
     */
    public void downloadByCityName(final String name) throws AMapException {
        if (name == null) {
            throw new AMapException("无效的城市名");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownload(0, 0, name);
                downloaded.add(new OfflineMapCity(name, 0));
                listener.onDownload(4, 100, name);
            }
        });
    }

    /**
     * A downloaded city has no newer data here.
     */
    public void updateOfflineCityByName(final String name) throws AMapException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckUpdate(false, name);
            }
        });
    }
}

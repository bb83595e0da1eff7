package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

/**
 * Stand-in for AMap's navigation view (a renderer, not rebuilt): a plain view holding map data.
 */
public class AMapNaviView extends FrameLayout {

    private final AMap map = new AMap();

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
    }

    /**
     * Lifecycle calls do nothing here; AMap's view needs them to drive its map renderer.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}

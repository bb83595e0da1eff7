package com.amap.api.navi.model;

/**
 * Stand-in for AMap's guidance state: what is left of the route and of the current step.
 */
public class NaviInfo {

    private final int pathRetainDistance;
    private final int pathRetainTime;
    private final String currentRoadName;
    private final int curStepRetainDistance;
    private final int iconType;

    public NaviInfo(int pathRetainDistance, int pathRetainTime, String currentRoadName, int curStepRetainDistance,
                    int iconType) {
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
        this.currentRoadName = currentRoadName;
        this.curStepRetainDistance = curStepRetainDistance;
        this.iconType = iconType;
    }

    /** Metres. */
    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    /** Seconds. */
    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getIconType() {
        return iconType;
    }
}

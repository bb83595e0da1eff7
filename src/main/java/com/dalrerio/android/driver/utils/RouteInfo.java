package com.dalrerio.android.driver.utils;

/**
 * An offered order as the driver is told it: where from, where to, the tip and passengers, how
 * far or when, and whether it is real-time or booked.
 */
public class RouteInfo {

    private final String departureAddress;
    private final String pickupAddress;
    private final String remark;
    private final String distance;
    private final String timeType;

    public RouteInfo(String departureAddress, String pickupAddress, String remark, String distance, String timeType) {
        this.departureAddress = departureAddress;
        this.pickupAddress = pickupAddress;
        this.remark = remark;
        this.distance = distance;
        this.timeType = timeType;
    }

    public String getDepartureAddress() {
        return departureAddress;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getRemark() {
        return remark;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * The order read out and noticed, e.g. "实时订单，乘客就在您附近，从A到B，3元  2人".
     */
    @Override
    public String toString() {
        return timeType + "订单，" + distance + "，从" + departureAddress + "到" + pickupAddress + "，" + remark;
    }
}

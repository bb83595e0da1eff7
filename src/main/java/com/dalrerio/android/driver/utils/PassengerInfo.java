/*
 * Carries one order's passenger, pickup, destination and order details as immutable fields and
 * moves them through an Android Parcel. writeToParcel writes the thirteen fields in a fixed order,
 * and the Parcel constructor reads them back in that order through the public constructor, so a
 * copy rebuilt by CREATOR holds the same values.
 */
package com.dalrerio.android.driver.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The order a driver serves: the passenger, the pickup and the destination, handed between
 * screens as the "passengerInfo" extra.
 */
public class PassengerInfo implements Parcelable {

    private final String passengerName;
    private final String passengerId;
    private final String passengerMobile;
    private final String startAddress;
    private final String endAddress;
    /**
     * Coordinates are kept longitude before latitude, the same order the constructor takes them
     * and the parcel carries them.
     */
    private final double startLongitude;
    private final double startLatitude;
    private final double endLongitude;
    private final double endLatitude;
    private final int orderType;
    private final String orderId;
    private final String time;
    private final int tip;

    public PassengerInfo(String passengerName, String passengerId, String passengerMobile, String startAddress,
                         String endAddress, double startLongitude, double startLatitude, double endLongitude,
                         double endLatitude, int orderType, String orderId, String time, int tip) {
        this.passengerName = passengerName;
        this.passengerId = passengerId;
        this.passengerMobile = passengerMobile;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.startLongitude = startLongitude;
        this.startLatitude = startLatitude;
        this.endLongitude = endLongitude;
        this.endLatitude = endLatitude;
        this.orderType = orderType;
        this.orderId = orderId;
        this.time = time;
        this.tip = tip;
    }

    private PassengerInfo(Parcel in) {
        // Java evaluates arguments left to right, so each read takes the next value in the parcel;
        // the reads must match writeToParcel field by field, string for string, double for double
        // and int for int, or every later field gets the wrong value.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readDouble(),
                in.readDouble(), in.readDouble(), in.readDouble(), in.readInt(), in.readString(), in.readString(),
                in.readInt());
    }

    /**
     * The passenger's avatar is stored under this id.
     */
    public String getPassengerId() {
        return passengerId;
    }

    public String getPhone() {
        return passengerMobile;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    /**
     * 1 is a reservation.
     */
    public int getOrderType() {
        return orderType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTime() {
        return time;
    }

    public int getTip() {
        return tip;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special contents flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel carries values without names, so changing this order or adding a field needs
        // the same change in the Parcel constructor.
        dest.writeString(passengerName);
        dest.writeString(passengerId);
        dest.writeString(passengerMobile);
        dest.writeString(startAddress);
        dest.writeString(endAddress);
        dest.writeDouble(startLongitude);
        dest.writeDouble(startLatitude);
        dest.writeDouble(endLongitude);
        dest.writeDouble(endLatitude);
        dest.writeInt(orderType);
        dest.writeString(orderId);
        dest.writeString(time);
        dest.writeInt(tip);
    }

    /**
     * Android finds this static field by name when it rebuilds a PassengerInfo from a parcel, such
     * as when the extra is read back from an Intent.
     */
    public static final Creator<PassengerInfo> CREATOR = new Creator<PassengerInfo>() {
        @Override
        public PassengerInfo createFromParcel(Parcel in) {
            return new PassengerInfo(in);
        }

        @Override
        public PassengerInfo[] newArray(int size) {
            // Gives an array of nulls of the size asked for, used when a parcel holds an array of
            // these.
            return new PassengerInfo[size];
        }
    };
}

// Stand-in for the Baidu location SDK's BDLocation: one fix (coordinates in the client's coordinate
// type, accuracy radius) and, when the client asks for the address, its names.
package com.baidu.location;

public class BDLocation {

    /** The SDK's value for "no coordinate" (a failed fix). */
    static final double NO_COORDINATE = Double.MIN_VALUE;

    private double latitude = NO_COORDINATE;
    private double longitude = NO_COORDINATE;
    private float radius;
    private Address address;

    BDLocation() {
    }

    BDLocation(double latitude, double longitude, float radius, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address == null ? null : address.address;
    }

    public String getCountry() {
        return address == null ? null : address.country;
    }

    public String getProvince() {
        return address == null ? null : address.province;
    }

    public String getCity() {
        return address == null ? null : address.city;
    }

    public String getDistrict() {
        return address == null ? null : address.district;
    }

    public String getStreet() {
        return address == null ? null : address.street;
    }
}

// Stand-in for the Baidu location SDK's Address: the named parts of a fix, as the platform Geocoder
// reports them.
package com.baidu.location;

public final class Address {

    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String street;
    /** The full address line. */
    public final String address;

    Address(String country, String province, String city, String district, String street, String address) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.address = address;
    }

    @Override
    public String toString() {
        return address;
    }
}

/*
 * Stands in for Geocoder.getFromLocation in the Robolectric tests that register it as a shadow, so
 * that any position resolves to the town a test stores in locality.
 */
package com.torronia.sanitas;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder in the tests that need one: every position is in the town set here.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	static String locality;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// The coordinates and maxResults are ignored, so the list always holds exactly one
		// address.
		List<Address> addresses = new ArrayList<>();
		Address address = new Address(Locale.getDefault());
		address.setLocality(locality);
		addresses.add(address);
		return addresses;
	}
}

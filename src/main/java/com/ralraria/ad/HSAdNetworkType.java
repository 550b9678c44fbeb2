/*
 * Lists network types; get returns the constant at a zero-based index and throws when the index is
 * out of range.
 */
package com.ralraria.ad;

public enum HSAdNetworkType {
	All,
	Wifi,
	Mobile,;

	private static HSAdNetworkType[] types = HSAdNetworkType.values();
	
	public static HSAdNetworkType get(int index) {
		return types[index];
	}
}

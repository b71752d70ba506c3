package com.amap.api.location.core;

/**
 * Stand-in for the AMap location SDK's GeoPoint, which no served package holds. MainActivity only
 * declares a field of this type, so the class is empty.
 */
public class GeoPoint {
}

/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ixvoza.meteo.location;

public class LocationCache {
}

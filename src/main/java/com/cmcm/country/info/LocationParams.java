/*
 * An eagerly built, process-wide singleton whose only state is a public, mutable string map, so
 * every getInstance caller reads and writes the same entries.
 */
package com.cmcm.country.info;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of the device and SIM values that Cmcm.getLocationCode collects.
 */
public final class LocationParams {

    private static final LocationParams INSTANCE = new LocationParams();

    public final Map<String, String> values = new HashMap<>();

    private LocationParams() {
    }

    public static LocationParams getInstance() {
        return INSTANCE;
    }
}

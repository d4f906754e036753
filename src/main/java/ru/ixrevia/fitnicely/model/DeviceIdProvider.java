/*
 * Holds one mutable, process-wide device identifier in a shared instance; it starts as null.
 */
package ru.ixrevia.fitnicely.model;

public class DeviceIdProvider {
    public static final DeviceIdProvider INSTANCE = new DeviceIdProvider();

    public String deviceId;
}

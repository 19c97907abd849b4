package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the emulated phone
 * has no lights or vibra motor, so each call is printed instead.
 */
public class DeviceControl {
    public static void setLights(int num, int level) {
        System.out.println("DeviceControl: lights " + num + " at " + level);
    }

    public static void startVibra(int freq, long duration) {
        System.out.println("DeviceControl: vibra at " + freq + " for " + duration + " ms");
    }

    public static void stopVibra() {
        System.out.println("DeviceControl: vibra stopped");
    }
}

/*
 * Plain data holder with public fields and an empty constructor, the shape Firebase needs to write
 * and read it by field name.
 */
package com.jalvibex.core.Models;

/**
 * The user's last location together with the action that produced it. Written to Firebase as is;
 * times are in milliseconds and accuracy is in metres.
 */
public class MessengerLastLocationModel {
    public String actionKey;
    public String title;
    public long actionTime;
    public double latitude;
    public double longitude;
    public double altitude;
    public float accuracy;
    public long locationTime;

    public MessengerLastLocationModel() {
    }
}

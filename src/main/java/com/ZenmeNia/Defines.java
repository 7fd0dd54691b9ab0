/*
 * Shared constants and two mutable static fields. It holds message names paired with the keys of
 * their values, three home-screen wetness colors and a guide page address.
 */
package com.ZenmeNia;

import android.graphics.Color;

public class Defines {

    public static boolean isExitByManual = false;
    /**
     * Subtracted from both pee thresholds in DeviceModel. With an offset of 4, the rise needed for
     * a first wetting drops from 16 to 12.
     */
    public static int  offset = 0;//湿度判定阈值的偏移


    public final static String MSG_BATTERY = "battery";
    public final static String MSG_BATTERY_WARNING_FLAG_KEY = "batteryFlag";
    public final static String MSG_BATTERY_VALUE_KEY = "batteryValue";

    public final static String MSG_NEW_DEVICE = "newDevice";
    public final static String PARAM_DEVICE_ID = "deviceID";
    public final static String PARAM_DEVICE_MAC = "deviceMAC";




    public final static String MSG_BLE_STATE = "bleStateEvent";
    public final static String MSG_BLE_STATE_KEY = "bleStateEventKey";



    public final static String MSG_ACTION = "HUMIDITY";
    public final static String MSG_ACTION_KEY = "HUMIDITY";

    public final static String MSG_TEMPERATURE = "temprature";
    public final static String MSG_TEMPERATURE_KEY = "temprature";

    public final static String MSG_WET = "wet";
    public final static String MSG_WET_KEY = "wetvalue";





    /**
     * RGB ints ordered from the wettest state to normal: red, orange, light blue.
     */
    public final static int HOME_COLOR_WET_MORE = Color.rgb(251, 51, 61);
    public final static int HOME_COLOR_WET_ONCE = Color.rgb(253, 128, 30);
    public final static int HOME_COLOR_WET_NORMAL = Color.rgb(137, 191, 255);


    public final static String MANUAL_GUIDE_URL = "http://app.example/guide/background.html";


    public Defines(){}
}

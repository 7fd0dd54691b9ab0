/*
 * Immutable record of one action value and the time it happened, with the time formatted once at
 * construction.
 */
package com.ZenmeNia;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionModel
{
    public static final int ACTION_NORMAL = -1;
    public static final int ACTION_CHANGE_DIAPER = 0;


    private String time;
    private String shortTime;//时间取时:分

    private int actionValue;//记录值

    public ActionModel(int action , long timen)
    {
        Date nowTime = new Date(timen);
        // Formats in the device's default time zone. For example, 1:05:09 PM becomes "13:05:09",
        // and its first five characters, "13:05", become the short time.
        SimpleDateFormat sdFormatter = new SimpleDateFormat("HH:mm:ss");
        this.time = sdFormatter.format(nowTime);
        this.shortTime = this.time.substring(0,5);

        this.actionValue = action;
    }


    /**
     * 获取时间
     */
    public String getTime()
    {
        return this.time;
    }
    public String getShortTime()
    {
        return this.shortTime;
    }

    /**
     * 获取记录的动作
     */
    public int getActionValue()
    {
        return this.actionValue;
    }



}

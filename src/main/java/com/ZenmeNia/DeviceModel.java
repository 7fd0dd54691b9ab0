/*
 * Turns raw sensor readings from one device into listener events and cloud records. onRefresh
 * routes each reading by type. Battery values pass straight through. Temperature readings fill a
 * sliding window that raises an alarm on a drop. Humidity readings set a level, feed a rising-edge
 * window and are judged as a first or repeated wetting against thresholds. Those thresholds start
 * from built-in defaults and may be replaced later by a background query. All state lives in this
 * object, so readings must arrive in order.
 */
package com.ZenmeNia;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.example.andy.ibeacondiaper.ServiceMedia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceModel
{
    public static int configOffSet = 0;

    final private String TAG = "Andy";
    /**
     * Type codes read by onRefresh. Any other code makes onRefresh do nothing beyond logging.
     */
    final private int TYPE_BATTERY = 1;
    final private int TYPE_TEMPERATURE = 2;
    final private int TYPE_HUMIDITY = 3;


    /**
     * With no listener set, level, battery and temperature updates are dropped. Only wet events
     * above ACTION_NORMAL are passed to ServiceMedia.startNotification.
     */
    private DeviceEventInterface listener;

    /** 上次记录湿度值 */
    int lastHumidity = 0;
    /**
     * Reset only when a diaper change is detected. Manual changes through onUserChangedDiaper
     * leave it as is.
     */
    int totalHumidityTimes = 0;//《=0表示换成尿布了、>0表示本次尿湿了的次数》



    // 云端设置的预警值
    /**极度湿*/
    int HumidityLevelMost = 0;
    /**超湿值*/
    int HumidityLevelMore = 0;
    /** 区分首次尿湿与再次尿湿的界限 */
    int HumidityDivisionLine = 0;
    /**本次中，一段时间内，比较少的尿的事件。发出警告*/
    int EventPeeWhenUnderLine = 0;
    /**湿度下降超过该值视为换了尿布*/
    int EventChangeDiaper = 0;
    /**本次中，一段时间内，比较多的尿的事件。发出警告*/
    int EventPeeWhenAboveLine = 0;
    /**监控窗口大小*/
    int HumidityMonitorWindow = 0;

    /**湿度滑动窗口*/
    List<Integer> humidityCacheList = new ArrayList<>();
    /** 温度变化监听窗口 */
    int TemperatureDropMonitorWindows = 54;
    int lastTemperatureValue = -50;
    /** 跳动差值 */
    int EventKick = 2;
    /**
     * Temperature sliding window, capped at TemperatureDropMonitorWindows entries and emptied
     * after each alarm.
     */
    List<Integer> temperatureCacheList = new ArrayList<>();


    private Context context;


    /**
     * Zero until setDeviceID is called. It is written into every cloud record this class saves.
     */
    private long deviceID = 0;








    /**
     * A null context is only logged, not rejected. initParams then runs at once and starts the
     * background parameter query.
     */
    public DeviceModel(Context ct){
        if(null==ct)Log.d(TAG, "*********** waring init device  context = null  ***** ");

        this.context = ct;
        this.initParams();



    }

    public void setDeviceListener(DeviceEventInterface listenerParam)
    {
        this.listener = listenerParam;
    }


    public void setDeviceID(long idTemp)
    {
        this.deviceID = idTemp;
    }
    public long getDeviceID()
    {
        return this.deviceID;
    }

    public void onRefresh(int type ,int value)
    {
        //dispatch
        Log.d(TAG ,"onRefresh");
        if(this.TYPE_BATTERY == type)
        {
            onBattery(value);
        }else if(this.TYPE_HUMIDITY == type)
        {
            onHumidityAction(value);
        }else if(this.TYPE_TEMPERATURE == type)
        {
            onTemperature(value);
        }

    }

    private void onBattery(int battery)
    {
        if(this.listener != null)
            this.listener.onReadBatteryValue(battery);
    }

    /**
     *  湿度等级广播消息，（2危险/1报警/0正常）
     */
    private void broadCastHumidityActionMsg(int humDegree) {

        if (listener != null)
            listener.onReadHumidityDegree(humDegree);

    }

    /**
     * Action ACTION_NORMAL (-1) carries a plain reading. A value of 1 or more is the wetting
     * count.
     */
    private void broadCastWetMsg(int action ,int value)
    {
        if(listener != null)
        {
            Log.d(TAG ,"broadCastWetMsg action:" + action + " value:" + value);
            listener.onReadEvent(action, value);
        } else {
            Log.d(TAG, "************** broadCastWetMsg but no listener");
            if (action > ActionModel.ACTION_NORMAL)
                ServiceMedia.startNotification(context);

        }
    }
    /**
     * Defaults are assigned before the query starts, so every threshold has a value while the
     * query is pending, fails or finds no row. With these defaults, a first wetting needs a rise
     * of 16 within a five-reading window.
     */
    private void initParams()
    {
        // 初始化参数列表。第一次要手动配置
        this.EventChangeDiaper = 10;
        this.EventKick = 2;
        this.TemperatureDropMonitorWindows = 54;
        this.HumidityMonitorWindow = 5;
        this.EventPeeWhenAboveLine = 8;
        this.EventPeeWhenUnderLine = 16;
        this.HumidityDivisionLine = 70;
        this.HumidityLevelMore = 70;
        this.HumidityLevelMost = 91;
        AVQuery<AVObject> query = new AVQuery<>("Params");
        query.whereEqualTo("isEnable", true);
        try
        {
            // The callback runs after this method returns. Exceptions inside it are only printed,
            // which leaves the defaults, or any fields already read, in place.
            query.findInBackground(new FindCallback<AVObject>()
            {
                @Override
                public void done(List<AVObject> avObjects, AVException e) {
                    try {
                        // 只取第一条启用的参数配置
                        if (avObjects != null && !avObjects.isEmpty()) {
                            for (Iterator<AVObject> it = avObjects.iterator(); it.hasNext(); ) {
                                AVObject objectTemp = it.next();
                                EventChangeDiaper = objectTemp.getInt("EventChangeDiaper");
                                EventKick = objectTemp.getInt("EventKick");
                                TemperatureDropMonitorWindows = objectTemp.getInt("HumidityMonitorWindowsForAndroid");
                                HumidityMonitorWindow = objectTemp.getInt("HumidityMonitorWindowsForAndroid");
                                EventPeeWhenAboveLine = objectTemp.getInt("EventPeeWhenAboveLine");
                                EventPeeWhenUnderLine = objectTemp.getInt("EventPeeWhenUnderLine");
                                HumidityDivisionLine = objectTemp.getInt("HumidityDivisionLine");
                                HumidityLevelMore = objectTemp.getInt("HumidityLevelMore");
                                HumidityLevelMost = objectTemp.getInt("HumidityLevelMost");

                                break;
                            }
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }

                }
                    });

        }catch (Exception exp)
        {
            exp.printStackTrace();
        }

        AVAnalytics.updateOnlineConfig(this.context);
    }


    /**
     * Order matters here. The raw reading may be recorded first, then the level is broadcast, then
     * the window judges a wetting. lastHumidity is updated last, so every check compares against
     * the previous reading.
     */
    private void onHumidityAction(int humidityValue) {
        //湿度处理
        Log.d(TAG, "onHumidityAction:" + humidityValue);

        syncDetailHumidityRecord(humidityValue);

        // Level 2 applies from HumidityLevelMost up, level 1 from HumidityLevelMore up, and level
        // 0 below that. With the defaults, 95 gives 2, 75 gives 1 and 60 gives 0.
        if (humidityValue >= HumidityLevelMost) {
            broadCastHumidityActionMsg(2);
            // Only the first reading that crosses into the top level is recorded as an event. It
            // stores lastHumidity and returns, so that reading gets no plain wet broadcast and
            // never enters the window. Later readings still at the top level fall through to the
            // normal path.
            if(lastHumidity < HumidityLevelMost) {
                syncHumidityEventToCloud(humidityValue, lastHumidity,"超过最大湿度报警");
                lastHumidity = humidityValue;
                return;
            }
        } else if (humidityValue >= HumidityLevelMore)
            broadCastHumidityActionMsg(1);
        else
            broadCastHumidityActionMsg(0);

        // 无论如何都要发广播给首页，但是只有前面报警了才去发通知。应该加上更新显示
        broadCastWetMsg(ActionModel.ACTION_NORMAL, humidityValue);


        int changeValue = humidityValue - lastHumidity;

        // Called before the lastHumidity test below, so the window still collects the first
        // reading.
        int changed = getChangedHumidity(humidityValue);
        Log.d(TAG, "onHumidityAction changed:" + changed);//滑动跟踪窗口，

        // lastHumidity is 0 before any reading is stored, so the first reading cannot count as a
        // wetting.
        if (lastHumidity == 0)
            changed = 0;

        //一开始尿湿了
        if (lastHumidity != 0 && lastHumidity <= HumidityDivisionLine) {

            if (changed >= EventPeeWhenUnderLine - Defines.offset) {
                // Set to 1, not incremented: a rise from the dry range starts the count over.
                totalHumidityTimes = 1;
                syncHumidityCacheWindowToCloud(humidityValue);
                syncHumidityEventToCloud(humidityValue, lastHumidity, "第一次尿湿了-" + getHumidityWindowCacheString());

                broadCastWetMsg(1, humidityValue);


            }

        }
        //再次尿湿了
        else if (lastHumidity > HumidityDivisionLine) {


            // Example with the defaults and offset 0: with a previous reading of 75, the window
            // [75, 78, 84] gives 84 - 75 = 9. That meets 8, so the count goes up and is sent as
            // the action.
            if (changed >= EventPeeWhenAboveLine - Defines.offset) {
                totalHumidityTimes++;

                syncHumidityCacheWindowToCloud(humidityValue);


                syncHumidityEventToCloud(humidityValue, lastHumidity, String.format("第%d次尿湿了-", totalHumidityTimes) + getHumidityWindowCacheString());

                broadCastWetMsg(totalHumidityTimes, humidityValue);
            }
            //换了尿布
            else if (-changed >= EventChangeDiaper) {
                totalHumidityTimes = 0;
                return;
            }


        }

        lastHumidity = humidityValue;

    }


    /**
     * Clears only the humidity window. lastHumidity, the wetting count and the temperature window
     * keep their values.
     */
    public void resetHumidityCache()
    {
        humidityCacheList.clear();
    }

    /**
     * Each value is prefixed with a dash, so [60, 62, 70] gives "-60-62-70".
     */
    private String getHumidityWindowCacheString() {
        String numberStrs = "";
        for (int i = 0; i < humidityCacheList.size(); i++) {
            int curNumber = humidityCacheList.get(i);
            numberStrs += "-" + curNumber;
        }
        return numberStrs;
    }


    /**
     * Saves the window text with the current reading, device ID, platform and Build.SERIAL as one
     * background save. Errors raised while building the record are only printed.
     */
    public void syncHumidityCacheWindowToCloud(int curNumberInt) {
        try {
            AVObject tempV = new AVObject("HumidityEventWindowState");
            tempV.put("windowNumbers", getHumidityWindowCacheString());
            tempV.put("deviceID", deviceID);

            tempV.put("curNumber", curNumberInt);
            tempV.put("platform", "Android");
            tempV.put("deviceIdentifier", Build.SERIAL);

            tempV.saveInBackground();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * Saves each raw reading only when DeviceMrg reports that the device supports humidity
     * recording.
     */
    public void syncDetailHumidityRecord(int humidityValue) {
        if (DeviceMrg.getInstance(context).isSupportDeviceToRecordHumidity()) {
            try {
                AVObject tempV = new AVObject("HumidityParamLog");
                tempV.put("deviceID", deviceID);
                tempV.put("value", humidityValue);
                tempV.put("platform", "Android");
                tempV.put("deviceIdentifier", Build.SERIAL);
                tempV.saveInBackground();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Drops the oldest entry if the next one is not higher, and only one entry per call. For
     * example, [70, 65, 72] becomes [65, 72].
     */
    private void removeDeclineHumidity() {
        if (humidityCacheList.size() < 2) return;
        try {
            int minNumber = humidityCacheList.get(0);
            int maxNumber = humidityCacheList.get(1);
            if (maxNumber <= minNumber) {
                humidityCacheList.remove(0);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Returns the rise from the window's lowest value to its highest when the lowest comes first,
     * and 0 otherwise. Example: adding 78 to [60, 62, 70] keeps [60, 62, 70, 78] under the default
     * cap of 5 and returns 78 - 60 = 18.
     */
    private int getChangedHumidity(int value) {
        {
            humidityCacheList.add(value);//加到最后
            if (humidityCacheList.size() > HumidityMonitorWindow)//max
                humidityCacheList.remove(0);//remove old

            removeDeclineHumidity();
            if (humidityCacheList.size() > 1) {
                // Both indices start at the first entry and move only on a strict change, so ties
                // keep the earliest index.
                int maxNumber = humidityCacheList.get(0);//max
                int minNumber = humidityCacheList.get(0);//min
                int maxIndex = 0;
                int minIndex = 0;
                for (int i = 0; i < humidityCacheList.size(); i++) {
                    int curNumber = humidityCacheList.get(i);
                    {
                        if (curNumber < minNumber) {
                            minNumber = curNumber;
                            minIndex = i;
                        } else if (curNumber > maxNumber) {
                            maxNumber = curNumber;
                            maxIndex = i;

                        }
                    }

                }


                if (maxIndex > minIndex)//先小再大，湿度上升
                    return maxNumber - minNumber;

            }
        }
        return 0;
    }



    /**
     *  温度广播消息，（是否报警，报警数值温度）
     */
    private void broadCastTemperatureMsg(boolean isAlarm, int temperature) {

        if (listener != null)
            listener.onReadTemperature(isAlarm, temperature);
    }


    /**
     * Raises an alarm when the window holds a fall of at least EventKick from an earlier high to a
     * later low. It reports the current reading and empties the window. Example: [36, 36, 35, 34]
     * has its high 36 at index 0 and its low 34 at index 3, a fall of 2, which meets the default
     * of 2.
     */
    private void onTemperature(int temperatureValue) {
        // tempreature process 温度处理
        temperatureCacheList.add(temperatureValue);//加到最后
        if (temperatureCacheList.size() > TemperatureDropMonitorWindows)//max
            temperatureCacheList.remove(0);//remove old

        if (temperatureCacheList.size() > 1) {
            int maxNumber = temperatureCacheList.get(0);//max
            int minNumber = temperatureCacheList.get(0);//min
            int maxIndex = 0;
            int minIndex = 0;
            for (int i = 0; i < temperatureCacheList.size(); i++) {
                int curNumber = temperatureCacheList.get(i);
                {
                    if (curNumber < minNumber) {
                        minNumber = curNumber;
                        minIndex = i;
                    } else if (curNumber > maxNumber) {
                        maxNumber = curNumber;
                        maxIndex = i;

                    }
                }

            }


            if (maxIndex < minIndex && maxNumber - minNumber >= EventKick)//先大再小
            {
                broadCastTemperatureMsg(true, temperatureValue);
                temperatureCacheList.clear();
                return;
            }
        }

        lastTemperatureValue = temperatureValue;


        broadCastTemperatureMsg(false, lastTemperatureValue);
    }




    /**
     * One event record holds beforeValue as the earlier reading, nowValue as the current one, and
     * a text description. The save runs in the background.
     */
    private void syncHumidityEventToCloud(int curNumberInt, int lastNumberInt, String stringTemp) {
        try {
            AVObject tempV = new AVObject("HumidityEvent");
            tempV.put("deviceID", deviceID);
            tempV.put("beforeValue", lastNumberInt);
            tempV.put("nowValue", curNumberInt);
            tempV.put("platform", "Android");
            tempV.put("eventInfo", stringTemp);
            tempV.put("deviceIdentifier", Build.SERIAL);

            tempV.saveInBackground();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }




    /**
     * 手动更换尿布了，上报换尿布事件
     */
    public void onUserChangedDiaper()
    {
        // Reports lastHumidity as nowValue and 0 as beforeValue. Neither lastHumidity nor the
        // humidity window is changed.
        this.syncHumidityEventToCloud(this.lastHumidity, 0, "更换尿布了");
    }

}

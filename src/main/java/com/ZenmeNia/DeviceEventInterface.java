package com.ZenmeNia;

/**
 * Callbacks from DeviceModel, made only while a listener is set. onReadEvent also gets every plain
 * humidity reading, with action -1.
 */
public interface DeviceEventInterface
{
    /**
     * 有电量更新
     * @param battery  0-100
     */
    public void onReadBatteryValue(int battery);
    /**
     * 有温度更新
     * @param isWarning 是否报警
     * @param temp 数值，摄氏度数
     */
    public void onReadTemperature(boolean isWarning ,int temp);
    /**
     * 有湿度等级更新，颜色报警
     * @param degree 2危险/1报警/0正常
     */
    public void onReadHumidityDegree(int degree);
    /**
     * 有湿度更新
     * @param action -1为未尿/0-n为发生尿的次数
     */
    public void onReadEvent(int action ,int wetValue);

    /**
     * 连接成功，这时onReadXXX再进行UI刷新
     */
    public void onConnect();

    /**
     * 丢失设备
     * @param isLostFromLowMemory 是否因为内存低导致。 如果为true，就不要不停的循环连接
     */
    public void onLostDevice(boolean isLostFromLowMemory);
}

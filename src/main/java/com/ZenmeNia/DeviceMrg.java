/*
 * Keeps one process-wide manager that scans for iBeacons, picks out the locked device, decodes its
 * readings and reports them to a listener. Below Android 8 it binds the beacon library service,
 * whose range callback feeds onRecIbeacons. On 8 and later it starts a system BLE scan that
 * delivers results to a service by PendingIntent, and OreoBleResponseService forwards parsed
 * beacons to onRecIbeacons. A beacon with the expected UUID is either broadcast as a new device
 * when nothing is locked, or, if it matches the locked id in shared preferences, decoded by
 * onDeviceData into a DeviceModel and used to rearm a lost-device timer. It also stores user
 * actions in a local SQLite table and reads cloud settings.
 */
package com.ZenmeNia;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVOnlineConfigureListener;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.example.andy.ibeacondiaper.OffsetActivity;
import com.radiusnetworks.ibeacon.IBeacon;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.MonitorNotifier;
import com.radiusnetworks.ibeacon.RangeNotifier;
import com.radiusnetworks.ibeacon.Region;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DeviceMrg implements IBeaconConsumer{
	final String TAG = "Alex-DeviceMrg";
	/**
	 * onRecIbeacons handles only beacons whose proximity UUID equals this value, ignoring case.
	 */
	final String PRO_UUID = "585CDE93-1B01-42CC-9A13-25009BEDC65E";
	
	/**
	 * Created by getInstance and cleared by free; getCurrentInstance returns it without creating
	 * one, so callers of that method can get null.
	 */
	private static DeviceMrg          instance = null;
	private IBeaconManager            iBeaconManager = null;
	private BeaconServiceUtility      beaconUtility;
	private Context                   context;
	/**
	 * Static, so it outlives the instance; Handler() binds it to the looper of the thread that
	 * runs the constructor, so the lost timer fires there, and free sets it to null, which makes
	 * processLostTimer do nothing.
	 */
	private static Handler            lostTimerHandler = null;
	/**
	 * At most one pending lost-device callback; null means no timer has been armed since the last
	 * free or unLockDevice.
	 */
	static Runnable                   lostTimerRunnable = null;
	
	private DeviceEventInterface     listener;
	/**
	 * Non-zero while a device counts as connected; isConnect reads it, and onLostDevice and
	 * unLockDevice reset it to 0.
	 */
	private long                     deviceID = 0;
	private Boolean   isSupportDeviceToRecordHumidity=false;
	
	/**
	 * Seconds without a locked-device sample before it is reported lost; each postDelayed reads
	 * the value current at that moment, so the default 50 gives 50,000 ms.
	 */
	int EventLost=50;//默认50s超时,动态参数  
	
	Boolean isWriteLogToFile = false;
	/**
	 * Static copy of the last listener set, used by onDeviceData when the instance field is null,
	 * for example on a manager rebuilt after free.
	 */
	static DeviceEventInterface               globalListener;
	String DEFAULT_FILENAME = "ibeaconLog.txt";
	/**
	 * Model for the locked device; null until the first accepted sample and again after
	 * onLostDevice.
	 */
	private DeviceModel               device;
	File file = null;
	private SQLiteDatabase             db;
	private DBHelper                  dbHelper;
	
	/**
	 * The same string names both the preferences file and the key holding the locked id;
	 * isLockMode is true exactly while that key exists.
	 */
	final String kPreferenceLockIDName = "kPreferenceLockIDName";
	final String kPreferenceLockMACName = "kPreferenceLockMACName";
	
	/**
	 * The handler is created first so the first sample can arm the lost timer, and the database is
	 * opened before scanning starts so saveAction can be used at once.
	 */
	private DeviceMrg(Context applicationContext) {
		this.context = applicationContext;
		lostTimerHandler = new Handler();
		initDB();
		initiBeacon();
		initParams();
	}
	
	/**
	 * Creates the single manager on the first call and reads the offset only then;
	 * checkServiceLive runs on every call.
	 */
	public static DeviceMrg getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceMrg(context);
			Defines.offset = OffsetActivity.getOffset(context);
			Log.d("AlexLee", "offset:"+Defines.offset);
		}
		instance.checkServiceLive();		
		return instance;
	}
	
	public static DeviceMrg getCurrentInstance(){
		return instance;
	}
	
	public void setDeviceListener(DeviceEventInterface listenerParam) {
		this.listener = listenerParam;
		globalListener = listenerParam;
	}
	
	/**
	 * Android 8 and later use a PendingIntent system scan; older versions bind the library
	 * service, which later calls onIBeaconServiceConnect.
	 */
	private void initiBeacon(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//android 8.0 及以上使用系统 ble 扫描
			startOreoScan();
        }else {
		
			this.iBeaconManager = IBeaconManager.getInstanceForApplication(context);
			beaconUtility = new BeaconServiceUtility(context);
			beaconUtility.onStart(iBeaconManager,this);
		}
	}
	
	public void checkServiceLive(){
		// Only matters below Android 8, where a null beaconUtility means the library service is
		// not bound.
		if ((beaconUtility == null)&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ) {
			Log.d(TAG, " checkServiceLive not alive,reset");
			this.initiBeacon();
		}
	}
	
	public void free(){
		// Stops scanning, cancels the lost-device timer and clears the singleton. With
		// lostTimerHandler null, processLostTimer no longer arms the timer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopOreoScan();
		}else{
		if(beaconUtility != null){
			Log.d(TAG, "beaconUtility stop");
			beaconUtility = null;
			iBeaconManager.unBind(this);
			iBeaconManager = null;
			}
		}
		if (lostTimerHandler != null) {
			lostTimerHandler.removeCallbacks(lostTimerRunnable);
			lostTimerRunnable = null;
			lostTimerHandler = null;
		}
		instance = null;
	}
	
	//android o 相关变量
	PendingIntent oreoBleIntent;
	
	//android o ble扫描
	public void startOreoScan(){
		Log.d(TAG, "starOreoScan function call");
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
			// Stopping first leaves at most one PendingIntent scan registered when this is called
			// repeatedly.
			stopOreoScan();
			String deviceMAC = null;
			SharedPreferences preferences = context.getSharedPreferences(kPreferenceLockIDName, 0);
            // The MAC is stored only by lockDevice with a non-null mac and removed by
            // unLockDevice.
            if (preferences.contains(kPreferenceLockMACName)) {
            	deviceMAC = preferences.getString(kPreferenceLockMACName, null);
            }

			//获取bluetooth manager
			BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			//获取bluetooth 适配器
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			List<ScanFilter> bleScanFilters = new ArrayList<>();
			ScanFilter.Builder builder = new ScanFilter.Builder();



			// Without a stored MAC the filter has no criteria, so all nearby BLE advertisements
			// are delivered and the UUID and id checks happen later in onRecIbeacons.
			if (deviceMAC != null) {
				builder.setDeviceAddress(deviceMAC);
				Log.d(TAG, "oreo ble scan,set mac filter:"+deviceMAC);
			}else{
				Log.d(TAG, "oreo ble scan,not set mac filter:");
			}

			ScanFilter scanFilter = builder.build();
			bleScanFilters.add(scanFilter);
			// 创建扫描设置
			ScanSettings.Builder settingBuilder = new ScanSettings.Builder();
			// Low latency, aggressive matching and a callback for every match favour fast delivery
			// of each advertisement; setLegacy limits results to legacy advertisements.
			settingBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
			settingBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
			settingBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
			settingBuilder.setLegacy(true);
			ScanSettings settings = settingBuilder.build();
			// Results go as intent extras to the service handling this action in this package; the
			// fixed request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent each
			// time, and stopOreoScan passes the stored one to stopScan.
			oreoBleIntent =  PendingIntent.getForegroundService(context,1,new Intent("com.alex.receiver.BleService").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
			//开启扫描; with Bluetooth off there is no scanner and so no scan
			BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
			if (scanner != null) {
				scanner.startScan(bleScanFilters,settings,oreoBleIntent);
			}
		}
	}
	
	
	public void stopOreoScan(){
		Log.d(TAG, "stopOreoScan ********");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// With no scan started since the last stop there is nothing to stop; the field is
			// cleared either way.
			if (oreoBleIntent != null) {
				BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

				//获取bluetooth 适配器
				BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
				BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
				if (scanner != null) {
					scanner.stopScan(oreoBleIntent);
				}
			}
			oreoBleIntent = null;
		}
		
	}
	
	/**
	 * Restarts the scan so changed lock preferences, such as the MAC filter, take effect; the
	 * restart waits 1,000 ms on a Handler of the calling thread, so that thread needs a looper.
	 */
	public void resetOreoScan(){
		Log.d(TAG, "restOreScan**************************");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopOreoScan();
			Handler handler=new Handler();
			Runnable r=new Runnable() {
				@Override
				public void run() {
					startOreoScan();
				}
			};
			handler.postDelayed(r,1000);
		}
	}
	
	/**
	 * When online parameters arrive, a non-empty EventLost string is parsed as whole seconds, e.g.
	 * "30" makes timers armed afterwards 30,000 ms.
	 */
	private void initParams(){
		try {
			AVAnalytics.setOnlineConfigureListener(new AVOnlineConfigureListener() {
				@Override
				public void onDataReceived(JSONObject data) {
				String strEventLost = AVAnalytics.getConfigParams(context, "EventLost");
				if (strEventLost!=null && strEventLost.length()>0) {
					EventLost = Integer.valueOf(strEventLost);
				}
				}
			});
			AVAnalytics.updateOnlineConfig(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used through the beacon consumer interface, together with bindService and unbindService,
	 * which forward to the stored context.
	 */
	public Context getApplicationContext(){
		return context;
	}
	
	public void unbindService(ServiceConnection connection){
		try {
			if (context!=null) {
				context.unbindService(connection);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public boolean bindService(Intent intent, ServiceConnection connection, int mode){
		if (context!=null) {
			return context.bindService(intent, connection, mode);
		}
		return false;
	}
	
	
	
	/**
	 * Picks one beacon from a batch: beacons with another UUID are skipped; with no lock the first
	 * match is broadcast as a new device and the rest of the batch is dropped; with a lock the
	 * first beacon whose decoded id equals the locked id goes to onDeviceData and the others are
	 * ignored.
	 */
	public void onRecIbeacons(Collection<IBeacon> iBeacons){
		if (iBeacons.size() == 0) {
			return;
		}
		Log.d(TAG, "didRangeBeaconsInRegion");
		IBeacon processingDevice = null;
		for ( IBeacon iBeacon:iBeacons ) {
			String proUUID = iBeacon.getProximityUuid();
			Log.d(TAG, "proUUID = " + proUUID);
			if (!PRO_UUID.equalsIgnoreCase(proUUID)) {
				continue;
			}
			int curDeviceID = getiBeaconDeviceID(iBeacon);
				if (!isLockMode()) {
					onRecUnbindDevice(curDeviceID,iBeacon.getMac());
					return;
				}else{
					if (getLockedDeviceId() != curDeviceID) {
						continue;
					}
					else{
						processingDevice = iBeacon;
						break;
					}
				}
		}
		if (processingDevice!=null) {
			onDeviceData(processingDevice);
		}
	}
	
	
	/**
	 * Called once the library service is bound; ranging results feed onRecIbeacons, monitor events
	 * are only logged, and the region is given no identifiers, so UUID filtering is left to
	 * onRecIbeacons.
	 */
	@Override
	public void onIBeaconServiceConnect() {
		Log.d(TAG, "onIBeaconServiceConnect");
		 iBeaconManager.setRangeNotifier(new RangeNotifier() {
             @Override 
             public void didRangeBeaconsInRegion(Collection<IBeacon> iBeacons, Region region) {
            	 onRecIbeacons(iBeacons);
             }

         });
		 
		 iBeaconManager.setMonitorNotifier(new MonitorNotifier(){
	            @Override
	            public void didEnterRegion(Region region){
	                Log.d(TAG, "didEnterRegion");
	            }

	            @Override
	            public void didExitRegion(Region region){
	                Log.d(TAG, "didExitRegion");
	            }

	            @Override
	            public void didDetermineStateForRegion(int state, Region region) {
	                Log.d(TAG, "didDetermineStateForRegion");
	            }
	        });
       try {
            iBeaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * The top four bits of minor become bits 16 to 19 above the 16-bit major, e.g. minor 0x3A05
	 * and major 0x0102 give (3 << 16) + 0x0102 = 196866; locked ids are compared against this
	 * value.
	 */
	private int getiBeaconDeviceID(IBeacon beacon){
		int minor = beacon.getMinor();
		int major = beacon.getMajor();
		int deviceID ;
		
		deviceID = (minor & 0x0F000) >> 12;
		deviceID = (deviceID << 16) +major;
		return deviceID;
	}
	
	/**
	 * Refreshes the humidity-log flag for the new device before the listener hears of the
	 * connection.
	 */
	private void onDeviceConnect(){
		freshRecordLogParams();
		if (listener!=null) {
			listener.onConnect();
		}
	}
	
	/**
	 * Opens, appends to and closes the file on each call; failures are printed and the message is
	 * dropped.
	 */
	private void writeLogToFile(String message){
		if (isWriteLogToFile) {
			try {
				if (file == null) {
					file = new File(Environment.getExternalStorageDirectory(), DEFAULT_FILENAME);
				}
				BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
				bw.write(message);
				bw.flush();
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Announces a device seen while nothing is locked, by broadcast carrying its decoded id and
	 * MAC.
	 */
	private void onRecUnbindDevice(int deviceID,String mac){
		Intent it = new Intent(Defines.MSG_NEW_DEVICE);
		it.putExtra(Defines.PARAM_DEVICE_ID, deviceID);
		it.putExtra(Defines.PARAM_DEVICE_MAC, mac);
		context.sendBroadcast(it);
	}

	//这里需要确保锁内才调用
	private void onDeviceData(IBeacon beacon){
		int minor = beacon.getMinor();
		int major = beacon.getMajor();
		int type;
		int value;
		long deviceID ;
		
		// Decodes the id as getiBeaconDeviceID does, but into a long; the middle nibble of minor
		// is the reading type and the low byte its value, e.g. minor 0x3A05 gives type 10 and
		// value 5.
		deviceID = (minor & 0x0F000) >> 12;
		type = (minor & 0x00F00) >> 8;
		value = (minor & 0x000FF) ;
		deviceID = (deviceID << 16) + major;
		SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss     ");
		Date curDate =  new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		String logMesg =  " " + str + deviceID +" type:"+ type +" value:" + value + "\r\n";
		writeLogToFile(logMesg);
		Log.d(TAG, "获取的值为 iBeacon值 " + " id = " + deviceID + " type:"+ type + " value:" + value);

		// Falls back to the static listener, so a manager rebuilt after free still reports to the
		// last registered listener.
		if (listener==null) {
			listener = globalListener;
		}

		// The first sample with a listener creates the model and reports a connection; the block
		// below then feeds this same sample to it.
		if ((device==null) && (listener!=null)) {
			this.deviceID = deviceID;
			device = new DeviceModel(context);
			device.setDeviceListener(listener);
			device.setDeviceID(deviceID);
			onDeviceConnect();
			Log.d(TAG, "new device");
		}
		if (device!=null) {
			// The id and listener are applied again on every sample, so a changed listener or id
			// takes effect at once.
			this.deviceID = deviceID;  //设备号重新设置
			device.setDeviceID(deviceID);
			device.setDeviceListener(listener);
			device.onRefresh(type, value);
		}
		// With no listener at all, a model is still created and the connection recorded, but this
		// first sample is not passed to onRefresh; later samples are, through the block above.
		if (listener == null) {
			Log.d(TAG, "device == null  **********");
			if (device == null) {
				device = new DeviceModel(context);
				device.setDeviceID(deviceID);
				onDeviceConnect();
			}
		}
		
		// Every accepted sample pushes the lost deadline EventLost seconds ahead.
		processLostTimer();
	}
	
	/**
	 * isManual is true from unLockDevice and false from the timer; clearing deviceID and device
	 * makes the next sample build a new model and report a connection again.
	 */
	private void onLostDevice(boolean isManual){
		Log.d(TAG, "onLostDevice isManual=" + isManual);
		SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss     ");
		Date curDate =  new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		String logMsg = " " + str + "lose device" + "\r\n";
		writeLogToFile(logMsg);
		deviceID = 0;
		if (listener!=null) {
			listener.onLostDevice(isManual);
		}
		device = null;
	}
	
	/**
	 * The first call posts the runnable; later calls remove and repost it, so with the default 50
	 * s the device is reported lost 50,000 ms after its last sample.
	 */
	private void processLostTimer(){
		Log.d(TAG, "processLostTimer");
		if (lostTimerHandler!=null) {
			if (lostTimerRunnable == null) {
				lostTimerRunnable = new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "start scan postDelay  by ui");
						onLostDevice(false);
					}
				};
				lostTimerHandler.postDelayed(lostTimerRunnable, EventLost * 1000); 
			} else {
				Log.d(TAG, "reset super timer: " + EventLost);
				lostTimerHandler.removeCallbacks(lostTimerRunnable);
				lostTimerHandler.postDelayed(lostTimerRunnable, EventLost * 1000); 
			}
		}
		
	}
	
	/**
	 * Returns -1 when nothing is locked.
	 */
	public int getLockedDeviceId() {
        SharedPreferences preferences = context.getSharedPreferences(kPreferenceLockIDName, 0);
        return preferences.contains(kPreferenceLockIDName) ? preferences.getInt(kPreferenceLockIDName, -1) : -1;
    }
	
	public boolean isLockMode() {
		SharedPreferences preferences = context.getSharedPreferences(kPreferenceLockIDName, 0);
		return preferences.contains(kPreferenceLockIDName);
	}
	
	/**
	 * Adds a DeviceInfo row for this id when the query returns none; a failed query with a null
	 * list also leads to a save. Runs in the background and does not wait for the result.
	 */
	private void syncNewDeviceInfo(final long deviceID){
		try {
			AVQuery<AVObject> query = new AVQuery<>("DeviceInfo");
			query.whereEqualTo("deviceID", deviceID);
				query.findInBackground(new FindCallback<AVObject>() {
				    public void done(List<AVObject> itemList, AVException e) {
				    	if ((itemList == null) || (itemList.isEmpty())) {  //没有查询到
				    		AVObject deviceInfo = new AVObject("DeviceInfo");
							deviceInfo.put("deviceID", deviceID);
							deviceInfo.put("platform","android");
							deviceInfo.saveInBackground();
						}
				    }
				});	        
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * commit writes synchronously, so isLockMode and the MAC filter see the new values before the
	 * flag refresh, cloud record and scan restart; the flag refresh only queries if a model
	 * already exists.
	 */
	public void lockDevice(final int deviceID,String mac){
		SharedPreferences preferences = context.getSharedPreferences(kPreferenceLockIDName, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(kPreferenceLockIDName, deviceID);
		if (mac!=null) {
			editor.putString(kPreferenceLockMACName, mac);
		}
		editor.commit();
		freshRecordLogParams();
		syncNewDeviceInfo(deviceID);
		resetOreoScan();
	}
	
	/**
	 * The preferences are removed first so the restarted scan has no MAC filter; then the listener
	 * is told of a manual loss and the model is dropped.
	 */
	public void unLockDevice(){
		SharedPreferences preferences = context.getSharedPreferences(kPreferenceLockIDName,0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(kPreferenceLockIDName);
		editor.remove(kPreferenceLockMACName);
		editor.commit();
		deviceID=0;
		resetOreoScan();
		onLostDevice(true);
		
		// Cancels the timer; the handler stays, so a device locked again arms it on its first
		// sample.
		if ((lostTimerHandler!=null) && (lostTimerRunnable!=null)) {
			lostTimerHandler.removeCallbacks(lostTimerRunnable);
			lostTimerRunnable = null;
		}
		freshRecordLogParams();
	}
	
	public boolean isConnect(){
		// A decoded id of 0 (major 0 and top minor nibble 0) reads as not connected.
		if (this.deviceID != 0) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The flag becomes false at once and true only later, when the background query finds a row
	 * for Platform 1 and this device id with enable true; until then callers see false.
	 */
	private void freshRecordLogParams(){
		isSupportDeviceToRecordHumidity =false;
		if (isLockMode() && (device!=null)) {
			 AVQuery<AVObject> query0 = new AVQuery<>("ValidDeviceHumidityParamLog");
	         query0.whereEqualTo("Platform", 1);
	         AVQuery<AVObject> query1 = new AVQuery<>("ValidDeviceHumidityParamLog");
	         query1.whereEqualTo("DeviceID", device.getDeviceID());
	         try {
	        	 	AVQuery<AVObject> query =  AVQuery.and(Arrays.asList(query0,query1));
					query.findInBackground(new FindCallback<AVObject>() {
						    public void done(List<AVObject> itemList, AVException e) {
						    	try {
							    	if ((itemList == null) || itemList.isEmpty()) {
										return;
									}
									for (AVObject object:itemList) {
										if (object.getBoolean("enable")) { //发现匹配的
											Log.d(TAG, "************* suport device to record humidity detal param");
											isSupportDeviceToRecordHumidity = true;
											return;
										}
									}
						    	} catch (Exception ex) {
						    		ex.printStackTrace();
						    	}
						    }
						});
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	public Boolean isSupportDeviceToRecordHumidity(){
		return isSupportDeviceToRecordHumidity;
	}
	
	
	
	/**
	 * 这里是关于数据库的操作
	 */
	private void initDB(){
		dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Records an action with the current time and an empty MAC inside its own transaction.
	 */
	public void saveAction(int action){
		 db.beginTransaction();
		 try{
			 long time = System.currentTimeMillis();
			 String strSql = "INSERT INTO  SetHistory(macAddress,action,time) values(?,?,?)";
			 db.execSQL(strSql,new Object[]{"",action,time});
			 db.setTransactionSuccessful();
		 }finally{
			 db.endTransaction();
		 }

	}

	/**
	 * Returns actions with time strictly between dateParam and dateParam plus 86,400,000 ms,
	 * newest first; e.g. dateParam 0 covers 1 to 86,399,999, so rows exactly at either bound are
	 * left out. Column 1 is read as action and column 2 as time, which relies on that column order
	 * in SetHistory.
	 */
	public List<ActionModel> getActionByDate(long dateParam){
		List<ActionModel> items = new ArrayList<>();
		long dayMillis = 24 * 60 * 60 * 1000;
		long preDt = dateParam;
		long nextDt = preDt + dayMillis;
		String strSql = String.format("SELECT * FROM SetHistory where time < %d and time > %d order by time desc",nextDt,preDt);
		Cursor cursor = db.rawQuery(strSql,null);
		Log.d(TAG,"db count:"+cursor.getCount());

		while(cursor.moveToNext()) {
			long timeParam = cursor.getLong(2);
			int actionParam = cursor.getInt(1);
			Log.d(TAG,"load time:"+timeParam + " action:"+actionParam);
			ActionModel actionItem =new ActionModel(actionParam,timeParam);
			items.add(actionItem);
		}
		cursor.close();

		return items;
	}
	//用户换完纸尿布
	public void onUserChangedDiaper() {
		// This method and resetHumidityCache do nothing while no device model exists.
		if (device != null) {
			device.onUserChangedDiaper();
		}	
	}

	public void resetHumidityCache(){
		if (device != null) {
			device.resetHumidityCache();
		}
	}
}

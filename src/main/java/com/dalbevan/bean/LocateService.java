/*
 * Started service that takes a single location fix, preferring the network provider and falling
 * back to GPS. The first fix is reverse-geocoded into a city name. That name starts a PM2.5
 * request through PM25Logic and is broadcast under Common.LOCATION_ACTION without a trailing "市".
 * The service then removes its listener and stops itself. The provider status callbacks only log.
 */
package com.dalbevan.bean;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocateService extends Service implements LocationListener {  


private LocationManager locationManager;  
private static final String TAG1 = "LocateService1";
private static final String TAG2 = "LocateService2";
private static final String TAG3 = "LocateService3";
@Override  
public IBinder onBind(Intent arg0) {  
// The service cannot be bound; it is used only through startService.
return null;  
}  

/** 
* service被创建后回调 
*/  
@Override  
public void onCreate() {  
locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
}  

/** 
* 优先用网络定位，否则用GPS定位 
*/  
@Override  
public void onStart(Intent intent, int startId) {
	Log.e("onStart", "1123");
	Log.e("locationManager", String.valueOf(locationManager.getProvider(LocationManager.NETWORK_PROVIDER)));
    // getProvider is non-null when the device has that provider at all, whether or not it is
    // enabled. Zero time and distance ask for updates as soon as possible, and only the first one
    // is used.
    if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {  
        //网络定位可用，请求定位  
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER , 0, 0, this);
        Log.e("定位的方法1", "1");
        Log.e("LocationManager1", LocationManager.NETWORK_PROVIDER);
    } else if(locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {  
        //GPS定位可用，请求定位  
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER , 0, 0, this);
    	Log.e("定位的方法2", "2");
    } else {
        // With neither provider present, nothing is registered and the service is not stopped
        // here.
        Toast.makeText(this, "无法定位", Toast.LENGTH_SHORT).show();  
    }
}  

/** 
* 位置改变的回调 
*  
*/  
@Override  
public void onLocationChanged(Location location) {  
	Log.d(TAG1, "[onLocationChanged]Get the current position \n" + location);
	// locationOfCity returns the locality followed by a newline, or "" on failure. shareInstance
	// is null until getInstance has created the singleton, so the PM2.5 request below is sent only
	// the first time in the process.
	String cityName = locationOfCity(location);
    
    //定位，获取当地温度以及pm2．５参数，location是当前城市的名称
    if(PM25Logic.shareInstance(LocateService.this) == null)
		PM25Logic.getInstance(LocateService.this).getPm2d5Info(cityName);
    
    //广播城市名（去掉末尾的“市”）
    String subName;
    // Trimming removes the newline added by locationOfCity so the endsWith check can match; for
    // example "X市\n" becomes "X市" and then "X".
    cityName = cityName.trim();
   	if(cityName.endsWith("市"))
   		subName = cityName.substring(0, cityName.lastIndexOf("市"));
   	else
   		subName = cityName;
   	Log.e("subName", subName);
   	Intent intent = new Intent();   
	intent.setAction(Common.LOCATION_ACTION);
	intent.putExtra(Common.LOCATION, subName);
	sendBroadcast(intent);
    
    // Removing the listener and calling stopSelf makes each start of the service deliver at most
    // one broadcast.
    locationManager.removeUpdates(LocateService.this);//取消定位监听
    stopSelf();
}  

//以下是结果发生变化回调。关于位置类提供者状态的变化
/** 
* provider失效时调用 
*  
*/  
@Override  
public void onProviderDisabled(String provider) {  
    Log.d(TAG1, "[onProviderDisabled]\nprovider=" + provider);
}  

/** 
* provider启用时调用 
*  
*/  
@Override  
public void onProviderEnabled(String provider) {  
	Log.d(TAG2, "[onProviderEnabled]\nprovider=" + provider);
}  

/** 
* 状态改变时调用 
*/  
@Override  
public void onStatusChanged(String provider, int status, Bundle extras) { 
	Log.d(TAG3, "[onStatusChanged]\nprovider=" + provider +",status=" + status);
}
//参数location，返回所在城市信息
public String locationOfCity(Location location){
	// Asks Geocoder for one address and returns its locality plus "\n". A null locality appends
	// the text "null". An empty result or an IOException gives "". A null location sleeps 10
	// seconds on the calling thread and returns null.
	String city = "";
	if (location != null) {
		Geocoder gc = new Geocoder(this, Locale.getDefault());
		List<Address> lstAddress = null;
		try {
			lstAddress = gc.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			StringBuilder sb = new StringBuilder();
			if (lstAddress.size() > 0) {
				Address adsLocation = lstAddress.get(0);
				for (int i = 0; i < adsLocation.getMaxAddressLineIndex(); i++) {
				}
				sb.append(adsLocation.getLocality()).append("\n");
			}
			city = sb.toString();
			Log.v("citycity1", city+"citycity1");
		} catch (IOException e) {
			e.printStackTrace();
		}
	} else {
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			Log.e("Location", e.getMessage());
		}
		city = null;
	}
	return city;
}
}

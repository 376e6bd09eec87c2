/*
 * Reacts to system broadcasts by starting BluetoothLeService. On a TIME_TICK it sends action
 * REQUEST_PM only at hours 07, 12 or 18, when the minute equals Tool.getAppRandom's value. A
 * LOCALE_CHANGED broadcast sends COARSE_LOCATION.
 */
package com.dalbevan.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalbevan.bluetooth.BluetoothLeService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class E3Receiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("E3Receiver", "intent="+intent.getAction());
		// Android's actions are android.intent.action.TIME_TICK and LOCALE_CHANGED.
		if (intent.getAction().endsWith("TIME_TICK"))
		{
			//当前系统的时间
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
			//时间转化成字符串
			String str=sdf.format(new Date());
			// The pattern HH:mm:ss yields zero-padded parts, so strtimes[0] is the hour, for
			// example "07", and strtimes[1] is the minute, which must match getAppRandom's string
			// exactly.
			String[] strtimes = str.split(":");
			Intent intent2 = new Intent(context, BluetoothLeService.class);	
			if(( strtimes[0].equals("07") || strtimes[0].equals("12") ||strtimes[0].equals("18")  ) 
					&& strtimes[1].equals(Tool.getAppRandom(context))){
				
				intent2.setAction("REQUEST_PM");
				context.startService(intent2);
			}
			
		}else if(intent.getAction().endsWith("LOCALE_CHANGED")){
			Intent intent2 = new Intent(context, BluetoothLeService.class);	
			intent2.setAction("COARSE_LOCATION");
			context.startService(intent2);
		}
		
	}
}

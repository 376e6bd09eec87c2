/*
 * Builds the byte command frames sent to a Bluetooth LE device and turns its day replies into
 * hourly walk records stored through DBOper. writeDayDate splits eight reply packets into 24
 * DayPaceInfo rows. saveDayInfoList scales new rows by the "STEP_FILE" multiplier, inserts or
 * updates each one with DPIisHas, then runs isNRearch through Rearch. isNRearch keeps the highest
 * daily total, the streak, the total of goal days, the 21-day round count and the last reach date,
 * all stored through DBOper. saveNetList stores rows it is given without scaling. Dates travel
 * everywhere as "yyyy-MM-dd" strings, parsed by the date helpers at the end.
 */
package com.dalbevan.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbevan.model.DayPaceInfo;
import com.dalbevan.oper.DBOper;
import com.dalbevan.oper.DataConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 功能：btToString 输出字节数组的字符串，以空格分隔
 * btToBinaryString 输出字节数组的二进制字符串
 * byte2String 字符串转换为字节数组
 * btToInt 相应的进制转换
 */
@SuppressLint("SimpleDateFormat")
public class BleUtils {

	/**
	 * Log tag for saveDayInfoList and the achievement check; the other methods log under "BleTag".
	 */
	private static String TAG = "Newtag";


	public static  String btToString(byte[] bytes)
	{
		// Appends each byte as a signed decimal followed by a space, so the result always ends in
		// a space; 0xA5 prints as -91.
		String temp = "";
		for(int i =0;i<bytes.length;i++)
		{
			temp +=bytes[i];
			temp +=" ";
		}
		
		return temp;
	}
	

	public static  void btToBinaryString(byte[] bytes)
	{
		// Integer.toBinaryString widens the byte to int first, so a negative byte prints 32
		// digits: -1 prints thirty-two 1s, while 5 prints 101.
		for(int i =0;i<bytes.length;i++)
		{
			System.out.println(""+i+":"+Integer.toBinaryString(bytes[i]));
		}
	}

	public static byte[] byte2String(String str)
	{
		// The input is comma-separated binary tokens, read by parse and cut to their low 8 bits:
		// "11111111" gives 255, stored as (byte) -1. A token with any other character, such as a
		// space, makes parse throw NumberFormatException.
		String[] strarray = str.split(",");

		byte[] mybyt = new byte[strarray.length];

		for(int i =0;i<mybyt.length;i++)
		{
			int temp = parse(strarray[i]);
			mybyt[i] = (byte)temp;

		}
		return mybyt;
	}

	/**
	 * A 32-character string with a leading 1 is read as a two's-complement int, because
	 * Integer.parseInt rejects a 32-bit unsigned value. Thirty-two '1's gives
	 * -(-(2^31-1) + 2^31-1 + 1) = -1. Other strings are read as plain positive binary.
	 */
	public static int  parse(String charsequence)     
	{ 
		return   ( 32 == charsequence.length() && charsequence.charAt(0) == '1')    
				? -(Integer.parseInt( "-"  + charsequence.substring( 1 ), 2) + Integer.MAX_VALUE + 1 )    
				: Integer.parseInt(charsequence,  2 );    
	}  


	public static byte[] intToBt(int step)
	{
		// Little-endian low two bytes of step; bits above 16 are dropped, so 65536 encodes the
		// same as 0. btToInt reverses this for 0 to 65535.
		byte[] bt = new byte[2];

		bt[0] = (byte)(((step)&0xFF));
		bt[1] = (byte)(((step>>8)&0xFF));

		return bt;

	}


	public static int  btToInt(byte by1,byte by2)
	{
		// Adding 256 to a negative byte reads it as unsigned. Example: by1 = -24 (0xE8) becomes
		// 232, by2 = 7, result 232 + 7*256 = 2024.
		int tempa;
		int tempb;
		if(by1<0)
			tempa = 256+by1;
		else
			tempa = by1;
		if(by2<0)
			tempb = 256+by2;
		else
			tempb = by2;


		return tempa+256*tempb;

	}



	/**请求指定日期的数据
	 * [0]0xA5  A5
	 * [1]06  6
	 * [2]01  01  
	 * [3]month
	 * [4]day
	 * [5]异或
	 * */

	public static byte[] bDayData(int moonth,int day){
		// In every 0xA5 frame, byte 1 holds the full frame length (6 here), byte 2 the command
		// code, and the last byte the XOR of all bytes before it.
		byte[] resSendMsg=new byte[6];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x06;
		resSendMsg[2]=(byte)0x01;
		resSendMsg[3]=(byte)moonth;
		resSendMsg[4]=(byte)day;
		resSendMsg[5]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]^resSendMsg[3]^resSendMsg[4]);
		return resSendMsg;
	}
	/**请求指定日期的数据（含年份，year-2000）
	 * [0]0xA5  A5
	 * [1]07  7
	 * [2]17  23
	 * [3]year-2000
	 * [4]month
	 * [5]day
	 * [6]异或
	 * */
 public static byte[] bNDayData(int year,int moonth,int day){
	 		// The year goes out as a one-byte offset from 2000; the cast keeps the low 8 bits, so
	 		// only years 2000 to 2255 read back as an unsigned byte.
	 		byte[] resSendMsg=new byte[7];
			resSendMsg[0]=(byte)0xa5;
			resSendMsg[1]=(byte)0x07;
			resSendMsg[2]=(byte)0x17;
			resSendMsg[3]=(byte)(year-2000);
			resSendMsg[4]=(byte)(moonth);
			resSendMsg[5]=(byte)(day);
			resSendMsg[6]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]^resSendMsg[3]^resSendMsg[4]^resSendMsg[5]);
			return resSendMsg;
	    }
    /**请求指定日期的数据（命令02）
 	* [0]0xA5  A5
 	* [1]06  6
 	* [2]02  02  
 	* [3]month
 	* [4]day
 	* [5]异或
 	* */

	public static byte[] bDayDot(int moonth,int day){
		// Same layout as bDayData; only the command code differs (0x02 instead of 0x01).
		byte[] resSendMsg=new byte[6];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x06;
		resSendMsg[2]=(byte)0x02;
		resSendMsg[3]=(byte)moonth;
		resSendMsg[4]=(byte)day;
		resSendMsg[5]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]^resSendMsg[3]^resSendMsg[4]);
		return resSendMsg;
	}
	/**请求指定日期的数据（命令18，含年份，year-2000）
	 * [0]0xA5  A5
	 * [1]07  7
	 * [2]18  24
	 * [3]year-2000
	 * [4]month
	 * [5]day
	 * [6]异或
	 * */
    public static byte[] bNDayDot(int year,int moonth,int day){
		// Same layout as bNDayData, with command 0x18.
		byte[] resSendMsg=new byte[7];
	 	resSendMsg[0]=(byte)0xa5;
	 	resSendMsg[1]=(byte)0x07;
	 	resSendMsg[2]=(byte)0x18;
	 	resSendMsg[3]=(byte)(year-2000);
	 	resSendMsg[4]=(byte)moonth;
	 	resSendMsg[5]=(byte)day;
	 	resSendMsg[6]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]^resSendMsg[3]^resSendMsg[4]^resSendMsg[5]);
	 	return resSendMsg;
 }
 

 
 

	/***获取蓝牙地址
	 * [0]0xA5  A5
	 * [1]04  4
	 * [2]04  4  
	 * [3]异或
	 * */

	public static byte[] bBluetoothAdress(){
		byte[] resSendMsg=new byte[4];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x04;
		resSendMsg[2]=(byte)0x04;

		// Worked checksum: 0xA5 ^ 0x04 ^ 0x04 = 0xA5, because the two equal bytes cancel.
		resSendMsg[3]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]);
		return resSendMsg;
	}

	/**获取最后更新时间
	 * [0]0xA5  A5
	 * [1]04  4
	 * [2]10  16  
	 * [3]异或
	 * */

	public static byte[] bGetLastUpdata(){
		byte[] resSendMsg=new byte[4];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x04;
		resSendMsg[2]=(byte)0x10;

		resSendMsg[3]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]);
		return resSendMsg;
	}

	/**请求旧数据
	 * [0]0xA5  A5
	 * [1]04  4
	 * [2]14  20  
	 * [3]异或
	 * */


	public static byte[] bOldData(){
		byte[] resSendMsg=new byte[4];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x04;
		resSendMsg[2]=(byte)0x14;

		resSendMsg[3]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]);
		return resSendMsg;
	}




	/**删除一天数据
	 * [0]0xA5  A5
	 * [1]08  8
	 * [2]13  19  
	 * [3]year 低8位
	 * [4]year 高8位
	 * [5]month
	 * [6]day
	 * [7]异或
	 * */
	public static byte[] bDelDayData(int year,int moonth,int day){
		byte[] resSendMsg=new byte[8];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x08;
		resSendMsg[2]=(byte)0x13;

		byte[] yearbytes=new byte[2];
		// The byte cast keeps only the low 8 bits, so the shifts do not change this byte. For year
		// 2024 (0x07E8) the frame carries 0xE8 then 0x07.
		yearbytes[0]=(byte) ((year<<8)>>8);
		yearbytes[1]=(byte) (year>>8);

		resSendMsg[3]=yearbytes[0];
		resSendMsg[4]=yearbytes[1];
		resSendMsg[5]=(byte)moonth;
		resSendMsg[6]=(byte)day;

		resSendMsg[7]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]^resSendMsg[3]^resSendMsg[4]^resSendMsg[5]^resSendMsg[6]);
		return resSendMsg;
	}


	/**呼吸灯
	 * [0]0xA5  A5
	 * [1]05  5
	 * [2]03  3  
	 * [3]ture 1 false 0
	 * [4]异或
	 * */

	public static byte[] bCallLight(boolean flag){
		byte[] resSendMsg=new byte[5];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x05;
		resSendMsg[2]=(byte)0x03;
		// The flag becomes 1 or 0 in the single data byte; the checksum must be computed after it
		// is set.
		if(flag)
			resSendMsg[3]=(byte)1;
		else
			resSendMsg[3]=(byte)0;
		resSendMsg[4]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]^resSendMsg[3]);
		return resSendMsg;
	}
	
	public static boolean isCallLightOk(byte[] bt)
	{
		// Expects a reply of at least five bytes. It is true only when data byte 3 is 0 and byte 4
		// equals the XOR of bytes 0 to 3.
		if(bt[3]==0x00&&bt[4]==(byte) (bt[0]^bt[1]^bt[2]^bt[3]))
			return true;
		else
			return false;
	}

	/**PM2.5开关
	 * [0]0xA5  A5
	 * [1]05  5
	 * [2]05  5  
	 * [3]ture 1 false 0
	 * [4]异或
	 * */

	public static byte[] bPMLight(boolean flag){
		byte[] resSendMsg=new byte[5];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x05;
		resSendMsg[2]=(byte)0x05;
		if(flag)
			resSendMsg[3]=(byte)1;
		else
			resSendMsg[3]=(byte)0;
		resSendMsg[4]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]^resSendMsg[3]);
		return resSendMsg;
	}

	/**app->硬件 设置时间
	 * [0]0xA5  A5
	 * [1]0x0b  11
	 * [2]06    06  
	 * [3]年 低8位
	 * [4]年 高8位
	 * [5]月
	 * [6]天
	 * [7]小时
	 * [8]分钟
	 * [9]秒
	 * [10]异或 
	 * */

	public static byte[] bSetTime(int year,int moonth,int day,int hour,int minute,int second){
		byte[] resSendMsg=new byte[11];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x0b;
		resSendMsg[2]=(byte)0x06;
		// Year is split little-endian like bDelDayData: low byte first, then year >> 8.
		resSendMsg[3]=(byte) ((year<<8)>>8);
		resSendMsg[4]=(byte) (year>>8);
		resSendMsg[5]=(byte) (moonth);
		resSendMsg[6]=(byte) (day);
		resSendMsg[7]=(byte) (hour);
		resSendMsg[8]=(byte) (minute);
		resSendMsg[9]=(byte) (second);
		resSendMsg[10]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]^resSendMsg[3]^resSendMsg[4]^resSendMsg[5]^resSendMsg[6]^resSendMsg[7]^resSendMsg[8]^resSendMsg[9]);
		return resSendMsg;
	}

	/**获取硬件时间
	 * [0]0xA5  A5
	 * [1]0x04  4
	 * [2]09    9  
	 * [3]异或
	 * */
	public static byte[] bgetTime(){
		byte[] resSendMsg=new byte[4];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x04;
		resSendMsg[2]=(byte)0x09;
		// Worked checksum: 0xA5 ^ 0x04 ^ 0x09 = 0xA8.
		resSendMsg[3]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]);
		return resSendMsg;
	}

	/**请求电量
	 * [0]0xA5  A5
	 * [1]0x04  4
	 * [2]07    7  
	 * [3]异或
	 * */
	public static byte[] bPower(){
		byte[] resSendMsg=new byte[4];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x04;
		resSendMsg[2]=(byte)0x07;
		resSendMsg[3]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]);
		return resSendMsg;
	}
	/**获取硬件版本
	 * [0]0xA5  A5
	 * [1]0x04  4
	 * [2]0A    10  
	 * [3]异或
	 * */
	public static byte[] bGetVer(){
		byte[] resSendMsg=new byte[4];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x04;
		resSendMsg[2]=(byte)0x0a;
		resSendMsg[3]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]);
		return resSendMsg;
	}

 

	/**获取今天所有数据
	 * [0]0xA5  A5
	 * [1]0x04  4
	 * [2]15    21  
	 * [3]异或
	 * */
	public static byte[] bgetAllData(){
		byte[] resSendMsg=new byte[4];
		resSendMsg[0]=(byte)0xa5;
		resSendMsg[1]=(byte)0x04;
		resSendMsg[2]=(byte)0x15;
		resSendMsg[3]=(byte) (resSendMsg[0]^resSendMsg[1]^resSendMsg[2]);
		return resSendMsg;
	}
	/**  获取销毁命令
	 * [0]0xAA
	 * [1]0xBB
	 * [2]0xCC
	 * [3]0xDD
	 * */
	public static byte[] bDestroy(){
		byte[] resSendMsg=new byte[4];
		// Unlike the 0xA5 frames, this frame is four fixed bytes with no length or checksum byte.
		resSendMsg[0]=(byte)0xAA;
		resSendMsg[1]=(byte)0xBB;
		resSendMsg[2]=(byte)0xCC;
		resSendMsg[3]=(byte)0xDD;
		return resSendMsg;
	}


	
	/**把8包数据（每包3个小时）拆成24条小时记录并保存
	 * */
	
	
	public static void writeDayDate (List<byte[]> blist, Date date, Context context,boolean isLast) {

		// Anything other than exactly eight packets is ignored, so a partial day is never written.
		if(blist==null||blist.size()!=8)
			return;
	
		SharedPreferences rep = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		// Rows are tagged with the logged-in user id from the "login" preferences, or -1 if none
		// is stored.
		int userID = rep.getInt("userid", -1);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
 
	
		List<DayPaceInfo> dpiList = new ArrayList<DayPaceInfo>();
		for(int i=0;i<blist.size();i++)
		{
			Log.i("BleTag", "写入"+i+"条数据，bl" +
					"ist的长度为"+blist.size());
			byte[] temp = blist.get(i);
			// Every packet is tagged with the same date, so all 24 rows belong to one day.
			String mydate = formatter.format(date);
			DayPaceInfo myDPI1 = new DayPaceInfo();
			myDPI1.setPACE_DATA(mydate);
			// Packet i covers hours 3i, 3i+1 and 3i+2, so packet 7 yields hours 21, 22 and 23.
			myDPI1.setPACE_HOURS(3 * i);
			// Each hour takes four bytes: total then fast count, each two bytes little-endian.
			// Packets therefore need at least 18 bytes (offsets 6 to 17).
			myDPI1.setPACE_TOTLEWALK(btToInt(temp[6],temp[7]));
			myDPI1.setPACE_FASTWALK(btToInt(temp[8],temp[9]));
			myDPI1.setUSER_ID(userID);
			Log.i("BleTag", "第"+3*i+"小时");
			dpiList.add(myDPI1);
			
			DayPaceInfo myDPI2 = new DayPaceInfo();
			myDPI2.setPACE_DATA(mydate);
			myDPI2.setPACE_HOURS(3 * i+1);
			myDPI2.setPACE_TOTLEWALK(btToInt(temp[10],temp[11]));
			myDPI2.setPACE_FASTWALK(btToInt(temp[12],temp[13]));
			myDPI2.setUSER_ID(userID);
			Log.i("BleTag", "第"+(3*i+1)+"小时");
		
			dpiList.add(myDPI2);
			
			DayPaceInfo myDPI3 = new DayPaceInfo();
			myDPI3.setPACE_DATA(mydate);
			myDPI3.setPACE_HOURS(3 * i+2);
			myDPI3.setPACE_TOTLEWALK(btToInt(temp[14],temp[15]));
			myDPI3.setPACE_FASTWALK(btToInt(temp[16],temp[17]));
			myDPI3.setUSER_ID(userID);
			dpiList.add(myDPI3);
			Log.i("BleTag", "第"+(3*i+2)+"小时");
			
		}
		// isLast is passed on to the achievement check, where it can reset the streak.
		BleUtils.saveDayInfoList(dpiList, context,isLast);
	}

	

	
	
	/**判断是否存在这条数据，存在则更新，否则按步数系数换算后保存
	 * @param dpi
	 * @param dbOper
	 * @return
	 */
	public static boolean DPIisHas(DayPaceInfo dpi, Context context, double sparam, final int index, DBOper dbOper)
	{
		// A row is identified by date, hour and user together; these three keys select the
		// existing row and also scope the update.
		Map<String,Object> keyMap = new HashMap<String,Object>();
		keyMap.put(DataConstant.PACE_DATA, dpi.getPACE_DATA());
		keyMap.put(DataConstant.PACE_HOURS, dpi.getPACE_HOURS());
		keyMap.put(DataConstant.USER_ID, dpi.getUSER_ID());
		List<DayPaceInfo>oldList = dbOper.getObjectList(DataConstant.TABLE_EVERY_PACE, DayPaceInfo.class, keyMap, null);
		if(oldList != null&&oldList.size()>0){

			Map<String,Object> mValue = new HashMap<String,Object>();
			// An existing row is overwritten with the raw counts; the multiplier is applied only
			// when inserting.
			mValue.put(DataConstant.PACE_TOTLEWALK, dpi.getPACE_TOTLEWALK());
			mValue.put(DataConstant.PACE_FASTWALK, dpi.getPACE_FASTWALK());
			dbOper.updata(DataConstant.TABLE_EVERY_PACE, mValue, keyMap);

			Log.i("BleTag", "更新数据！");
		}else{
			int steps = dpi.getPACE_TOTLEWALK();
			// The multiplier is applied to the total only, and the cast truncates: 999 * 0.5 =
			// 499.5 is stored as 499. This also changes the passed-in object's total.
			int newsteps = (int) (steps*sparam);
			dpi.setPACE_TOTLEWALK(newsteps);
			dbOper.saveObject(DataConstant.TABLE_EVERY_PACE, dpi);
			Log.i("BleTag", "之前没有数据！！！");
		}

		// Returns true on both paths; the result carries no information.
		return true;
	}
	/**
	 * 判断是否存在这条数据，并保存
	 * @param dpi
	 * @param dbOper
	 * @return
	 */
	public static boolean DPIisHas(DayPaceInfo dpi, final int index, DBOper dbOper)
	{
		Map<String,Object> keyMap = new HashMap<String,Object>();
		keyMap.put(DataConstant.PACE_DATA, dpi.getPACE_DATA());
		keyMap.put(DataConstant.PACE_HOURS, dpi.getPACE_HOURS());
		keyMap.put(DataConstant.USER_ID, dpi.getUSER_ID());

		List<DayPaceInfo>oldList = dbOper.getObjectList(DataConstant.TABLE_EVERY_PACE, DayPaceInfo.class, keyMap, null);

		if(oldList != null&&oldList.size()>0){

			Map<String,Object> mValue = new HashMap<String,Object>();
			mValue.put(DataConstant.PACE_TOTLEWALK, dpi.getPACE_TOTLEWALK());
			mValue.put(DataConstant.PACE_FASTWALK, dpi.getPACE_FASTWALK());
			dbOper.updata(DataConstant.TABLE_EVERY_PACE, mValue, keyMap);

			Log.i("BleTag", "更新数据！");
		}else{

			// Unlike the overload above, a new row is stored with its counts unscaled.
			dbOper.saveObject(DataConstant.TABLE_EVERY_PACE, dpi);
			Log.i("BleTag", "之前没有数据！！！");
		}

		return true;
	}


 
	private static boolean saveDayInfoList(List<DayPaceInfo>dpiList, Context context,boolean islast)
	{
		DBOper dbOper = new DBOper(context);
		dbOper.open();
		int sum = 0;
		SharedPreferences	stepFile =context.getSharedPreferences("STEP_FILE", Context.MODE_PRIVATE);
		// The multiplier is stored as a string preference and defaults to "1", meaning no scaling;
		// a value that is not a number makes parseDouble throw.
		String option = stepFile.getString("option_value", "1");
		double sparam= Double.parseDouble(option);
	
		for(int i=0;i<dpiList.size();i++){
			Log.i(TAG, dpiList.get(i).toString());
			BluetoothLeService.writeFileSdcard(dpiList.get(i).toString());
			// The sum is taken before DPIisHas scales the row, so the achievement check sees raw,
			// unscaled totals.
			sum = sum+dpiList.get(i).getPACE_TOTLEWALK();
			DPIisHas(dpiList.get(i),context,sparam, i, dbOper);	 }
		
		dbOper.close();
		// The list must be non-empty because the date comes from its first row. doInBackground is
		// called directly, so the check runs on the current thread before this method returns.
		Rearch rearch= new Rearch(dpiList.get(0).getPACE_DATA(),sum,context,islast);
		rearch.doInBackground(null);
		return true;
	}

	/**
	 * Holds the arguments for isNRearch and forwards them from doInBackground.
	 */
	public static class Rearch extends AsyncTask {
		String data;
		int sum;
		Context context;
		boolean islast;

		public Rearch(String data,int sum,Context context,boolean islast)
		{
			this.data=data;
			this.sum=sum;
			this.context=context;
			this.islast=islast;
		}


		@Override
		protected Object doInBackground(Object... params) {
			isNRearch(data, sum, context,islast);
			return null;
		}
	}

	/**21日判定成就
	 * 更新最高总步数、累计达标天数、连续达标天数、达成轮数和最后达标日期；
	 * 当天的数据不做判断
	 */
	public static void isNRearch(String data,int sum,Context context,boolean islast)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		Date thisDate=StringToDate(data);
		// A record for today returns before DBOper is opened, so nothing is stored.
		if (formatter.format(curDate).equals(formatter.format(thisDate)))
		{
			Log.i(TAG, "今天不做判断");
			return;
		}
		
		DBOper dbOper = new DBOper(context);
		dbOper.open();
		
		//最高总步数
		int highest = dbOper.getHighest();
		// sum is the raw day total from saveDayInfoList, not the scaled value.
		if(sum>highest)
		{
			Log.i(TAG,"highest updata:"+sum);
			dbOper.setHighest(sum);
		}
		
		Log.i(TAG,"开始判断成就");
		
		
		
		String lastReachData = dbOper.getLastReachDate();
		int sedays = dbOper.getReachDaysNum();//连续的天数
		int goal = dbOper.getGoal();//目标步数
		int total=dbOper.getTotalReachDaysNum();//累计达标天数
		Log.i(TAG,"最后一次达标日期"+lastReachData+"  当前连续达标天数"+sedays+"  goal:"+goal+"  sum:"+sum+" total:"+total);
		// No reach date is stored yet, so this day is counted without checking whether it follows
		// the previous one.
		if(lastReachData.equals("")||lastReachData.equals("0000-00-00"))
		{
			Log.i(TAG,"lastReachData.equals() || lastReachData.equals(0000-00-00)");
			if(sum>=goal)
			{
				Log.i(TAG,"sum >= goal");
				dbOper.setTotalReachDaysNum(total+1);//累计达标总天数加1
				//满21天算一轮，第22天重新从1开始
				if(sedays+1==21)
				{
					// Example: a stored streak of 20 becomes 21 and the round count goes up by
					// one; a stored streak of 21 restarts at 1.
					int tr = dbOper.getReachTimes();
					dbOper.setReachDaysNum(sedays+1);
					dbOper.setReachTimes(tr+1);
					Log.i(TAG,"连续了21天，达成了第"+(tr+1)+"轮");
				}
				else if(sedays+1==22)
				{
					Log.i(TAG,"seydays==22");
					dbOper.setReachDaysNum(1);
				}
				else
				{
					Log.i(TAG,"sedays"+(sedays+1));
					dbOper.setReachDaysNum(sedays+1);//连续达标天数加1
					Log.i(TAG,"连续了"+(sedays+1)+"天");
				}
				
				long sj = getTwoDay(data, formatter.format(curDate));//比较日期
				if(sj<=0)//不晚于今天
				{
					dbOper.setLastReachDate(data);//更新最后一天达标的日期
				}
					Log.i(TAG,"更新完数据库");
			}
			else
			{
				// A missed goal clears the streak, but the last reach date still moves to this
				// day.
				dbOper.setReachDaysNum(0);
				long sj = getTwoDay(data, formatter.format(curDate));//比较日期
				if(sj<=0)//不晚于今天
				{
					dbOper.setLastReachDate(data);//更新最后一天达标的日期
				}
				Log.i(TAG,"更新完数据库");
			}

			dbOper.close();
		}

		
		else 
		{
			// Dates after today skip the streak update entirely.
			if(thisDate.before(curDate))
			{
				Log.i(TAG,"thisDate.before(curDate)");
				// sj is this date minus the last reach date, in days: 1 means the next day, 0 the
				// same day, and a negative value an earlier day, which leaves the streak
				// unchanged.
				long sj =getTwoDay(data,lastReachData);//比较日期
				
				if(sj==0)//同一天不判断
				{
					Log.i(TAG,"当天不判断");
				}
				else if(sj==1)//相邻的两天
				{
					if(sum>=goal)
					{
						Log.i(TAG,"sum >= goal");
						dbOper.setTotalReachDaysNum(total+1);//累计达标总天数加1
						Log.i(TAG,"相隔天数"+sj+"sedays"+sedays);
						
						if(sedays+1==21)
						{
							int tr = dbOper.getReachTimes();
							dbOper.setReachDaysNum(sedays+1);
							dbOper.setReachTimes(tr+1);
							Log.i(TAG,"连续了21天，达成了第"+(tr+1)+"轮");
						}
						else if(sedays+1==22)
						{
							Log.i(TAG,"seydays==22");
							dbOper.setReachDaysNum(1);
						}
						else
						{
							Log.i(TAG,"sedays"+(sedays+1));
							dbOper.setReachDaysNum(sedays+1);//连续达标天数加1
							 
							Log.i(TAG,"连续了"+(sedays+1)+"天");
						}
				
						long sj2 = getTwoDay(data, formatter.format(curDate));//比较日期
						if(sj2<=0)//不晚于今天
						{
							dbOper.setLastReachDate(data);//更新最后一天达标的日期
						}
							Log.i(TAG,"更新完数据库");
					}
					else
					{
						Log.i(TAG,"sum < goal");
						dbOper.setReachDaysNum(0);
					}
					

				}
				else if(sj>=2)
				{
					
					if(sum >=goal)
					{
						dbOper.setReachDaysNum(1);
						dbOper.setTotalReachDaysNum(total+1);//累计达标总天数加1
					}
					else 
					{
							dbOper.setReachDaysNum(0);
					}
				}
				
				// On the last batch, a record two or more days before today means the days after
				// it were missed, so the streak is cleared even if this day reached the goal.
				if(islast)
				{
					long sj2 = getTwoDay(data, formatter.format(curDate));//比较日期
					if(sj2<=-2)
					{
							dbOper.setReachDaysNum(0);
					}
				}
				
			}
			// The last reach date moves to this day whenever it is not after today, whether or not
			// the goal was met.
			if(  getTwoDay(data, formatter.format(curDate))<=0)
			{
				dbOper.setLastReachDate(data);//更新最后一天达标的日期
			}
		
			dbOper.close();
			Log.i(TAG,"结束判断成就");

		}
	}
	

	//两个日期相差的天数（sj1 - sj2），解析失败返回-1
	public static long getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		// Stays -1 when either string fails to parse, which is the same value as sj1 falling one
		// day before sj2.
		long day = -1;
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			// Rounding absorbs daylight-saving shifts: a 23-hour gap between two midnights still
			// gives 1. sj1 one day after sj2 gives 1.
			day = Math.round((date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000.0));// 前者的毫秒-后者毫秒数，就是前者减后者的毫秒数（就是相差时间的毫秒数），再化成天数
		} catch (Exception e) {
		}
		return day;
	}

	public static int getDayCount(String start, String end)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		try {
			date1 = simpleDateFormat.parse(start);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date2 = null;
		try {
			date2 = simpleDateFormat.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// Result is end minus start in whole days; the integer division truncates toward zero.
		return (int) ((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 60 * 60 * 24));//从间隔毫秒变成间隔天数    
	}

	private static int getDateInt(String time, int flag)
	{
		int date=0;
		switch(flag)
		{
		// Reads fixed positions of "yyyy-MM-dd": flag 0 is the year, 1 the month, 2 the day; any
		// other flag returns 0.
		case 0:date=Integer.valueOf(time.substring(0, 4));break;
		case 1:date=Integer.valueOf(time.substring(5, 7));break;
		case 2:date=Integer.valueOf(time.substring(8, 10));break;
		}
		return date;
	}
	
	public static String getDataString(int year,int moonth,int day)
    {
    	String smoon,sday;
    	// Month and day are zero-padded to two digits, so 3 and 7 become "03" and "07"; the year
    	// is written as is.
    	if(moonth<=9)
    		smoon="0"+String.valueOf(moonth);
    	else
    		smoon=String.valueOf(moonth);
    	if(day<=9)
    		sday="0"+String.valueOf(day);
    	else  
    		sday=String.valueOf(day);

    	return year+"-"+smoon+"-"+sday;
    }

	private static Date StringToDate(String text)
	{
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");

		Date d = null;
		try {
			// A failed parse prints the stack trace and returns null.
			d =sim.parse(text); 
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d;
	}


	public static boolean saveNetList(final List<DayPaceInfo> dpiList, final Context context)
	{
		Thread thread = new Thread(new Runnable() {  
			@Override
			public void run() {  
				final DBOper dbOper = new DBOper(context);
				dbOper.open();
				Log.i("DBOper", "list.size"+dpiList.size());
				for(int i=0;i<dpiList.size();i++){
						// Rows go through the unscaled overload, so rows given here are stored
						// without the "STEP_FILE" multiplier.
						DPIisHas(dpiList.get(i), i, dbOper);
				}
				dbOper.close();
				return;
			}
			  
		});
		
		// run() executes the Runnable on the calling thread, so every row is stored before true is
		// returned.
		thread.run();
	return true;
	}
	
}

package com.dalbevan.oper;

import android.os.Environment;

/** 数据库常量 */
public class DataConstant {
	/** 标识是否是测试版本 */
	public static final boolean isBeta = true;
	/** 日志保存的路径 */
	public static final String LOG_PATH = Environment.getExternalStorageDirectory() + "/BleLog";
	/** 数据版本 */
	public static final int DATA_VERSION = 1;
	/** 数据库name */
	public static String DATABASE_NAME = "e3base";

	/** 用户信息表明*/
	public static String TABLE_USER_IMFORMATION = "TABLE_USER_IMFORMATION";
	/** 每时段步数表名*/
	public static String TABLE_EVERY_PACE= "TABLE_EVERY_PACE";
	/** 高速运动点表*/
	public static String TABLE_SUMMIT_PACE = "TABLE_SUMMIT_PACE";
	/** 每天总步数表*/
	public static String TABLE_DAY_TOTAL= "TABLE_DAY_TOTAL";
	/** 本地设置表*/
	public static String TABLE_SET = "TABLE_SET";
	/**本地电话簿表*/
	public static String TABLE_TEL = "TABLE_TEL";
	/**好友列表*/
	public static String TABLE_FRIENDS = "TABLE_FRIENDS";

	/** 用户ID（服务器）*/
	public static String USER_ID = "USER_ID";
	/** 用户电话*/
	public static String USER_PHONE = "USER_PHONE";
	/** 紧急联系人电话*/
	public static String USER_TEL = "USER_TEL";
	/** 用户Email*/
	public static String USER_EMAIL = "USER_EMAIL";
	/** 用户昵称*/
	public static String USER_NAME = "USER_NAME";
	/** 用户生日*/
	public static String USER_BIRTH_DAY = "USER_BIRTH_DAY";
	/** 用户性别*/
	public static String USER_SEX = "USER_SEX";
	/** 地址*/
	public static String USER_STATION = "USER_STATION";
	/** 身高*/
	public static String USER_HIGHT = "USER_HIGHT";
	/** 体重*/
	public static String USER_WEIGHT = "USER_WEIGHT";
	/** 步长*/
	public static String USER_STEP_LONG = "USER_STEP_LONG";
	/** 备注*/
	public static String USER_REMARK = "USER_REMARK";
	
	/** 固件名称*/
	public static final String FIRM_NAME = "firm_name";
	/** 固件版本*/
	public static final String FIRM_VER = "firm_ver";
	/** 固件本地路径*/
	public static final String FIRM_PATH = "firm_path";
	/** 固件sp文件名*/
	public static final String FIRM_WARE = "FIRMWARE";
	/** 步数文件sp文件名*/
	public static final String STEP_FILE = "STEP_FILE";

	/** 每时段步数自增id*/
	public static String PACE_ID = "PACE_ID";
	/** 计步日期*/
	public static String PACE_DATA = "PACE_DATA";
	/** 计步时间段*/
	public static String PACE_HOURS = "PACE_HOURS";
	/** 计步总步数*/
	public static String PACE_TOTLEWALK = "PACE_TOTLEWALK";
	/** 快走总步数*/
	public static String PACE_FASTWALK = "PACE_FASTWALK";

	/** 高速运动点自增id*/
	public static String SUMMIT_ID = "SUMMIT_ID";
	/**创建计步时间 */
	public static String CREATE_TIME = "CREATE_TIME";
	/** 计步开始时间*/
	public static String START_TIME = "START_TIME";
	/** 计步结束时间*/
	public static String END_TIME = "END_TIME";
	/** 计步持续时间*/
	public static String LAST_TIME = "LAST_TIME";
	/**是否快走*/
	public static String ISFAST = "ISFAST";
	/** 计步移动点*/
	public static String MOVEMENT_POINT = "MOVEMENT_POINT";
	/** 好友电话*/
	public static String FRIEND_PHONE = "FRIEND_PHONE";
	/** 好友姓名*/
	public static String FRIEND_NAME = "FRIEND_NAME";

	/** 每天总步数自增id*/
	public static String TOTAL_ID = "TOTAL_ID";
	/** 日期*/
	public static String TOTAL_DATA = "TOTAL_DATA";
	/** 每天总步数*/
	public static String TOTAL_TOTLEWALK = "TOTAL_TOTLEWALK";
	/** 每天步数与目标比例*/
	public static String TOTAL_PER = "TOTAL_PER";

	/** 设置自增*/
	public static String SET_ID = "SET_ID";
	/** 设置连接蓝牙地址*/
	public static String SET_MAC = "SET_MAC";
	/** 设置连接蓝牙名字*/
	public static String SET_MAC_NAME = "SET_MAC_NAME";
	/** 用户标识*/
	public static String SET_IDENT = "SET_IDENT";
	/** 步数目标*/
	public static String SET_GOAL = "SET_GOAL";
	/** 最近一次达标时间*/
	public static String SET_REACH_LASE_TIME = "SET_REACH_LASE_TIME";
	/** 最高步数*/
	public static String SET_HIGHEST_STEPS = "SET_HIGHEST_STEPS";
	/** 连续达标天数*/
	public static String SET_REACH_DAYS = "SET_REACH_DAYS";
	/** 历史达标次数*/
	public static String SET_REACH_TIMES = "SET_REACH_TIMES";
	/** 历史达标天数*/
	public static String SET_TOTAL_REACH_DAYS = "SET_TOTAL_REACH_DAYS";
	/** 上次连接服务器时间  （服务器返回时间）*/
	public static String SET_LAST_SERVER_DATA = "SET_LAST_SERVER_DATA";

	/**电话簿自增id*/
	public static String TEL_ID = "TEL_ID";
	/** 电话簿电话*/
	public static String TEL_PHONE = "TEL_PHONE";
	/** 电话簿名字*/
	public static String TEL_NAME = "TEL_NAME";
	
	/**好友表自增id*/
	public static String FRIENDS_ID = "FRIENDS_ID";
	/** 好友在服务器的ID*/
	public static String FRIENDS_UID = "FRIENDS_UID";
	/** 好友名字*/
	public static String FRIENDS_NAME = "FRIENDS_NAME";
	/** 好友电话*/
	public static String FRIENDS_PHONE = "FRIENDS_PHONE";
	/** 关注状态*/
	public static String FRIENDS_STATUS = "FRIENDS_STATUS";
	
	/**  通知信息版本 */
	public static final String OPTION_VERSION = "option_version";
	/**  通知信息日期 */
	public static final String OPTION_DATE = "option_date";
	/**  通知信息内容 */
	public static final String OPTION_VALUE = "option_value";
}

package com.dalbevan.oper;

/** 接口相关的常量 */
public interface Constants {
	/** 服务器地址，系统属性e3.server可改为其他主机（可带端口） */
	public static final String HOST = System.getProperty("e3.server", "203.0.113.10");
	/** 排行榜服务器地址，系统属性e3.rankServer可改为其他主机 */
	public static final String RANK_HOST = System.getProperty("e3.rankServer", "203.0.113.1");
	/** 接口URL地址 */
	public static final String URL = "http://" + HOST + "/eadingE3/";
	
	// 检测邮箱是否存在
	public static final String URL_EMAIL = URL + "chkMail?";

	// 注册新用户
	public static final String URL_RIGIST = URL + "addUser?";

	// 登陆
	public static final String URL_LOGIN = URL + "chklogin?";
	
	// 绑定设备
	public static final String URL_BULID = URL + "buildDevice?";
	// 解绑设备
	public static final String URL_UNBULID = URL + "unbuildDevice?";
	// 获取绑定设备
	public static final String URL_GETBULID = URL + "getbuildDevice?";

	// 上传每日步数数据
	public static final String URL_EVERYPACE = URL + "addEveryPace?";
	// 获取每日步数数据
	public static final String URL_GETEVERYPACE = URL + "getEveryPace?";

	// 目标设置
	public static final String URL_GOAL = URL + "targetSetting?";
	// 获取目标设置结果
	public static final String URL_GETGOAL = URL + "gettargetSetting?";

	// 来电提醒设置
	public static final String URL_REMIND = URL + "callSetting?";
	// 获取来电提醒设置结果
	public static final String URL_GETREMIND = URL + "getcallSetting?";

	// 上传SummitPace计步
	public static final String URL_TOP = URL + "addSummitPace?";
	// 获取SummitPace计步
	public static final String URL_GETTOP = URL + "getSummitPace?";
	// 添加榜单（PK擂台排行榜）
	public static final String URL_TOP_ADDORDER = URL + "addOrderRanking?";
	// 获取榜单（PK擂台排行榜）
	public static final String URL_TOP_GETORDER = URL + "getOrderRanking?";
	// 获取自己的榜单排名（PK擂台排行榜）
	public static final String URL_TOP_GETMYORDER = URL + "getMyOrderRanking?";
	
	// 上传用户个人信息
	public static final String URL_PERSONAL = URL + "editUserInfo?";
	// 获取用户个人信息
	public static final String URL_GETUSERINfO = URL + "getUserInfo?";
	// 个人界面获取用户头像接口
	public static final String URL_GETINFO_IMAGE = URL + "getUserHeadImg?";
	
	// 连续达标时长设置
	public static final String URL_STANDSRD = URL + "editContinuousStandard?";
	// 获取连续达标时长设置
	public static final String URL_GETSTANDARD = URL + "getContinuousStandard?";
	
	// PM25预警开启接口
	public static final String URL_PM = URL + "pmSetting?";
	// 获取pm2.5预警开启状态
	public static final String URL_GETPM = URL + "getpmSetting?";

	// 邀请陌生观察者
	public static final String URL_REC_FRIEND = URL + "recfriend?";
	// 获取关注的人
	public static final String URL_ASF_RIEND = URL + "asfriend?";
	// 添加未注册
	public static final String URL_ADD_FRIEND = URL + "addfriend?";
	// 获取受关注的人
	public static final String URL_ASK_FRIEND = URL + "getAskfriend?";
	// 上传联系人
	public static final String URL_UPLOAD_CONTACTS = URL + "upfriend?";
	// 批量上传联系人
	public static final String URL_UPLOAD_ALLCONTACTS = URL + "upfriends?";
	
	
	
	
	// 完成成就
	public static final String URL_ACHIEVE = URL + "editUserFinish?";
	// 获取用户成就
	public static final String URL_GETUSERACHIEVE = URL + "getUserFinish?";
	
	
	// 上传头像
	public static final String URL_UPLOAD_IMAGE = URL + "fileUpload?";
	// 批量上传每日步数数据
	public static final String URL_ALL = URL+"addEveryPaces?";
	// 校步数据
	public static final String URL_SET_STEP_PARAM = URL+"setCheckWalk?";
	// 获取校步后的数据和最新版本固件信息
	public static final String URL_GET_FIRMWARE = URL+"getFirmWare?";
	// 显示通知信息
	public static final String URL_GET_OPTION = URL+"getOption?";
	// 获取校步参数
	public static final String URL_STEP_PARAM = URL+"getCheckWalk?";

	// 直播获取pm25数据
	public static final String URL_ACQUIREPM = URL+"getCityPmInfo?";
	
	// 找回密码验证手机号
	public static final String URL_BACKPWD = URL+"backPwdChkPhone?";
	// 修改密码
	public static final String URL_RESETPWD = URL+"editPassword?";
	//固件下载地址
	public static final String URL_DOWNLOAD_FIRMWARE = URL + "firmwareDownload";
	//获取设置时间间隔
	public static final String URL_GETTING_TIME = URL + "getSettingTime?";
	//设置设置时间间隔
	public static final String URL_SETTING_TIME = URL + "setSettingTime?";
	//上传日志
	public static final String URL_UPLOAD_LOG = URL + "addUserLog";
}

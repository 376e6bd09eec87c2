package com.LorroVio.E3.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 这个类是关于分享到微信的

 */
public class WXEntryActivity extends WXCallbackActivity{
	
	
}

/*
 * Stand-in for Umeng's WeChat share callback screen (an outside service): a plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}

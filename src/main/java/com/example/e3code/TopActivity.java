/*
 * Shows a daily step leaderboard. onCreate reads today's step total from the local database and
 * the user id from the "login" preferences, then sends both to the ranking server with
 * AddOrderTask. Only when that reply reports success does it start GetMyDataTask, which fills the
 * rank header, and GetDataTask, which fills the list through MyAdapter. Row avatars load through
 * the universal image loader with a round displayer. AnimateFirstDisplayListener fades an avatar
 * in the first time its URI finishes loading, and onBackPressed clears that record.
 */
package com.example.e3code;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorroVio.E3.R;
import com.dalbevan.bean.MyHttpUtils;
import com.dalbevan.bean.TopInfo;
import com.dalbevan.customview.E3Title;
import com.dalbevan.customview.XListView;
import com.dalbevan.model.DayTotal;
import com.dalbevan.oper.Constants;
import com.dalbevan.oper.DBOper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:TopActivity
 * @Description:排行榜
 */
public class TopActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView mXListView;
	/**
	 * A new instance is built and set on the list each time GetDataTask gets a successful reply.
	 */
	private MyAdapter mAdapter;
	
	private ImageView mImg_head;//头像
	
	private TextView mTv_award;//总步数
	private TextView mTv_topnumber;//排名
	/**
	 * Read in initDATA before any task starts, then uploaded and reused by GetMyDataTask to build
	 * the header text.
	 */
	private int mTotalWalk;//总步数
	/**
	 * Stays -1 when no user is stored, and is sent to the server as -1 in that case.
	 */
	private int userId;//用户ID
	
	private DisplayImageOptions options;//图片加载参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initDATA, because the task callbacks that initDATA starts write
		// to the views that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top);
		initTitle();//初始化标题
		initImageLoader();//初始化图片加载参数
		initView();//初始化组件
		initDATA();//初始化数据
	}
	public void onBackPressed() {//点击返回键清空已显示图片记录
		// displayedImages is static and outlives this activity, so clearing it makes avatars fade
		// in again when the screen is next opened.
		AnimateFirstDisplayListener.displayedImages.clear();//清空已显示图片记录
		super.onBackPressed();
	}
	/**
	 * 初始化图片加载参数
	 */
	private void initImageLoader() {
		// Placeholders cover the loading, empty-URI and failed states; images are cached in memory
		// and on disk, and the rounded displayer with radius 50 draws the avatar shape.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(50))  //圆型头像设置
		.build();
	}
	private void initView() {
		mTv_award = (TextView) findViewById(R.id.tv_award);
		mTv_topnumber = (TextView) findViewById(R.id.tv_topnumber);
		mImg_head = (ImageView) findViewById(R.id.iv_head);//用户头像
		//设置头像
		Bitmap userImage=getUserImage();
		// decodeFile returns null when the file is missing or cannot be decoded, and the layout's
		// own image is kept in that case.
		if(userImage!=null){
			Drawable drawable = new BitmapDrawable(getResources(), userImage);  
			mImg_head.setImageDrawable(drawable);
		}
		
		mXListView = (XListView) findViewById(R.id.top_xListView);
		mXListView.setPullLoadEnable(false);//关闭上拉加载
		mXListView.setPullRefreshEnable(false);//关闭下拉刷新
		// Pull and load gestures are off, so the rows come only from the GetDataTask that
		// AddOrderTask starts.
		mXListView.setXListViewListener(this);
	}
	/**
	 * 获取用户头像
	 * @return
	 */
	public Bitmap getUserImage(){
		// 判断用户是否登陆
		SharedPreferences spf = this.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		int userID = spf.getInt("userid", -1);
		
		String uidStr = "";
		// With no stored user id the file name uses "ofl", so offline and logged-in users keep
		// separate avatar files.
		if (userID == -1) {
			uidStr = "ofl";
		} else {
			uidStr += userID;
		}
		
		String sfileDir=getFilesDir()+"";
		// This drops the last path segment of the files directory and puts the image in its
		// parent. For example, "/data/data/pkg/files" with id 42 becomes
		// "/data/data/pkg/user_image_42.jpg".
		String imgPath=sfileDir.substring(0,sfileDir.lastIndexOf("/"))
				+ "/user_image_"+uidStr+".jpg";
		
		return BitmapFactory.decodeFile(imgPath);
	}
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		E3Title meTitle1 = (E3Title) findViewById(R.id.eTitle1);
		meTitle1.getmBackImg().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();// 关闭Activity
			}
		});
		meTitle1.setmTitle(getString(R.string.top_top));//设置Activity的标题
		// An empty string leaves the title's save slot with no text.
		meTitle1.setmSave("");
	}
	/**
	 * 初始化大部分数据
	 */
	private void initDATA() {
		//一、从数据库获取当前用户的步数信息；
		//二、请求服务器 上传步数（userId,daynum）；
		//三、请求排行榜;
		//四、请求自己排名;
		// 五、显示信息（一、服务器返回的数据；二、自己数据库的数据）,
		//先获取数据库
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The local-time date string is the key used to look up today's totals in the database.
		String date = sdf.format(new Date());
		Log.i("TopActivity","date="+date);
		DBOper oper = new DBOper(this);
		oper.open();
		// Only the first returned entry is used; its TOTAL_TOTLEWALK becomes today's step count.
		List<DayTotal> dayTotalList = oper.getDayTotalList(date, 1, 0);
		DayTotal day = dayTotalList.get(0);
		mTotalWalk= day.TOTAL_TOTLEWALK;
		oper.close();
		Log.i("TopActivity","mTotalWalk="+mTotalWalk);

		//获取用户id
		SharedPreferences sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		userId = sp.getInt("userid", -1);
		//添加数据到我的排行榜
		StringBuilder sb=new StringBuilder();
		// The query is built by plain string concatenation from the two integers, so no encoding
		// is needed.
		sb.append("http://" + Constants.RANK_HOST + "/eadingE3/addOrderRanking?")
		.append("userId=").append(userId)
		.append("&daynum=").append(mTotalWalk);
		Log.i("TopActivity",sb.toString());
		new AddOrderTask().execute(sb.toString());
	}
	/**
	 * 上传步数
	 * @ClassName:AddOrderTask
	 * @Description:上传当前步数
	 */
	private class AddOrderTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; onPostExecute treats a null or empty reply as failure and
			// shows nothing.
			return MyHttpUtils.doHttpGet(TopActivity.this, params[0]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("TopActivity","onPostExecute");
			if (result != null && !TextUtils.isEmpty(result)) {
				Log.i("TopActivity",result);
				try {
					JSONObject jsonObj;
					jsonObj = new JSONObject(result);
					// getBoolean throws JSONException when "success" is absent; the catch below
					// only logs it, so neither follow-up request is started.
					boolean success=jsonObj.getBoolean("success");
					if(success){
						//请求自己数据
						StringBuilder sb1=new StringBuilder();
						sb1.append("http://" + Constants.RANK_HOST + "/eadingE3/getMyOrderRanking?")
						.append("userId=").append(userId);
						Log.i("TopActivity",sb1.toString());
						// The two requests run independently and may finish in either order,
						// because each one updates different views.
						new GetMyDataTask().execute(sb1.toString());
						//请求排行榜
						new GetDataTask().execute("http://" + Constants.RANK_HOST + "/eadingE3/getOrderRanking?");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onRefresh() {
		new GetDataTask().execute();
	}
	
	@Override
	public void onLoadMore() {
	}
	
	/**
	 * 请求Top数据 
	 * @ClassName:GetDataTask
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			return MyHttpUtils.doHttpGet(TopActivity.this,params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i("TopActivity","onPostExecute");
			if (result != null && !TextUtils.isEmpty(result)) {
				Log.i("TopActivity",result);
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(result);
					boolean success=jsonObj.getBoolean("success");
					if(success){
						// Rows keep the server's order, and getView numbers them by position, so
						// the first array element is shown as NO.1.
						ArrayList<TopInfo> topInfoList=new ArrayList<TopInfo>();
						JSONArray datasource=jsonObj.getJSONArray("datasource");
						for (int i = 0; i < datasource.length(); i++) {
							TopInfo topInfo = new TopInfo();
							JSONObject childObj=(JSONObject) datasource.get(i);
							topInfo.setUserId(childObj.getInt("userId"));
							topInfo.setDayTotalWalk(childObj.getInt("walkTotleDay"));
							topInfo.setName(childObj.getString("name"));
							// imgUrl is a relative path; getView prefixes it with the host and
							// "/eadingE3".
							topInfo.setImaUrl(childObj.getString("imgUrl"));
							
							topInfoList.add(topInfo);
						}
						mAdapter=new MyAdapter(topInfoList);
						mXListView.setAdapter(mAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 请求自己排行榜 
	 * @ClassName:GetMyDataTask
	 */
	private class GetMyDataTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			return MyHttpUtils.doHttpGet(TopActivity.this,params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i("TopActivity","onPostExecute");
			if (result != null && !TextUtils.isEmpty(result)) {
				Log.i("TopActivity",result);
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(result);
					boolean success=jsonObj.getBoolean("success");
					if(success){
						JSONObject datasource=jsonObj.getJSONObject("datasource");
						// counts is the number of ranked users and ordernum is this user's place
						// in that ranking.
						int counts = datasource.getInt("counts");
						int ordernum = datasource.getInt("ordernum");
						
						mTv_topnumber.setText("NO."+ordernum);
						
						// This is the percentage of users ranked below this one. For example,
						// counts 200 and ordernum 51 give 149/200*100 = 74.5.
						float algorithmFloat=(float)(counts-ordernum)/(float)counts*100f;
						//保留两位小数
						BigDecimal b = new BigDecimal(algorithmFloat);   
					    // Rounds half-up to two decimals; floatValue then prints without trailing
					    // zeros, so 74.50 appears as "74.5".
					    float beat = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();  
					    
					    
						// These digit counts of the step total and the printed percentage set the
						// span offsets below.
						int length=String.valueOf(mTotalWalk).length();
						int length2=String.valueOf(beat).length();
						Log.i("TopActivity","length="+length);
						Log.i("TopActivity","length2="+length2);
						String todayTextFull = getString(R.string.top_todaytotal)
								+mTotalWalk
								+getString(R.string.top_beat)
								+beat 
								+getString(R.string.top_other);
						SpannableString SpanStrTop = new SpannableString(todayTextFull);
						// The step number starts right after the top_todaytotal text and spans its
						// own digit count.
						SpanStrTop.setSpan(new ForegroundColorSpan(Color.YELLOW),
								getString(R.string.top_todaytotal).length(), getString(R.string.top_todaytotal).length()+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						// The percentage starts after top_todaytotal, the step digits and
						// top_beat. The +1 extends the span one character past the number, into
						// the first character of top_other; for "74.5" it colours 5 characters.
						SpanStrTop.setSpan(new ForegroundColorSpan(Color.YELLOW),
								getString(R.string.top_todaytotal).length()+getString(R.string.top_beat).length()+length,
								getString(R.string.top_todaytotal).length()+getString(R.string.top_beat).length()+length
								+length2+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						// 33 is the value of SPAN_EXCLUSIVE_EXCLUSIVE, and AbsoluteSizeSpan with
						// an int size is in pixels; the sizing covers the same range as the first
						// colour span.
						SpanStrTop.setSpan(new AbsoluteSizeSpan(40), 
								getString(R.string.top_todaytotal).length(), 
								getString(R.string.top_todaytotal).length()
								+length, 33);
						SpanStrTop.setSpan(new AbsoluteSizeSpan(40), 
								getString(R.string.top_todaytotal).length()
								+getString(R.string.top_beat).length()+length,
								getString(R.string.top_todaytotal).length()
								+getString(R.string.top_beat).length()+length
								+length2+1, 33);
						mTv_award.setText(SpanStrTop);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Binds one TopInfo per row; getItem and getItemId return fixed null and 0 because the code
	 * here only uses getCount and getView.
	 */
	class MyAdapter extends BaseAdapter  {
		
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();  
		private ArrayList<TopInfo> topInfoList;
		
		public MyAdapter(ArrayList<TopInfo> topInfoList) {
			super();
			this.topInfoList = topInfoList;
		}

		public int getCount() {
			return topInfoList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 1.创建视图
			ViewHolder holder=null;
			
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView != null){
				holder=(ViewHolder)convertView.getTag();
			}else{
				holder=new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_top_lv, null);
				holder.photo = (ImageView) convertView.findViewById(R.id.iv_user_photo);//用户头像
				holder.number=(TextView)convertView.findViewById(R.id.tv_number);//排名
				holder.name=(TextView)convertView.findViewById(R.id.tv_name);//用户昵称
				holder.top=(TextView)convertView.findViewById(R.id.tv_top);//排行榜
				convertView.setTag(holder);
			}
			
			//设置背景颜色
			if(position==0){
				convertView.setBackgroundResource(R.drawable.top_one);
			}else if(position==1){
				convertView.setBackgroundResource(R.drawable.top_two);
			}else if(position==2){
				convertView.setBackgroundResource(R.drawable.top_three);
			}else{
				convertView.setBackgroundResource(R.drawable.top_other);
			}
			// 2.更新视图 -- 从JavaBean -> 转换 -------> View对象上面.
			TopInfo topInfo = topInfoList.get(position);
			//设置个人编号
			holder.number.setText("NO."+(position+1));
			//设置用户昵称
			holder.name.setText(topInfo.getName());
			//设置总步数
			int length=String.valueOf(topInfo.getDayTotalWalk()).length();
			// For example, 12345 steps gives a span over characters 0 to 5, which colours and
			// enlarges only the number before the top_step text.
			String todayTextFull = topInfo.getDayTotalWalk()+getString(R.string.top_step);
			SpannableString SpanStrTop = new SpannableString(todayTextFull);
			SpanStrTop.setSpan(new ForegroundColorSpan(0xff6bb8e9),
					0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			SpanStrTop.setSpan(new AbsoluteSizeSpan(40), 
					0, 
					length, 33);
			holder.top.setText(SpanStrTop);
			// Only non-null paths are requested, and each is joined to the host and "/eadingE3" to
			// form the full URL.
			if (topInfo.getImaUrl() != null) {
				ImageLoader.getInstance().displayImage("http://" + Constants.RANK_HOST + "/eadingE3"+topInfo.getImaUrl(), holder.photo,options,animateFirstListener);
			}
			return convertView;
		}
		class ViewHolder{
			ImageView photo;
			TextView number;
			TextView name;
			TextView top;
		}
		
	}
	/**
	 * Fades an avatar in only the first time a given URI finishes loading; later loads of the same
	 * URI show it at once.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {   
	    
	    /**
	     * One static list is shared by every adapter instance; the synchronized wrapper serializes
	     * each contains and add call.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());   
	   
	    @Override  
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {   
		if (loadedImage != null) {   
		    ImageView imageView = (ImageView) view;   
		    boolean firstDisplay = !displayedImages.contains(imageUri);   
		    if (firstDisplay) {   
			// 500 is the fade duration in milliseconds.
			FadeInBitmapDisplayer.animate(imageView, 500);   
			displayedImages.add(imageUri);   
		    }   
		}   
	    }   
	  
	}
}

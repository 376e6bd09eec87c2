/*
 * Sums one month of daily step totals into four timeline rows: days 1–7, 8–14, 15–21, and 22 to
 * the month's last day. The constructor runs axisSet once, which fills totals and lastData, and
 * getCount and getView only read those two fields. The month's length comes from the date of the
 * first record, so every record is expected to belong to that month. An empty list gives a single
 * slot, and getView then returns one plain notice TextView instead of an inflated row.
 */
package com.dalbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LorroVio.E3.R;
import com.dalbevan.bean.Tool;
import com.dalbevan.model.DayTotal;

import java.util.List;

public class MoonthDotsAdapter extends BaseAdapter{

	private List<DayTotal> dayDots;
	private Context context;
	
	/**
	 * Holds four sums when records exist and one zero slot when the list is empty; getItem returns
	 * the boxed value at the same index.
	 */
	private int[] totals;//计算每周的总步数（０：第一周　１：第二周　２：第三周　３：最后一周）
	/**
	 * Day number of the month's last day, for example 30 or 31, parsed in axisSet; it stays 0 when
	 * the list is empty.
	 */
	private int lastData;//月末的天数

	public MoonthDotsAdapter(List<DayTotal> dayDots, Context context) {
		super();
		this.dayDots = dayDots;//本月数据
		totals = new int[4];
		this.context = context;
		
		// Replaces the four-slot array allocated above with the array axisSet returns, so its
		// length depends on the input.
		totals = axisSet(dayDots);
	}



	/**
	 * Gives 4 rows with data and 1 row for the empty-list notice, because totals is sized by
	 * axisSet.
	 */
	@Override
	public int getCount() {
		if(totals.length == 0){
			return 1;
		}else{
			return totals.length;
		}
		
		
	}

	@Override
	public Object getItem(int position) {
		return totals[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// With no records the row is a bare TextView with no ViewHolder tag, so it is never passed
		// to the getTag branch below.
		if(dayDots.size() == 0){
			
			TextView notice = new TextView(context);//显示日历上本日没有什么重要事件
			notice.setText(context.getString(R.string.moonthDotsAdapter_noevents));
			notice.setTextColor(context.getResources().getColor(R.color.gray));
			convertView = notice;
		}else{
			// A recycled row already carries its ViewHolder from setTag, so the findViewById
			// lookups run only on first inflation.
			if(convertView != null){
				holder = (ViewHolder) convertView.getTag();
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.time_axis_item, null);
				holder = new ViewHolder();
				//实例化
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvDate);
				holder.tvOne = (TextView) convertView.findViewById(R.id.tv_line_one);
				holder.tvTwo = (TextView) convertView.findViewById(R.id.tv_line_two);
				holder.tvThree = (TextView) convertView.findViewById(R.id.tv_line_three);
				holder.tvFour = (TextView) convertView.findViewById(R.id.tv_line_four);
				holder.tvFive = (TextView) convertView.findViewById(R.id.tv_line_five);

				holder.tiao1 = convertView.findViewById(R.id.tiao1);
				holder.tiao2 = convertView.findViewById(R.id.tiao2);
				
				convertView.setTag(holder);
			}
			//显示主标题，设置时间轴点样式
			if(position == 0){
				// The first row hides tiao2 and the last row (position 3) hides tiao1, so the
				// connector line stops at both ends; middle rows show both segments.
				holder.tiao1.setVisibility(View.VISIBLE);//“|”
				holder.tiao2.setVisibility(View.INVISIBLE);//“ ”
			}else if(position == 3){
				holder.tiao1.setVisibility(View.INVISIBLE);
				holder.tiao2.setVisibility(View.VISIBLE);
			}else{
				holder.tiao1.setVisibility(View.VISIBLE);
				holder.tiao2.setVisibility(View.VISIBLE);
			}
			switch (position) {//相应显示前三周和最后一周的标题
			case 0:
				holder.tvTitle.setText(context.getString(R.string.moonthDotsAdapter_oneday));
				break;
			case 1:
				holder.tvTitle.setText(context.getString(R.string.moonthDotsAdapter_twoday));
				break;
			case 2:
				holder.tvTitle.setText(context.getString(R.string.moonthDotsAdapter_threeday));
				break;
			case 3:
				// Only the last week's title includes a number: the prefix string, then lastData
				// (for example 31), then the day suffix string.
				holder.tvTitle.setText(context.getString(R.string.moonthDotsAdapter_fourday) +lastData+context.getString(R.string.moonthDotsAdapter_day));
				break;
			default:
				break;
			}
			//显示具体前三周和最后一周的总步数
			holder.tvTwo.setText(String.valueOf(totals[position]));
			holder.tvThree.setText(context.getString(R.string.moonthDotsAdapter_step));
			// These two fields are hidden on every call because a recycled row could otherwise
			// keep an earlier visibility.
			holder.tvFour.setVisibility(View.INVISIBLE);
			holder.tvFive.setVisibility(View.INVISIBLE);
			
		}
					
		return convertView;
		
	}

	/**
	 * 计算每周的总步数（０：第一周　１：第二周　２：第三周　３：最后一周）
	 * @return
	 */
	private int[] axisSet(List<DayTotal> subList)
	{
		// Works out the month's end from the first record only, then adds each record's walk total
		// to the bucket for its day number.
		int[] axisInt = null;
		if(subList != null && subList.size() != 0){
			//月末的天数
			String data = subList.get(0).getTOTAL_DATA();
			// The result of Tool.getEndDateOfMonth is split on "-", and the third piece is read as
			// the last day, so it must be a year-month-day string.
			String monthLastDate = Tool.getEndDateOfMonth(data);//获取日历中当月的最后一天
			String[] spStr = monthLastDate.split("-");
			lastData = Integer.valueOf(spStr[2]);
			
			axisInt = new int[]{0,0,0,0};
			
			// For example, a record on day 9 adds to axisInt[1], and one on day 23 of a 30-day
			// month adds to axisInt[3].
			for (int i = 0; i < subList.size(); i++) {
				int day =getDateInt(subList.get(i).getTOTAL_DATA(),2);//获取日的数字
				if(day>=1 && day<=7){
					axisInt[0] += subList.get(i).getTOTAL_TOTLEWALK();
				}
				if(day>=8&&day <= 14){
					axisInt[1] += subList.get(i).getTOTAL_TOTLEWALK();
				}
				if(day>=15 && day <= 21){
					axisInt[2] += subList.get(i).getTOTAL_TOTLEWALK();
				}
				// A day number below 1 or above lastData matches no bucket, so that record is not
				// counted.
				if(day>=22 && day <= lastData){
					axisInt[3] += subList.get(i).getTOTAL_TOTLEWALK();
				}
			}	
		}else{
			// Null or empty input gives one zero, which keeps getCount at 1 for the notice row.
			axisInt = new int[1];
		}
		return axisInt;
	}
	/*
	 * 从日期中取年（0）、月（1）或日（2）
	 */
	private int getDateInt(String time,int flag){
		// Reads the year, month or day from fixed character positions 0–4, 5–7 and 8–10, so the
		// date must be zero-padded. Any flag other than 0–2 returns 0. A shorter string throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		int date = 0;
		switch (flag) {
		case 0:
			date = Integer.valueOf(time.substring(0, 4));
			break;
		case 1:
			date = Integer.valueOf(time.substring(5, 7));
			break;
		case 2:
			date = Integer.valueOf(time.substring(8, 10));
			break;
		}
		return date;
	}
	
	/**
	 * Caches one inflated row's views so that getView does not repeat the lookups when the row is
	 * recycled.
	 */
	private class ViewHolder{
		TextView tvTitle ;//显示主标题
		TextView tvOne;//第一个子标题，目前没有显示信息
		TextView tvTwo;//第二个子标题，显示总步数
		TextView tvThree;//第三个子标题，显示步数单位
		TextView tvFour;//第四个子标题，隐藏
		TextView tvFive;//第五个子标题，隐藏
		
		View tiao1;//LINEAR布局中的“|”
		View tiao2;//LINEAR布局中的“ ”
	}
}

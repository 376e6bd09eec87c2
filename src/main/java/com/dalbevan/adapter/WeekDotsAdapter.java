/*
 * Shows seven fixed timeline rows titled Monday through Sunday, each with a step count. Row i
 * takes the i-th DayTotal in list order; the record's date is not checked against the weekday.
 * Rows past the end of the list show 0. An empty list turns each of the seven rows into a plain
 * notice TextView.
 */
package com.dalbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LorroVio.E3.R;
import com.dalbevan.model.DayTotal;

import java.util.List;

public class WeekDotsAdapter extends BaseAdapter{

	private List<DayTotal> dayDots;
	private Context context;
	
	

	public WeekDotsAdapter(List<DayTotal> dayDots, Context context, boolean isWeek) {
		super();
		this.dayDots = dayDots;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count is fixed at seven whatever the list size, so any records past index 6 are
		// never shown.
		return 7;
	}

	@Override
	public Object getItem(int position) {
		// Positions without a record return a new DayTotal instead of throwing.
		if(position < dayDots.size()){
			return dayDots.get(position);
		}else{
			return new DayTotal();
		}
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Each of the seven rows becomes its own untagged TextView here, so none of them is reused
		// through the ViewHolder path.
		if(dayDots.size() == 0){
			TextView notice = new TextView(context);//显示日历上本日没有什么重要事件
			notice.setText("          无重要事件！");
			notice.setTextColor(context.getResources().getColor(R.color.gray));
			convertView = notice;
		}else{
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
			//设置时间轴点样式，首尾两项各隐藏一段
			if(position == 0){
				// Position 0 hides tiao2 and position 6 hides tiao1, so the connector line ends at
				// the first and last rows.
				holder.tiao1.setVisibility(View.VISIBLE);//“|”
				holder.tiao2.setVisibility(View.INVISIBLE);//“ ”
			}else if(position == 6){
				holder.tiao1.setVisibility(View.INVISIBLE);
				holder.tiao2.setVisibility(View.VISIBLE);
			}else{
				holder.tiao1.setVisibility(View.VISIBLE);
				holder.tiao2.setVisibility(View.VISIBLE);
			}
			//设置星期标题
			
			switch (position) {
			case 0:
				holder.tvTitle.setText(context.getString(R.string.weekDotsAdapter_mon));
				break;
			case 1:
				holder.tvTitle.setText(context.getString(R.string.weekDotsAdapter_tue));
				break;
			case 2:
				holder.tvTitle.setText(context.getString(R.string.weekDotsAdapter_wed));
				break;
			case 3:
				holder.tvTitle.setText(context.getString(R.string.weekDotsAdapter_thu));
				break;
			case 4:
				holder.tvTitle.setText(context.getString(R.string.weekDotsAdapter_fri));
				break;
			case 5:
				holder.tvTitle.setText(context.getString(R.string.weekDotsAdapter_sat));
				break;
			case 6:
				holder.tvTitle.setText(context.getString(R.string.weekDotsAdapter_sun));
				break;
			default:
				break;
			}
			
			// The list index, not the record's date, decides which weekday row shows a value.
			if(position < dayDots.size()){//有当天数据时显示步数，否则显示0
				holder.tvTwo.setText(String.valueOf(dayDots.get(position).getTOTAL_TOTLEWALK()));
				holder.tvThree.setText(context.getString(R.string.weekDotsAdapter_step));
			}else{
				holder.tvTwo.setText(String.valueOf(0));
				holder.tvThree.setText(context.getString(R.string.weekDotsAdapter_step));
			}
			// These are hidden on every call because recycled rows may have had different
			// visibility.
			holder.tvFour.setVisibility(View.INVISIBLE);
			holder.tvFive.setVisibility(View.INVISIBLE);
		}
		
		
		return convertView;
	}
	//把日期转换为“年月日”形式
	private String getBirthString(String birth)
	{
		// Builds the result from fixed substrings at 0–4, 5–7 and 8–10, adding the year, month and
		// day characters after each, so the input must be a zero-padded year-month-day string.
		StringBuilder sb;
		sb = new StringBuilder();
		sb.append(birth.substring(0, 4)).append("年")
		.append(birth.substring(5, 7)).append("月")
		.append(birth.substring(8, 10)).append("日");
		return sb.toString();
	}
	
	
	/**
	 * Caches one row's views, stored with setTag on first inflation.
	 */
	private class ViewHolder{
		TextView tvTitle ;//显示主标题
		TextView tvOne;//第一个子标题，目前没有显示信息
		TextView tvTwo;//第二个子标题，显示步数
		TextView tvThree;//第三个子标题，显示步数单位
		TextView tvFour;//第四个子标题，隐藏
		TextView tvFive;//第五个子标题，隐藏
		
		View tiao1;//LINEAR布局中的“|”
		View tiao2;//LINEAR布局中的“ ”
	}
}

/*
 * Shows a day as four rows covering hours 0-5, 6-11, 12-17 and 18-23, each with a step total and
 * an estimated calorie figure summed from hourly DayPaceInfo records. The constructor reads weight
 * and step length once through DBOper and fills the totals via getInts. setAdapter swaps in new
 * records and recomputes them. setPreviousData joins the previous day's records with today's and
 * estimates hours of sleep and deep sleep. Row 0 shows those sleep figures or a plain label
 * depending on isSleep, and count repaints that row through the holder getView remembered. The two
 * sleep counters are static, so every instance reads the values last written by any instance.
 */
package com.dalbevan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LorroVio.E3.R;
import com.dalbevan.model.DayPaceInfo;
import com.dalbevan.oper.DBOper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DayDotsAdapter<E> extends BaseAdapter {

	/** 保存数组数据 */
	private int[] hours;
	/**
	 * hours holds step totals per period and cal holds calories per period, both indexed by row
	 * position 0-3.
	 */
	private int[] cal;
	private int weight;
	private int stepLone = 0;
	
	public int getCal(){
		
		// Total calories for the day, summed over the four periods.
		return cal[0]+cal[1]+cal[2]+cal[3];
	}
	
	/**
	 * 保存前面几条数据。
	 */
	private List<DayPaceInfo> preDayDots;
	private List<DayPaceInfo> dayDots;
	private Context context;
	private boolean isSleep;
	/**
	 * Written by setPreviousData and read when row 0 is drawn or repainted by count.
	 */
	private static int mSleepTime;
	private static int mDeepSleepTime;
	/**
	 * Holder of the view last bound to row 0, which count writes into directly without a full
	 * redraw.
	 */
	private ViewHolder sleepHolder;
	
	
	
	public DayDotsAdapter(List<DayPaceInfo> dayDots, Context context) {

		this.dayDots = dayDots;
		this.context = context;
		hours = new int[4];
		cal = new int[4];
		DBOper dop = new DBOper(context);
		dop.open();
		weight = dop.getWeight();
		stepLone = dop.getStepLone();
		dop.close();
		// Fills hours and cal before the first getView, using the weight and step length read just
		// above.
		getInts(dayDots);
	}

	@Override
	public int getCount() {
		return hours.length;
	}

	@Override
	public Object getItem(int position) {
		return hours[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.time_axis_item, null);
			holder = new ViewHolder();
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
		
		// The first row hides tiao2, the last hides tiao1, and the middle rows show both; all
		// three cases set both views because rows are recycled.
		if (position==0) {
			holder.tiao1.setVisibility(View.VISIBLE);
			holder.tiao2.setVisibility(View.INVISIBLE);
		} else if (position==3) {
			holder.tiao1.setVisibility(View.INVISIBLE);
			holder.tiao2.setVisibility(View.VISIBLE);
			
		}else {
			holder.tiao1.setVisibility(View.VISIBLE);
			holder.tiao2.setVisibility(View.VISIBLE);
		}
		
		switch (position) {
		case 0:
			holder.tvTitle.setText(context.getString(R.string.dayDotsAdapter_sleep));
			 break;
		case 1:
			holder.tvTitle.setText("06:00-12:00");
			 break;
		case 2:
			holder.tvTitle.setText("12:00-18:00");
			 break;
		case 3:
			holder.tvTitle.setText("18:00-24:00");
			 break;
		default:
			
			break;
		}
		

		// Row 0 may have hidden these views in a recycled row, so they are made visible again for
		// every bind.
		holder.tvOne.setVisibility(View.VISIBLE);
		holder.tvTwo.setVisibility(View.VISIBLE);
		holder.tvThree.setVisibility(View.VISIBLE);
		holder.tvFour.setVisibility(View.VISIBLE);
		holder.tvFive.setVisibility(View.VISIBLE);
		
		holder.tvOne.setText(context.getString(R.string.dayDotsAdapter_run));
		holder.tvTwo.setText(hours[position]+"");
		holder.tvThree.setText(context.getString(R.string.dayDotsAdapter_consumes));
		holder.tvFour.setText(cal[position]+"");
		holder.tvFive.setText(context.getString(R.string.dayDotsAdapter_cal));
		
	
		
		
		// Row 0 replaces the step figures with either a single label when isSleep is false or last
		// night's sleep hours and deep-sleep hours.
		if (position == 0) {
			sleepHolder = holder;
			if (!isSleep) {
				holder.tvOne.setText(context.getString(R.string.dayDotsAdapter_bandrun));
				holder.tvTwo.setVisibility(View.GONE);
				holder.tvThree.setVisibility(View.GONE);
				holder.tvFour.setVisibility(View.GONE);
				holder.tvFive.setVisibility(View.GONE);
			} else {
				holder.tvOne.setText(context.getString(R.string.dayDotsAdapter_sleeplastnight));
				holder.tvTwo.setText(mSleepTime+"");
				holder.tvThree.setText(context.getString(R.string.dayDotsAdapter_deepsleep));
				holder.tvFour.setText(mDeepSleepTime+"");
				holder.tvFive.setText(context.getString(R.string.dayDotsAdapter_hour));
			}
			
		
		}
		
		
		return convertView;
	}

	public void setAdapter(List<DayPaceInfo> dayDots) {
		Log.i("liyang","setAdapter");
		this.dayDots.clear();
		this.dayDots.addAll(dayDots);
		// Totals are recomputed from the copied list; isSleep is then derived from today's hourly
		// steps through isFive.
		getInts(this.dayDots);
		//凌晨没数据写死0
		List<Integer> ilist = new ArrayList<Integer>(); 
		for (DayPaceInfo dayPaceInfo : dayDots) {
			ilist.add(dayPaceInfo.getPACE_TOTLEWALK());
		}
		// A long run of zero-step hours early in the day makes isFive true, so row 0 then shows
		// the plain label instead of sleep figures.
		isSleep = !isFive(ilist);
	}

	/**
	 * 按时间段统计步数和消耗的卡路里
	 * 
	 * @param dayPaceInfos
	 */
	private void getInts(List<DayPaceInfo> dayPaceInfos) {
		// Totals are zeroed first so repeated calls do not add onto earlier results.
		hours[0] = 0;
		hours[1] = 0;
		hours[2] = 0;
		hours[3] = 0;
		cal[0] = 0;
		cal[1] = 0;
		cal[2] = 0;
		cal[3] = 0;
		for (int i = 0; i < dayPaceInfos.size(); i++) {
			int time = dayPaceInfos.get(i).getPACE_HOURS();
			// Records whose PACE_HOURS falls outside 0-23 are not counted in any period.
			if (time >= 0 && time <= 5) {
				hours[0] += dayPaceInfos.get(i).getPACE_TOTLEWALK();
				if (stepLone == 0) {
					if (weight == 0) {
						// Calories are factor × steps × stride / 100 / 1000, where factor is 1.25
						// × weight or 75 when weight is 0, and stride is stepLone or 40 when it is
						// 0. For weight 60 and 5000 steps, 75 × 5000 × 40 / 100 / 1000 = 150. The
						// compound assignment truncates each record's value to int, so 50 steps
						// (1.5) adds 1.
						cal[0] += (75.0 * dayPaceInfos.get(i).getPACE_TOTLEWALK() * 40) / 100 / 1000;
					} else {
						cal[0] += (1.25 * weight * dayPaceInfos.get(i).getPACE_TOTLEWALK() * 40) / 100 / 1000;
					}
				} else {
					if (weight == 0) {
						cal[0] += (75.0 * dayPaceInfos.get(i).getPACE_TOTLEWALK() * stepLone) / 100 / 1000;
					} else {
						cal[0] += (1.25 * weight * dayPaceInfos.get(i).getPACE_TOTLEWALK() * stepLone) / 100 / 1000;
					}
				}
			}
			if (time >= 6 && time <= 11) {
				hours[1] += dayPaceInfos.get(i).getPACE_TOTLEWALK();
				if (stepLone == 0) {
					if (weight == 0) {
						cal[1] += (75.0 * dayPaceInfos.get(i).getPACE_TOTLEWALK() * 40) / 100 / 1000;
					} else {
						cal[1] += (1.25 * weight * dayPaceInfos.get(i).getPACE_TOTLEWALK() * 40) / 100 / 1000;
					}
				} else {
					if (weight == 0) {
						cal[1] += (75.0 * dayPaceInfos.get(i).getPACE_TOTLEWALK() * stepLone) / 100 / 1000;
					} else {
						cal[1] += (1.25 * weight * dayPaceInfos.get(i).getPACE_TOTLEWALK() * stepLone) / 100 / 1000;
					}
				}
			}
			if (time >= 12 && time <= 17) {
				hours[2] += dayPaceInfos.get(i).getPACE_TOTLEWALK();
				if (stepLone == 0) {
					if (weight == 0) {
						cal[2] += (75.0 * dayPaceInfos.get(i).getPACE_TOTLEWALK() * 40) / 100 / 1000;
					} else {
						cal[2] += (1.25 * weight * dayPaceInfos.get(i).getPACE_TOTLEWALK() * 40) / 100 / 1000;
					}
				} else {
					if (weight == 0) {
						cal[2] += (75.0 * dayPaceInfos.get(i).getPACE_TOTLEWALK() * stepLone) / 100 / 1000;
					} else {
						cal[2] += (1.25 * weight * dayPaceInfos.get(i).getPACE_TOTLEWALK() * stepLone) / 100 / 1000;
					}
				}
			}
			if (time >= 18 && time <= 23) {
				hours[3] += dayPaceInfos.get(i).getPACE_TOTLEWALK();
				if (stepLone == 0) {
					if (weight == 0) {
						cal[3] += (75.0 * dayPaceInfos.get(i).getPACE_TOTLEWALK() * 40) / 100 / 1000;
					} else {
						cal[3] += (1.25 * weight * dayPaceInfos.get(i).getPACE_TOTLEWALK() * 40) / 100 / 1000;
					}
				} else {
					if (weight == 0) {
						cal[3] += (75.0 * dayPaceInfos.get(i).getPACE_TOTLEWALK() * stepLone) / 100 / 1000;
					} else {
						cal[3] += (1.25 * weight * dayPaceInfos.get(i).getPACE_TOTLEWALK() * stepLone) / 100 / 1000;
					}
				}
			}
		}
	}

	// 合并前一天的数据，计算昨晚的睡眠时间
	public void setPreviousData(final List<DayPaceInfo> listPre) {
		List<DayPaceInfo> listsleep = new ArrayList<DayPaceInfo>();
		listsleep.addAll(listPre);
		listsleep.addAll(dayDots);
		Log.i("hxytag", "ssss"+listsleep.size());
		ArrayList<Integer> sleepList = new ArrayList<Integer>();
		Log.i("yxl", "sleepList123="+listsleep.size());
		boolean isFive = false;
		int size = 0;
		// With 48 hourly records the scan runs from index 22 to 30, that is 22:00 the day before
		// through 06:00 today. With any other count it starts at index 2 and isFive is preset, so
		// isSleep ends up false.
		if (listsleep.size()==48) {
			size = 22;
		} else {
			size = 2;
			isFive = true;
		}
		int lineSize = 0;
		int startLime = -1;
		for (int i = size; i < listsleep.size() - 17; i++) {
			// 开始时间为22:00
			DayPaceInfo dayPaceInfo = listsleep.get(i);
			int PACE_TOTLEWALK = 0;
			// A missing hourly record counts as zero steps.
			if (dayPaceInfo != null) {
				PACE_TOTLEWALK = dayPaceInfo.PACE_TOTLEWALK;
			}
			sleepList.add(PACE_TOTLEWALK);
			// lineSize counts consecutive non-positive hours after the first one in a run. Because
			// the scan starts at index 2 or later, it takes five zero hours in a row to reach 4.
			if (PACE_TOTLEWALK <= 0) {
				if (startLime == i - 1) {
					lineSize = lineSize + 1;
				}
				if (lineSize >= 4) {
					isFive = true;
				}
				startLime = i;
			} else {
				lineSize = 0;
			}
			// /// 以上为判断是否有4个小时没动的情况
		}
		// Leading zero hours are dropped. Reversing the list lets the same loop then drop the
		// trailing ones, and the order no longer matters after that.
		for (int x = 0; x < sleepList.size(); x++) {
			int step = sleepList.get(x);
			if (step == 0) {
				sleepList.remove(x--);
			} else {
				break;
			}
		}
		Collections.reverse(sleepList);
		for (int x1 = 0; x1 < sleepList.size(); x1++) {
			int step = sleepList.get(x1);
			if (step == 0) {
				sleepList.remove(x1--);
			} else {
				break;
			}
		}
		int agent = 0;
		// 与动均值进行比较
		for (int j = 0; j < sleepList.size(); j++) {
			int step = sleepList.get(j);
			if (step > 200) {
				sleepList.remove(j--);
			} else {
				agent += step;
			}
		}
		int chagent = 0;// 轻睡眠起点
		if (sleepList.size() != 0) {
			chagent = agent / sleepList.size();
		}

		mSleepTime = 0;// 总睡眠计数器
		mDeepSleepTime = 0;// 深睡眠计数器
		Log.i("yxl", "sleepList.size()="+sleepList.size());
		// Hours strictly below the average count as deep sleep. Total sleep is set to the
		// remaining hour count only when at least one hour is below average, so equal values
		// everywhere give 0 and 0. For [10, 30, 0, 5] the average is 11, giving deep 3 and total
		// 4.
		for (int y = 0; y < sleepList.size(); y++) {
			int sleepData = sleepList.get(y);
			if (sleepData < chagent) {// 简单的判断深睡与轻睡  

				mDeepSleepTime++;
				Log.i("yxl", "mDeepSleepTime="+mDeepSleepTime);
				mSleepTime = sleepList.size();// 总睡眠计数器
				Log.i("yxl", "mSleepTime="+sleepList.size());
			}
		}
		isSleep = !isFive;
	}

	public List<DayPaceInfo> getAllList() {
		List<DayPaceInfo> listAll = new ArrayList<DayPaceInfo>();
		// Returns null when there are no records for today, and today's list itself when there are
		// no earlier records. Otherwise the combined list is also stored in preDayDots.
		if (preDayDots != null && preDayDots.size() != 0) {
			listAll.addAll(preDayDots);
		}

		if (dayDots != null && dayDots.size() != 0) {
			if (listAll.size() == 0) {
				listAll = dayDots;
			} else {
				listAll.addAll(dayDots);
				preDayDots = listAll;
			}
		} else {
			listAll = null;
		}
		return listAll;
	}

	public void count(List<DayPaceInfo> listALl) {
		// The holder of the sleep row, once the list has shown it.
		DayDotsAdapter<E>.ViewHolder viewHolder = sleepHolder;
		if (viewHolder == null) {
			return;
		}
		// 条件:不间断超过4个小时  1.没有超过4个小时 显示运动步数
		if (!isSleep) {
			viewHolder.tvOne.setText(context.getString(R.string.dayDotsAdapter_bandrun));
			viewHolder.tvTwo.setVisibility(View.GONE);
			viewHolder.tvThree.setVisibility(View.GONE);
			viewHolder.tvFour.setVisibility(View.GONE);
			viewHolder.tvFive.setVisibility(View.GONE);
		} else {// 2.超过4个小时 显示睡眠数据
			viewHolder.tvOne.setText(context.getString(R.string.dayDotsAdapter_sleeplastnight));
			viewHolder.tvTwo.setText(""+mSleepTime);
			viewHolder.tvThree.setText(context.getString(R.string.dayDotsAdapter_deepsleep));
			viewHolder.tvFour.setText(""+mDeepSleepTime);
			viewHolder.tvFive.setText(context.getString(R.string.dayDotsAdapter_hour));
		}
	}

	/**
	 * Only the first nine entries, hours 0-8, are checked, and lists of 24 or fewer entries give
	 * true. Because startLime begins at -1, a zero at index 0 already counts, so zeros at indices
	 * 0-3 reach lineSize 4. A run starting later needs five zeros.
	 */
	public boolean isFive(List<Integer> listsleep) {// boolean=true--->运动模式
		// boolean=false--->睡眠模式
		boolean isFive = false;
		int lineSize = 0;
		int startLime = -1;
		if (listsleep != null && listsleep.size() != 0 && listsleep.size()>24) {
			for (int i = 0; i < 9; i++) {
				int PACE_TOTLEWALK = listsleep.get(i);
				if (PACE_TOTLEWALK <= 0) {
					if (startLime == i - 1) {
						lineSize = lineSize + 1;
					}
					if (lineSize >= 4) {
						isFive = true;
					}
					startLime = i;
				} else {
					lineSize = 0;
				}
			}
		} else {
			//凌晨没数据写死0
			isFive = true;
		}
		return isFive;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvOne;
		TextView tvTwo;
		TextView tvThree;
		TextView tvFour;
		TextView tvFive;
		View tiao1,tiao2;
	}
}

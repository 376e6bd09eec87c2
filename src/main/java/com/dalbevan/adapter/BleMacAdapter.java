/*
 * Backs a list of Bluetooth devices found by a scan, keeping each device and its signal strength
 * in two parallel lists that addDevice fills together and clear empties together. getView shows
 * each device's name, address and a signal icon, and colours the row chosen through
 * setclickPosition. getMac and getMacName give the address and display name of a row so a click
 * can be turned into a connection target. Two specific advertised names are shown as a localized
 * label in both the row and getMacName.
 */
package com.dalbevan.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorroVio.E3.R;

import java.util.ArrayList;

public class BleMacAdapter extends BaseAdapter {
	/** 记录dialog点击事件 */
	private int clickPosition = -1;
	private Context context;
	/**
	 * Index i of RssiList is the signal reading for device i, so the two lists must only be
	 * changed together, as in addDevice and clear.
	 */
	private ArrayList<BluetoothDevice> Devicelist = new ArrayList<BluetoothDevice>();
	private ArrayList<Integer> RssiList = new ArrayList<Integer>();

	public BleMacAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return Devicelist.size();
	}

	@Override
	public Object getItem(int position) {
		return Devicelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once when a row is inflated and kept in the tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mac_connection_item, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_1_connection);
			holder.tvMac = (TextView) convertView
					.findViewById(R.id.tv_2_connection);
			holder.ivRssi = (ImageView) convertView
					.findViewById(R.id.iv_connection);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (Devicelist.size() >= position) {
			String mac = Devicelist.get(position).getName();
			// getName can return null, and the empty string keeps the equals checks below from
			// throwing.
			if(mac==null) {
				mac="";
			}
			if(mac.equals("EADONGE3S") || mac.equals("EADONGE3SA")) {
				mac=context.getString(R.string.bleMacAdapter_lorrovio);
			}
			holder.tvName.setText(context
					.getString(R.string.bleMacAdapter_name)
					+ mac);
			holder.tvMac.setText(context
					.getString(R.string.bleMacAdapter_serialnumber)
					+ Devicelist.get(position).getAddress());
			// Signal icons go from strongest (rssi0, -60 dBm or more) to weakest (rssi3, down to
			// -90 dBm). Below -90 the row shows no icon.
			if (RssiList.get(position) >= -60) {
				holder.ivRssi.setBackgroundResource(R.drawable.rssi0);
			} else if (RssiList.get(position) >= -70) {
				holder.ivRssi.setBackgroundResource(R.drawable.rssi1);
			} else if (RssiList.get(position) >= -80) {
				holder.ivRssi.setBackgroundResource(R.drawable.rssi2);
			} else if (RssiList.get(position) >= -90) {
				holder.ivRssi.setBackgroundResource(R.drawable.rssi3);
			} else {
				holder.ivRssi.setBackgroundResource(0);
			}
			// Both branches set a colour because a recycled row may still carry the highlight from
			// another position.
			if (position == clickPosition) {
				holder.tvName.setTextColor(Color.parseColor("#6BB8E9"));
				holder.tvMac.setTextColor(Color.parseColor("#6BB8E9"));
			} else {
				holder.tvName.setTextColor(Color.parseColor("#000000"));
				holder.tvMac.setTextColor(Color.parseColor("#000000"));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvMac;
		ImageView ivRssi;

	}

	public void clear() {
		Devicelist.clear();
		RssiList.clear();
	}

	public void addDevice(BluetoothDevice device, int rssi) {
		// A device seen again is skipped, so its row keeps the signal reading from when it was
		// first added.
		if (!Devicelist.contains(device)) {
			Devicelist.add(device);
			RssiList.add(rssi);
		}
	}

	public void setclickPosition(int position) {
		clickPosition = position;
		// Redraws all rows so the highlight moves to the new position.
		notifyDataSetChanged();
	}

	public String getMac(int position) {
		String MAC = "";
		// Only an empty list gives the empty string. Otherwise position must be a valid index.
		if (Devicelist != null && Devicelist.size() > 0) {
			MAC = Devicelist.get(position).getAddress();
		}
		return MAC;
	}
	public String getMacName(int position) {
		String mName = "";
		if (Devicelist != null && Devicelist.size() > 0) {
			mName = Devicelist.get(position).getName();
			if(mName==null) {
				mName="";
			}
			// Same renaming as in getView, so the returned name matches what the row shows.
			if(mName.equals("EADONGE3S") || mName.equals("EADONGE3SA")) {
				mName=context.getString(R.string.bleMacAdapter_lorrovio);
			}
		}
		return mName;
	}
}

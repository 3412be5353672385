/*
 * Shows alarms from the list it is given as rows with a title, a country, a time and an on/off
 * switch. Tapping the switch writes the flipped state through DatabaseOperations.updateAlarm,
 * updates the in-memory item, shows a snackbar and redraws the list. The list object is the
 * caller's own, so changes made on either side are seen by the other.
 */
package com.garravio.worldclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iw.worldclock.db.DatabaseOperations;
import com.iw.worldclock.model.AlarmModel;
import com.iw.worldclock.utils.Utils;
import com.zhanglei.customizeview.SwitchView;

import java.util.ArrayList;

public class AlarmAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list, without copying it.
	 */
	private ArrayList<AlarmModel> list = new ArrayList<AlarmModel>();
	private LayoutInflater inflator;
	private Activity context;

	static class ViewHolder {
		protected TextView tvTitle, tvCountry, tvTime;
		protected SwitchView pin;
		protected ImageView celestial;
	}

	public AlarmAdapter(Activity context, ArrayList<AlarmModel> list) {
		this.list = list;
		this.context = context;
		inflator = context.getLayoutInflater();
	}

	/**
	 * Inflates a fresh row on every call and ignores convertView, so no recycled state carries
	 * over. The switch is tagged with its position so its click handler can find the matching
	 * item.
	 */
	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlarmModel item = list.get(position);
		View view = inflator.inflate(R.layout.list_item_row, null);
		final ViewHolder holder = new ViewHolder();
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.tvCountry = (TextView) view.findViewById(R.id.tvCountry);
		holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
		holder.pin = (SwitchView) view.findViewById(R.id.switch_button);
		holder.celestial = (ImageView) view.findViewById(R.id.celestial);

		holder.pin.setTag(position);
		view.setTag(holder);
		holder.tvTitle.setText(item.getTitle().trim());
		holder.tvCountry.setText(item.getCountry());
		holder.tvTime.setText(Utils.getTime(context, item.getTime()));
		final SwitchView toggle = holder.pin;
		// 0 shows the alarm as off; any other value shows it as on.
		if (item.getAlarmOn() == 0) {
			Log.e("TAG","----------------  " + item.getAlarmOn());
			toggle.setChecked(false);
		} else {
			toggle.setChecked(true);
		}
		holder.pin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				Log.i("TAG","----------------  " + pos);
				Log.i("TAG","----------------  " + toggle.isChecked());
				AlarmModel item = list.get(pos);
				int toggleValue;
				// A switch that reads checked at click time is written as 0 (off), and one that
				// reads unchecked is written as 1 (on).
				if (toggle.isChecked()) {
					toggleValue = 0;
					Snackbar snackbar = Snackbar.make(v, item.getTitle() + " Alarm Off", Snackbar.LENGTH_SHORT);
					View snackBarView = snackbar.getView();
					snackBarView.setBackgroundColor(Color
							.parseColor(context.getString(R.color.pink_light)));
					snackbar.show();
				} else {
					Snackbar snackbar = Snackbar.make(v, item.getTitle() + " Alarm On", Snackbar.LENGTH_SHORT);
					View snackBarView = snackbar.getView();
					snackBarView.setBackgroundColor(Color
							.parseColor(context.getString(R.color.pink_light)));
					snackbar.show();
					toggleValue = 1;
				}
				// The update copy carries every column, the weekday flags included, so the
				// alarm keeps its days when switched off and on again.
				AlarmModel alarmModel = new AlarmModel();
				alarmModel.setId(item.getId());
				alarmModel.setTitle(item.getTitle());
				alarmModel.setCountry(item.getCountry());
				alarmModel.setTimeZoneId(item.getTimeZoneId());
				alarmModel.setDate(item.getDate());
				alarmModel.setTime(item.getTime());
				alarmModel.setRepeat(item.getRepeat());
				alarmModel.setAlarmOn(toggleValue);
				alarmModel.setSun(item.getSun());
				alarmModel.setMon(item.getMon());
				alarmModel.setTue(item.getTue());
				alarmModel.setWed(item.getWed());
				alarmModel.setThu(item.getThu());
				alarmModel.setFri(item.getFri());
				alarmModel.setSat(item.getSat());
				DatabaseOperations.getInstance().updateAlarm(alarmModel);
				// The shared item is updated as well, so the activity's list matches the database
				// without a reload.
				item.setAlarmOn(toggleValue);
				AlarmAdapter.this.list.set(pos, item);
				AlarmAdapter.this.notifyDataSetChanged();
			}
		});

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; the alarm's database id is not used here.
		return position;
	}
}

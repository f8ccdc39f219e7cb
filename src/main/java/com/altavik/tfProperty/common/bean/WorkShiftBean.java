/*
 * Holds three string fields describing a work shift (frequency_id, period_id,
 * frequency_begin_time) and makes them Parcelable, so an instance can travel inside a Bundle or
 * Intent. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.altavik.tfProperty.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkShiftBean implements Parcelable {

	private String frequency_id;
	private String period_id;
	private String frequency_begin_time;

	public String getFrequency_id() {
		return frequency_id;
	}

	public void setFrequency_id(String frequency_id) {
		this.frequency_id = frequency_id;
	}

	public String getPeriod_id() {
		return period_id;
	}

	public void setPeriod_id(String period_id) {
		this.period_id = period_id;
	}

	public String getFrequency_begin_time() {
		return frequency_begin_time;
	}

	public void setFrequency_begin_time(String frequency_begin_time) {
		this.frequency_begin_time = frequency_begin_time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (frequency_id, period_id, frequency_begin_time) must match the read
		// order in the Parcel constructor, or the values land in the wrong fields.
		dest.writeString(this.frequency_id);
		dest.writeString(this.period_id);
		dest.writeString(this.frequency_begin_time);
	}

	public WorkShiftBean() {
	}

	/**
	 * Rebuilds an instance by reading the three strings back in the order writeToParcel wrote
	 * them.
	 */
	protected WorkShiftBean(Parcel in) {
		this.frequency_id = in.readString();
		this.period_id = in.readString();
		this.frequency_begin_time = in.readString();
	}

	/**
	 * The Parcelable mechanism looks up this static CREATOR to rebuild objects and arrays from a
	 * Parcel.
	 */
	public static final Creator<WorkShiftBean> CREATOR = new Creator<WorkShiftBean>() {
		@Override
		public WorkShiftBean createFromParcel(Parcel source) {
			return new WorkShiftBean(source);
		}

		@Override
		public WorkShiftBean[] newArray(int size) {
			return new WorkShiftBean[size];
		}
	};
}

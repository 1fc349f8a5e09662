/*
 * Throttles repeated actions keyed by an integer type: add registers the rules for a type, and
 * isFrequent checks an attempt, records it if accepted, and returns true when it must be refused.
 * A type is limited in two ways at once: a minimum gap between accepted attempts, and a cap on
 * accepted attempts per counting window.
 */
package com.zennono.hula.core.tools;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * 防刷机制
 */
public class Frequent {

	// 发送新动态
	public static final int POST_NEW_DYNAMIC = 1;
	public static final int SEND_CHAT_MESSAGE = 2;

	public static final int SEND_ROOM_MESSAGE = 3;

	private SparseArray<Frequent.FrequentOption> mOptionArray;
	private SparseArray<Frequent.FrequentRecord> mRecordArray;

	public Frequent() {
		mOptionArray = new SparseArray<>();
		mRecordArray = new SparseArray<>();
	}

	/**
	 * Replaces any earlier rule for the type but keeps its counter; duration is the minimum gap in
	 * milliseconds, time the window length, limit the accepted count per window.
	 */
	public void add(int type, long duration, long time, int limit) {
		FrequentOption option = new FrequentOption();
		option.setDuration(duration);
		option.setTime(time);
		option.setLimit(limit);
		mOptionArray.put(type, option);
	}

	/**
	 * Types of zero or below, and unregistered types, are never refused. With duration 1000, time
	 * 60000 and limit 3, a fourth attempt within a minute is refused, as is any attempt within a
	 * second of the last accepted one.
	 */
	public boolean isFrequent(int type) {
		if (type <= 0) {
			return false;
		} else {
			FrequentOption option = mOptionArray.get(type);
			if (option == null) {
				return false;
			}
			FrequentRecord record = mRecordArray.get(type);
			if (record == null) {
				// A fresh record holds zero timestamps, so its first attempt is measured against
				// time zero of the boot clock.
				record = new FrequentRecord();
				mRecordArray.put(type, record);
			}

			long now = SystemClock.elapsedRealtime();
			// Refused attempts update nothing, so they neither extend the gap nor count toward the
			// limit.
			if (now - record.getFlag() < option.getDuration()) {
				return true;
			}

			if (now - record.getStart() > option.getTime()) {
				// a new counting window starts
				record.setStart(now);
				record.setFlag(now);
				record.setMark(0);
				record.addMark();
			} else {
				if (record.getMark() + 1 > option.getLimit()) {
					return true;
				}
				record.setFlag(now);
				record.addMark();
			}
		}
		return false;
	}

	/**
	 * start opens the window, flag is the last accepted attempt, mark the accepted count in the
	 * window.
	 */
	private class FrequentRecord {
		private long start;
		private int mark;
		private long flag;

		public FrequentRecord() {
		}

		public long getStart() {
			return this.start;
		}

		public void setStart(long start) {
			this.start = start;
		}

		public int getMark() {
			return this.mark;
		}

		public void setMark(int mark) {
			this.mark = mark;
		}

		public long getFlag() {
			return this.flag;
		}

		public void setFlag(long flag) {
			this.flag = flag;
		}

		public void addMark() {
			++this.mark;
		}
	}

	private class FrequentOption {
		private long duration;
		private int limit;
		private long time;

		public FrequentOption() {
		}

		public long getDuration() {
			return this.duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

		public int getLimit() {
			return this.limit;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		public long getTime() {
			return this.time;
		}

		public void setTime(long time) {
			this.time = time;
		}
	}
}

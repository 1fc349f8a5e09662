/*
 * Builds one calendar card for each month in which a chat has messages, plus the current month,
 * and opens the chat room at the message id looked up for a tapped day. initData reads message
 * times from the database, adds the current time, sorts them and folds them month by month into
 * TimeRecord items. It marks today as the checked day of the current month. Each card shows a
 * year-month title and hands the record's day count, first-weekday value and checked index to the
 * CalendarView. The CalendarView's day selection drives the lookup of the message id and chat
 * type.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.item.TimeRecord;
import com.zennono.hula.message.widgets.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ChatRecordDateAdapter extends RecyclerView.Adapter<ChatRecordDateAdapter.ChatRecordDateViewHolder> {

    private Context mContext;

    private List<TimeRecord> mDataList;

    private String mChatId;

    /**
     * Current year and 1-based month, captured in initData before any times are processed;
     * setTimeRecord compares against them to tell the current month's card from earlier ones.
     */
    private int mYear;
    private int mMonth;

    public ChatRecordDateAdapter(Context context){
        this.mContext = context;
        this.mDataList = new ArrayList<>();
    }

    /**
     * No records are made when the database returns no times, so a chat without messages gets no
     * card, not even for the current month. The added current time sorts after every past time, so
     * the current month's last processed day is today, which sets its day count and checked day.
     */
    public void initData(String chatId){
        this.mChatId = chatId;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        this.mYear = calendar.get(Calendar.YEAR);
        this.mMonth = calendar.get(Calendar.MONTH) + 1;

        List<Long> dataList = IMMessageDBManager.getInstance().getTimeList(AppData.getUid(), chatId, 1);
        if(!dataList.isEmpty()) {
            //增补一条最大时间，便于取最新月份信息
            dataList.add(System.currentTimeMillis());
            Collections.sort(dataList);
            for (long time : dataList){
                calendar.setTimeInMillis(time);
                setTimeRecord(calendar);
            }
        }
    }

    /**
     * A new month's record takes its first-weekday value from the first time seen in that month,
     * because later times in the same month reuse the record. For the current month, days equals
     * today's day of month: if today is day 12, the card gets 12 days with index 11 checked.
     * Earlier months get their full length and -1 as the checked index. setDay is overwritten by
     * each time, so the last time in the month wins.
     */
    private void setTimeRecord(Calendar calendar){
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        TimeRecord timeRecord = getTimeRecord(year,  month);
        if(null == timeRecord){
            timeRecord = addTimeRecord(year, month);
            timeRecord.setFirst(TimeUtils.getFirstDayWeekOfMonth(dayOfWeek, dayOfMonth));
            mDataList.add(timeRecord);
        }
        if (mYear == year && mMonth == month) {
            timeRecord.setDays(dayOfMonth);
            timeRecord.setDay(dayOfMonth);
            timeRecord.setChecked(dayOfMonth - 1);
        } else {
            timeRecord.setDays(TimeUtils.getMonthDays(year, month));
            timeRecord.setDay(dayOfMonth);
            timeRecord.setChecked(-1);
        }
    }

    /**
     * Only the last record is compared, which is enough because the times arrive sorted, so all
     * times in one month are consecutive.
     */
    private TimeRecord getTimeRecord(int year, int month){
        int size = mDataList.size();
        if(size > 0){
            TimeRecord timeRecord = mDataList.get(size - 1);
            if(timeRecord.getYear() == year && timeRecord.getMonth() == month){
                timeRecord.setYear(year);
                timeRecord.setMonth(month);
                return timeRecord;
            }
        }
        return null;
    }

    private TimeRecord addTimeRecord(int year, int month){
        TimeRecord timeRecord = new TimeRecord();
        timeRecord.setYear(year);
        timeRecord.setMonth(month);
        return timeRecord;
    }

    @NonNull
    @Override
    public ChatRecordDateViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_record_date_layout, viewGroup, false);
        return new ChatRecordDateViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatRecordDateViewHolder holder, int position) {
        holder.bind(mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ChatRecordDateViewHolder extends RecyclerView.ViewHolder implements CalendarView.OnDaySelectedListener{

        private TextView title_tv;
        private CalendarView calendar_cv;

        ChatRecordDateViewHolder(View itemView) {
            super(itemView);
            this.title_tv = itemView.findViewById(R.id.chat_record_date_item_title_tv);
            this.calendar_cv = itemView.findViewById(R.id.chat_record_date_item_calendar_cv);
            this.calendar_cv.setOnDaySelectedListener(this);
        }

        public void bind(TimeRecord timeRecord){
            // The month is printed without padding, so month 3 appears as the year followed by -3.
            this.title_tv.setText(timeRecord.getYear() + "-" + timeRecord.getMonth());
            this.calendar_cv.setDate(timeRecord.getYear(), timeRecord.getMonth(), timeRecord.getDays(), timeRecord.getFirst(), timeRecord.getChecked());
        }

        /**
         * The month argument is 1-based, which is why 1 is subtracted for Calendar. The time
         * passed to getMoId is the day's midnight, so the day's first message is found.
         */
        @Override
        public void onDaySelected(int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            long time = calendar.getTimeInMillis();
            String moid = IMMessageDBManager.getInstance().getMoId(AppData.getUid(), mChatId, time);
            // The chat type is read from the chat table here, because this adapter holds only the
            // chat id and has no message to take it from.
            int type = IMChatDBManager.getInstance().getChatType(AppData.getUid(), mChatId);
            Navigation.startChatRoomActivity((BaseActivity)mContext, mChatId, type, moid, "");
        }
    }
}

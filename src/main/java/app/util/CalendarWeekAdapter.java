/*
 * Supplies one TextView per weekday for a calendar header row, starting from a configurable first
 * day of the week. toCalendarDay maps adapter positions to Calendar day-of-week values and wraps
 * past the last day. getView sets the shared calendar to that day, then reads the visible name
 * (short or narrow, depending on platform version) and a full-name content description from it.
 */
package app.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Locale;

public class CalendarWeekAdapter extends BaseAdapter
{
    /**
     * Style constant passed to Calendar.getDisplayName, computed once when the class loads.
     */
    public static final int dayNameStyle;
    @NonNull
    public final Calendar calendar = CalendarUtils.getCalendar();
    // 7 is Calendar.DAY_OF_WEEK
    public final int daysInWeek = this.calendar.getMaximum(7);
    /**
     * Calendar day value shown at position 0, where 1 is Sunday and 7 is Saturday.
     */
    public final int firstDayOfWeek;
    
    static {
        // Narrow day names from API 26 on, short ones before.
        int n;
        if (Build.VERSION.SDK_INT >= 26) {
            n = 4;
        }
        else {
            n = 1;
        }
        dayNameStyle = n;
    }
    
    public CalendarWeekAdapter() {
        this.firstDayOfWeek = this.calendar.getFirstDayOfWeek();
    }
    
    public CalendarWeekAdapter(final int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }
    
    /**
     * Offsets position n from firstDayOfWeek and wraps once. With firstDayOfWeek 2 (Monday) and 7
     * days, position 6 gives 8, which wraps to 1 (Sunday). Only one subtraction is made, so
     * results stay in range only while n + firstDayOfWeek is at most 14.
     */
    public final int toCalendarDay(final int n) {
        final int n2 = n + this.firstDayOfWeek;
        final int daysInWeek = this.daysInWeek;
        int n3 = n2;
        if (n2 > daysInWeek) {
            n3 = n2 - daysInWeek;
        }
        return n3;
    }
    
    @Override
    public int getCount() {
        return this.daysInWeek;
    }
    
    @Nullable
    @Override
    public Integer getItem(final int n) {
        Object value;
        // Positions past the end of the week return null instead of a wrapped day.
        if (n >= this.daysInWeek) {
            value = null;
        }
        else {
            value = this.toCalendarDay(n);
        }
        return (Integer)value;
    }
    
    @Override
    public long getItemId(final int n) {
        return 0L;
    }
    
    @Override
    @SuppressLint({"WrongConstant"})
    @Nullable
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup viewGroup) {
        TextView dayView = (TextView)convertView;
        if (convertView == null) {
            // Inflated without attaching, because the parent adds the returned view itself.
            dayView = (TextView)LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.mtrl_calendar_day_of_week, viewGroup, false);
        }
        // Changes the shared calendar's day of week, and both display names below are read from
        // that setting.
        this.calendar.set(7, this.toCalendarDay(position));
        final Locale locale = dayView.getResources().getConfiguration().locale;
        dayView.setText(this.calendar.getDisplayName(7, CalendarWeekAdapter.dayNameStyle, locale));
        // The description uses the full day name (style 2, LONG) in the default locale, while the
        // visible text uses the view's configured locale.
        dayView.setContentDescription(String.format(viewGroup.getContext().getString(StringIds.mtrl_picker_day_of_week_column_header), this.calendar.getDisplayName(7, 2, Locale.getDefault())));
        return dayView;
    }
}

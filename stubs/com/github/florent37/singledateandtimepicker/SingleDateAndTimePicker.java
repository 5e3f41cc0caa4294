// Replacement for SingleDateAndTimePicker: day, hour and minute wheels (NumberPickers) between a min and a max date.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * There is no date-changed listener here, unlike the library's addOnDateChangedListener, so the
 * picked value can only be read through getDate.
 */
public class SingleDateAndTimePicker extends LinearLayout
{
    private final NumberPicker days, hours, minutes;
    private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
    private Date minDate = new Date(), maxDate = new Date(), date = new Date();
    private int step = 1;
    private boolean amPm = false;

    public SingleDateAndTimePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        days = wheel(context, 2);
        hours = wheel(context, 1);
        minutes = wheel(context, 1);
        refresh();
    }

    private NumberPicker wheel(Context context, float weight)
    {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(wheel, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
        return wheel;
    }

    public void setDisplayDays(boolean display) { days.setVisibility(display ? VISIBLE : GONE); }
    public void setDisplayHours(boolean display) { hours.setVisibility(display ? VISIBLE : GONE); }
    public void setDisplayMinutes(boolean display) { minutes.setVisibility(display ? VISIBLE : GONE); }
    public void setStepSizeMinutes(int step) { this.step = step; refresh(); }
    public void setIsAmPm(boolean amPm) { this.amPm = amPm; refresh(); }
    public void setDayFormatter(SimpleDateFormat format) { dayFormat = format; refresh(); }
    public void setMinDate(Date min) { minDate = min; refresh(); }
    public void setMaxDate(Date max) { maxDate = max; refresh(); }

    /** Selects the date, held between the min and the max date. */
    public void setDefaultDate(Date value)
    {
        date = value;
        Calendar c = Calendar.getInstance();
        c.setTime(clamp(value));
        days.setValue(dayIndex(c.getTime()));
        hours.setValue(c.get(Calendar.HOUR_OF_DAY));
        minutes.setValue(c.get(Calendar.MINUTE) / step);
    }

    /** The selected day, hour and minute (seconds zero), held between the min and the max date. */
    public Date getDate()
    {
        Calendar c = dayStart(minDate);
        c.add(Calendar.DAY_OF_MONTH, days.getValue());
        c.set(Calendar.HOUR_OF_DAY, hours.getValue());
        c.set(Calendar.MINUTE, minutes.getValue() * step);
        return clamp(c.getTime());
    }

    private void refresh()
    {
        String[] dayLabels = new String[Math.max(dayIndex(maxDate) + 1, 1)];
        Calendar c = dayStart(minDate);
        for (int k = 0; k < dayLabels.length; k++, c.add(Calendar.DAY_OF_MONTH, 1)){
            dayLabels[k] = dayFormat.format(c.getTime());
        }
        String[] hourLabels = new String[24];
        for (int k = 0; k < 24; k++){
            // In AM/PM mode, AM or PM goes into each hour label, so 0 shows "12 AM", 12 shows "12
            // PM" and 13 shows "1 PM"; the library shows a separate AM/PM wheel instead.
            hourLabels[k] = amPm ? ((k + 11) % 12 + 1) + (k < 12 ? " AM" : " PM") : String.format(Locale.US, "%02d", k);
        }
        String[] minuteLabels = new String[60 / step];
        for (int k = 0; k < minuteLabels.length; k++){
            minuteLabels[k] = String.format(Locale.US, "%02d", k * step);
        }
        setLabels(days, dayLabels);
        setLabels(hours, hourLabels);
        setLabels(minutes, minuteLabels);
        setDefaultDate(date);
    }

    private static void setLabels(NumberPicker wheel, String[] labels)
    {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
    }

    private Date clamp(Date value)
    {
        return value.before(minDate) ? minDate : value.after(maxDate) ? maxDate : value;
    }

    /** Whole days from the min date's day to this date's day. */
    private int dayIndex(Date value)
    {
        long ms = dayStart(value).getTimeInMillis() - dayStart(minDate).getTimeInMillis();
        return (int)Math.round(ms / 86400000.0);
    }

    private static Calendar dayStart(Date value)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(value);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}

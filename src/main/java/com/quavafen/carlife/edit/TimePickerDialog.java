/*
 * Shows a time dialog whose minute wheel moves in five-minute steps and whose hour wheel can reach
 * 24 in 24-hour mode. The constructor inflates the layout, finds the inner NumberPickers, rewrites
 * their ranges and then seeds them. onTimeChanged keeps 24 paired only with 00 minutes. Wheel
 * positions are minute indexes, which getMinuteValue turns back into real minutes for the
 * callback.
 */
package com.quavafen.carlife.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.quavafen.quavafen.R;

import java.util.ArrayList;
import java.util.List;

public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        TimePicker.OnTimeChangedListener {
    
    // The minute wheel steps by five minutes
    String[] minuteLabels = new String[] {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};

    public interface OnTimeSetCallback {

        /**
         * Receives an hour from 0 to 24 and real minutes, e.g. 35, not the wheel index.
         */
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    private static final String HOUR_KEY = "hour";
    private static final String MINUTE_KEY = "minute";
    private static final String IS_24_HOUR_KEY = "is24hour";

    private final TimePicker mTimePicker;
    private final OnTimeSetCallback mCallback;

    int mInitialHour;
    int mInitialMinute;
    boolean mIs24HourView;

    /**
     * previousHour and lastMinute hold the last accepted wheel values. suppressChanges is cleared
     * while the listener moves the hour wheel itself.
     */
    private int previousHour = 24;
    private boolean suppressChanges = true;
    private int lastMinute;

    public TimePickerDialog(Context context, int theme, OnTimeSetCallback callBack, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, theme);
        mCallback = callBack;
        mInitialHour = hourOfDay;
        mInitialMinute = minute;
        mIs24HourView = is24HourView;

        setIcon(0);
        setTitle(R.string.time_picker_dialog_title);

        Context themeContext = getContext();
        setButton(BUTTON_POSITIVE, themeContext.getText(R.string.ok), this);

        LayoutInflater inflater = (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_picker_dialog, null);
        setView(view);
        mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
        // The picker always uses 24-hour wheels so configurePickers can find the hour wheel by its
        // maximum of 23. mIs24HourView must already be set, because configurePickers reads it.
        mTimePicker.setIs24HourView(true);
        configurePickers(mTimePicker);

        mTimePicker.setCurrentHour(mInitialHour);
        // The wheel holds label indexes, so minutes are divided by five: 37 becomes index 7, shown
        // as "35".
        mTimePicker.setCurrentMinute(minute / 5);

        mTimePicker.setOnTimeChangedListener(this);

    }

    public TimePickerDialog(Context context, OnTimeSetCallback callBack, int hourOfDay, int minute, boolean is24HourView) {
        this(context, 0, callBack, hourOfDay, minute, is24HourView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        notifyListener();
    }

    public void setTime(int hours, int minutes) {
        mTimePicker.setCurrentHour(hours);
        mTimePicker.setCurrentMinute(minutes);
    }

    // Lets the hour wheel reach 24 and keeps 24:00 from being combined with non-zero minutes
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // This runs only in 24-hour mode, and minute here is a wheel index, so 0 means "00". Each
        // branch that moves the hour clears suppressChanges around setCurrentHour so that any
        // nested call is ignored.
        if (mIs24HourView && suppressChanges) {
            // In order: an hour held at 0 while minutes turn to 00 jumps to 24; 24 stepping to 0
            // goes on to 1; 1 stepping to 0 at 00 returns to 24; 23 or 0 reaching 24 with non-zero
            // minutes lands on 0 or 23; any other 24 with non-zero minutes becomes 0. Example:
            // spinning up from 23:30 gives 00:30.
            if ((previousHour == 0) && (hourOfDay == 0) && (minute == 0) && (lastMinute != 0)) {
                suppressChanges = false;
                view.setCurrentHour(24);
                previousHour = 24;
                suppressChanges = true;
            } else if ((previousHour == 24) && (hourOfDay == 0) && (minute == lastMinute)) {
                suppressChanges = false;
                view.setCurrentHour(1);
                previousHour = 1;
                suppressChanges = true;
            } else if ((previousHour == 1) && (hourOfDay == 0) && (minute == lastMinute) && (minute == 0)) {
                suppressChanges = false;
                view.setCurrentHour(24);
                previousHour = 24;
                suppressChanges = true;
            } else if ((previousHour == 23) && (hourOfDay == 24) && (minute != 0) && (minute == lastMinute)) {
                suppressChanges = false;
                view.setCurrentHour(0);
                previousHour = 0;
                suppressChanges = true;
            } else if ((previousHour == 0) && (hourOfDay == 24) && (minute != 0) && (minute == lastMinute)) {
                suppressChanges = false;
                view.setCurrentHour(23);
                previousHour = 23;
                suppressChanges = true;
            }
            else if ((hourOfDay == 24) && (minute != 0)) {
                suppressChanges = false;
                view.setCurrentHour(0);
                previousHour = 0;
                suppressChanges = true;
            } else {
                previousHour = hourOfDay;
            }
            lastMinute = minute;
        }
    }
    

    private void notifyListener() {
        if (mCallback != null) {
            // Clearing focus takes in a value that is still being typed into a wheel before the
            // wheels are read.
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), getMinuteValue());
        }
    }
    
    private int getMinuteValue() {
        // Maps a wheel index to its label's number, e.g. index 7 gives "35", which gives 35.
        return Integer.valueOf(minuteLabels[mTimePicker.getCurrentMinute()]);
    }

    @Override
    protected void onStop() {
        // Stopping also reports the current time, so closing without OK still writes the value
        // back. After OK the callback runs a second time here.
        notifyListener();
        super.onStop();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Saves the raw wheel values, so the minute is stored as the label index and is restored
        // unchanged.
        state.putInt(HOUR_KEY, mTimePicker.getCurrentHour());
        state.putInt(MINUTE_KEY, mTimePicker.getCurrentMinute());
        state.putBoolean(IS_24_HOUR_KEY, mTimePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int hour = savedInstanceState.getInt(HOUR_KEY);
        int minute = savedInstanceState.getInt(MINUTE_KEY);
        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR_KEY));
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
    }

    /**
     * Collects NumberPickers that are direct children. It searches inside each LinearLayout and
     * returns that nested list at once if it is non-empty, so the first layout that holds pickers
     * wins.
     */
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    private void configurePickers(ViewGroup viewGroup) {
        List<NumberPicker> npList = findNumberPickers(viewGroup);
        if (npList != null) {
            for (NumberPicker picker : npList) {
                // The minute wheel, found by its maximum of 59, is cut to 12 positions labelled
                // from minuteLabels. The hour wheel, maximum 23, grows to 24 only in 24-hour mode.
                if (picker.getMaxValue() == 59) {
                    picker.setMinValue(0);
                    picker.setMaxValue(minuteLabels.length- 1);
                    picker.setDisplayedValues(minuteLabels);
                } else if (picker.getMaxValue() == 23) {
                    if (mIs24HourView) {
                        picker.setMaxValue(24);
                    }
                }
            }
        }
    }

}

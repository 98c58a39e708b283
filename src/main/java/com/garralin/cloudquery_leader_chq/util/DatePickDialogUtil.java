/*
 * Builds and shows a dialog with a date picker and, optionally, a 24-hour time picker, preset from
 * an initial text value. maxDate, showTime and the listener are read only when dateTimePicKDialog
 * builds the dialog, so they must be set before it is called. On the positive button the picked
 * values are formatted back to text and passed to onOk. The negative button calls onCancel.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期(及时间)选择框；确定时回调 "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm:ss"
 */
public class DatePickDialogUtil {
    private final Activity activity;
    private final String initDateTime;
    /**
     * Stays 0 unless set; 0 or any non-positive value means the date picker gets no upper limit.
     */
    private long maxDate;
    private boolean showTime;
    private OnPickerListener onPickerListener;
    /**
     * Both pickers are created inside dateTimePicKDialog and later read by getDateString.
     * timePicker stays null unless showTime was true when the dialog was built.
     */
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DatePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setOnPickerListener(OnPickerListener onPickerListener) {
        this.onPickerListener = onPickerListener;
    }

    public AlertDialog dateTimePicKDialog() {
        Calendar calendar = Calendar.getInstance();
        // With an empty or null initial value, the pickers start at the current date and time.
        if (!TextUtils.isEmpty(initDateTime)) {
            try {
                // The pattern is chosen by the presence of a colon: text with a time part needs
                // the full "yyyy-MM-dd HH:mm:ss" form. If parsing fails, only the stack trace is
                // printed and the calendar keeps the current time.
                calendar.setTime(new SimpleDateFormat(initDateTime.contains(":") ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.CHINA).parse(initDateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        // Calendar.MONTH is zero-based, as DatePicker.init expects, so the month passes through
        // unchanged. No date-change listener is attached; the values are read only when the dialog
        // is confirmed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // Set after init, so an initial date later than maxDate is handled by the picker itself.
        if (maxDate > 0) {
            datePicker.setMaxDate(maxDate);
        }
        layout.addView(datePicker);
        if (showTime) {
            timePicker = new TimePicker(activity);
            // The 24-hour view keeps the shown hour in step with the HH field used for both
            // parsing and output.
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(showTime ? "选择时间" : "选择日期")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onPickerListener != null) {
                            onPickerListener.onOk(getDateString());
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onPickerListener != null) {
                            onPickerListener.onCancel();
                        }
                    }
                }).create();
        dialog.show();
        return dialog;
    }

    /**
     * Rebuilds the result from the picker values and formats it in the same pattern family that
     * was used to parse the initial value.
     */
    private String getDateString() {
        Calendar calendar = Calendar.getInstance();
        // Hour, minute and second are zeroed first. Without a time picker the output is a date
        // only; with one, seconds always format as 00 because only hour and minute are set
        // afterwards.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
        if (showTime) {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(calendar.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * onOk receives text in "yyyy-MM-dd" form, or in "yyyy-MM-dd HH:mm:ss" form when the time
     * picker is shown.
     */
    public interface OnPickerListener {
        void onCancel();

        void onOk(String dateString);
    }
}

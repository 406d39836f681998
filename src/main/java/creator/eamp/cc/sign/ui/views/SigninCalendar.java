/*
 * Renders a month as a weekday header plus a fixed 6-by-7 grid of TextViews built once in the
 * constructor. Every change of month, marks or backgrounds calls refresh, which rewrites all 42
 * cells starting from the Sunday on or before the 1st. Each cell's tag holds its yyyy-MM-dd date.
 * That date is also the key for marks and backgrounds and the value passed to the click listener.
 * Month navigation moves one month at a time and reports the new year and month.
 */
package creator.eamp.cc.sign.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import creator.eamp.cc.sign.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 签到月历：6 行 7 列（周日起），前后月份的日子灰色显示。有签到的日子（addMarks 的键，yyyy-MM-dd）
 * 下方画一个标记，setCalendarDayBgColor 给某天设背景。每格的 tag 是它的日期。
 * 显示的月份是静态的（getCalendarMonth 静态调用），月份从 1 起。
 */
public class SigninCalendar extends LinearLayout {

    private static final int ROWS = 6;
    private static final int COLS = 7;
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Static, so every SigninCalendar instance shares one month value, and the last showCalendar
     * call on any of them sets it.
     */
    private static int calendarMonth;
    private int calendarYear;
    private Map<String, Object> marks = new HashMap<>();
    private Map<String, Integer> dayBgs = new HashMap<>();
    /**
     * Cells are created once and reused; refresh only changes their text, colour, tag, background
     * and mark.
     */
    private TextView[][] cells = new TextView[ROWS][COLS];
    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    public SigninCalendar(Context context) {
        this(context, null);
    }

    public SigninCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout week = new LinearLayout(context);
        for (String name : WEEK) {
            TextView text = cell(context);
            text.setText(name);
            // Zero width with weight 1 splits the row into seven equal columns.
            week.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < COLS; col++) {
                final int r = row;
                final int c = col;
                final TextView text = cell(context);
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCalendarClickListener != null) {
                            // Reads the tag at click time, so it reports the date set by the
                            // latest refresh.
                            onCalendarClickListener.onCalendarClick(r, c, (String) text.getTag());
                        }
                    }
                });
                cells[row][col] = text;
                line.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line);
        }
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based; adding 1 gives the 1-based month this class stores.
        showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    /** The month always takes the whole width it is given (also as a list header without layout params). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private TextView cell(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 12, 0, 12);
        return text;
    }

    public static int getCalendarMonth() {
        return calendarMonth;
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    public void showCalendar(int year, int month) {
        calendarYear = year;
        calendarMonth = month;
        refresh();
    }

    public void lastMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // calendarMonth - 2 is the previous month in 0-based terms. The lenient Calendar rolls
        // January over: for 2024/1 it sets month -1, which becomes December 2023.
        calendar.set(calendarYear, calendarMonth - 2, 1);
        changeMonth(calendar);
    }

    public void nextMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The 1-based current month equals the next month in 0-based terms. For example, 12 rolls
        // over to January of the next year.
        calendar.set(calendarYear, calendarMonth, 1);
        changeMonth(calendar);
    }

    private void changeMonth(Calendar calendar) {
        showCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        if (onCalendarDateChangedListener != null) {
            // Only lastMonth and nextMonth notify; a direct showCalendar call does not.
            onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
        }
    }

    /** 键为 yyyy-MM-dd 的签到日 */
    public void addMarks(Map<String, Object> marks) {
        // Stores the given map itself rather than a copy; null is allowed and shows no marks.
        this.marks = marks;
        refresh();
    }

    /** date 为 yyyy-MM-dd */
    public void setCalendarDayBgColor(String date, int drawableRes) {
        // A later call for the same date replaces that date's background.
        dayBgs.put(date, drawableRes);
        refresh();
    }

    public void removeAllBgColor() {
        dayBgs.clear();
        refresh();
    }

    private void refresh() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        // Clearing all fields first makes set give midnight of the 1st, with no leftover time of
        // day.
        day.clear();
        day.set(calendarYear, calendarMonth - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so this steps back to the Sunday on or before the 1st. A
        // month starting on Wednesday (4) moves back 3 days.
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                TextView text = cells[row][col];
                String date = format.format(day.getTime());
                text.setTag(date);
                text.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                // Compares the 0-based MONTH plus 1 with the 1-based calendarMonth.
                text.setTextColor(day.get(Calendar.MONTH) + 1 == calendarMonth ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
                Integer bg = dayBgs.get(date);
                if (bg != null) {
                    text.setBackgroundResource(bg);
                } else {
                    // Clearing is needed because cells are reused and may still show a background
                    // from another date.
                    text.setBackground(null);
                }
                boolean marked = marks != null && marks.containsKey(date);
                // Only the bottom compound drawable is set, so the mark sits under the day number;
                // 0 removes it.
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, marked ? R.drawable.sign_calendar_mark : 0);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
        this.onCalendarClickListener = onCalendarClickListener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
        this.onCalendarDateChangedListener = onCalendarDateChangedListener;
    }

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }
}

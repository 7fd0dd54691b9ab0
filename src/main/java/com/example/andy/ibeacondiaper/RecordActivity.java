/*
 * Counts recorded device actions per day over the last 7 or 30 days and shows them in two
 * ActionRecordView instances, with averages and today's figures in text labels. onCreate looks up
 * the views and draws the 7-day range. Tapping the tab image switches between 7 and 30 days and
 * swaps the tab picture to match the locale. Each refresh steps back from today's midnight one
 * calendar day at a time, asks DeviceMrg for that day's actions, and sorts each action by its
 * value. isGroupWeekSelected is the only state kept between refreshes, and onHomeViewDataChanged
 * reads it to redraw the current range.
 */
package com.example.andy.ibeacondiaper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZenmeNia.ActionModel;
import com.ZenmeNia.CustomRenderObject;
import com.ZenmeNia.DeviceMrg;
import com.View.ActionRecordView;
import com.avos.avoscloud.AVAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * mainViewRef and thisRef are not declared here and are read as inherited from ParentSubActivity;
 * every lookup and string fetch below goes through them.
 */
public class RecordActivity extends ParentSubActivity {

    /**
     * Receives the per-day counts of positive-valued actions, while changedRecordView receives the
     * per-day counts of diaper-change actions.
     */
    ActionRecordView actionRecordView;
    ActionRecordView changedRecordView;

    TextView averageWet, averageChanged;
    TextView todayChangedNumTextView, todayWetNumTextView, todayLastWetTextView,todayLastChangedTextView;
    /**
     * True selects the 7-day range and false selects the 30-day range; the tab listener flips it
     * and onHomeViewDataChanged reads it.
     */
    boolean isGroupWeekSelected = true;
    ImageView typeTab;
    @Override
    protected void onCreate(Activity parent, View view)
    {
        super.onCreate(parent, view);
        // Must run before the first refresh, since refreshUIByDayNumbers writes into the views
        // looked up here and would hit null fields otherwise.
        initUIControl();

        refreshUIByDayNumbers(7);
        isGroupWeekSelected = true;
    }
    private void testdraw()
    {
        ArrayList<CustomRenderObject> listItem = new ArrayList<CustomRenderObject>();
        CustomRenderObject customRenderObject = new CustomRenderObject();
        customRenderObject.name = "03月07日";
        customRenderObject.value = 3;
        listItem.add(customRenderObject);

        CustomRenderObject customRenderObject2 = new CustomRenderObject();
        customRenderObject2.name = "08";
        customRenderObject2.value = 3;
        listItem.add(customRenderObject2);

        CustomRenderObject customRenderObject3 = new CustomRenderObject();
        customRenderObject3.name = "09";
        customRenderObject3.value = 6;
        listItem.add(customRenderObject3);

        CustomRenderObject customRenderObject4 = new CustomRenderObject();
        customRenderObject4.name = "10";
        customRenderObject4.value = 0;
        listItem.add(customRenderObject4);

        CustomRenderObject customRenderObject5 = new CustomRenderObject();
        customRenderObject5.name = "11";
        customRenderObject5.value = 0;
        listItem.add(customRenderObject5);

        CustomRenderObject customRenderObject6 = new CustomRenderObject();
        customRenderObject6.name = "12";
        customRenderObject6.value = 12;
        listItem.add(customRenderObject6);

        CustomRenderObject customRenderObject7 = new CustomRenderObject();
        customRenderObject7.name = "13";
        customRenderObject7.value = 1;
        listItem.add(customRenderObject7);
        actionRecordView.setRenderData(listItem);

    }
    /**
     * Only the language code is checked, so any locale whose language ends in "zh" counts; the
     * result picks between the Chinese and English tab images.
     */
    private boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
    private void initUIControl()
    {
        actionRecordView = (ActionRecordView) mainViewRef.findViewById(R.id.record_action_view);
        changedRecordView = (ActionRecordView) mainViewRef.findViewById(R.id.record_changed_view);

        averageWet =  (TextView)mainViewRef.findViewById(R.id.record_average_wet_label);
        averageChanged = (TextView)mainViewRef.findViewById(R.id.record_average_changed_label);
        todayWetNumTextView = (TextView)mainViewRef.findViewById(R.id.record_today_total_wet_label);
        todayChangedNumTextView = (TextView)mainViewRef.findViewById(R.id.record_today_changed_label);
        todayLastWetTextView = (TextView)mainViewRef.findViewById(R.id.record_today_last_wet_label);
        todayLastChangedTextView = (TextView)mainViewRef.findViewById(R.id.record_today_last_changed_label);


        typeTab = (ImageView) mainViewRef.findViewById(R.id.record_searchtype_tab);
        // The initial image is the weekly one, matching the 7-day draw that onCreate does right
        // after this.
        if (isZh(thisRef))
            typeTab.setImageResource(R.mipmap.record_tab_weekly);
        else
            typeTab.setImageResource(R.mipmap.record_tab_weekly_en);
        typeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the branch, so the branch sees the new range: a tap
                // while on the week view sets false and draws 30 days.
                isGroupWeekSelected = !isGroupWeekSelected;
                if (isGroupWeekSelected) {
                    refreshUIByDayNumbers(7);

                    AVAnalytics.onEvent(thisRef, "查看7天记录");
                    if (isZh(thisRef))
                        typeTab.setImageResource(R.mipmap.record_tab_weekly);
                    else
                        typeTab.setImageResource(R.mipmap.record_tab_weekly_en);
                }
                else
                {
                    refreshUIByDayNumbers(30);

                    AVAnalytics.onEvent(thisRef, "查看30天记录");
                    if (isZh(thisRef))
                        typeTab.setImageResource(R.mipmap.record_tab_month);
                    else
                        typeTab.setImageResource(R.mipmap.record_tab_month_en);
                }
            }
        });


    }
    private void refreshUIByDayNumbers_test(int dayNums)
    {
        int niaoniaoNum = 0;
        int todayNiaoniaoNum = 0;
        String test = "尿尿平均值:"+niaoniaoNum+" 今天尿湿："+todayNiaoniaoNum + "\r\n";
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.MILLISECOND,0);
        DeviceMrg deviceMrg = DeviceMrg.getInstance(thisRef);
        for (int i=0;i<dayNums;++i)
        {
            test+="\r\n";
            test+= (calendar.get(Calendar.MONTH)+1) + "月" + calendar.get(Calendar.DAY_OF_MONTH)+"日" + "   ";

            int niaoniaoNum2 = 0;
            int changeInt = 0;
            List<ActionModel> actionModels= deviceMrg.getActionByDate(calendar.getTimeInMillis());
            if (actionModels != null && actionModels.size() >=0)
            {
                for (ActionModel actionModel : actionModels)
                {
                    if (actionModel.getActionValue() == 0)
                        changeInt++;
                    else if (actionModel.getActionValue() >0)
                    {
                        ++niaoniaoNum2;
                    }
                }
            }
            test += "尿湿总共： " + niaoniaoNum2  + " 换过尿布总共:"+changeInt;
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        }
    }
    /**
     * Builds two parallel lists with dayNums entries each, where index 0 is today and each later
     * index is one day earlier, so both views get data from newest to oldest. Callers pass 7 or
     * 30; dayNums is also the divisor for the averages. It then fills the six text labels and
     * hands both lists to the views.
     */
    private void refreshUIByDayNumbers(int dayNums)
    {
        ArrayList<CustomRenderObject> listItem1 = new ArrayList<CustomRenderObject>();
        ArrayList<CustomRenderObject> listItem2 = new ArrayList<CustomRenderObject>();
        int niaoniaoNum = 0;
        int todayNiaoniaoNum = 0;
        int changeInt = 0;
        int todayChangedInt = 0;
        String strTodayNiaoniaoTimer = null;
        String strTodayChangedTimer = null;
        Calendar calendar = Calendar.getInstance();
        // Clearing the time fields leaves the calendar at local midnight today, and this
        // millisecond value is what getActionByDate receives for each day.
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.MILLISECOND,0);
        DeviceMrg deviceMrg = DeviceMrg.getInstance(thisRef);
        for (int i=0;i<dayNums;++i)
        {
            CustomRenderObject customRenderObject1 = new CustomRenderObject();
            CustomRenderObject customRenderObject2 = new CustomRenderObject();
            // Only the last, oldest entry carries the month. For example, a 7-day range ending on
            // March 13 is labelled 13, 12, 11, 10, 09, 08, 03-07.
            if (i == dayNums-1) {
                Date date = calendar.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
                customRenderObject1.name = formatter.format(date);
            }
            else {
                Date date = calendar.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("dd");
                customRenderObject1.name = formatter.format(date);
            }

            // Both lists share the label at each index, so the two views line up day by day.
            customRenderObject2.name = customRenderObject1.name;

            int niaoniaoNum2 = 0;
            int changeInt2 = 0;
            // A null list leaves both counts for that day at zero, but the day still gets an entry
            // in each list.
            List<ActionModel> actionModels= deviceMrg.getActionByDate(calendar.getTimeInMillis());
            if (actionModels != null)
            {
                for (ActionModel actionModel : actionModels)
                {
                    // An action equal to ACTION_CHANGE_DIAPER is tested first and counted only as
                    // a change. Any other positive value counts toward the first list, and all
                    // remaining values are ignored.
                    if (actionModel.getActionValue() == ActionModel.ACTION_CHANGE_DIAPER)
                    {
                         changeInt2++;
                        // Only the current day (i == 0) records a time. Only the first matching
                        // action in the order getActionByDate returns sets it, because later
                        // matches find the string already non-null.
                        if (i==0 && strTodayChangedTimer == null)
                            strTodayChangedTimer = actionModel.getShortTime();
                    }
                    else if (actionModel.getActionValue() >0)
                    {
                        niaoniaoNum2++;
                        if (i==0 && strTodayNiaoniaoTimer == null)
                            strTodayNiaoniaoTimer = actionModel.getShortTime();
                    }

                }
            }
            customRenderObject1.value = niaoniaoNum2;
            customRenderObject2.value = changeInt2;

            listItem1.add(customRenderObject1);
            listItem2.add(customRenderObject2);

            // Setting DAY_OF_MONTH one lower relies on Calendar's lenient default to cross month
            // boundaries: from March 1 the value 0 rolls to the last day of February.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

            changeInt +=changeInt2;
            niaoniaoNum+=niaoniaoNum2;

            // The first pass is today, so its counts become the "today" figures shown in the
            // labels.
            if (i==0)
            {
                todayChangedInt = changeInt2;
                todayNiaoniaoNum = niaoniaoNum2;
            }

        }
        // "--:--" is shown when today had no matching action.
        if (strTodayChangedTimer == null)
            strTodayChangedTimer = "--:--";
        if (strTodayNiaoniaoTimer == null)
            strTodayNiaoniaoTimer = "--:--";
        // Integer division truncates, so 10 changes over 7 days show as 1, and anything under
        // dayNums shows as 0.
        int avgTmp = niaoniaoNum / dayNums;
        averageWet.setText(thisRef.getString(R.string.record_avg_tip)+":"+avgTmp);
        avgTmp = changeInt / dayNums;
        averageChanged.setText(thisRef.getString(R.string.record_avg_tip)+":"+avgTmp);

        // The count is followed by the localized record_times_tip suffix; the leading "" forces
        // string concatenation.
        todayChangedNumTextView.setText("" + todayChangedInt+thisRef.getString(R.string.record_times_tip));
        todayWetNumTextView.setText("" + todayNiaoniaoNum + thisRef.getString(R.string.record_times_tip));
        todayLastChangedTextView.setText(thisRef.getString(R.string.record_today_tip)+":"+strTodayChangedTimer);
        todayLastWetTextView.setText(thisRef.getString(R.string.record_today_tip)+":"+strTodayNiaoniaoTimer);


        // Both views are replaced with fresh lists on every refresh, so no data carries over from
        // a previous range.
        actionRecordView.setRenderData(listItem1);
        changedRecordView.setRenderData(listItem2);
    }

    private void refreshUIByWeek()
    {
        int niaoniaoNum = 0;
        int todayNiaoniaoNum = 0;
        String test = "尿尿平均值:"+niaoniaoNum+" 今天尿湿："+todayNiaoniaoNum + "\r\n";
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.MILLISECOND,0);
        DeviceMrg deviceMrg = DeviceMrg.getInstance(thisRef);
        for (int i=0;i<7;++i)
        {
            test+="\r\n";
            test+= (calendar.get(Calendar.MONTH)+1) + "月" + calendar.get(Calendar.DAY_OF_MONTH)+"日" + "   ";

            int niaoniaoNum2 = 0;
            int changeInt = 0;
            List<ActionModel> actionModels= deviceMrg.getActionByDate(calendar.getTimeInMillis());
            if (actionModels != null && actionModels.size() >=0)
            {
                for (ActionModel actionModel : actionModels)
                {
                    if (actionModel.getActionValue() == 0)
                        changeInt++;
                    else if (actionModel.getActionValue() >0)
                    {
                        ++niaoniaoNum2;
                    }

                }
            }
            test += "尿湿总共： " + niaoniaoNum2  + " 换过尿布总共:"+changeInt;
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

        }

    }
    private void refreshUIByMonth()
    {

    }

    private List<ActionModel> getPreDaysHistory(int preDayNums)
    {

        long interval = System.currentTimeMillis();

        long ONE_DAY_TIME = 1000*60*60*24;
        long intimeDays = interval / ONE_DAY_TIME;
        long todayLastTime = intimeDays * ONE_DAY_TIME;
        long preDaysBeginTime = todayLastTime - preDayNums * ONE_DAY_TIME;


        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date nowTime = new Date(preDaysBeginTime);
        String retStrFormatNowDate = sdFormatter.format(nowTime);
        Log.d(TAG, "test:"+retStrFormatNowDate);
        DeviceMrg deviceMrg = DeviceMrg.getInstance(thisRef);
        List<ActionModel> actionModels = deviceMrg.getActionByDate(preDaysBeginTime);
        return actionModels;
    }
    /**
     * Redraws with the range currently selected on the tab, so a data change refreshes the figures
     * without resetting the user's 7- or 30-day choice.
     */
    public void onHomeViewDataChanged()
    {
        if (isGroupWeekSelected) {
            refreshUIByDayNumbers(7);
        }
        else
            refreshUIByDayNumbers(30);
    }
}

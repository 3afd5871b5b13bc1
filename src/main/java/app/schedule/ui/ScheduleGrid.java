/*
 * Builds the weekly schedule grid on the UI thread's handler. populateSchedule walks the schedule
 * entries, groups consecutive entries that share one hour-minute code into a seven-slot array
 * indexed Sunday=0, and hands each finished group to buildRow. buildRow adds a time label to the
 * left bar and one cell per weekday to a horizontal row, starting from today's weekday.
 * populateDateButtons adds matching weekday headers, also starting from today. Every view change
 * goes through Handler.post, so the queued clears run before the queued adds, and each row's cells
 * are added before the row is attached.
 */
package app.schedule.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.weekplan.schoolplan.lt.ActEditScheduleItem;
import gmin.app.weekplan.schoolplan.lt.R;

import java.util.Calendar;
import java.util.Locale;

public class ScheduleGrid {


    /**
     * Turns one collected group of cells into a time label plus a seven-cell row. It reads the
     * cells array immediately, so the caller may reset it as soon as this returns. All view
     * changes are posted to h: first the label, then each cell in column order, and last the row
     * itself.
     */
    private static void buildRow(final int mode,
                                             final Activity activity,
                                             final DbHelper db,
                                             Handler h,
                                             int dateBtn_width,
                                             int dateBtn_height,
                                             ScheduleCell[] cells,
                                             int lastrow_hrmin,
                                             LinearLayout rowllMaster,
                                             LinearLayout.LayoutParams row_layoutParams,
                                             LinearLayout.LayoutParams cellLayoutParams,
                                    		LinearLayout.LayoutParams btnLP_
                                             )
    {
    	
    // Btn: hr:min
    
    Button btn_Date = new Button(activity);
    // The time label is display-only (not clickable), right-aligned and cut with an ellipsis so
    // long 12-hour texts fit the fixed label width.
    ThemeHelper.applyTextStyle(activity, btn_Date, R.style.dataForm_labelStyle);
    btn_Date.setBackgroundColor(0x112233);
    btn_Date.setTextColor(ThemeHelper.getColor(activity, R.attr.textWhiteColor));
    btn_Date.setTypeface(null, Typeface.NORMAL);
    btn_Date.setSingleLine();
    btn_Date.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    btn_Date.setClickable(false);
    btn_Date.setEllipsize(TextUtils.TruncateAt.END);
    btn_Date.setPadding(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
    // The hour-minute code is hour*100+minute, so 830 shows as "8:30" in 24-hour mode.
    btn_Date.setText(DateTimeFormats.formatHourMinuteCode(activity, lastrow_hrmin));

    // Snapshot of which weekdays of this time already hold an entry, indexed Sunday=0; it is final
    // because the blank-cell long-click listeners read it later.
    final int[] occupiedDays = {0, 0, 0, 0, 0, 0, 0};

    // mark the weekdays that already have a cell
    for (int day = 0; day < cells.length; day++)
    {
        // A day counts as occupied only when its cell exists and carries a profile id other than
        // -1.
        if (cells[day] != null && cells[day].profileId != -1)
        {
            occupiedDays[day] = 1;
        }
    }

    // Labels are added to the left bar in the same order as rows are added to the rows container,
    // so label i lines up with row i.
    h.post(new Runnable()
    {
        @Override
        public void run()
        {

            LinearLayout emplBar = (LinearLayout)activity.findViewById(R.id.empl_left_bar_ll);
            emplBar.addView(btn_Date, btnLP_);
        }
    });
    // -- // Btn: hr:min //

        // show the row in the weekday order
        Calendar workDayCal = Calendar.getInstance();
        // The time of day is pinned to noon; only the weekday of today is used here.
        workDayCal.set(Calendar.SECOND, 0);
        workDayCal.set(Calendar.MINUTE, 0);
        workDayCal.set(Calendar.HOUR_OF_DAY, 12);
        // Columns start at today's index. If today is Wednesday the start is 3, and the loop
        // visits 3,4,5,6,0,1,2, which matches the headers built by populateDateButtons.
        int dayIndex = DateTimeFormats.dayOfWeekToIndex(workDayCal.get(Calendar.DAY_OF_WEEK));

        for (int dd = 0; dd < 7; dd++)
        {
            // A cell with id -1 is treated like an empty day and gets a blank, add-only slot.
            if (cells[dayIndex] != null && cells[dayIndex].id != -1)
            { // existing row

                boolean alarmFound = false;
                String title = null;

                // An alarm hour-minute of -1 means no alarm for this entry.
                if (-1 != cells[dayIndex].alarmHrMin)
                { // some alarm

                    alarmFound = true;
                }
                // Titles are looked up only in mode 0; in other modes the button gets a null
                // title.
                if (mode == 0)
                { // show the cell title

                    title = getCellTitle(activity, db, cells[dayIndex].id, cells[dayIndex].profileId);
                }

                // create existing plan
                final ColorSwatchButton cellBtn = new ColorSwatchButton(activity, // context
                        cells[dayIndex].id, // DB Id
                        dateBtn_width,
                        dateBtn_height,
                        cells[dayIndex].color,
                        cells[dayIndex].secondColor,
                        R.drawable.absence_cal_cell_emp_off_selector,
                        title,
                        alarmFound,
                        mode);
                // Content description combines the weekday index and the time code, e.g. "sd3_830"
                // for Wednesday at 8:30.
                cellBtn.setContentDescription("sd" + dayIndex + "_" + cells[dayIndex].hrMin);
                // An entry set on several days shows as several buttons with the same DB id, and
                // pressing one highlights all of them until the finger is lifted. Returning false
                // leaves the event to the button, so click and long-click still fire; the
                // highlight is cleared only after the button has taken the up event, because
                // unselecting a pressed button resets its pressed state and would drop the click.
                cellBtn.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            setCellPressed(cellBtn.getDbID(), rowllMaster, true);
                        }
                        else if (event.getAction() != MotionEvent.ACTION_MOVE)
                        {
                            v.post(() -> setCellPressed(cellBtn.getDbID(), rowllMaster, false));
                        }
                        return false;
                    }
                });

                // The id is copied into a final local because populateSchedule clears the cells
                // array right after buildRow returns, so the listeners must not read the array
                // later.
                final long iid = cells[dayIndex].id;

                cellBtn.setOnClickListener(new Button.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // open details
                        ScheduleCellActions.openCell(activity, iid);                    }
                });

                cellBtn.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Long-click opens the editor for this existing entry, passing the current
                        // mode; the result comes back under request code 0x4BC0.
                        Intent intent = new Intent(activity, ActEditScheduleItem.class);
                        intent.putExtra("id", iid);
                        intent.putExtra("isav", mode);
                        activity.startActivityForResult(intent, 0x4BC0);

                        // consumed, so lifting the finger does not also open the details
                        return true;
                    }
                });

                // The cell is added to a row that is not yet attached; the row is attached by the
                // last post of this method.
                h.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        rowllMaster.addView(cellBtn, cellLayoutParams);
                    }// void run()
                });// h.post(new Runnable() //
            } // existing row //
            else
            {
                // long-click to add new only
                // support empty cell to add new
                LinearLayout blank_ll = new LinearLayout(activity);
                // A blank slot uses the same size and margins as a real cell, so columns stay
                // aligned.
                blank_ll.setLayoutParams(cellLayoutParams);
                blank_ll.setBackgroundResource(R.drawable.absence_cal_cell_co_inserv_selector);

                blank_ll.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Long-click on an empty slot opens the editor for a new entry at this
                        // row's time, in the current mode.
                        Intent intent = new Intent(activity, ActEditScheduleItem.class);
                        intent.putExtra("hm", lastrow_hrmin);
                        intent.putExtra("isav", mode);

                        // One flag per weekday already taken at this time, in Sunday-first order
                        // matching occupiedDays.
                        if (occupiedDays[0] == 1) intent.putExtra("bsu", 1);
                        if (occupiedDays[1] == 1) intent.putExtra("bmo", 1);
                        if (occupiedDays[2] == 1) intent.putExtra("btu", 1);
                        if (occupiedDays[3] == 1) intent.putExtra("bwe", 1);
                        if (occupiedDays[4] == 1) intent.putExtra("bth", 1);
                        if (occupiedDays[5] == 1) intent.putExtra("bfr", 1);
                        if (occupiedDays[6] == 1) intent.putExtra("bsa", 1);

                        activity.startActivityForResult(intent, 0x4BC0);

                        // Returning false leaves the long-click unconsumed.
                        return false;
                    }
                });

                h.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        rowllMaster.addView(blank_ll, cellLayoutParams);
                    }// void run()
                });// h.post(new Runnable() //
            }


            // Advances the column to the next weekday, wrapping Saturday (6) back to Sunday (0).
            if (dayIndex < 6)
            {
                dayIndex++;
            }
            else
            {
                dayIndex = 0;
            }
        }// for (int dd=0; dd<7; dd++) //


        
        // Attaching the row is queued after all its cell posts, so it reaches the screen with all
        // seven slots.
        h.post(new Runnable() {

            @Override
            public void run() {


                LinearLayout sRows_master = (LinearLayout) activity.findViewById(R.id.schedule_rows_tl);
                sRows_master.addView(rowllMaster, row_layoutParams);
            }
        });

    }// buildRow()
    
    /**
     * Returns the entry's own name, or the profile name when that is null or empty. It returns
     * null when the entry is missing, and also when the profile is missing, even if the entry has
     * a name.
     */
    private static String getCellTitle(Context context, DbHelper db,long cell_id, long profile_id){
    	
    	ContentValues iv=ScheduleQuery.getById(cell_id, context, db);
    	if(null==iv||iv.size()==0) return null;
    	
        String title= iv.getAsString(context.getString(R.string.tc_sch_name));

        ContentValues pv=ProfileQuery.getProfile(profile_id, context, db);// 1 profile record
        if(null==pv||pv.size()==0) return null;

        // An entry's own name wins; the profile name is only the fallback.
        if(title==null || title.isEmpty() ){// fall back to the profile name
        	 title= pv.getAsString(context.getString(R.string.tc_vp_name));
        }
        
        return title;
    	
    }
    
    // redraw the grid
    public static void populateSchedule(final int mode, final Activity activity, DbHelper db, AppConfigs config,
    							final Handler h){

        // Reused for each entry to step through the seven weekdays.
        Calendar workDayCal = Calendar.getInstance();

        // Each cell is dateBtn_width wide and dateBtn_height tall; the same width is used for the
        // weekday headers.
        int dateBtn_width = activity.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_width);
        int dateBtn_height = activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight);
        
        int dateBtn_wFixeddp = activity.getResources().getDimensionPixelSize(R.dimen.employeeScheduleRowLabel_width); 
        if(DateTimeFormats.is24HourFormat(activity)){        	
            // The compound assignment truncates to int: a label width of 150 px becomes 120 px,
            // and 151 px also becomes 120 px (120.8 truncated).
            dateBtn_wFixeddp *=0.8f;// smaller for fixd width
        }
        
        int dateBtnMargin_h = activity.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);
        int labelPadding = activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingH);

		final LinearLayout.LayoutParams btnLP_ = new LinearLayout.LayoutParams(
				dateBtn_wFixeddp, dateBtn_height + labelPadding);
		btnLP_.topMargin = 0;
		btnLP_.bottomMargin = 0;
		 btnLP_.gravity = Gravity.CENTER_VERTICAL;

		final LinearLayout.LayoutParams row_layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, dateBtn_height);		
		  row_layoutParams.topMargin = 0;
		  row_layoutParams.bottomMargin = labelPadding;
		  row_layoutParams.leftMargin = 0;
		  row_layoutParams.rightMargin = 0;


				
        // Half the header margin on each side of a cell makes each column as wide as a header plus
        // its right margin. With a 100 px width and an 8 px margin, cells take 4+100+4 and headers
        // 100+8.
        final LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(dateBtn_width, dateBtn_height);
        cellLayoutParams.leftMargin = dateBtnMargin_h/2;
        cellLayoutParams.rightMargin = dateBtnMargin_h/2;

        final int dateBtn_wFixeddp_final=dateBtn_wFixeddp;

    	// Clearing is posted before any build posts, so the handler runs it first and the grid is
    	// rebuilt from empty.
    	h.post(new Runnable() {

            @Override
            public void run() {

                // set width of gap between header and left side label
                Button gap1 = (Button) activity.findViewById(R.id.gap_view1);
                // The gap above the labels equals the label width plus padding on both sides, so
                // the headers start where the cells start.
                gap1.setWidth(dateBtn_wFixeddp_final+labelPadding*2);
                
        		LinearLayout emplBar=(LinearLayout) activity.findViewById(R.id.empl_left_bar_ll);
        		emplBar.removeAllViews();
                
                // clear all
                LinearLayout sRows_master=(LinearLayout)activity.findViewById(R.id.schedule_rows_tl);
                sRows_master.removeAllViews();
            }
        });
        
               
        // Seven slots, indexed Sunday=0 to Saturday=6, the same order as
        // DateTimeFormats.dayOfWeekToIndex.
        ScheduleCell [] cells=new ScheduleCell[7];
        for(int dd=0; dd<7; dd++) {
            cells[dd]=null;
        }// for dd
        
        // fill the list with schedule rows
        LinearLayout rowllMaster=null;
        
        // The rows container is cleared a second time here; this post also runs before any row is
        // added.
        h.post(new Runnable() {

            @Override
            public void run() {
                // clear all
                LinearLayout sRows_master=(LinearLayout)activity.findViewById(R.id.schedule_rows_tl);
               sRows_master.removeAllViews();
            }
        });
        
        // -1 means no entry has been read yet, so the first entry never triggers an empty row.
        int lastRow_hrmin=-1;
        
        int profileColor;

        // Rows are grouped only while consecutive entries share a time code; if the same time
        // appears again after another time, it starts a second row.
        for (QueryRow row : ScheduleQuery.getSchedules(mode, 0, activity, db)) {

        	
            // A fresh row layout is made on each pass, and only the one passed to buildRow is
            // kept.
            rowllMaster = new LinearLayout(activity);
            // Horizontal orientation - buttons are in one row.
            rowllMaster.setOrientation(LinearLayout.HORIZONTAL);

            ContentValues profile=null;

            // a new time starts a new row - show the collected one first
        	int hr_min_now=row.getValues().getAsInteger(activity.getString(R.string.tc_sch_hrmin));
        	
            // A time change closes the previous group. Entries at 800, 800 and 930 build the 800
            // row, with both entries merged, when 930 arrives.
            if(lastRow_hrmin!=hr_min_now && lastRow_hrmin!=-1) {

				// The hour-minute code passed to buildRow is the group's time (lastRow_hrmin), not
				// the new entry's.
				buildRow(mode, activity, db, h, dateBtn_width, dateBtn_height, cells, lastRow_hrmin, rowllMaster,
						row_layoutParams, cellLayoutParams, btnLP_);
            	
                // reset the cells for the next row
                for(int dd=0; dd<7; dd++) {
                    cells[dd]=null;
                }// for dd
                
            } // if(lastRow_hrmin!=hr_min_now && lastRow_hrmin!=-1)
            
            // The profile supplies the cell colours; the lookup uses the entry's profile id.
            profile=ProfileQuery.getProfile(
                    row.getValues().getAsLong(activity.getString(R.string.tc_sch_profile_id)),
                    activity,
                   db);// 1 profile record
            // An entry without a profile is skipped before it can fill any day or update
            // lastRow_hrmin.
            if(null==profile||profile.size()==0) continue;

            profileColor=profile.getAsInteger(
                    activity.getString(R.string.tc_vp_color_b));

            // Setting DAY_OF_WEEK to 1 moves to Sunday of the same week, so on each pass dd equals
            // the Sunday=0 index of the day being checked.
            workDayCal.set(Calendar.DAY_OF_WEEK, 1);// Sunday
        
            boolean workingDay=false;// true on matching day of week
            
            for (int dd=0; dd<7; dd++){// loop all week days
            	
            	// Each weekday column of the entry holds 1 when the entry applies to that day.
            	switch(workDayCal.get(Calendar.DAY_OF_WEEK))
                {
                    case Calendar.SUNDAY:
                    	if(row.getValues().getAsInteger(activity.getString(R.string.tc_sch_sun)).intValue()==1)
                    		workingDay=true;
                    	else workingDay=false;
                         break;
                    case Calendar.MONDAY:
                    	if(row.getValues().getAsInteger(activity.getString(R.string.tc_sch_mon)).intValue()==1)
                    		workingDay=true;
                    	else workingDay=false;
                         break;
                    case Calendar.TUESDAY:
                    	if(row.getValues().getAsInteger(activity.getString(R.string.tc_sch_tue)).intValue()==1)
                    		workingDay=true;
                    	else workingDay=false;
                         break;
                    case Calendar.WEDNESDAY:
                    	if(row.getValues().getAsInteger(activity.getString(R.string.tc_sch_wed)).intValue()==1)
                    		workingDay=true;
                    	else workingDay=false;
                         break;
                    case Calendar.THURSDAY:
                    	if(row.getValues().getAsInteger(activity.getString(R.string.tc_sch_thu)).intValue()==1)
                    		workingDay=true;
                    	else workingDay=false;
                         break;
                    case Calendar.FRIDAY:
                    	if(row.getValues().getAsInteger(activity.getString(R.string.tc_sch_fri)).intValue()==1)
                    		workingDay=true;
                    	else workingDay=false;
                         break;
                    case Calendar.SATURDAY:
                    	if(row.getValues().getAsInteger(activity.getString(R.string.tc_sch_sat)).intValue()==1)
                    		workingDay=true;
                    	else workingDay=false;
                         break;

                }
                
            	if(workingDay){
                	// When two entries at the same time share a day, the first one read keeps the
                	// slot.
                	if(cells[dd]!=null)
                	{// the first entry for this day is kept
                    
                	} else{
                		// Both colour arguments come from the profile's colour_b column; the alarm
                		// time comes from the entry's alarm column.
                		cells[dd]=new ScheduleCell(
                        		row.getId(),
                                row.getValues().getAsLong(activity.getString(R.string.tc_sch_profile_id)),
                                profile.getAsInteger(activity.getString(R.string.tc_vp_color_b)),
                                profile.getAsInteger(activity.getString(R.string.tc_vp_color_b)),
                                row.getValues().getAsInteger(activity.getString(R.string.tc_sch_hrmin)),
                                row.getValues().getAsInteger(activity.getString(R.string.tc_sch_rtcalarm_hrmin))
                                );
                	}
                }// if visible day
            	
                // move day of week- calendar
                workDayCal.add(Calendar.DAY_OF_MONTH, 1);
            }// for dd=7 loop days of week

            // Remembers this entry's time so the next entry can tell whether a new row starts.
            lastRow_hrmin=row.getValues().getAsInteger(activity.getString(R.string.tc_sch_hrmin));

        } // for(QueryRow row : ...)

        
        // show last row or nothing if there were no rows.
        if(lastRow_hrmin>=0 && lastRow_hrmin<2400){

        	// draw last row
    		rowllMaster=new LinearLayout(activity);        	
            // The last group is never closed by a time change inside the loop, so it is built
            // here; the 0..2399 check skips this when no entry was read and the value is still -1.
            rowllMaster.setOrientation(LinearLayout.HORIZONTAL);
        	
			buildRow(mode, activity, db, h, dateBtn_width, dateBtn_height, cells, lastRow_hrmin, rowllMaster,
					row_layoutParams, cellLayoutParams, btnLP_);
        	
            // reset the cells
            for(int dd=0; dd<7; dd++) {
                // Cleared so the array holds no entries from the finished grid.
                cells[dd]=null;
            }            
        	
        } // show last row or nothing if there were no rows.
             
    } // populateSchedule()

    /**
     * Fills the bar of weekday headers, starting with today.
     */
    public static void populateDateButtons(final Activity activity, AppConfigs config,
    									   final Handler h){
        // Today's weekday is kept before the loop moves the calendar forward, so the first header
        // can be marked as today.
        Calendar workDayCal = Calendar.getInstance();
        int todayWeekday=workDayCal.get(Calendar.DAY_OF_WEEK);
        // Noon is used as the time for each header date; only the date and weekday are shown.
        workDayCal.set(Calendar.SECOND, 0);
        workDayCal.set(Calendar.MINUTE, 0);
        workDayCal.set(Calendar.HOUR_OF_DAY, 12);
        // number of btn-s- 7 default=
        int btnNumber = 7;
        int dateBtnWidth = activity.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_width);
        int dateBtnMargin_h = activity.getResources().getDimensionPixelSize(R.dimen.absence_date_btn_rightMargin);
        final LinearLayout.LayoutParams dateBtn_lLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each header gets a right margin of dateBtnMargin_h, matching the two half margins around
        // each grid cell.
        dateBtn_lLP.setMargins(0, 0, dateBtnMargin_h, 0);
        dateBtn_lLP.width = dateBtnWidth;
        final LinearLayout.LayoutParams dateBtn_lLP2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dateBtn_lLP2.setMargins(0, 0, 0, 0);
        dateBtn_lLP2.width = dateBtnWidth;


        // clear the date buttons
        h.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout dateBtns=(LinearLayout) activity.findViewById(R.id.date_buttons_ll);
                // Clearing is queued before the seven add posts below, so the bar is rebuilt from
                // empty.
                dateBtns.removeAllViews();
            }
        });

        // Seven headers for seven consecutive days starting today, in the same order as the grid
        // columns.
        for (int day = 0; day < btnNumber; day++)
        {
            boolean active=false;
            // day numbers, 7 standing for Sunday
            if ("1,2,3,4,5,6,7".matches(".*[0-9].*"))
            {
                for (String dayText : "1,2,3,4,5,6,7".split(","))
                {
                    // Day numbers run Monday=1 to Sunday=7; 7 becomes 0 so that i+1 matches
                    // Calendar's numbering, where Sunday is 1 and Monday is 2.
                    int i = Integer.parseInt(dayText.trim());
                    if (i == 7)
                    {
                        i = 0;
                    }
                    if (i + 1 == workDayCal.get(Calendar.DAY_OF_WEEK))
                    {
                        active=true;
                        break;
                    }
                }
            }

            final LinearLayout dateBtnContainerLinear=new LinearLayout(activity);
            dateBtnContainerLinear.setOrientation(LinearLayout.VERTICAL);

            dateBtnContainerLinear.setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 0, activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV));
            // The today mark is true only for the first header, since seven consecutive days have
            // seven different weekdays.
            addDayHeader(activity, workDayCal, dateBtn_lLP2, dateBtnContainerLinear, active, (todayWeekday==workDayCal.get(Calendar.DAY_OF_WEEK)));

            h.post(new Runnable()
            {
                @Override
                public void run()
                {
                    LinearLayout dateBtns=(LinearLayout) activity.findViewById(R.id.date_buttons_ll);
                    dateBtns.addView(dateBtnContainerLinear, dateBtn_lLP);
                }
            });
            
            // Adding to DATE rolls over month and year ends.
            workDayCal.add(Calendar.DATE, 1);// go to the next day
        }
    } // populateDateButtons()

    /**
     * Adds the weekday name to the given container
     */
    private static void addDayHeader(Context context, Calendar date, LinearLayout.LayoutParams btnLP, LinearLayout addDayNameToThis, boolean mini, boolean todayMark)
    {
        // Builds the header text for one date and adds it to the given vertical container; the
        // today flag switches the text colour.
        TextView viewDayDate = new TextView(context);
        ThemeHelper.applyTextStyle(context, viewDayDate, R.style.dataForm_labelStyle);
        viewDayDate.setGravity(Gravity.CENTER);
        TextView viewWeekDay = new TextView(context);
        ThemeHelper.applyTextStyle(context, viewWeekDay, R.style.dataForm_labelStyle);
        viewWeekDay.setGravity(Gravity.CENTER);
        viewWeekDay.setPadding(context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
        viewDayDate.setTextColor(ThemeHelper.getColor(context, R.attr.mainCalDaysBarDayBtnTextColor));
        viewWeekDay.setTextColor(ThemeHelper.getColor(context, R.attr.mainCalDaysBarDayBtnTextColor));

        // Sunday headers get their own background attribute; all other days share one.
        addDayNameToThis.setBackgroundResource(ThemeHelper.getResourceId(context, (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? R.attr.calDaysBarDay7Btn : R.attr.calDaysBarDayBtn)));
        // Today's header overrides the normal text colour set above.
        if(todayMark) {
            viewDayDate.setTextColor(ThemeHelper.getColor(context, R.attr.mainCalDaysBarDayBtnTodayTextColor));
            viewWeekDay.setTextColor(ThemeHelper.getColor(context, R.attr.mainCalDaysBarDayBtnTodayTextColor));
        }

        viewDayDate.setText(String.format(Locale.getDefault(),"%te %tb",date, date));
        // Weekday names come from string resources, one per Calendar weekday constant.
        switch (date.get(Calendar.DAY_OF_WEEK))
        {
            case Calendar.MONDAY:
                viewWeekDay.setText(context.getString(R.string.text_weekday_Mon));
                break;
            case Calendar.TUESDAY:
                viewWeekDay.setText(context.getString(R.string.text_weekday_Tue));
                break;
            case Calendar.WEDNESDAY:
                viewWeekDay.setText(context.getString(R.string.text_weekday_Wed));
                break;
            case Calendar.THURSDAY:
                viewWeekDay.setText(context.getString(R.string.text_weekday_Thu));
                break;
            case Calendar.FRIDAY:
                viewWeekDay.setText(context.getString(R.string.text_weekday_Fri));
                break;
            case Calendar.SATURDAY:
                viewWeekDay.setText(context.getString(R.string.text_weekday_Sat));
                break;
            case Calendar.SUNDAY:
                viewWeekDay.setText(context.getString(R.string.text_weekday_Sun));
                break;

        }

                addDayNameToThis.addView(viewWeekDay, btnLP);
    }

    /**
     * Highlights or clears every button in one row that shows the given entry id. The search
     * covers only that row, which holds every weekday of one time, so an entry set on several days
     * lights up together. Other views in the row are skipped.
     */
    private static void setCellPressed(long dbId, LinearLayout rowllMaster, boolean isPressed){
        for (int i = 0; i < rowllMaster.getChildCount(); i++)
        {
            if (rowllMaster.getChildAt(i) instanceof ColorSwatchButton)
            {
                if(((ColorSwatchButton) rowllMaster.getChildAt(i)).getDbID() == dbId)
	                ((ColorSwatchButton) rowllMaster.getChildAt(i)).setHighlighted(isPressed);
            }
        }
    }
    
} // public class ScheduleGrid

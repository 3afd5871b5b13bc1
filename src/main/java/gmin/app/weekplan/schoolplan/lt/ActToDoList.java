package gmin.app.weekplan.schoolplan.lt;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gmin.app.weekplan.schoolplan.lt.history.ActHistoryLog;
import gmin.app.weekplan.schoolplan.lt.history.DlgAddHistClosingComment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import display.ScreenMetrics;

import app.schedule.ui.ConfirmDialog;
import app.schedule.ui.DateTimeFormats;
import app.schedule.ui.DbHelper;
import app.schedule.ui.HistoryTable;
import app.schedule.ui.ScheduleDialogs;
import app.schedule.ui.QueryRow;
import app.schedule.ui.ScheduleCellActions;
import app.schedule.ui.ThemeHelper;
import app.schedule.ui.TodoRepo;

/**
 * Shared state: showFilter and limitMode are set by the options dialog and read by the loading
 * code, and pendingEntryId links the check-box listener to okCallback.
 */
public class ActToDoList extends Activity {

    /**
     * Set when the launch intent carries "scs" == 1; when true, onResume starts no pulsing thread.
     */
    private boolean fromShortcut = false;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread;
     * buildRows runs in the background and needs it for every view change.
     */
    private Handler uiHandler;
    /**
     * Gate for the check-box listener: while false, the listener only restyles the row and writes
     * nothing to the database.
     */
    private boolean listenersEnabled;
    private Activity activity = this;
    private ScheduleCellActions helper;

	/**
	 * Read from the theme in onCreate and used by buildRows and the check-box listener to colour
	 * rows and to restore colours when an item is unchecked.
	 */
	static int nameTextColor,  descTextColor, dueTextColor, overdueColor, secondaryColor,
               soonColor, futureColor;

    int showFilter = 3;   // 2 == open items only, 3 == all items
    int limitMode = 6;    // 1 == today, 2 == 2 days, 3 == 7 days, 4 == one month, 6 == all data
    
    /**
     * Measured width of the most recently built check box; while it is still -1, adjustRowWidths
     * does nothing.
     */
    int checkBoxWidth = -1;  // used to adjust the row widths
    /**
     * rangeStart is the window start set by loadTasks, or -1 when limitMode is 6; pickedDateMillis
     * is only written by the date listener built in the constructor.
     */
    long rangeStart, pickedDateMillis;

    /**
     * Holds a single id, so checking a second box before answering the first confirmation replaces
     * it.
     */
    long pendingEntryId = -1; // entry waiting for confirmation
    /**
     * The thread started by the latest onResume; each resume creates a new one.
     */
    RefreshThread refreshThread;

    /**
     * SharedPreferences file and keys under which showFilter and limitMode persist between
     * launches.
     */
    String prefsName="tdp", showFilterKey = "vm", limitModeKey = "lm";

    /**
     * Builds a date listener that stores the picked day at 23:58:00 moved one week ahead, so
     * picking day D stores day D+7 at 23:58.
     */
    public ActToDoList(){
        DatePickerDialog.OnDateSetListener datePickerDialogListener = new DatePickerDialog.OnDateSetListener(){
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Years outside 1971–2100 leave pickedDateMillis unchanged.
                if (year >= 1971 && year <= 2100) {
                    // set date
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MINUTE, 58);
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    // one week after the picked date
                    cal.add(Calendar.WEEK_OF_YEAR, 1);

                    // store picked date
                    pickedDateMillis = cal.getTimeInMillis();
                }
            }
        };
    }

	/**
	 * Wraps the pulsing runnable; the runnable finds its own stopped flag by casting
	 * Thread.currentThread(), so it must run on this thread type.
	 */
	class RefreshThread extends Thread {
	    private boolean animating = false;
	    private boolean stopped = false;

        RefreshThread(Runnable runnable){
            super(runnable);
            this.animating = false;
        }
	    
        public boolean isAnimating() {
            return animating;
        }
        public void setAnimating(boolean animating) {
            this.animating = animating;
        }
	}
	
	// fit rows to the screen width
	private void adjustRowWidths(){
	    // No check box has been measured yet, so there is no width to subtract.
	    if (this.checkBoxWidth <= 0){ 
	        return;
	    }
	    // Leaves 1.5 check-box widths for the check-box column; for example, a 1080 px screen and
	    // a 96 px box give 1080 − 144 = 936 px.
	    int minRowWidth = (int)(ScreenMetrics.getScreenWidth(this.activity) - this.checkBoxWidth*1.5f);
	    if (minRowWidth <= 10){
	        return;
	    }
	    
        // Only LinearLayout children are rows; any other child is skipped.
        for (int i=0; i<((LinearLayout)this.activity.findViewById(R.id.text_rows_ll)).getChildCount(); i++){
            if (!(((LinearLayout)this.activity.findViewById(R.id.text_rows_ll)).getChildAt(i) instanceof LinearLayout)){
                continue;
            }
            LinearLayout row = ((LinearLayout)((LinearLayout)this.activity.findViewById(R.id.text_rows_ll)).getChildAt(i));
                    
            if (minRowWidth > 10){
                row.setMinimumWidth(minRowWidth);
            }
        }
    }
	
	/**
	 * Colours are read before setContentView, and the title feature is requested before it too,
	 * because Android rejects window features requested after content is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this.activity);
		overdueColor    = ThemeHelper.getColor(this.activity, R.attr.textColor_d1);
		secondaryColor = ThemeHelper.getColor(this.activity, R.attr.textColor_d2);
		soonColor = ThemeHelper.getColor(this.activity, R.attr.textColor_d4);
		futureColor = ThemeHelper.getColor(this.activity, R.attr.textColor_r7);
		ThemeHelper.getColor(this.activity, R.attr.textOrangeColor);
		ThemeHelper.getColor(this.activity, R.attr.textLightPurpleColor);
		// other fg colors
		nameTextColor   = ThemeHelper.getColor(this.activity, R.attr.textWhiteColor);
		ThemeHelper.getColor(this.activity, R.attr.textOrangeColor);
		descTextColor  = ThemeHelper.getColor(this.activity, R.attr.textColor_r1);
		dueTextColor  = ThemeHelper.getColor(this.activity, R.attr.textColor_r2);
		ThemeHelper.getColor(this.activity, R.attr.textColor_r3); // un-used
		ThemeHelper.getColor(this.activity, R.attr.textColor_r4); // un-used	
		ThemeHelper.getColor(this.activity, R.attr.textColor_r5); // un-used	
		ThemeHelper.getColor(this.activity, R.attr.textColor_r6); // un-used	
        	
		// Must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title
		
        setContentView(R.layout.todo_tasks_act);

        if (this.getIntent() != null){
    		// An "scs" value of 1 marks a start from a shortcut.
    		int howStarted = this.getIntent().getIntExtra("scs", 0);
    		if (howStarted == 1){this.fromShortcut = true; }
        }
 
        // Bound to the main looper because onCreate runs on the UI thread.
        this.uiHandler = new Handler();
        listenersEnabled = false;
        
        // read params
        try{
    		// Defaults are 3 (all items) and 6 (no limit); any exception leaves the field
    		// initialisers in place.
    		SharedPreferences prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            this.showFilter = prefs.getInt(this.showFilterKey, 3);
            this.limitMode = prefs.getInt(this.limitModeKey, 6);
        }catch(Exception e){
        }
        
        findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
	    		// Reruns the whole query and rebuilds every row.
	    		refresh();
			}});
        
		// handle OK button
	    findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            // Closes with RESULT_CANCELED and an empty intent.
	            Intent callerIntent = new Intent();
	            setResult(RESULT_CANCELED, callerIntent);
	            finish();
	        }
	    });
	    // handle CREATE button
	    findViewById(R.id.create_btn).setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Intent i = new Intent(activity, ActEditToDoEntry.class);
	            startActivity(i);
	        }
	    });

		//handle menu button click
		findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener(){
			// The options dialog reports the pressed button's id to optionsCallback in msg.arg1.
			public void onClick(View v){
			// show options dialog
				ScheduleDialogs.showDialog(activity,
						optionsCallback, R.layout.todo_act_opts_dlg,
						new int[]{R.id.what2show_btn, R.id.listLength_btn, R.id.todoOrder_btn, R.id.act_opt_history},
						activity.getString(R.string.app_options_label_text), Gravity.BOTTOM);
			}
		});

		(this.helper = new ScheduleCellActions()).init(this.activity);
	}
	
	
	/**
	 * Handles two levels of dialog: top-level ids open a sub-dialog that reports back to this same
	 * callback, while leaf ids set showFilter or limitMode and call refresh, which also saves
	 * them. Any unmatched id, such as dlg_cancel_btn, changes nothing; every path returns true.
	 */
	final Handler.Callback optionsCallback = new Handler.Callback(){
	    public boolean handleMessage(Message msg){
		int key = msg.arg1;
		switch (key){
		// 2 hides done items at the next build.
		case R.id.what_open_only:
                showFilter = 2;  
		    refresh();
		    return true; 
		    
		case R.id.what_all:
		    showFilter = 3;  
    		    refresh();
		    return true; 		    
		    
		// limitMode values map to the windows computed in loadTasks: 1 today, 2 two days, 3 one
		// week, 4 one month, 6 no limit.
		case R.id.limit_today:
		    limitMode = 1;  
                    refresh();
		    return true; 

		case R.id.limit_in2days:
		    limitMode = 2;  // next 2 days
                    refresh();
		    return true; 

		case R.id.limit_in7days:
	            limitMode = 3;  // next week
                    refresh();
		    return true; 

		case R.id.limit_inMonth:
		    limitMode = 4;  // next month
                    refresh();
		    return true; 

		case R.id.limit_all:
		    limitMode = 6;  // ALL (no limit)
                    refresh();
		    return true; 
		    
                // Opens the show-filter sub-dialog, whose choices come back to this callback.
                case R.id.what2show_btn:
                    ScheduleDialogs.showDialog(activity,  optionsCallback,
                        R.layout.todo_what_dlg, new int[]{R.id.what_open_only, R.id.what_all,R.id.dlg_cancel_btn},
                        activity.getString(R.string.text_Data), Gravity.CENTER);
                    
                    return true;
                    
		case R.id.listLength_btn:
                    ScheduleDialogs.showDialog(activity,  optionsCallback,
                        R.layout.todo_limit_dlg, new int[]{R.id.limit_today, R.id.limit_in2days, R.id.limit_in7days, R.id.limit_inMonth, R.id.limit_all, R.id.dlg_cancel_btn},
                        activity.getString(R.string.text_Limit), Gravity.CENTER);
                    return true;

                // onActivityResult does nothing with these request codes; the list reloads because
                // onResume calls refresh when this activity returns to the front.
                case R.id.todoOrder_btn: {
                    Intent i = new Intent(ActToDoList.this.getApplicationContext(), ActSetTodoListOrder.class);
                    ActToDoList.this.startActivityForResult(i, 14564);}
                    return true;

                case R.id.act_opt_history: {
                    Intent i = new Intent(activity, ActHistoryLog.class);
                    ActToDoList.this.startActivityForResult(i, 23037);}
                    return true;
            }
	    return true;
	}
    };
    
    /**
     * Only the OK button deletes the pending entry; any other key returns without clearing
     * pendingEntryId, and the entry stays marked done from the check-box listener.
     */
    Handler.Callback okCallback = new Handler.Callback(){
        public boolean handleMessage(Message msg){
            int key = msg.arg1;

            if (key == R.id.ok_btn){
                if (pendingEntryId != -1){
                    DbHelper dbh =  new DbHelper(ActToDoList.this.getApplicationContext());
                    TodoRepo.deleteEntry(pendingEntryId, activity, dbh);
                    dbh.close();
                }
                // Cleared so a later OK without a new check deletes nothing.
                pendingEntryId = -1;
                refresh();
                return false;
            }
            return false;
        }
    };

    /**
     * Results need no handling here because onResume reloads the list on return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Re-applies row minimum widths using the new screen width.
        adjustRowWidths();
    }

	@Override
	protected void onResume() {
		super.onResume();

    	// refresh builds rows asynchronously, so adjustRowWidths below only touches rows already
    	// on screen; new rows set their own minimum width in buildRows.
    	refresh();

    	adjustRowWidths();
	
	    if (!this.fromShortcut){
        	this.refreshThread = new RefreshThread(
    				new Runnable(){ 
    					public void run() {
    			            // Every 1.5 s this posts a pass over the text rows. It clears each
    			            // cell's animation and restarts it only on cells tagged "td0", which
    			            // are deadline cells due today and not checked. The same rows get the
    			            // colour animator. onPause and onDestroy end the loop through the
    			            // stopped flag of this thread, not of a newer one in refreshThread.
    			            RefreshThread self = (RefreshThread) Thread.currentThread();
    			            while (!self.stopped) {
    			            	// animating is set to true before start, so every pass posts the
    			            	// animation work.
    			            	if (self.isAnimating()){
    			            		uiHandler.post(
    			            				new Runnable(){
    			            					public void run(){
    			            			    	// Loaded once per pass and shared by all cells
    			            			    	// tagged for this pass.
    			            			    	Animation pulse = AnimationUtils.loadAnimation(ActToDoList.this.getApplicationContext(), R.anim.todo_today_anim_fo3);
    				            				for (int i=0; i<
    				            						((LinearLayout)activity.findViewById(R.id.text_rows_ll)).getChildCount(); i++){
    				            					if (!(
    				            						((LinearLayout)activity.findViewById(R.id.text_rows_ll)).getChildAt(i) instanceof LinearLayout
    				            						)){
    				            						continue;
    				            					}
    				                                LinearLayout subView = ((LinearLayout)((LinearLayout)activity.findViewById(R.id.text_rows_ll)).getChildAt(i));
    				                                
    				                                for (int j=0; j < subView.getChildCount(); j++){
    		                                            if (subView.getChildAt(j) instanceof TextView){
        				                                	((TextView)subView.getChildAt(j)).setAnimation(null);
    		                                            	if (((TextView)subView.getChildAt(j)).getContentDescription() == null){
        				                                		continue;
    		                                            	}
    		                                            	if (!((TextView)subView.getChildAt(j)).getContentDescription().equals("td0")){
        				                                		continue;
    		                                            	}
    		                                            	
    	    				                                // animate the cell
    		                                            	((TextView)subView.getChildAt(j)).startAnimation(pulse);
    		                                            	
    	    				                                // update row background
            				                                  AnimatorSet set = (AnimatorSet)AnimatorInflater.loadAnimator(activity, R.animator.todo_today_anim_color);  
            				                                  // The colour animator targets the whole row, not
            				                                  // only the deadline cell.
            				                                  set.setTarget(subView);
            				                                  set.start();
    		                                            }
    				                                }
    				            				}
    			            					}});
    			            	}
    			            	try{
    			            		// Interruptions are swallowed; the loop ends only through the
    			            		// stopped flag, so it can run up to 1.5 s after the flag is
    			            		// set.
    			            		Thread.sleep(1500);
    			            	}catch(Exception ie){}
    			            }
                        }
                    }); // runnable
        	
        	// Set before start so the first pass already animates.
        	this.refreshThread.setAnimating(true);
		    this.refreshThread.start();
	    }
	}
	
    
	@Override
    protected void onStart() {
        super.onStart();
        // Writes "alen" = false to the preferences file named after the package on every start;
        // commit writes synchronously.
        SharedPreferences prefs = this.getSharedPreferences(
    			this.getApplicationContext().getPackageName(),
    			Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("alen", false);
    	editor.commit();
    }

	@Override
	protected void onDestroy() {
		if (this.refreshThread != null){
			try{
				// Ends the loop of the current thread; a later onResume starts a fresh one.
				this.refreshThread.stopped = true;
			}catch(Exception e){}    	}
		super.onDestroy();
    }
	
    @Override
    protected void onPause() {
    	if (this.refreshThread != null){
    		try{
    			// Ends pulsing while the activity is hidden; onResume starts a new thread.
    			this.refreshThread.stopped = true;
    		}catch(Exception e){}    	}
        super.onPause();
    }
    
    /**
     * Runs on the UI thread: settings are saved and icons set before the background load, and the
     * spinner is shown by a post that reaches the queue before any posts from buildRows.
     */
    private void refresh(){
    	// compute the limit end
    	this.computeLimitEnd();
    	
    	// save filters and update icons
    	this.saveFiltersAndIcons();
    	
    	this.uiHandler.post(
        	new Runnable() { public void run() {
                ((RelativeLayout) activity.findViewById(R.id.running_circle_progress_rl)).setVisibility(View.VISIBLE);
	    	}});
        // Each call starts its own task.
        new LoadTasksTask().execute(new Void[0]);
    }
    
    /**
     * Runs on LoadTasksTask's background thread. It builds a window around today's midnight: for
     * limitMode 3 the window runs from six days before to seven days after, 13 days in all. Mode 6
     * opens the window fully, and any other mode leaves both ends at today's midnight.
     */
    private void loadTasks(){

        // calc dates
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        // The seconds field is set to 5, so today falls a few seconds after midnight and stays
        // before any item due later that day.
        todayCal.set(Calendar.SECOND, 5);
        long today = todayCal.getTimeInMillis();

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 1);
        cal.setTimeInMillis(today);
        // move cal to start range
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        // Start moves back 0 days for today, 1 for two days, 6 for a week, or one month, always
        // from midnight.
        if (this.limitMode == 1){ cal.add(Calendar.DAY_OF_MONTH, 0); } // 0days = only today
        else if (this.limitMode == 2){ cal.add(Calendar.DAY_OF_MONTH, -1);
        } else if (this.limitMode == 3){ cal.add(Calendar.DAY_OF_MONTH, -6);
        } else if (this.limitMode == 4){ cal.add(Calendar.MONTH,-1);
        }
        this.rangeStart = cal.getTimeInMillis();

        cal.setTimeInMillis(today);
        // move cal to end range
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        
        // End moves forward to the following midnight: +1 day for today, +2 days, +7 days, or one
        // month.
        if (this.limitMode == 1){
            cal.add(Calendar.DAY_OF_MONTH, 0+1);
        } else if (this.limitMode == 2){ cal.add(Calendar.DAY_OF_MONTH, 1+1);
        } else if (this.limitMode == 3){ cal.add(Calendar.DAY_OF_MONTH, 6+1);
        } else if (this.limitMode == 4){ cal.add(Calendar.MONTH, 1);
        }
        long limitFuture = cal.getTimeInMillis();
       
        // -1 and Long.MAX_VALUE make the range filter in buildRows let every dated item through.
        if (this.limitMode == 6){
            // select actually "No limits"
            limitFuture = Long.MAX_VALUE;
            this.rangeStart = -1;
        }

    	// do action
	    DbHelper dbh =  new DbHelper(this.getApplicationContext());
    	// The connection is closed before building rows, which only use the returned values.
    	ArrayList<QueryRow> entries = TodoRepo.queryEntries(this.rangeStart, limitFuture, this.activity, dbh, 0);
    	dbh.close();

        // buildRows filters again with the same window and computes day distances from today.
        buildRows(entries, limitFuture, today);
    }
    
    /**
     * doInBackground runs loadTasks off the UI thread; all visible work inside it reaches the UI
     * through uiHandler posts, so the Integer result is not used here.
     */
    class LoadTasksTask extends AsyncTask<Void, Void, Integer> {
        public LoadTasksTask(){
        }
    
        @Override
        protected Integer doInBackground(Void... v) {
            loadTasks();
            return 1;
          }

        @Override
        protected void onPreExecute() {
        }
        
        @Override
        protected void onPostExecute(Integer result) {
        }
    }

    /**
     * Carries the entry's database id so its listener updates the right row.
     */
    class EntryCheckBox extends CheckBox {
    	private long entryId;
    	
        public EntryCheckBox(Context ctx, long entryId) {
            super(ctx);
            this.entryId = entryId;
        }

        public long getEntryId(){
        	return this.entryId;
        }
        
	}
    
    /**
     * Writes the completion time (now), the due time and the group, item name and description into
     * the history table, then opens a dialog for a closing comment on the new history row.
     */
    private void logCompletion(long tdEntryID,
            long dueTimeMillis, String scheduleName, String itemName, String itemDesc, String text3){
        ContentValues vals = new ContentValues();
        vals.put(this.getString(R.string.tc_hist_complete_ts), System.currentTimeMillis());
        vals.put(this.getString(R.string.tc_hist_td_due_ts), dueTimeMillis);
        
        vals.put(this.getString(R.string.tc_hist_grp_name), scheduleName);
        vals.put(this.getString(R.string.tc_hist_item_name), itemName);
        vals.put(this.getString(R.string.tc_hist_item_desc), itemDesc);
        
        DbHelper dbh =  new DbHelper(this.activity);
        long historyRowId = HistoryTable.insertEntry(vals, this.activity, dbh);
        dbh.close();
        
        // open an activity where the user can add a closing comment to the history item
        Intent intentc = new Intent(this.activity, DlgAddHistClosingComment.class);
        // "id" is the new history row id and "md" is 1.
        intentc.putExtra("id", historyRowId);
        intentc.putExtra("md", 1);
        startActivity(intentc);
    }
    
	/**
	 * Runs on the background thread. It builds each row's views there and posts every attach to
	 * uiHandler; because the main looper runs posts in order, the clear comes first and the
	 * spinner hide comes last. For each entry it counts calendar days to the due date, filters,
	 * builds a check-box row and a text row, and wires the listeners.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void buildRows(final ArrayList<QueryRow> entries, final long limitFutureMillis, final long todayInMillis){
        // row cell layoutParams
		android.widget.LinearLayout.LayoutParams cellParams = 
				new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);        
    	cellParams.setMargins(0, 0, 0, 0);
    	cellParams.gravity = Gravity.CENTER_VERTICAL;

        // check-box row layoutParams
    	android.widget.LinearLayout.LayoutParams lParamsCheckBox = 
				new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						(int)(getResources().getDimensionPixelSize(R.dimen.edit_text_height)*1.07f));
		lParamsCheckBox.setMargins(0, 0, 0, 0);
		lParamsCheckBox.gravity = Gravity.CENTER_VERTICAL;
		
		// text row layoutParams
		android.widget.LinearLayout.LayoutParams lParamsLastRow = 
				new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
						(int)(getResources().getDimensionPixelSize(R.dimen.edit_text_height)*1.07f)); 
		lParamsLastRow.setMargins(0, 0, 0, 0);
		lParamsLastRow.gravity = Gravity.CENTER_VERTICAL;

		// single-pixel layoutParams
		android.widget.LinearLayout.LayoutParams lParamsOnly1 = 
				new android.widget.LinearLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
		lParamsOnly1.setMargins(0, 0, 0, 0);
		lParamsOnly1.gravity = Gravity.CENTER_VERTICAL;

		final int grey     = ThemeHelper.getColor(activity, R.attr.textGrayColor);
		ThemeHelper.getResourceId(activity, R.attr.formButtonBackground);

    	// clean UI
    	this.uiHandler.post(new Runnable(){ public void run() {
            ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).removeAllViews();
            ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).setVisibility(View.VISIBLE);

            ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).removeAllViews();
    	}});
    	
        Calendar todayCal = Calendar.getInstance();
        Calendar cursorCal = Calendar.getInstance();

        // With no result the lists stay empty and only the spinner is hidden.
        if (entries == null){
        	this.uiHandler.post(
                	new Runnable() { public void run() {
                        ((RelativeLayout) activity.findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
        	    	}});
        	return;
        }
        
        todayCal.setTimeInMillis(todayInMillis);
        Calendar today = Calendar.getInstance();
        Calendar cursorLimitFuture = Calendar.getInstance();
        Iterator<QueryRow> sqlIt =  entries.iterator();
    	int rowIdx = 0;        
        // Looks up the platform's standard check-box drawable by name.
        int checkBoxButton = Resources.getSystem().getIdentifier("btn_check","drawable", "android");
        
        while (sqlIt.hasNext()){
        	final QueryRow r = sqlIt.next();
            // A due value of -1 means the entry has no due time.
            final long itemDue = r.getValues().getAsLong(activity.getString(R.string.tc_td_due_ts));

            // calculate days from deadline
            String deadline = "";
	    	if (itemDue != -1){
                	cursorCal.setTimeInMillis(itemDue);
	    		deadline += DateTimeFormats.formatTime(this.activity, cursorCal);
	    	} else {
	    		cursorCal.setTimeInMillis(System.currentTimeMillis());
	    		cursorCal.set(Calendar.SECOND, 0);
	    		cursorCal.set(Calendar.MINUTE, 0);
	    		cursorCal.set(Calendar.HOUR_OF_DAY, 0);
	    	}
	    	
	    	cursorCal.set(Calendar.SECOND, 0);
            
                todayCal.set(Calendar.SECOND, 0);
            
            long distance = 0;

            // Steps one calendar day at a time from today to the due day. An item due tomorrow at
            // 09:00 gives 1, one due later today gives 0 (today sits just after midnight), and one
            // due yesterday gives -1. After 5370 steps in either direction the loop stops at
            // ±5371.
            if (itemDue != -1){
    	        todayCal.setTimeInMillis(todayInMillis);
                    todayCal.set(Calendar.SECOND, 0);

                    if (todayInMillis < itemDue){
	                int maxDistance = 5370;
	                while (true){
	                	if (todayCal.get(Calendar.YEAR) == cursorCal.get(Calendar.YEAR) &&
	                			todayCal.get(Calendar.MONTH) == cursorCal.get(Calendar.MONTH) &&
	                				todayCal.get(Calendar.DAY_OF_MONTH) == cursorCal.get(Calendar.DAY_OF_MONTH)){
	                		break;
	                	}
						todayCal.add(Calendar.DAY_OF_MONTH, 1); // step forward one day
						distance++;
						if (distance > maxDistance){
							// stop if the loop is executing too many times
							break;
						}
					}
				} else {
	                int maxDistance = -5370;
	                while (true){
	                	if (todayCal.get(Calendar.YEAR) == cursorCal.get(Calendar.YEAR) &&
	                			todayCal.get(Calendar.MONTH) == cursorCal.get(Calendar.MONTH) &&
	                				todayCal.get(Calendar.DAY_OF_MONTH) == cursorCal.get(Calendar.DAY_OF_MONTH)){
	                		break;
	                	}
	                	todayCal.add(Calendar.DAY_OF_MONTH, -1); // step back one day
						distance--;
						if (distance < maxDistance){
							// stop if the loop is executing too many times
							break;
						}
					}
				}
			}

            // filter items for screen
            if (
                    (itemDue != -1 && (itemDue < this.rangeStart || itemDue > limitFutureMillis)) || // out-of-range items
                    ((this.showFilter == 2) && // only check if show-filter is applied
                     (r.getValues().getAsInteger(this.activity.getString(R.string.tc_td_isdone)) == 1)
                    )
               ){
            	continue;
            }
    		final TextView deadlineView = new TextView(this.activity);
            final TextView descView = new TextView(this.activity);
            final TextView nameView =new TextView(this.activity);
            final TextView timeView = new TextView(this.activity);
            
            ThemeHelper.applyTextStyle(this.activity, deadlineView, R.style.dataForm_labelStyle);
            ThemeHelper.applyTextStyle(this.activity, descView, R.style.dataForm_labelStyle);
            ThemeHelper.applyTextStyle(this.activity, nameView, R.style.dataForm_labelStyle);

            String distanceText = "";
            // Future days get a leading "+", so the text reads "+3", "0" or "-2".
            if (distance > 0){
            	distanceText += "" + '+';
            }
            distanceText += distance;
            
            // pick the start color from the day distance
            int startC = futureColor;
            if (distance == 0) { 
            	if (itemDue == -1){
                    startC =  ThemeHelper.getColor(this.activity, R.attr.textLightPurpleColor);
            	}else{
            	    startC = ThemeHelper.getColor(this.activity, R.attr.textOrangeColor);
            	}
            } else if (distance < 0) { startC = overdueColor;
            } else if (distance == 1) { startC = soonColor;
            }
        
            deadlineView.setTextColor(startC);
            // Undated items keep distance 0 but show no deadline cell.
            if (itemDue == -1){
                deadlineView.setText("");
                deadlineView.setVisibility(View.GONE);
            } else {
            	if (distance == 0){
                    // "td0" marks the cell for the pulsing thread.
                    deadlineView.setContentDescription("td0");
                }
                deadlineView.setText(distanceText);
                deadlineView.setMinEms(2);
            }
            deadlineView.setMaxLines(1);
            deadlineView.setEllipsize(TruncateAt.END);
            deadlineView.setGravity(Gravity.CENTER);
            deadlineView.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0,
                    getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
            
    		final EntryCheckBox cb = new EntryCheckBox(this.activity.getApplicationContext(), r.getId());
    		cb.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    		cb.setPadding(0, 0, 0, 0);
    		// Cleared before the checked state is set so setting it triggers no listener.
    		cb.setOnCheckedChangeListener(null);  // ensure no interference in initialization
    		cb.setButtonDrawable(checkBoxButton);
    		cb.measure(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
            // Each row overwrites this, so the last measured box sets the width used by
            // adjustRowWidths.
            checkBoxWidth = cb.getMeasuredWidth();
            
    		// The flag is false around setChecked, so the listener only restyles the row; both the
    		// post and user taps run on the UI thread, so no tap can see the flag false mid-post.
    		uiHandler.post(new Runnable(){ public void run() {
	    		// disable listeners during initialization
				listenersEnabled = false;
                    cb.setChecked(r.getValues().getAsInteger(activity.getString(R.string.tc_td_isdone)) != 0);

                // enable listeners
                listenersEnabled = true;
	    	}});

            // Kept so unchecking can restore the row's original deadline colour.
            final int finalColor = startC;
    		String name = r.getValues().getAsString(activity.getString(R.string.tc_td_name));
    		// replace \n by space
    		String desc = r.getValues().getAsString(activity.getString(R.string.tc_td_desc)).replace("\n", " ");
    		// limit lengths
    		if (name.trim().length() > 45){
    		    // remove the rest
    			name = name.substring(0, 40) + " ...";
    		}

    		if (desc.trim().length() > 125){
    		    // remove the rest
    			desc = desc.substring(0, 120) + " ...";
    		}

            final TextView nameTv = nameView;
    		// Checking greys the row and drops "td0" so pulsing stops. When listenersEnabled is
    		// true it also sets isdone to 1, records the entry for okCallback, shows the
    		// confirmation and logs history. Unchecking restores colours, re-tags a "0" deadline
    		// and sets isdone to 0.
    		cb.setOnCheckedChangeListener(
    				new CompoundButton.OnCheckedChangeListener(){
    					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){

            				ContentValues vals = new ContentValues();
							if (isChecked){
								
                                deadlineView.setTextColor(grey);
                                deadlineView.setContentDescription(null);
                                nameTv.setTextColor(grey);
				            	descView.setTextColor(grey);
							    timeView.setTextColor(grey);

   				            	descView.setAlpha(0.75f);
        			            nameTv.setAlpha(0.75f);
            			        deadlineView.setAlpha(0.75f);
				            	timeView.setAlpha(0.75f);
	           				
	           				if (listenersEnabled){
					            vals.clear();
					            vals.put(activity.getString(R.string.tc_td_isdone), 1); // yes done
					            DbHelper dbh  = new DbHelper(getApplicationContext());
								TodoRepo.updateEntry(cb.getEntryId(), vals, activity, dbh);
								dbh.close();
							
								// ask user to confirm
			                    pendingEntryId = cb.entryId;
								
			                    // Anchored to the name view; only OK reaches the delete branch of
			                    // okCallback.
			                    ConfirmDialog.show(nameTv, r.getValues().getAsString(activity.getString(R.string.tc_td_name)), okCallback, false);
			                    
			                    // keep a history log copy
			                    logCompletion(r.getId(), r.getValues().getAsLong(getString(R.string.tc_td_due_ts)), "", r.getValues().getAsString(getString(R.string.tc_td_name)),
			                            r.getValues().getAsString(getString(R.string.tc_td_desc)), "");
							}
			            } else {
                            deadlineView.setTextColor(finalColor);
				            // A deadline that reads "0" is due today, so it is tagged again to
				            // resume pulsing.
				            if (deadlineView.getText().toString() != null){
					            if (deadlineView.getText().toString().trim().equals("0")){
					            	deadlineView.setContentDescription("td0");
					            }
				            }
				            nameTv.setTextColor(nameTextColor);
				            descView.setTextColor(descTextColor);
                            timeView.setTextColor(dueTextColor);

			                descView.setAlpha(1.0f);
			                nameTv.setAlpha(1.0f);
			                deadlineView.setAlpha(1.0f);
			                timeView.setAlpha(1.0f);
                    		
				            if (listenersEnabled){
				            	vals.clear();
				            	vals.put(activity.getString(R.string.tc_td_isdone), 0); // not done
						            
                                DbHelper dbh =  new DbHelper(getApplicationContext());
								TodoRepo.updateEntry(cb.getEntryId(), vals, activity, dbh);
								dbh.close();
				            }
				        }
					}
				});

            ThemeHelper.applyTextStyle(this.activity, timeView, R.style.dialog_menu_item_style);
    		// The time cell is filled only for dated items and is added to the row only in that
    		// case.
    		if (itemDue != -1){
                timeView.setMinEms(DateTimeFormats.is24HourFormat(this.activity) ? 3 : 4);  // decide for width
    			timeView.setTextColor(dueTextColor);
    			timeView.setMaxLines(1);
	    		timeView.setText(deadline);
    			timeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                timeView.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0,
                        getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
    		}
    		nameView.setTextColor(nameTextColor);
    		nameView.setText(name);
    		nameView.setMaxLines(1);
    		nameView.setEllipsize(TruncateAt.END);
    		nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            nameView.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0,
                    getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
    		
    		descView.setTextColor(descTextColor);
    		descView.setText(desc);  // description
    		descView.setMaxLines(1);
    		descView.setEllipsize(TruncateAt.END);
    		descView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            descView.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0,
                    getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 0);
    		
			CheckBox cb2 = new CheckBox(this.activity);  // dummy
			cb2.setWidth(1);
    		cb2.setButtonDrawable(checkBoxButton);

    		// layout for check-box (to be added into 1st row)
    		android.widget.LinearLayout.LayoutParams lParamsCheckBox2 = 
    				new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		lParamsCheckBox2.gravity = Gravity.CENTER;
    		lParamsCheckBox2.setMargins(0, 0, 
    				getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
    		
			// Check-box rows go into cb_rows_ll and text rows into text_rows_ll; the two lists
			// match only by order and equal row height.
			final LinearLayout linearLayoutCheckBoxRow1 = new LinearLayout(this.activity);
			linearLayoutCheckBoxRow1.setOrientation(LinearLayout.HORIZONTAL);
			linearLayoutCheckBoxRow1.setPadding(0, 0, 0, 0);

    		linearLayoutCheckBoxRow1.addView(cb, lParamsCheckBox2);
    		
    		final LinearLayout textRow = new LinearLayout(this.activity);
    		textRow.setOrientation(LinearLayout.HORIZONTAL);
    	    // Same formula as adjustRowWidths, using the width just measured.
    	    if (this.checkBoxWidth > 10){
    	        int minRowWidth = (int)(ScreenMetrics.getScreenWidth(this.activity) - this.checkBoxWidth*1.5f);
    	        if (minRowWidth > 10){
    	            textRow.setMinimumWidth(minRowWidth);
    	        }
    	    }

            // rowIdx counts only rows that passed the filter, because skipped entries continue
            // before the increment.
            textRow.setContentDescription("tr_" + rowIdx);
    		
    		// On press the row is highlighted and pulsing stops; on release or cancel the
    		// highlight is removed and a "0" deadline is re-tagged if the item is unchecked. A
    		// release opens the editor only when the press lasted 20–500 ms: a 300 ms tap opens
    		// it, a 600 ms hold does not. Every event is consumed.
    		final View.OnTouchListener touchView = new View.OnTouchListener(){
				long downTime;
				
				public boolean onTouch(View v, MotionEvent event) {
				    // perform action only on up (finger-up) event
				    if (event.getAction() == MotionEvent.ACTION_DOWN) {
				        // stop the animation while touched
				        downTime = System.currentTimeMillis();
				        deadlineView.setContentDescription(null);
				        
				        textRow.setBackgroundColor(0x55a9a9a9); // semi-transparent grey
				    }
				    else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
	                    // The alpha byte of 0xc0c0c0 is zero, so the colour is fully transparent.
	                    textRow.setBackgroundColor(0xc0c0c0); // transparent
	                    
	                    if (!cb.isChecked()){
					        String deadlineText = deadlineView.getText().toString();
				            if (deadlineText != null){
					            if (deadlineText.trim().equals("0")){
					                deadlineView.setContentDescription("td0");
					            }
				            }				        	
				        }
				    }
				    else if (event.getAction() == MotionEvent.ACTION_UP) {
	                    textRow.setBackgroundColor(0xc0c0c0); // transparent
				    
	                    if (!cb.isChecked()){
					        String deadlineText = deadlineView.getText().toString();
				            if (deadlineText != null){
					            if (deadlineText.trim().equals("0")){
					                deadlineView.setContentDescription("td0");
					            }
				            }				        	
				        }
	                    
	                    // do not register click on too short a touch
				        if (System.currentTimeMillis() - downTime < 20){
				            return false;
				        }

				        // do not click on long-press
				        if ((System.currentTimeMillis() - downTime) > 500){
				            return false;
				        }

				        Intent intent = new Intent(activity, ActEditToDoEntry.class);
			            // The editor receives the entry id as a boxed Long under "id".
			            intent.putExtra("id", new Long(r.getId()));
					    startActivity(intent);
				    }
				        return true;
				        
				}};  // end o touch
			
			textRow.setOnTouchListener(touchView);

			textRow.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
		    		0,
		    		0);
			textRow.setGravity(Gravity.CENTER_VERTICAL);
			       
    	    // Assembled on the UI thread: done items are greyed at 0.75 alpha, the check-box row
    	    // is added, then the text row's cells in the order deadline, time (dated items only),
    	    // name and description.
    	    uiHandler.post(new Runnable(){ public void run() {
    	        
                            if (r.getValues().getAsInteger(activity.getString(R.string.tc_td_isdone)) == 1){
                                deadlineView.setTextColor(grey);
                                descView.setTextColor(grey);
                                nameTv.setTextColor(grey);
                                timeView.setTextColor(grey);
                                
                                deadlineView.setAlpha(0.75f);
                                descView.setAlpha(0.75f);
                                nameTv.setAlpha(0.75f);
                                timeView.setAlpha(0.75f);
                            } else {
                                deadlineView.setAlpha(1.0f);
                                descView.setAlpha(1.0f);
                                nameTv.setAlpha(1.0f);
                                timeView.setAlpha(1.0f);
                            }

                            // add the check-box row
    	        	((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).
    	        	    addView(linearLayoutCheckBoxRow1, lParamsCheckBox);
    	        	
       				textRow.addView(deadlineView, cellParams);
                    if (itemDue != -1){ textRow.addView(timeView, cellParams); }
                    textRow.addView(nameTv, cellParams);
                    textRow.addView(descView, cellParams);

                    // add row backgrounds
                    textRow.setBackgroundResource(R.drawable.td_row_selector);

                    // add row on screen
                    ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).addView(textRow, lParamsLastRow);
                    
    	        	((LinearLayout) activity.findViewById(R.id.text_rows_ll)).invalidate();
	    	}});
			
    	    rowIdx++;
        }

    	// Queued after every row post, so the spinner disappears only once all rows are attached.
    	this.uiHandler.post(
	        	new Runnable() { public void run() {
	                ((RelativeLayout) activity.findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
			}});
    }  // end of build rows  
   
    /**
     * Saves both settings so the next onCreate restores them, then sets the two header icons; a
     * limitMode outside 1–4 and 6 leaves the limit icon unchanged.
     */
    private void saveFiltersAndIcons() {

        // save filters
        try{
            SharedPreferences prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(this.showFilterKey, this.showFilter);
            editor.putInt(this.limitModeKey, this.limitMode);
            editor.commit();
        }catch(Exception e){
        }

        if (this.showFilter == 2){
            ((ImageView)this.findViewById(R.id.hdr_ico_viewdone)).setImageResource(R.drawable.ic_tdl_notdoneonly);
        } else {
        	((ImageView)this.findViewById(R.id.hdr_ico_viewdone)).setImageResource(R.drawable.ic_tdl_withdone);
        }
        
        // Set-up limit icon---depends on limit-state
        if (this.limitMode == 1){ ((ImageView)this.findViewById(R.id.hdr_ico_limit)).
        	setImageResource( R.drawable.ic_listlen_0d);
        }  // only today
		else if (this.limitMode == 2){
            ((ImageView)this.findViewById(R.id.hdr_ico_limit)).setImageResource(
                    ThemeHelper.getResourceId(this.activity, R.attr.ic_listlen_2d_drawable));
        } else if (this.limitMode == 3) { 
            ((ImageView)this.findViewById(R.id.hdr_ico_limit)).setImageResource(
                    ThemeHelper.getResourceId(this.activity, R.attr.ic_listlen_7d_drawable));
        } else if (this.limitMode == 4) { 
            ((ImageView)this.findViewById(R.id.hdr_ico_limit)).setImageResource(
                    ThemeHelper.getResourceId(this.activity, R.attr.ic_listlen_30d_drawable));
        } else if (this.limitMode == 6) { 
            ((ImageView)this.findViewById(R.id.hdr_ico_limit)).setImageResource( 
                    ThemeHelper.getResourceId(this.activity, R.attr.ic_listlen_all_drawable));
        } else {
            // do nothing
        }
    }
    
    /**
     * Builds an end time of today at 23:58:00, moved one day, seven days or one month ahead for
     * limitMode 2, 3 or 4; mode 1 stays at today and any other mode returns early.
     */
    private void computeLimitEnd(){
    	// today or next 2/7/30 days
    	Calendar calc = Calendar.getInstance();  // freeze NOW
        calc.set(Calendar.SECOND, 0);
        calc.set(Calendar.MINUTE, 58);
        calc.set(Calendar.HOUR_OF_DAY, 23); // end of the day
        if (this.limitMode == 1){ /* today only */ }
		else if (this.limitMode == 2){  calc.add(Calendar.DAY_OF_MONTH, 1); // next 2 days
		} else if (this.limitMode == 3) {  calc.add(Calendar.DAY_OF_MONTH, 7);   // next week
		} else if (this.limitMode == 4) {  calc.add(Calendar.MONTH, 1);   // next month
		} else { return; }
        calc.getTimeInMillis();
    }
    
    /**
     * The menu key opens the same options dialog as the menu button; returning false keeps the
     * system menu from showing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // show options dialog
        ScheduleDialogs.showDialog(this.activity,
                optionsCallback, R.layout.todo_act_opts_dlg,
                new int[]{R.id.what2show_btn, R.id.listLength_btn, R.id.todoOrder_btn, R.id.act_opt_history},
                this.activity.getString(R.string.app_options_label_text), Gravity.BOTTOM); 
        
        return false;
    }

}

/*
 * Runs the main schedule screen. On create it applies the theme, checks ad consent for users in a
 * region that needs it, starts the ads libraries, opens the database helper and wires the menu and
 * add buttons. Each onStart clears an alarm flag, releases the alarm wake lock and reloads the
 * grid through LoadDataTask, which fills date buttons and schedule cells in the background for the
 * current viewMode. Menu picks arrive in menuCallback as msg.arg1 and toggle the view mode, open
 * child activities or save a report, and child results come back to onActivityResult by request
 * code. dbHelper is shared by both background tasks and is closed on destroy behind them on the
 * serial executor.
 */
package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import gmin.app.weekplan.schoolplan.lt.rmd.AlarmAudioService;
import gmin.app.weekplan.schoolplan.lt.wdg.ListWidgetProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.initialization.InitializationStatus;

import device.GeoHelper;

import storage.FileShareHelper;

import app.schedule.ui.AppConfigs;
import app.schedule.ui.DbHelper;
import app.schedule.ui.HtmlReport;
import app.schedule.ui.OptionsDialog;
import app.schedule.ui.Permissions;
import app.schedule.ui.ScheduleCellActions;
import app.schedule.ui.ScheduleGrid;
import app.schedule.ui.ThemeHelper;

public class MainActivity extends Activity{
	
	/**
	 * Static, so the value survives the activity restart that a theme change triggers;
	 * onActivityResult compares it with the current theme.
	 */
	private static int savedTheme = 0;
	/**
	 * 0 and 1 select what populateSchedule shows, and the header label is switched to match; being
	 * static, the mode outlives the activity instance.
	 */
	private static int viewMode = 0;

	ConsentForm consentForm;
	private DbHelper dbHelper;
	private Activity activity = this;
	private Handler handler = new Handler();

	/**
	 * If the privacy URL string is malformed the URL stays null and the builder is still called
	 * with it.
	 */
	private void showPrivacyForm(){
        URL privacyURL = null;
        try { 
                privacyURL = new URL(activity.getString(R.string.appShPref_prvplcy_url));
        } catch (MalformedURLException e) { }
        
        consentForm = new ConsentForm.Builder(activity, privacyURL)
                .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormOpened() {
                        }

                        @Override
                        public void onConsentFormLoaded() {
                                // Shown from the load callback because load() finishes
                                // asynchronously.
                                consentForm.show();
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
 
        consentForm.load();		
	}
	
	/**
	 * Returns at once for region code 0. Outside the EEA consent is saved as true; inside it,
	 * PERSONALIZED saves true, NON_PERSONALIZED saves false, and UNKNOWN opens the form without
	 * saving anything; a failed update is ignored.
	 */
	private void checkConsent(final Activity consentActivity)
    {
		if(GeoHelper.getRegionCode(activity) == 0) return;
		
		final String EU_PUBLISHER_ID = "pub-0000000000000000";
		     
		ConsentInformation.getInstance(consentActivity).requestConsentInfoUpdate(new String[] {EU_PUBLISHER_ID},  new ConsentInfoUpdateListener() {
			    
	        @Override
	        public void onConsentInfoUpdated(ConsentStatus consentStatus) //Diese Methode wird bei Erfolg aufgerufen
	        {
	            boolean resultEu = ConsentInformation.getInstance(consentActivity).isRequestLocationInEeaOrUnknown(); 
	            boolean consetValue = true;
	            
	            if (resultEu) // ist der Benuter ein EU-Bürger?  
	            {
	            	
	            	switch (consentStatus) 
	            	{
                        case PERSONALIZED:
                            consetValue = true;
                            saveConsent(activity, consetValue);
                            break;
                            
                        case NON_PERSONALIZED:
                            consetValue = false;
                            saveConsent(activity, consetValue);
                            break;
                            
                        case UNKNOWN:
                         showPrivacyForm();
                            break;
                    }
	            }
	            else
                {
                    saveConsent(activity, consetValue);
                }
	        }
	            
	            
	        @Override
	        public void onFailedToUpdateConsentInfo(String errorDescription) 
	        {
	        }
	    });
	}
	
	 LoadDataTask loadTask = null;
	/**
	 * An unfinished earlier load is cancelled before a new one starts; execute queues tasks
	 * serially, so the cancelled task finishes first and stops at its isCancelled check.
	 */
	private void reloadData() {
		if (loadTask != null && !loadTask.isCancelled())
			loadTask.cancel(true);
		loadTask = new LoadDataTask(handler);
		loadTask.execute();
	}

	
	 /**
	  * Loads the grid in the background for the activity's current viewMode; the handler it holds
	  * is the activity's main-thread handler.
	  */
	 class LoadDataTask extends AsyncTask<Void, Void, Integer>{
		 private Handler handler = null;
		 public LoadDataTask(Handler handler) {
			 this.handler = handler;
		      }
		 
		    @Override
		    protected Integer doInBackground(Void... arg0) {
				// handler, dbHelper and cancellation are checked only after the short pause.
				try{ Thread.sleep(200);	} catch(Exception ignor){}
		    	// Returning early leaves the grid as it was.
		    	if(handler == null || isCancelled()) return 0; // app closed or load replaced
		    	if (dbHelper == null) return 0;
		    	Calendar calendar = Calendar.getInstance();			

				AppConfigs ac = new AppConfigs(activity);
				ScheduleGrid.populateDateButtons(activity, ac, handler);
				ScheduleGrid.populateSchedule(viewMode, activity, dbHelper, ac, handler);
				return 0;			
		    }
		    
		    @Override
		    protected void onPreExecute() {
		    	if (handler == null) return;
		    	handler.post(new Runnable() {
		    		@Override
		    		public void run() {
		    		}
		    	});
		    }
		    
		    @Override
		    protected void onPostExecute(Integer result) {
		    	if(handler == null) return; // app closed
		    	handler.post(new Runnable() {
		    		@Override
		    		public void run() {
		    		}
		    	});
		    }  
		}
	
	
	/**
	 * Stores the choice in the package-named preferences; commit writes synchronously before
	 * returning.
	 */
	private void saveConsent(Context context, boolean consetValue)
	{
	  SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = prefs.edit();
	  
	  editor.putBoolean(context.getString(R.string.appShPref_admobcns_eu), consetValue);
	  editor.commit();
	}
	
	/**
	 * msg.arg1 carries the chosen menu item id, and every case returns false.
	 */
	final Handler.Callback menuCallback = new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.arg1){ // menu item selected;
			
				case R.id.app_opt_datatype:
					// Toggling flips 0 to 1 or 1 to 0 and sets the header text, then refreshes the
					// cells and reloads the data for the new mode.
					if(viewMode == 0){
						viewMode = 1;
						((TextView)findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_audioVolume).replace(":", ""));
					}
					else{ 
						viewMode = 0;
						((TextView)findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_CalendarItems).replace(":", ""));
					}
					ScheduleCellActions.refreshCells(activity);
					reloadData();
					return false;
					
				case R.id.app_opt_newlist:
					final Intent newlist = new Intent(activity, ActEditScheduleItem.class);
					newlist.putExtra("isav", viewMode);
					// Request 19392 refreshes and reloads in onActivityResult when the editor
					// returns RESULT_OK.
					activity.startActivityForResult(newlist,  19392);
				return false;
				
				case R.id.app_opt_save2file:
					FileShareHelper fshUtil = new FileShareHelper();
					// Without folder access the user is asked to pick one first; when request
					// 17032 comes back with access, onActivityResult re-enters this case.
					if (!fshUtil.hasFolderAccess(activity)) {
						fshUtil.chooseFolder(activity);
						return false;
					}
					new SaveFileTask(activity, "...").execute();
				return false;
				
				case R.id.app_opt_tasks:
					final Intent tasks = new Intent(activity, ActToDoList.class);
					activity.startActivityForResult(tasks,  19072);

				return false;
					
				case R.id.app_opt_settings:
					final Intent cfg = new Intent(activity, ActAppConfig.class);
					activity.startActivityForResult(cfg, 9093);
				return false;
				
				case R.id.app_opt_usage:
					Intent usage = new Intent( getApplicationContext(), ActUsageHelp.class);
			    	usage.putExtra("md", new Integer(0));
			    	startActivity(usage);
				return false;
				
				default:
				return false;
			}
		}
	};
	
	/**
	 * Builds the HTML report in the background; any exception replaces the result with the
	 * not-saved text, and only that text makes onPostExecute show a failure message.
	 */
	class SaveFileTask extends AsyncTask<Void, Void, Integer>{
		Activity activity;
		String resultMessage = "";
		String statusMessage = "";
		
	    public SaveFileTask(Activity activity, String message) {
	      this.activity = activity;
	    }
	    
	    @Override
	    protected Integer doInBackground(Void... arg0) {
	    	if (activity == null) return 1;
	    	if (dbHelper == null) return 1;
	    	try {
	    		resultMessage = HtmlReport.createReport(activity, dbHelper );
	    	}  catch (Exception e) {
	    		resultMessage = activity.getString(R.string.text_file_not_saved);
	    	}
	     return 1;			
	    }
	    
	    @Override
	    protected void onPreExecute() {
	    	if(activity == null) return;
	    	if (dbHelper == null) return;
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) {
	    	if(activity == null) return;
	    	if (dbHelper == null || activity.isDestroyed()) return; // database closed at destroy

			String destPath = AppConfigs.getValue(MainActivity.this.activity, dbHelper, MainActivity.this.activity.getString(R.string.appCfg_bcp_path)).trim();
	    	// An empty configured path falls back to the external storage root.
	    	if(destPath.equals("")){
                destPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
				
			    if(activity.getString(R.string.text_file_not_saved).equals(resultMessage) ||
			      activity.getString(R.string.text_file_not_saved).equals(statusMessage)){
			    	String er = activity.getString(R.string.text_file_not_saved);
			    	HtmlReport.showSaveResult(activity, false, er);
			    }

	    }
	   
	}

	/**
	 * Tells every instance of the list widget that its list data changed, so each one reloads its
	 * list view.
	 */
	void refreshWidget(Context ctx){
		Context context = ctx.getApplicationContext();
		// force the widget to update itself.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(context,ListWidgetProvider.class)),R.id.widget_listv);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 9093){
			//when theme changed
			if(savedTheme != ThemeHelper.getThemeId(activity)){
				activity.finish();
				activity.startActivity(new Intent(activity, activity.getClass()));
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return;
			}
			reloadData();
		}
		
		if (resultCode != Activity.RESULT_OK)
			return;
		if( requestCode == 19392){
			ScheduleCellActions.refreshCells(activity);
			reloadData();
		}

		if(requestCode == 17032 ){
			FileShareHelper fsh = new FileShareHelper();
			fsh.saveFolder(activity, data);
            if (fsh.hasFolderAccess(getApplicationContext())) {
                AppConfigs.refresh(getApplicationContext());
                Message msg = new Message();
                msg.arg1 = R.id.app_opt_save2file;
                menuCallback.handleMessage(msg);
            }
		}		

	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(activity);
		// Recorded after the theme is applied, so a later difference means the settings screen
		// changed it.
		savedTheme = ThemeHelper.getThemeId(getApplicationContext());

        // Must come before setContentView, which would otherwise fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.employee_absence_cal_act);
        
        checkConsent(activity);

		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(final InitializationStatus initStatus) {
			}
		});

		AdsInit.init(activity);

		AppStartup.run(activity);
     
        AppConfigs cfg = new AppConfigs(activity);
        cfg.setLanguage("en");
        // Created before onStart runs, which is where reloadData first uses it.
        dbHelper = new DbHelper(activity);
        
        
		findViewById(R.id.menu_iv).setOnClickListener( new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
			    	OptionsDialog.showOptions(viewMode, activity, getBaseContext().getResources().getString(R.string.app_options_label_text), menuCallback );
	         }});

		findViewById(R.id.main_add_round_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent newlist = new Intent(activity, ActEditScheduleItem.class);
				newlist.putExtra("isav", viewMode);
				activity.startActivityForResult(newlist,  19392);
			}
		});

		ScheduleCellActions.initCells(activity);

		// The outcome arrives in onRequestPermissionsResult, which passes it to the same helper.
		Permissions.requestPermissions(this, handler, 0);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		OptionsDialog.showOptions(viewMode, activity, getBaseContext().getResources().getString(R.string.app_options_label_text), menuCallback );
		return false;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The load task is cancelled, and the database is closed on AsyncTask's serial executor,
		// so only after the running load or save task has ended.
		if( loadTask != null)	loadTask.cancel(true);
		
		if (dbHelper != null) AsyncTask.SERIAL_EXECUTOR.execute(dbHelper::close);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		    final LinearLayout footerBar = (LinearLayout)findViewById(R.id.fotter_bar_ll);
		    if (footerBar.getVisibility() == View.VISIBLE) {
		        ScheduleCellActions.refreshCells(activity);
           		return false;
		    }					
		    else {
		        refreshWidget(activity);
		        finish();
				return true;

		    }
		}
		return super.onKeyDown(keyCode, event);
	}		
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants)
    {
    	Permissions.onPermissionResult(activity, handler, requestCode, permissions, grants);
    }

	@Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		SharedPreferences sPref = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();

		ed.putBoolean("alen", false);
		ed.commit();
        AlarmAudioService.releaseWakeLock(activity);

		ScheduleCellActions.refreshCells(activity);
		reloadData();
	}


}

/*
 * An intent service with worker name XTRTT whose constructor adds three action names to a private
 * IntentFilter; onHandleIntent reads the incoming action and does nothing more.
 */
package gmin.app.weekplan.schoolplan.lt.rmd;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;

public class TestSrvc extends IntentService
	{
	private IntentFilter actionFilter = new IntentFilter();


	public TestSrvc()
		{
		super("XTRTT");
		actionFilter.addAction("HPAV");
		actionFilter.addAction("TODO");
		actionFilter.addAction("BEEP");
		}


	@Override
	public void onCreate()
		{
		super.onCreate();

		getApplicationContext();
		}


	@Override
	protected void onHandleIntent(Intent intent)
		{
		String actionName = intent.getAction();
		}
	}

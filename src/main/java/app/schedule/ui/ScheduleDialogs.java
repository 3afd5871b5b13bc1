package app.schedule.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import gmin.app.weekplan.schoolplan.lt.R;

import dialog.ResultDialog;

public class ScheduleDialogs {

    /**
     * Sends the clicked view's id in arg1 through a Handler on the current thread's looper. The
     * callback therefore runs after this click handler returns, by which time the dialog is
     * dismissed. Always returns true.
     */
    public static boolean sendResultAndDismiss(View v, Dialog dlg, Handler.Callback cb){
    	Handler handler=new Handler(cb);
        Message myMessage = new Message();
        myMessage.arg1 = v.getId();      
        handler.sendMessage(myMessage);
        dlg.dismiss(); 
        return true;   	
    }
    /** Opens a dialog whose buttons report their id to the callback and close it.
     * @param a activity
     * @param myHandlerCb receives the id of the clicked button in arg1
     * @param layout dialog layout
     * @param btnIds ids of the buttons to listen to
     * @param title dialog title
     * @param gravity window gravity
     */
    public static void showDialog(final Activity a, final Handler.Callback myHandlerCb, final int layout, final int[] btnIds, String title, int gravity){

    	// show dialog 
        final ResultDialog dialog = new ResultDialog(a,R.style.custom_dialog_style);

        // call up the window
        dialog.setContentView(layout);
        dialog.setTitle(title);
        
        ThemeHelper.applyTheme(dialog);
        
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = gravity;
        window.setAttributes(wlp);
        
        // Every id in btnIds must exist in layout, since findViewById returns null for an absent
        // id.
        for(int btnId:btnIds)
        {
        	dialog.findViewById(btnId).setOnClickListener(new View.OnClickListener()
        	{	@Override
        		public void onClick(View v)
        		{
        			ScheduleDialogs.sendResultAndDismiss(v, dialog, myHandlerCb);
        		}
        	});
        }

        dialog.show();
    }// showDialog()
    

} // public class ScheduleDialogs

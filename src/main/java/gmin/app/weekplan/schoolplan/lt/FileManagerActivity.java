/*
 * Lets the user browse folders, starting from a path passed in the launching intent or from
 * "/mnt", and hands back either the folder being shown (OK button) or, in pick mode, a tapped file
 * whose name ends with a required suffix. Each call to listDirectory clears the rows container and
 * rebuilds it: first an optional default-folder row and parent row, then the folder's writable
 * entries sorted by path. Every row stores its target path in its content description, and the
 * click listeners read it back to navigate. currentPath is shared by listDirectory, the file-menu
 * refresh callbacks, configuration changes and the create-folder button. onCreate must set
 * pathView, rowsContainer and the layout params before the first listing.
 */
package gmin.app.weekplan.schoolplan.lt;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import device.StorageHelper;
import util.FileActionDialog;
import app.schedule.ui.NameEditDialog;
import app.schedule.ui.ThemeHelper;

public class FileManagerActivity extends Activity {

	/**
	 * Kept so the anonymous listeners can pass the activity to dialogs and theme helpers.
	 */
	Activity activity = this;
	/**
	 * Value of the "md" intent extra that turns on pick mode: only files ending with the "sf"
	 * extra are listed, tapping one returns it, and the add-folder button stays hidden.
	 */
	public static int pickMode = 2;

	/**
	 * Vertical padding for row icons, set once to zero.
	 */
	private int rowPadding = 0;		
	private String rootPath = "/mnt";
	/**
	 * Replaced in onCreate by the path extra when the intent has one.
	 */
	private String currentPath = rootPath; // "/mnt"
	private LinearLayout rowsContainer = null;
	private final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams subRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams iconParams  = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private final LinearLayout.LayoutParams separatorParams  = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    private TextView pathView;

	/**
	 * Orders entries by full path, ignoring case; entries from one listing share a parent, so this
	 * is name order, e.g. "/mnt/a" before "/mnt/B".
	 */
	public static class FileNameComparator implements Comparator<File> {
		public int compare(File f1, File f2 ) {
			return f1.getAbsolutePath().compareToIgnoreCase(f2.getAbsolutePath());
		}
	}
	

	/**
	 * Rebuilds the whole list for the given folder and makes it the current path; a folder that is
	 * missing or cannot be listed shows only the header rows.
	 */
	private void listDirectory(String fullyQualifiedPath) {
		
        currentPath = fullyQualifiedPath;
		
		final int screenWidth = getWindowManager().getDefaultDisplay().getWidth()-2;
		// The shown name drops the root prefix: "/mnt/sdcard" shows "/sdcard", "/mnt" becomes ""
		// and then "/", and a path outside the root is shown in full.
		String pathName = "" + (fullyQualifiedPath.startsWith(rootPath) ? fullyQualifiedPath.substring(rootPath.length()) : fullyQualifiedPath);

        if(pathName.equals("")) pathName = "/";
		
        List<String> dirItems = new ArrayList<String>();
        List<String> fileItems = new ArrayList<String>();
		
		File folder = new File( fullyQualifiedPath );
		pathView.setText(pathName);
	    // The full folder path is kept here, and the OK button and pick-mode clicks read it back
	    // as the result.
	    pathView.setContentDescription(folder.getPath());

		// Without this the new rows would be appended below the previous listing.
		rowsContainer.removeAllViews();
		
		// The default and parent rows appear in any folder except the root, and also at the root
		// when the root is the external storage directory.
		if(!fullyQualifiedPath.equals(rootPath) || fullyQualifiedPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
		{
		LinearLayout rowDefault = new LinearLayout(getApplicationContext());
		TextView tDefault = new TextView(getApplicationContext());

        StorageHelper storageHelper = new StorageHelper();
        File sdCard = Environment.getExternalStorageDirectory();
        // When the helper reports storage unavailable, the first app-specific external files
        // folder is used as the base instead.
        if(!storageHelper.isAvailable(getApplicationContext())){
            sdCard = ContextCompat.getExternalFilesDirs(getApplicationContext(), null)[0];
        }
        String defaultPath = sdCard.getAbsolutePath() + File.separator + getString(R.string.app_defaultFilesDirName);
        File defaultFolder = new File(defaultPath);
        // A failed mkdirs is ignored, so the default row is still added and simply leads to a
        // missing folder.
        if(!defaultFolder.isDirectory()){
            try {
                defaultFolder.mkdirs();
            } catch (Exception e) { /* ignore */ }
        }

        rowDefault.setContentDescription( defaultPath );
		addRow(rowDefault,  tDefault, getString(R.string.text_Default), screenWidth, R.drawable.ic_folder);

        tDefault.setTextColor(ThemeHelper.getColor(activity, R.attr.textOrangeColor));
		
		rowDefault.setOnClickListener(new View.OnClickListener(){
		    @Override
				public void onClick(View v) {
					listDirectory(v.getContentDescription().toString());
				}
				});

		//separator
		TextView separator = new TextView(getApplicationContext());
		separator.setBackgroundColor(0x88AFAFAF);
		separator.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.form_Hseparator_line));
		rowsContainer.addView(separator, separatorParams);

		
		// At the external storage root no ".." row is added, so the user cannot climb above it
		// from there.
		if( !fullyQualifiedPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
	        LinearLayout rowBack = new LinearLayout(getApplicationContext());
	        TextView tBack = new TextView(getApplicationContext());

	        rowBack.setContentDescription(folder.getParent());
	        addRow(rowBack, tBack, ".." ,screenWidth, R.drawable.ic_folder);

	        rowBack.setOnClickListener(new View.OnClickListener(){
	        	@Override
				public void onClick(View v) {
	        		listDirectory(v.getContentDescription().toString());
				}
	        	});
	        
		}
		} 

        if (!folder.exists()) return;
        
        // listFiles returns null for unreadable paths, which leaves only the header rows.
        File[] files = folder.listFiles();
        if( files == null) return;
        
        Arrays.sort( files, new FileNameComparator());
        
        for( int x = 0; x < files.length; x++) {
        	File entry = files[x];
        	if(entry != null){ 
	        	// Only writable folders are listed; read-only ones are hidden entirely.
	        	if( entry.isDirectory() && entry.canWrite()){
	    	        LinearLayout rowDir = new LinearLayout(getApplicationContext());
	    	        TextView tDir = new TextView(getApplicationContext());
	    	        rowDir.setContentDescription(entry.getPath());

                    String itemName = entry.getName();
                    if(entry.getName() != null && entry.getName().equals("osmdroid")) {
                        itemName = entry.getName() + " ( " + getString(R.string.text_theMapC).replace(":","") + " )";
    	        	}
                    addRow(rowDir, tDir, itemName , screenWidth, R.drawable.ic_folder);

					rowDir.setOnClickListener(new View.OnClickListener(){
					 	@Override
						public void onClick(View v) {
							listDirectory(v.getContentDescription().toString());
						}
						});

					rowDir.setOnLongClickListener(new View.OnLongClickListener(){
					 	@Override
						public boolean onLongClick(View v) {
							// Long press opens the file menu; a reply with arg1 == 1 means
							// something changed and the current folder is listed again.
							FileActionDialog.showFileMenu(activity, entry, new Handler.Callback() {
								@Override
								public boolean handleMessage(final Message msg) {
									if(msg.arg1 == 1) { // refresh if file is changed
										if(currentPath != null && currentPath.length() > 2)
											listDirectory(currentPath);
									}
								return false;
								}
							});
							return true;
						}
						});

	        	} else if (entry.canWrite() && (!getIntent().hasExtra("md") || !getIntent().hasExtra("sf")
	        			|| getIntent().getIntExtra("md", -1) != pickMode
	        			|| entry.getName().endsWith(getIntent().getStringExtra("sf")))){
			        // Writable files reach here unless pick mode is on with a suffix; then only
			        // matching names pass, e.g. with sf ".db" "plan.db" is listed and "plan.txt"
			        // is not.
			        final LinearLayout rowFile = new LinearLayout(getApplicationContext());
			        TextView tFile = new TextView(getApplicationContext());
			        rowFile.setContentDescription(entry.getPath());
			        addRow(rowFile, tFile, entry.getName() , screenWidth, R.drawable.ic_file);

	        		rowFile.setOnLongClickListener(new View.OnLongClickListener(){
					 	@Override
						public boolean onLongClick(View v) {
							FileActionDialog.showFileMenu(activity, entry, new Handler.Callback() {
								@Override
								public boolean handleMessage(final Message msg) {
									if(msg.arg1 == 1) { // refresh if file is changed
										if(currentPath != null && currentPath.length() > 2)
											listDirectory(currentPath);
									}
								return false;
								}
							});
							return true;
						}
						});
	        		
	        		// Tapping a file does nothing by default; the block below replaces this
	        		// listener only for pick-mode matches.
	        		rowFile.setOnClickListener(new View.OnClickListener(){
					 	@Override
						public void onClick(View v) {
						}
						});

					if(getIntent().hasExtra("md") &&  getIntent().hasExtra("sf"))
						if(getIntent().getIntExtra("md", -1) == pickMode ){
							if( entry.getName().endsWith( getIntent().getStringExtra("sf") )) {	
								rowFile.setOnClickListener(new View.OnClickListener(){
								 	@Override
									public void onClick(View v) {
										Intent result = new Intent();
										// The result is the shown folder's path plus the entry
										// name, returned with RESULT_OK before the activity
										// closes.
										result.putExtra( getResources().getString(R.string.appCfg_bcp_path),  pathView.getContentDescription().toString() + File.separator + entry.getName() );
										setResult(Activity.RESULT_OK, result);
										finish();
									}
									});

							}
				        }      		
	        	}
        	}
        }
     }

	/**
	 * Builds one row with an icon and a label and appends it to the container; callers set the
	 * row's content description and listeners.
	 */
	private void addRow(LinearLayout row, TextView tView, String name, int screenWidth, int imageId){
        ImageView imgView = new ImageView(getApplicationContext());
	    imgView.setImageResource(imageId);
		
		imgView.setPadding(0, rowPadding, 0, rowPadding); 		  
		row.setBackgroundResource(R.drawable.td_row_selector);
	    // The left padding is twice the button padding, which indents the name away from the icon.
	    tView.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*2, getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));

	    ThemeHelper.applyTextStyle(activity, tView, R.style.fc_fileName_style);
	    tView.setTextColor(ThemeHelper.getColor(this, R.attr.textWhiteColor));
		// The label is at least as wide as the display, so the tappable area covers the whole row.
		tView.setMinWidth(getWindowManager().getDefaultDisplay().getWidth());
  	    tView.setText(name);
	    
 	    row.addView(imgView, iconParams);
        row.addView(tView, iconParams);
        rowsContainer.addView(row, rowParams);
		
	}

		/**
		 * OK returns the shown folder's path under the backup-path key; any other button returns
		 * RESULT_CANCELED with an empty intent.
		 */
		public boolean onButtonClicked(View v) {
					
			if( v.getId() == R.id.ok_btn) {
				Intent result = new Intent();
				result.putExtra( getResources().getString(R.string.appCfg_bcp_path),  pathView.getContentDescription().toString() );
				setResult(Activity.RESULT_OK, result);
			} 
			else setResult(Activity.RESULT_CANCELED, new Intent());
      			
			finish();
			return false;
		}
		

	 @Override
		public void onConfigurationChanged(Configuration newConfig) {
		 	super.onConfigurationChanged(newConfig);
		 	// The list is rebuilt so rows are measured against the new display width.
		 	listDirectory(currentPath);
		}	 	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		// Must come before setContentView, which it precedes here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.fm_layout);

        pathView = findViewById(R.id.fm_path);
		rowsContainer = findViewById(R.id.data_rows);


	    // These params are shared by every row that addRow creates, so they are set before the
	    // first listing.
	    rowParams.setMargins(0, 0, 0, 0);
	    rowParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
	    
	    subRowParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*2, 0, 0, 0);
	    subRowParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;

	    iconParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)*3, 0, 0, 0);
	    iconParams.height = LayoutParams.WRAP_CONTENT;
	    iconParams.width = LayoutParams.WRAP_CONTENT;
	    iconParams.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
	    
	    separatorParams.setMargins(
	    		getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 
	    		getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
	    		getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
	    		getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
		
		findViewById(R.id.ok_btn).setOnClickListener( new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
			    	onButtonClicked(v);
			    	}
		});

		
		findViewById(R.id.cancel_btn).setOnClickListener( new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
			    	onButtonClicked(v);
			    	}
		});

		//may be received intent.directory
		if(getIntent().hasExtra(getResources().getString(R.string.appCfg_bcp_path))){
			// A folder passed by the caller replaces the default start path.
			currentPath = getIntent().getStringExtra(getResources().getString(R.string.appCfg_bcp_path));
		}

        StorageHelper storageHelper = new StorageHelper();
		// Folder creation is offered only when storage is available and pick mode is off.
		if( storageHelper.isAvailable(getApplicationContext()) &&
				getIntent().getIntExtra("md", -1) != pickMode){	
	        findViewById(R.id.add_btn).setVisibility(View.VISIBLE);
	        findViewById(R.id.add_btn).setOnClickListener( new View.OnClickListener() {

	        	// Acts only on an OK reply whose obj is a non-empty String; the trimmed name is
	        	// created under the current folder, a mkdir failure is ignored, and the list is
	        	// refreshed either way.
	        	private Handler.Callback createFolderCallback = new Handler.Callback(){
					@Override
					public boolean handleMessage(final Message msg) {
						if (msg.arg1 != R.id.ok_btn)
							return false;

						if (!(msg.obj instanceof String))
							return false;

						if(((String)msg.obj).isEmpty())
							return false;

						File file = new File(currentPath + File.separator + ((String) msg.obj).trim());
						try {
                            file.mkdir();
						} catch (Exception e) {
						}
						listDirectory(currentPath);
						return false;
					}
				};

					 @Override
					 public void onClick(View v) {
						 if (currentPath == null || currentPath.isEmpty())
							 return;
						 // The dialog is prefilled with the default folder name.
						 NameEditDialog.showNameEdit(activity, getString(R.string.text_Create) + " ?", getString(R.string.app_defaultFilesDirName), createFolderCallback);
					 }
	        	});
	        }

		// Paths of two characters or fewer fall back to the root, e.g. "/" lists "/mnt" instead.
		listDirectory(currentPath != null && currentPath.length() > 2? currentPath : rootPath);
	}

}

/*
 * Entry activity that decides where the user goes each time it resumes, while its own window stays
 * hidden. If the launcher app is installed, it shows a confirm dialog that starts it. It then
 * sends the apply-theme broadcast from onStop. Otherwise, with an attached APK, it runs the merge
 * task, whose handler opens ViewPageActivity. With no attached APK, it opens ViewPageActivity
 * directly.
 */
package cz.go.fenrarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Locale;

public class classic extends Activity {
	/**
	 * Static, and overwritten by isExistGO on every check.
	 */
	private static String mPackageName = "com.gau.go.launcherex";
	private ComponentName mCn = null;
	/**
	 * Set in onResume and used by onStop as the context for the broadcast.
	 */
	private Activity currentActivity = null;
	/**
	 * Set when a launch is requested and cleared by the first onStop after that, so the broadcast
	 * goes out once per launch.
	 */
	private boolean mApplyTheme = false;
	private AlertDialog mConfirmDialog = null;
	private ProgressDialog	mProgressDialog = null; 
	
	private final String GOLAUNCHER_PKG_NAME = "com.gau.go.launcherex";	
	
	AttachInfo mAi = null;
	
	/**
	 * Passed to MergeUtil.DoMergeFileTask. Any message it receives, whatever its what value, opens
	 * the preview and finishes this activity.
	 */
	private Handler mHandler = new Handler (){
		public void handleMessage(Message msg){
	    	super.handleMessage(msg);
	    	Intent intent = new Intent();
	  		intent.setClass(classic.this, ViewPageActivity.class);
	  		startActivity(intent);
	  		finish();
		}		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	protected void onResume() {
		super.onResume();
		
		// Every resume resends the inactive flag broadcast and decides again, so returning here
		// rebuilds the dialog or restarts the flow.
		currentActivity = this;
		//send broadcast to set theme apply flag
		ThemeUtils.sendInactiveApplyThemeFlagBroadcast(this);
		
		// isExistGO also refreshes mPackageName and mCn, so the Result built next sees the values
		// from this check.
		if(isExistGO(GOLAUNCHER_PKG_NAME)) {
			Result result = new Result();
			result.packageName = mPackageName;
			result.componentName = mCn;
			 displayStartGoLauncherDialog(result);
			 
			 setVisible(false);
		} else {
			setVisible(false);   
			mAi = MergeUtil.getAttachInfo(this);
            if((mAi != null) && mAi.IsAttachApk()){
            	MergeUtil.DoMergeFileTask(mHandler, this);
                setVisible(false);
            }
            else {
                Intent intent = new Intent();
                intent.setClass(this, ViewPageActivity.class);
                startActivity(intent);
                finish();
            }          
		}
	}
	
	/**
	 * Finishes the activity after the default handling of any key-down that reaches the dialog.
	 */
	class CustomAlertDialog extends AlertDialog {

		public CustomAlertDialog(Context context) {
			super(context);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = super.onKeyDown(keyCode, event);
			finish();
			return result;
		}
	}
	
    /**
     * Determine whether Go has been installed
     * @param packageName
     * @return true if GO Launcher is installed
     */		
	private boolean isExistGO(String packageName){
		// When no package name is reported, it falls back to the default package name. The
		// packageName argument is not read.
		Result result = GoLauncherUtils.isGoLauncherExist(this);
		mPackageName = (result.packageName == null) ? GOLAUNCHER_PKG_NAME : result.packageName;
		mCn = result.componentName;
		return result.isExist;		
	}	

    /**
     * Call Go Launcher EX
     */
	private void startGOLauncher(String packageName) throws Throwable { 
		GoLauncherUtils.startGoLauncher(this, packageName, mCn );
	}

	private void displayStartGoLauncherDialog(Result result) {
		
		String dialogtitle = "Info";
		String dialogmsg = "Press OK button to launch GO Launcher EX";
		String dialogok = "OK";
		String dialogcancel = "Cancel";
		
		if(Locale.getDefault().getLanguage().equals("zh")) {
			dialogtitle = "\u2030\u00f8\u00b0\u00ca\u00c5\u00d8";
			dialogmsg = "\u00c1\u00c7\u03c0\u00c2\u00e1\u00aa\u00c1\u00b0\u00c6\u00c2\u00c6\u00f6\u00c1\u00b4\u00e3\u00c2\u00e0\u00aa\u00c2\u00ea\u00d8\u00c1\u00ee\u00ae\u00ca\u00b0\u00e5\u00c8\u00f9\u00a2\u00ca\u00ee\u00d8\u00ca\u00e5\u00c5\u00cb\u03a9\u00d8\u2030\u00aa\u2202";
			dialogok = "\u00c1\u00b0\u00c6\u00c2\u00c6\u00f6";
			dialogcancel = "\u00c2\u00e8\u00f1\u00ca\u2202\u00e0";
		}
		
		// A resume while the dialog shows replaces it, so the earlier one is dismissed first.
		if(mConfirmDialog != null) {
			mConfirmDialog.dismiss();
		}
		mConfirmDialog = new CustomAlertDialog(this);
		mConfirmDialog.setTitle(dialogtitle);
		mConfirmDialog.setMessage(dialogmsg);
		mConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, dialogok, new DialogInterface.OnClickListener()
  			      {
			    	  public void onClick(DialogInterface dialog,int which) {	
			              startGoLauncher(result.packageName == null ? GOLAUNCHER_PKG_NAME : result.packageName,
			            		  result.componentName);
			          }
			      });
		mConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, dialogcancel, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int whichButton){
						finish();
					}
				});
		// Back finishes the activity. Returning false still lets the dialog handle the key.
		mConfirmDialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							finish();
						}
						return false;
					}
				});
		mConfirmDialog.show();
	}
	

	/**  
	 * start Go Launcher
	 */
	private void startGoLauncher(final String packageName, final ComponentName componentName) {
		// The flag is set before the task runs, so the onStop caused by leaving for the launcher
		// sends the apply broadcast. The task shows a spinner, waits 1 s, finishes this activity
		// and starts the launcher. A Throwable there yields false, which onPostExecute reports
		// with a toast.
		mApplyTheme = true;
		new AsyncTask<Void, Void, Boolean>() {		
			@Override
			protected void onPreExecute() {
				String msg = "Starting GO Launcher EX\u00d4\u00ba\u00e5please wait";
				if(Locale.getDefault().getLanguage().equals("zh")) {
					msg = "GO\u00ca\u00b0\u00e5\u00c8\u00f9\u00a2EX\u00c2\u00ea\u00d8\u00c1\u00ee\u00ae\u2030\u220f\u2260\u00d4\u00ba\u00e5\u00cb\u00d8\u2211\u00c1\u00ae\u00e7\u00c2\u00ea\u00e9";
				}  
				mProgressDialog = ProgressDialog.show(classic.this,
							     null,
							     msg,
							     true);        
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// start GO Launcher
				try{
		        	Thread.sleep(1000);
		        }catch(InterruptedException e){
		        	e.printStackTrace();
		        }
				
				finish();
				
				try {
					GoLauncherUtils.startGoLauncher(classic.this, packageName, componentName);
				} catch (Throwable e) {
					return false;
				}
				
		        return true ;
			}

			@Override
			protected void onPostExecute(Boolean aResult) {  
				// if progressdialog is displayed, dismiss it
				if(mProgressDialog != null){
					mProgressDialog.dismiss();
				}
				
				// tell the user that starting failed
				if(! aResult){
					String msg = "Start GO Launcher EX failed, please reinstall GO Launcher EX";
					if(Locale.getDefault().getLanguage().equals("zh")) {
						msg = "GO\u00ca\u00b0\u00e5\u00c8\u00f9\u00a2\u00c2\u00ea\u00d8\u00c1\u00ee\u00ae\u00c2\u00a7\u00b1\u00cb\u00a5\u2022\u00d4\u00ba\u00e5\u00cb\u00d8\u2211\u00c8\u00e1\u00e7\u00ca\u00f1\u221e\u00c2\u00c6\u00e2\u00cb\u00a3\u00d6GO\u00ca\u00b0\u00e5\u00c8\u00f9\u00a2";
					}	
					
					Toast.makeText(classic.this, msg, Toast.LENGTH_LONG).show();
				}					
			}		
		}.execute();
	}

	//after GO Launcher was started, send the apply theme broadcast
	@Override
	protected void onStop() {
		super.onStop();
		if(mApplyTheme){
			mApplyTheme = false;
			ThemeUtils.sendApplyThemeBroadcast(currentActivity);
		}
	}

	@Override
	protected void onDestroy() {
		//dismiss displayed dialog
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if(mConfirmDialog != null){
			mConfirmDialog.dismiss();
			mConfirmDialog = null;
		}
		super.onDestroy();
	}
	
}

/*
 * Loading screen that runs a CheckSoThread while showing progress, then hands over to the game
 * activity. Other code reaches the live instance through the static getActivity, reports progress
 * with setDownProgress and closes the screen with enterGame. Both post their UI work with
 * runOnUiThread, so they may be called from any thread. The lifecycle methods drive the thread's
 * running and isPause flags.
 */
package org.lorranor.iGame_360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import td.utils.CheckSoThread;
import td.utils.Constants;

public class UpdateSoActivity extends Activity{
	
	public static UpdateSoActivity actionActivity;
	
	private TextView loadingTxt;
	private ProgressBar loadingIcon;
	 private CheckSoThread checkThread;
	 private int progress;
	
	public static UpdateSoActivity getActivity(){
		return actionActivity;
	}
	
	/**
	 * The runnable reads the field when it runs, so quick repeated calls show the latest value; 42
	 * shows "42%", while 100 shows the loading text.
	 */
	public void setDownProgress(int per){
		progress = per;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(progress == 100)
					loadingTxt.setText("载入中");
				else
					loadingTxt.setText(progress+"%");
			}
		});
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.update_so);
	    loadingTxt = (TextView) findViewById(R.id.loading_txt);
	    loadingIcon = (ProgressBar) findViewById(R.id.loading_icon);
	    loadingTxt.setText("载入中");
	    // Must be set before getActivity() is used below, or that call would return null.
	    actionActivity = this;
	    Constants.context = UpdateSoActivity.this;
	    DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sH = dm.heightPixels;
        float density = dm.density;
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)loadingIcon.getLayoutParams();
        // Both views sit a fifth of the screen height above the bottom, the text 16 dp higher:
        // height 1080 at density 2 gives 216 px and 248 px.
        iconParams.bottomMargin = sH / 5;
        loadingIcon.setLayoutParams(iconParams);
        RelativeLayout.LayoutParams txtParams = (RelativeLayout.LayoutParams)loadingTxt.getLayoutParams();
        txtParams.bottomMargin = sH / 5 + (int)(16 * density);
        loadingTxt.setLayoutParams(txtParams);
	    if(checkThread == null)
	    {
	    	checkThread = new CheckSoThread();
	    	checkThread.running = true;
	    	checkThread.start();
	    }
	}
	
	public void enterGame(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Launches the game, clears the thread's running flag, drops the thread, then
				// closes this screen.
				Intent intent = new Intent(UpdateSoActivity.this, iGame.class);
				startActivity(intent);
				if(checkThread != null)
				{
					checkThread.running = false;
					checkThread = null;
				}
				
				Toast.makeText(UpdateSoActivity.this, "正在为您跳转，请稍后", Toast.LENGTH_LONG).show();
				
				finish();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isCalled = false;
        // Back is consumed and opens the exit dialog; other keys get the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            isCalled = true;
        } else
            isCalled = super.onKeyDown(keyCode, event);
        return isCalled;
    }
	
	private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateSoActivity.this);
        builder.setMessage("是否退出游戏？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Confirm ends the whole process with status 1; cancel only closes the dialog.
                System.exit(1);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
	
	protected void onDestroy() {
		super.onDestroy();
		// Clears both flags before dropping the thread.
		if(checkThread != null)
		{
			checkThread.running = false;
			checkThread.isPause = false;
			checkThread = null;
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume toggle only isPause; running stays as it was.
		if(checkThread != null)
			checkThread.isPause = true;
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if(checkThread != null)
			checkThread.isPause = false;
	};
}

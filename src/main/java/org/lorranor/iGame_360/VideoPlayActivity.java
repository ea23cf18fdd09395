/*
 * Plays an intro video full-screen in landscape, choosing an HD or SD raw resource by
 * iGame.isTablet(). Playback ends on completion, on a player error, or when the home key closes
 * system dialogs. Each of these paths sets the static isPlayFinish flag, finishes the activity and
 * calls MediaView.videoPlayFinish(). Other code polls isPlayFinish and can close the player with
 * removeVideoPlay.
 */
package org.lorranor.iGame_360;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;

import org.lorranor.VideoPlay.MediaView;

public class VideoPlayActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
   // 视频是否播放结束
    private static boolean isPlayFinish = false;
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Within this receiver, only a close-system-dialogs broadcast with reason homekey ends
            // playback; TextUtils.equals copes with a missing reason.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                       //表示按了home键,程序到了后台

                    isPlayFinish = true;
                    // Uses the static self, the most recently created instance.
                    self.finish();
                    MediaView.videoPlayFinish();
                    
                }
            }
        }
    };
	MediaView   videoView;
	/**
	 * Set in onCreate and not cleared, so removeVideoPlay targets the most recently created
	 * instance.
	 */
	static VideoPlayActivity self = null;
	LinearLayout   mVideoLayout;
	MediaController controller;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);     
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        //重设为横屏  
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
        //设置界面的时候不能锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.media_play);
        self = this;
        videoView = (MediaView) findViewById(R.id.mediaplay);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        
        String videoUrl = "";
        if (iGame.isTablet()) {
            // Builds an android.resource URI from the package name and the raw resource ID.
            videoUrl= "android.resource://" + getPackageName() + "/" + R.raw.hd_intro;
        } else {
            videoUrl= "android.resource://" + getPackageName() + "/" + R.raw.sd_intro; 
        }
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
        videoView.requestFocus();

        // Registered here and unregistered in onDestroy, so the receiver lives only as long as the
        // activity.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        
    }
	 
	@Override
	protected void onDestroy() {
		unregisterReceiver(mHomeKeyEventReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		//播放异常直接跳过
		Log.w("df","播放错误");
        isPlayFinish = true;
		finish();
		MediaView.videoPlayFinish();
        
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.w("df","播放完成");
		isPlayFinish = true;
		finish();
		MediaView.videoPlayFinish();
	}
	public static boolean isPlayFinish () {
		Log.w("df", "判断是否播放完成");
	    return isPlayFinish;
	}
	
	public static void removeVideoPlay() {
		if(self!=null){
			self.finish();
		}
	}
}

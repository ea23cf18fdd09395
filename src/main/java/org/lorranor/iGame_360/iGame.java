/*
 * Hosts the native game as the launch activity, loading the native "game" library and setting up
 * the purchase helper and SDK when it is created. Most helpers are static and reach the running
 * activity through the static me field. They must only run after onCreate has set it. A hashed
 * device ID is computed once at startup and cached for getMD5DeviceId. The back key hands quitting
 * to an SDK screen whose answer, delivered to mQuitCallback, decides whether terminateProcess ends
 * the app. update records a download URL and flag that other code reads through getDownloadUrl and
 * isDownload.
 */
package org.lorranor.iGame_360;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.galranex.userSystem.JNI.UserSystemPurchaseUtil;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class iGame extends Cocos2dxActivity 
{
	/**
	 * Set in onCreate and read by every static helper that needs a Context, so those helpers fail
	 * or fall back while it is still null.
	 */
	private static iGame me=null;

	/**
	 * Created lazily by keepScreenOn and cleared after a release, so the next keepScreenOn(true)
	 * builds a fresh lock.
	 */
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * Stays empty until onCreate fills it, so getMD5DeviceId called earlier returns "".
	 */
	private static String m_szUniqueMD5ID = "";
	/**
	 * Set only through update and setDownload, together with strDownloadUrl.
	 */
	private static boolean isDownload = false;
	private static String strDownloadUrl = "";

	static {
        // Runs once at class load, before any instance exists, so native code is available by the
        // time onCreate runs.
        System.loadLibrary("game");
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		me = this;
		// Must come after me is set, because the ID helpers call getSystemService and
		// getContentResolver through me.
		m_szUniqueMD5ID = getCombinedDeviceID();
		System.out.println("onCreate");
		UserSystemPurchaseUtil.init(this);
		// 设置屏幕切换方向为横向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        	// The SDK is initialised here, so doSdkQuit works only after onCreate; onDestroy pairs
        	// this with Matrix.destroy.
        	Matrix.init(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	        // The back key starts the quit flow and is consumed, so only the SDK's answer ends the game.
	        doSdkQuit(true);
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Matrix.destroy(this);
	}
	public void closeKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
        // Skips hiding when no input method is active for this window.
        if(imm.isActive()) { 
       	 imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
        } 
	}
	
	public static boolean isTablet(){
		// The mask keeps only the screen-size bits, so both LARGE and XLARGE layouts count as a
		// tablet and SMALL or NORMAL do not.
		return (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static int getActivityInfo(String sKey)
	{
		try {
			ApplicationInfo appInfo = me.getPackageManager().getApplicationInfo(me.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing key, and a manifest without meta-data leaves
			// metaData null, whose exception is also turned into 0.
			return appInfo.metaData.getInt(sKey);
			
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
    /**
     * Asks for confirmation locally: the positive button kills the process, and the negative
     * button only closes the dialog.
     */
    private void showTips() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定离开游戏吗？");
        builder.setTitle("乱斗堂");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                terminateProcess();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

	/**
	 * Opens the SDK's container activity with a quit request, using the function_code value given
	 * here; the answer arrives asynchronously in mQuitCallback.
	 */
	protected void doSdkQuit(final boolean isLandScape) {
	        // initialize datas
	        Bundle bundle = new Bundle();
	        bundle.putBoolean("screen_orientation", isLandScape); // required for specifying screen orientation
	        bundle.putInt("function_code", 2050);
	        bundle.putString("ui_background_pictrue", ""); //optional
	        Intent intent = new Intent(this, ContainerActivity.class);
	        intent.putExtras(bundle);
	        Matrix.invokeActivity(this, intent, mQuitCallback);
	}

	/**
	 * Handles the SDK's quit answer. For example, {"which":0} keeps playing, while {"which":1} or
	 * JSON without "which" (read as -1) quits. Input that is not valid JSON throws, is caught and
	 * logged, so the game continues.
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

	        @Override
	        public void onFinished(String data) {
	            try {
	                JSONObject obj = new JSONObject(data);
	                int which = obj.optInt("which", -1);
	                obj.optString("label");
	                switch (which) {
	                case 0: // 留在游戏中
	                    break;

	                default:
	                    terminateProcess();
	                    break;
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	};

	/**
	 * 结束进程 
	 */
	public static void terminateProcess()
	{
		// Audio is stopped before the activity finishes and the process is killed.
		Cocos2dxHelper.stopAllEffects();
		Cocos2dxHelper.stopBackgroundMusic();
		((iGame)getContext()).finish();
        // killProcess ends the whole app process at once, so no code after this line runs.
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	/*
	 * 打开浏览器
	 */
	public static void openURL(String str)
	{
		try
		{
	      	Intent i = new Intent(Intent.ACTION_VIEW);
	      	// An unparseable URL or an intent no app can handle raises an exception, which is
	      	// logged instead of propagating.
	      	i.setData(Uri.parse(str));
	      	me.startActivity(i);
		}
	    catch( Exception e )
	    {
	      	Log.e("openURL", "Exception", e);
	    }
	}
	/* IMEI */
	public static String getIMEI()
	{
		//获取手机的IMEI号码
		String szImei = "";
		try
		{
			TelephonyManager TelephonyMgr = (TelephonyManager)me.getSystemService(TELEPHONY_SERVICE); 
			// getDeviceId can return null, which is returned as is; a missing permission or
			// service throws and yields "0" instead.
			szImei = TelephonyMgr.getDeviceId();
			System.out.println("szImei = "+szImei);
		}
		catch(Exception e)
		{
			System.out.println("error at getIMEI");
			szImei = "0";
		}
		return szImei;
	}
	/* 由android.os.Build各字段长度产生的ID */
	public static String getUniqueID()
	{
		String	m_szDevIDShort = "";
		try
		{
			// Each Build field contributes the last decimal digit of its length, after the prefix
			// "35", giving 15 digits. For example, BOARD "msm8974" (length 7) adds '7' and BRAND
			// "google" (length 6) adds '6'.
			m_szDevIDShort = ""
					  + "35" +  (Build.BOARD.length()%10 )
					  +         (Build.BRAND.length()%10 )
					  +         (Build.CPU_ABI.length()%10 )
					  +         (Build.DEVICE.length()%10 )
					  +         (Build.DISPLAY.length()%10 )
					  +         (Build.HOST.length()%10 )
					  +         (Build.ID.length()%10 )
					  +         (Build.MANUFACTURER.length()%10 )
					  +         (Build.MODEL.length()%10 )
					  +         (Build.PRODUCT.length()%10 )
					  +         (Build.TAGS.length()%10 )
					  +         (Build.TYPE.length()%10 )
					  +         (Build.USER.length()%10 ) ;
			System.out.println("m_szDevIDShort = "+m_szDevIDShort);
		}
		catch(Exception e)
		{
			System.out.println("error at getUniqueID");
			m_szDevIDShort = "0";
		}
		return m_szDevIDShort;
	}

	/* getAndroidID*/
	public static String getAndroidID()
	{
		String m_szAndroidID = "";
		try
		{
			m_szAndroidID = Secure.getString(me.getContentResolver(), Secure.ANDROID_ID);
			System.out.println("m_szAndroidID = "+m_szAndroidID);
		}
		catch(Exception e)
		{
			System.out.println("error at getAndroidID");
			m_szAndroidID = "0";
		}
		return m_szAndroidID;
	}
	/* get WLANMAC */
	public static String getWLanMacAddress()
	{
		String m_szWLANMAC = "";
		try
		{
			WifiManager wifi = (WifiManager)me.getSystemService(Context.WIFI_SERVICE); 
			WifiInfo info = wifi.getConnectionInfo();
			m_szWLANMAC = info.getMacAddress();
			System.out.println("wlan mac address = "+m_szWLANMAC);
		}
		catch(Exception e)
		{
			System.out.println("error at getWLanMacAddress");
			m_szWLANMAC = "0";
		}
		return m_szWLANMAC;
		
	}
	public static String getBTMacAddress()
	{
		/* get Bluetooth mac */
		String m_szBTMAC = "";
		try
		{
			// getDefaultAdapter returns null on devices without Bluetooth, so the call below
			// throws and the method returns "0".
			BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // Local Bluetooth adapter
			m_szBTMAC = m_BluetoothAdapter.getAddress();
			System.out.println("m_szBTMAC = "+m_szBTMAC);
		}
		catch(Exception e)
		{
			System.out.println("error at getBTMacAddress");
			m_szBTMAC = "0";
		}
		return m_szBTMAC;
		
	}
	/*获取独特ID*/
	public static String getCombinedDeviceID()
	{
		String m_szUniqueID = "";
		try
		{
			String m_szImei = getIMEI();
			String m_szDevIDShort = getUniqueID();
			String m_szAndroidID = getAndroidID();
			String m_szWLANMAC = getWLanMacAddress();
			String m_szBTMAC = getBTMacAddress();
	        // Failing helpers contribute "0", and a null piece is concatenated as the text "null",
	        // so the hash input is always a non-null string.
	        String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID+ m_szWLANMAC + m_szBTMAC;
	        MessageDigest m = null;
	        try 
	        {
	            m = MessageDigest.getInstance("MD5");
	        }
	        catch (NoSuchAlgorithmException e)
	        {
	            e.printStackTrace();
	        }
	        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
	        byte p_md5Data[] = m.digest();
	        String m_szHexID = new String();
	        for (int i=0;i<p_md5Data.length;i++)
	        {
	            // Masking turns the signed byte into 0..255; values up to 0xF get a leading zero.
	            // For example, byte 5 becomes "05" and byte -16 becomes "f0", giving 32 hex
	            // characters in total.
	            int b =  (0xFF & p_md5Data[i]);
	            if (b <= 0xF)    
	                m_szHexID+="0";
	            m_szHexID+=Integer.toHexString(b);
	        }
	        // Upper case makes the cached ID use only 0-9 and A-F.
	        m_szUniqueID = m_szHexID.toUpperCase();
	        System.out.println("m_szUniqueID = "+m_szUniqueID);
		}
		catch(Exception e)
		{
			System.out.println("error at getCombinedDeviceID");
			m_szUniqueID = "0";
		}
        return m_szUniqueID;
	}
    /**
     * Prefers the telephony device ID, falls back to ANDROID_ID, and uses "" when both are null;
     * exceptions are logged and the value held so far is returned.
     */
    public static String getDeviceId_2() {
    	String deviceId = "";
        try {
			TelephonyManager tm = (TelephonyManager) me.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			if (deviceId == null)
				deviceId = Secure.getString(me.getContentResolver(), Secure.ANDROID_ID);
			if (deviceId == null)
				deviceId = "";
			System.out.println("getDeviceId = "+deviceId);
		} catch (Exception e) {
			Log.e("getDeviceId", "Exception", e);
		}
		return deviceId;
    }
    /*获取Mac地址*/
    public static String getMacAddress()
    {
    	String szMacAddress = "";
    	try
    	{
			WifiManager wifi = (WifiManager)me.getSystemService(Context.WIFI_SERVICE); 
			WifiInfo info = wifi.getConnectionInfo();
			szMacAddress = info.getMacAddress();
			// getBTMacAddress returns "0" rather than null on failure, so the all-zero address is
			// reached only when the adapter itself reports a null address.
			if (szMacAddress == null)
				szMacAddress = getBTMacAddress();
			if (szMacAddress == null)
				szMacAddress = "00:00:00:00:00:00";
		} catch (Exception e) {
			Log.e("getMacAddress", "Exception", e);
		}
		return szMacAddress;
	}
	/* 获取MD5的设备ID */
	public static String getMD5DeviceId()
	{
		// Returns the value cached in onCreate instead of recomputing it.
		return m_szUniqueMD5ID;
	}
	/*获取版本名*/
	public static String getVersionName()
	{
		// "1.0" is returned only if the package lookup throws; getVersionCode does the same with
		// 1.
		String versionName = "1.0";
		try
		{
			PackageManager pm = me.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(me.getPackageName(), 0);
			versionName = pi.versionName;
			
		}
		catch( Exception e )
		{
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
	/*获取版本号(内部识别号)*/
	public static int getVersionCode()
	{
		int iVerCode = 1;
		try
		{
			PackageManager pm = me.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(me.getPackageName(), 0);
			iVerCode = pi.versionCode;
		}
		catch( Exception e )
		{
			Log.e("VersionInfo", "Exception", e);
		}
		return iVerCode;
	}

	/* 保持屏幕常亮*/
	public static void keepScreenOn(boolean on)
	{
		System.out.println("on ="+on);
		// ON_AFTER_RELEASE keeps the screen lit briefly after release.
		if (wakeLock == null) {
			wakeLock = ((PowerManager)me.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "iGame");
			// One release ends the lock, however often it was acquired.
			wakeLock.setReferenceCounted(false);
		}
		if (wakeLock != null)
		{
			if (on)
			{
				System.out.println("on");
				wakeLock.acquire();
			}
			else if (wakeLock.isHeld())
			{
				System.out.println("off");
		        wakeLock.release();
		        wakeLock = null;
			}
		}
	}
	public static void update(String s) {
		// Readers of the download state use getDownloadUrl and isDownload, which return the values
		// set right after the start request.
		Intent intent = new Intent(me, DownloadActivity.class);
		me.startActivity(intent);
		strDownloadUrl = s;
		setDownload(true);
	}
	

	public static void showNotification() {
		try {
			// "expand" is looked up by reflection on the status bar service; if the method is
			// missing or the call fails, the exception is swallowed and nothing happens.
			Object service = me.getSystemService("statusbar");
			if (service != null) {
				Method expand = service.getClass().getMethod("expand");
				expand.invoke(service);
			}
		} catch(Exception e) {
		}
	}
	
	public static boolean isDownload() {
		return isDownload;
	}

	public static void setDownload(boolean isDownload) {
		iGame.isDownload = isDownload;
	}
	
	public static String getDownloadUrl() {
		return strDownloadUrl;
	}
	
	public static void exitGame() {
		terminateProcess();
	}
    /**
     * Confirm rechecks connectivity, which only logs the result; cancel just closes the dialog.
     */
    public static void showNetWorkTips() {
        AlertDialog.Builder builder = new AlertDialog.Builder(me);
        builder.setMessage("检查网络链接");
        builder.setTitle("点击确定重新连接");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isConnectNetwork();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

	public static boolean isConnectNetwork() {
        //get Manager of the connectivity 
        ConnectivityManager cManager = (ConnectivityManager)me.getSystemService(CONNECTIVITY_SERVICE); 
        //get activity-network information
        NetworkInfo info = cManager.getActiveNetworkInfo();
        //judge if network information  is null of not
        if (info!=null && info.isAvailable()) {
            System.out.println("network ok");
            return true;
        } else {
        	System.out.println("network fail");
            return false;
        }
    }
	
	public static boolean curLanguageIsCN() {
		Locale loc = Locale.getDefault();
		String language = loc.getLanguage();
		// Only the country is lower-cased, so locale zh_CN returns true, while zh_TW or en_CN
		// return false.
		String country = loc.getCountry().toLowerCase();
		if("zh".equals(language) && "cn".equals(country)) {
			return true;
		}
		
		return false;
	}
    public static void playVideo()
    {
    	if(me != null)
    	{
    		// The activity is started from the UI thread, whatever thread called playVideo.
    		me.runOnUiThread(new Runnable()
    		{
				@Override
				public void run() {
					Intent intent = new Intent(me, VideoPlayActivity.class);
					me.startActivity(intent);
				}
    		});
    	}
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory. A path that does
     * not exist matches neither branch and is left alone.
     */
    public static void deleteFolder(File p_oFile) {
		if (p_oFile.isFile()) {
			p_oFile.delete();
		} else if (p_oFile.isDirectory()) {
			File[] sFile = p_oFile.listFiles();
			if (sFile == null || sFile.length == 0) {
				p_oFile.delete();
			} else {
				for (int i = 0; i < sFile.length; i++) {
					deleteFolder(sFile[i]);
				}
				p_oFile.delete();
			}
		}
	}

	public static void removeDocumentFolder(String sFolderName) {
		File oRootFile = me.getFilesDir();
		// The folder name is taken relative to the app's internal files directory. For example,
		// "cache" becomes <filesDir>/cache.
		String sFullName = oRootFile.getPath() + "/" + sFolderName;
		Log.w("df", sFullName);
		File oRemoveFile = new File(sFullName);
		deleteFolder(oRemoveFile);
	}
	
	public static int getVersionNum() {
		// Returns the platform API level of the running device.
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static iGame getInstance() {
		return me;
	}
	
	
}

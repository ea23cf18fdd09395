/*
 * Runs login and payment through the game-center SDK on the thread of a Handler. handleMessage
 * takes FLAG_LOGIN or FLAG_PAY messages. Login first checks the network, then opens the SDK login
 * screen and passes the returned access token to native code. Payment copies the bundle into
 * fields and opens the SDK pay screen, reporting success to native code. The token is kept in a
 * field that the pay intent reuses, so a payment carries a token only after a login has returned
 * one.
 */
package com.veltevio.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galranex.userSystem.JNI.UserSystemCallBack;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorranor.iGame_360.iGame;

public class MessageHandler extends Handler implements Configuration {
    /**
     * Static, so each new MessageHandler replaces the context that all instances use for dialogs
     * and the network check.
     */
    private static Context iContext;
    private String productName;// 产品名称
    private String productID;// 产品Id
    private String order;
    private int price;// 价格,以元为单位
    private String userID;
    /**
     * Set by mLoginCallback and read by getPayIntent; null until a login returns a result.
     */
    private String token;
    /**
     * Filled from the pay bundle; ext1 and ext2 feed the pay intent.
     */
    private String ext1;
    private String ext2;
    private String ext3;

    private Dialog purchaseDialog;
    private ToastUtil toastUtil;

    private SharedPreferences sharedPreferences;

    public MessageHandler(Context context) {
        iContext = context;
        toastUtil = new ToastUtil(iContext);

        // The preferences file is named after the package and is private to this app.
        sharedPreferences = iContext.getSharedPreferences(iContext.getPackageName(),
                Context.MODE_PRIVATE);

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.e("360","handleMessage 1");
        switch (msg.what) {
            case FLAG_PAY:
                Bundle bundle = (Bundle) msg.obj;
                productName = bundle.getString("productName");
                // Price arrives as a string from UserSystemPurchaseUtil.notifyToPay; a non-numeric
                // value throws NumberFormatException here.
                price = Integer.parseInt(bundle.getString("price"));
                order = bundle.getString("order");
                productID = bundle.getString("productID");
                ext1 = bundle.getString("ext1");
                ext2 = bundle.getString("ext2");
                ext3 = bundle.getString("ext3");
                payByOther(productName, price, productID, order);//混合支付
                break;
            case FLAG_LOGIN:
                // Login goes through the network check, which either starts login or shows the
                // retry dialog.
                isConnectNetwork(iContext);
                break;
            default:
                break;
        }
    }

    /**
     * 测试用function
     */
    public void sendFlurryMessage(String event, String param) {
        Log.i("flurry", "event:" + event + "&param:" + param);
        Map<String, String> params = new HashMap<String, String>();
        params.put(event, param);
    }

    private Intent getLoginIntent(boolean isLandScape) {
        Intent intent = new Intent(iGame.getInstance(), ContainerActivity.class);
        intent.putExtra("function_code", 257);

        intent.putExtra("screen_orientation", isLandScape);
        /*
         * 登录界面是否显示关闭按钮
         */
        intent.putExtra("login_show_close_icon", false);
        /*
         * 是否支持离线登录
         */
        intent.putExtra("support_offline", false);
        /*
         * 显示自动登录开关
         */
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("hide_wellcom", false);
        return intent;
    }

    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String data) {
            // When the result is not a cancel, the token is stored even if null; a non-empty token
            // goes to native code as the second argument, with the other two empty.
            if (!isCancelLogin(data)) {
                token = parseAccessTokenFromLoginResult(data);

                if (!TextUtils.isEmpty(token)) {
                    UserSystemCallBack.loginCallBack("", token, "");
                }
            }
        }
    };

    /**
     * Returns data.access_token from the login JSON, or null if the text is not JSON or either key
     * is missing; the exception is only printed.
     */
    private String parseAccessTokenFromLoginResult(String loginRes) {
        String accessToken = null;
        try {
            JSONObject jsonRes = new JSONObject(loginRes);
            JSONObject dataJson = jsonRes.getJSONObject("data");
            accessToken = dataJson.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * A missing errno counts as a cancel because optInt falls back to -1: {"errno":0} is not a
     * cancel, {"data":{}} is. Text that is not JSON returns false, and the token parse that
     * follows then yields null.
     */
    private boolean isCancelLogin(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            int error_code = jsonData.optInt("errno", -1);
            if (-1 == error_code) { // 登录取消
                return true;
            }
            return false;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Always requests landscape; mLoginCallback runs when the SDK returns.
     */
    public void Login() {
        Log.e("360", "jni     360Login");
        Intent intent = getLoginIntent(true);
        Matrix.execute(iGame.getInstance(), intent, mLoginCallback);
    }

    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
                                                   @Override
                                                   public void onFinished(String data) {
                                                       // Empty or null results are ignored; text that is
                                                       // not JSON is printed and ignored.
                                                       if (!TextUtils.isEmpty(data)) {
                                                           try {
                                                               JSONObject jsonRes = new JSONObject(data);
                                                               // error_code 为 0 表示支付成功
                                                               int error_code = jsonRes.optInt("error_code");
                                                               switch (error_code) {
                                                                   case 0:
                                                                       UserSystemCallBack.paySuccessCallBack();
                                                                       // 支付成功
                                                                       break;

                                                                   default:
                                                                       break;
                                                               }
                                                           } catch (JSONException e) {
                                                               e.printStackTrace();
                                                           }
                                                       }
                                                   }
                                               }

            ;

    /**
     * 混合支付
     *
     * @param productName
     * @param price
     * @param productID
     * @param order
     */
    private void payByOther(String productName, int price, String productID, String order) {
        // Adds this pay mode's function code to the intent from getPayIntent before starting it
        // through the SDK.
        Intent intent = getPayIntent(true, true, productName, price, productID, order);
        intent.putExtra("function_code", 1025);

        Matrix.invokeActivity(iGame.getInstance(), intent, mPayCallback);
    }

    protected Intent getPayIntent(boolean isLandScape, boolean isFixed, String productName, int price,
            String productID,
            String order) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putString("ui_background_pictrue", "");
        bundle.putString("access_token", token);
        // The user ID comes from native code at call time, not from the login result.
        String uid = UserSystemCallBack.getUserID();
        bundle.putString("qihoo_user_id", uid);
        // amount is price times 100 as a string: price 6 gives "600".
        bundle.putString("amount", price * 100 + "");
        bundle.putString("rate", "10");
        bundle.putString("product_name", productName);
        // The product ID is built from price alone, e.g. price 6 gives "ldt3606".
        bundle.putString("product_id", "ldt360" + price);
        bundle.putString("notify_uri", "http://pay.example/pay_360/notify.php");
        bundle.putString("app_name", APP_NAME);
        // ext2 fills both the user name and the user ID.
        bundle.putString("app_user_name", ext2);
        bundle.putString("app_user_id", ext2);
        bundle.putString("app_order_id", order);
        bundle.putString("app_ext_1", ext1);

        Intent intent = new Intent(iGame.getInstance(), ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public void showPurchaseViews() {

    }

    public static void shutDown() {

    }

    private ProgressDialog mProgressDialog;

    /**
     * Creates a non-cancelable spinner on first use and reuses it until hideProgressDialog
     * discards it.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(iContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.show();
    }

    /**
     * Dismisses and drops the dialog so the next show builds a fresh one; does nothing when none
     * exists.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Confirm re-runs the network check, which can show this dialog again, so the user loops until
     * a network is found or chooses exit, which ends the process with status 0.
     */
    private void showNetWorkTips(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("请检查网络链接");
        builder.setTitle("点击确定重新连接");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isConnectNetwork(context);
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });

        builder.create().show();
    }

    /**
     * Looks only at the active network: if it is available, Login runs; otherwise the retry dialog
     * opens.
     */
    private void isConnectNetwork(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            Login();
        } else {
            showNetWorkTips(context);
        }

    }


}

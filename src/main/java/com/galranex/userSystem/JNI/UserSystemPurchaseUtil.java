/*
 * Static bridge that turns login and payment requests into messages for one shared MessageHandler;
 * init must run first, because both notify methods use the handler it creates and would fail on
 * null otherwise.
 */
package com.galranex.userSystem.JNI;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.veltevio.util.Configuration;
import com.veltevio.util.MessageHandler;

public class UserSystemPurchaseUtil implements Configuration {

    private static MessageHandler messageHandler;
    private static Context iContext;

    /**
     * The handler binds to the calling thread's looper, so messages are handled on that thread;
     * calling init again replaces the handler and context.
     */
    public static void init(Context context){
        iContext = context;
        messageHandler = new MessageHandler(context);
    }

    /**
     * Java通知移动中心登录
     *
     */
    public static void notifyToLogin() {
        Message msg = new Message();
        msg.what = FLAG_LOGIN;
        messageHandler.sendMessage(msg);
    }

    /**
     * Java通知移动中心计费
     *
     * @param price       价格,单位为元
     * @param productName 产品名称
     */
    public static void notifyToPay(int price, String productName, String order, String ext1, String ext2, String ext3) {
        Bundle bundle = new Bundle();
        bundle.putString("productName", productName);
        // Price travels as a string and MessageHandler parses it back to int, e.g. 6 becomes "6".
        bundle.putString("price", price + "");
        bundle.putString("order", order);
        bundle.putString("ext1", ext1);
        bundle.putString("ext2", ext2);
        bundle.putString("ext3", ext3);
        Message msg = new Message();
        msg.obj = bundle;
        msg.what = FLAG_PAY;
        
        messageHandler.sendMessage(msg);
    }
}

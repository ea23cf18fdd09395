/*
 * Shared constants: the app name, analytics and app keys, platform IDs, and the FLAG_PAY and
 * FLAG_LOGIN codes that MessageHandler dispatches on.
 */
package com.veltevio.util;

//该接口为所有常量接口,所有常量在次定义
public interface Configuration {
    String APP_NAME = "乱斗堂";
    String CHUKONG_APPID = "YOUR_CHUKONG_APP_ID";
    //flurry统计
    String FLURRY_ID = "YOUR_FLURRY_API_KEY";
    String CURRENT_PATH = "000255";

    int FLAG_PAY = 1;//支付标记
    int FLAG_LOGIN = 2;//登录标记
    String PLATFORM = "uc_";//平台
    int CP_ID = 0;
    //填入您的游戏ID，不是广告池ID
    int GAME_ID = 0;
    int SERVER_ID = 0;
}

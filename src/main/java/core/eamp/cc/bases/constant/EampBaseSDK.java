package core.eamp.cc.bases.constant;

public class EampBaseSDK {

    /**
     * @param appid 包名拼接值
     * @param needTitleImg 是否开启titleBar 背景
     * @param isStatusDark 状态栏是否改为暗色
     * @param statusColor 状态栏颜色 6.0以下使用
     * @param statusAlapha 状态栏透明度 6.0以下使用
     */
    public static void initSDK(String appid,boolean needTitleImg,boolean isStatusDark,int statusColor,int statusAlapha){
        // Touching Constant runs its initializer first, which needs BaseApplication; the final
        // broadcast actions keep the APP_ID from that moment.
        Constant.APP_ID = appid;
        Constant.IS_NEED_IMAGEBAC = needTitleImg;
        Constant.IS_STATUS_DARK = isStatusDark;
        Constant.STATUS_COLOR_BELOW_M6 = statusColor;
        Constant.STATUS_ALAPHA_BELOW_M6 = statusAlapha;
    }

}

/*
 * Holds the server address for each API call, mostly built by appending a path to the base address
 * URL, along with fixed page and image addresses, and turns a standard JSON reply into an
 * ApiCallResult. The parser reads status, then msg, code and data. A failure reply with code 701
 * clears the login flag, deletes the locally stored activity, user, report and ad rows and runs
 * Logout. Logout caches the chat user's name and avatar path and then signs out of the JMessage
 * session. The derived addresses are fixed when the class loads, from the value URL had at that
 * moment.
 */
package com.cynedor.app.net;

import android.content.Intent;
import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.cynedor.app.App;
import com.cynedor.app.main.home.entity.AdEntity;
import com.cynedor.app.main.profile.entity.ActivityEntity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.main.report.entity.UserEntity;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.jmchatting.FileHelper;
import com.cynedor.app.utils.jmchatting.SharePreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class URLTools {

    public static String URL = System.getProperty("cynedor.api.url", "http://api.carapp.example/api/v7"); // 系统属性可改指别的服务（测试时为本机替身）

    /**
     * A literal rather than one derived from URL, so the system property does not move it;
     * URL_AKD_SHARE builds on it.
     */
    public static String URL_SHARE = "http://api.carapp.example/";

    public static String URL_Login = URL + "/login";

    public static String URL_Update = URL + "/andriod_publishs";

    public static String URL_Register = URL + "/signup";

    public static String URL_Logout = URL + "/logout";

    public static String URL_Send_SMS = URL + "/users/send_sms";

    public static String URL_Verify = URL + "/users/verify";

    public static String URL_Forget_Password = URL + "/users/forget_password";

    public static String URL_Reset_Password = URL + "/users/reset_password";

    public static String URL_Reset_Mobile = URL + "/users/reset_mobile";

    public static String URL_USER_SHOW = URL + "/users/show";

    public static String URL_UPDATE_PROFILE = URL + "/users/update_profile";

    public static String URL_Verify_Password = URL + "/users/verify_password";

    public static String URL_Feedback = URL + "/feedbacks";

    public static String URL_Avatar = URL + "/users/update_avatar";

    public static String URL_REPORT_LIST = URL + "/reports";

    public static String URL_BRAND = URL + "/brands";

    public static String URL_CHECK_BRAND = URL + "/check_brand";

    public static String URL_PACKAGE_LIST = URL + "/package_list";

    public static String URL_REPORT_DELETE = URL + "/reports/delete";

    public static String URL_Update_Remark = URL + "/reports/update_remark";

    public static String URL_CROWDFUNDING_LIST = URL + "/crowdfundings";

    public static String URL_ACTIVITY_DETAIL = URL + "/crowdfundings/show";

    public static String URL_My_Package = URL + "/my_packages";

    public static String URL_Choice = URL + "/choices";

    public static String URL_Use_Choice = URL + "/use_choice";

    public static String URL_Report_Create = URL + "/reports/create";

    public static String URL_Order_Purchase = URL + "/orders/purchase";

    public static String URL_Pay_Crowdfunding = URL + "/orders/pay_crowdfunding";

    public static String URL_Crowdfunding_Participant = URL + "/crowdfundings/crow_users";

    public static String URL_Pay_Package = URL + "/orders/pay_package";

    /**
     * Android payment endpoint for several packages at once, next to the single-package
     * URL_Pay_Package above.
     */
    public static String URL_Pay_Package_android = URL + "/orders/pay_multiple_package";


    // 获取city 列表
    public static String URL_GET_CITIES = URL + "/car_life/get_cities";

    public static String URL_CHECK_CITY_INFO = URL + "/car_life/check_city_info";

    public static String URL_GET_WEIZHANG_DETAIL = URL + "/car_life/get_weizhang_detail";

    public static String URL_GET_WEIZHANG_LIST = URL + "/car_life/get_weizhang_list";
    public static String URL_GET_WEIZHANG_SHOW = URL + "/car_life/get_weizhang_show";
    public static String URL_GET_WEIZHANG_DESTORY = URL + "/car_life/get_weizhang_destroy";

    public static String URL_Package_About_To_Expire_Count = URL + "/packages_count";

    public static String URL_Ad_List = URL + "/adsenses";

    public static String URL_discover_List = URL + "/discovers";

    public static String URL_WECHAT_NOTIFY = URL + "/wechat/notify";
    public static String URL_WECHAT_ORDER_NOTIFY = URL + "/car_life/order/wechat/notify";

    /**
     * These three web pages use fixed addresses and stay on the default host even when URL is
     * overridden.
     */
    public static final String WEB_CYNEDOR_AGREEMENT_URL = "http://api.carapp.example/contract.html";
    public static final String WEB_AGREEMENT_URL = "http://api.carapp.example/car_life.html";
    public static final String WEB_ABOUT_LEGISLATION = "http://api.carapp.example/about.html";

    /**
     * Although final, these are still derived from URL, so they follow the system property like
     * the non-final fields.
     */
    public static final String WEB_Q_AND_A_URL = URL + "/questions_page";
    public static final String WEB_SUPPORT_BRAND_URL = URL + "/brands_page";
    public static final String WEB_REPORT_DETAIL_URL = URL + "/show_page";


    public static String URL_NOTIFICATION = URL + "/notifications";
    public static String URL_NOTIFICATION_READ = URLTools.URL + "/notifications/read";

    public static String URL_CAR_LIFE_CREATE_ORDER = URLTools.URL + "/car_life/create_order";
    public static String URL_ORDER_PAY = URLTools.URL + "/car_life/pay_order";
    public static String URL_GET_USER_ORDER = URLTools.URL + "/car_life/get_user_order";
    public static String URL_GET_ORDER_DETAIL = URLTools.URL + "/car_life/get_order_detail";
    public static String URL_Validate_Order = URLTools.URL + "/car_life/validate_order";


    public static String URL_VIN_SEARCH = URLTools.URL + "/vin_search";
    public static String URL_CAR_LIFE_UPLOAD = URLTools.URL + "/car_life/upload";

    /**
     * Points at a fixed v6 path, independent of the v7 base in URL.
     */
    public static final String WEB_TINGJINGGUANG_URL = "http://api.carapp.example/api/v6/tianjings";

    public static final String WEB_SAMPLE_REPORT_URL = "http://demo.vendor.example/carapp/sample-report/html/report-detail.html";

    // 邀请好友
    public static String URL_INVATE = URLTools.URL + "/users/invite/1831461";

    // 尾气
    public static String URL_EMISSION = URLTools.URL + "/emissions";

    /**
     * Mutable process-wide flag that any class can read or reset; nothing here changes it after
     * initialization.
     */
    public static boolean WECHAT_HAS_PAYED = false;

    // 取消订单
    public static String URL_CANCEL_ORDER = URLTools.URL + "/car_life/cancel_order";

    public static String URL_AKD_SHARE = URL_SHARE + "ad/66?share=1";

    // 上传行驶证
    public static String URL_UPLOAD_LICENSE = URLTools.URL + "/reports/upload_license";

    // 更新行驶证
    public static String URL_UPATE_LICESE = URLTools.URL + "/reports/update_license";

    public static String URL_TRADER = "http://api.carapp.example/trader_explain.png";

    // 车行认证信息
    public static String URL_TRADER_INFO = URLTools.URL + "/traders";
    // 上传企业认证信息
    public static String URL_UPLOAD_COMPANY = URLTools.URL + "/traders/upload_company";

    // 上传身份认证信息
    public static String URL_UPLOAD_IDENTITY = URLTools.URL + "/traders/upload_identity";

    public static String URL_UPLOAD_CARD = URLTools.URL + "/traders/upload_card";

    // 获取车行成员列表
    public static String URL_TRADERS_MEMBERS = URLTools.URL + "/traders/members";

    // 添加车行成员
    public static String URL_ADD_MEMBER = URLTools.URL + "/traders/member";

    // 查询车行成员详情
    public static String URL_MEMBER_DETIALS = URLTools.URL + "/traders/member/";

    // 车行成员报告
    public static String URL_MEMBER_REPORT = URLTools.URL + "/traders/member/";

    // 发送验证码
    public static String URL_MEMBER_SEND_MSM = URLTools.URL + "/traders/send_sms";

    // 请求启动页
    public static String URL_OPEN_AD = URLTools.URL + "/open_ad";

    // 选车帮助
    public static String WEB_CHOICES_HELP = URLTools.URL + "/choices/help";
    // 上传照片
    public static String URL_UPLOAD_PHOTO = URLTools.URL + "/reports/upload_photo";


    // 签到
    public static String URL_SIGIN_IN = URLTools.URL + "/scores/sign_in";

    // 用户积分
    public static String URL_SCORESS = URLTools.URL + "/scores";

    // 积分兑换
    public static String URL_SCORESS_EXCHANGE = URLTools.URL + "/scores/exchange";


    // 用户优惠券
    public static String URL_COUPONS_LIST = URLTools.URL + "/coupons";

    // 养车知识
    public static String URL_CAR_TIPS = URLTools.URL + "/car_tips";

    /**
     * Holds the same string as URL_SALES_List below; the two names differ only in how callers use
     * them.
     */
    public static String URL_DEALS_SALES = URLTools.URL + "/deals/sales";

    public static String URL_CITY = URLTools.URL + "/cities";

    public static String URL_SALES_List = URL + "/deals/sales";

    public static String URL_HOT_CITYLIST = URL + "/deals/hot_city";

    /**
     * Identical to URL_FAVOR_ADD_CITY, so listing and adding can differ only in the request the
     * caller sends.
     */
    public static String URL_FAVOR_CITYLIST = URL + "/deals/favor_city";

    public static String URL_FAVOR_ADD_CITY = URL + "/deals/favor_city";

    public static String URL_FAVOR_BRAND_LIST = URL + "/deals/favor_brand";

    /**
     * The trailing slash lets callers append an id, as with the other addresses below that end in
     * a slash.
     */
    public static String URL_DEALES_SALES = URL + "/deals/sales/";

    public static String URL_FAVOR_SALES = URL + "/deals/favor_sale/";

    public static String URL_SELLER_ONSELL = URL + "/deals/seller_sales/";

    public static String URL_CAR_BRANDS = URL + "/car_brands";

    public static String URL_DEALS_SEEKS = URL + "/deals/seeks";

    public static String URL_FAVOR_SEEK = URL + "/deals/favor_seek/";

    public static String URL_GET_WECHAT = URL + "/users/wechat/";

    public static String URL_UPDATA_WECHAT = URL + "/users/wechat";

    public static String URL_USER_INFO = URL + "/deals/user";

    public static String URL_SELLER_SEEKS = URL + "/deals/seller_seeks/";

    public static String URL_COLLECT_ONSELL = URL + "/deals/favor_sales";

    public static String URL_COLLECT_SEEK = URL + "/deals/favor_seeks";

    public static String URL_DELTE_MYCOLLECT_ONSELL = URL + "/deals/favor_sale/";

    public static String URL_DELETE_MYCOLLECT_SEEK = URL + "/deals/favor_seek/";

    public static String URL_MY_SALES_MYPUBLISH = URL + "/deals/my_sales";

    public static String URL_MY_SEEKS_MYPUBLISH = URL + "/deals/my_seeks";

    public static String URL_PARTNERS = URL + "/deals/partners";

    /**
     * Same string as URL_DEALES_SALES and URL_UPDATA_MYSELL; only the caller's request and
     * appended id tell them apart.
     */
    public static String URL_DELETE_SALE = URL + "/deals/sales/";

    public static String URL_DELETE_SEEK = URL + "/deals/seeks/";

    public static String URL_UPDATA_MYSELL = URL + "/deals/sales/";

    public static String URL_UPDATA_MYSEEK = URL + "/deals/seeks/";

    public static String URL_ACTIVITY_DATA = URL + "/deals/activity";

    public static String URL_COMMUNITY = URL + "/deals/community";

    public static String URL_FIRST_DETAILS = URL + "/reports/first_detail/";

    public static String URL_CYNEDOR_LOGO = "http://demo.vendor.example/carapp/ic_launcher.png";

    public static String URL_ALL_FAVOR = "http://cdn.carapp.example/all_favor_brand.png";

    public static String URL_AKD_LOGO = "http://cdn.carapp.example/akd_logo.png";

    public static String URL_CHEDOG_LOGO = "http://cdn.carapp.example/chedog.jpg";

    /**
     * 车险查询
     */
    public static String URL_VIN_INSURANCE_NUM = URL + "/insures/vin";
    /**
     * Insurance lookups by plate rather than by VIN; the detail address that follows ends in a
     * slash for an appended id.
     */
    public static String URL_PLATE_INSURANCE_NUM = URL + "/insures/plate";
    public static String URL_INSURE_DELATILS = URL + "/insures/detail/";
    public static String URL_PAY_INSURES = URL + "/insures/pay";
    public static String URL_INSURES_LIST = URL + "/insures";

    public static String URL_MY_ROLE = URL + "/users/update_role";

    public static String URL_UPDATE_NICKNAME = URL + "/traders/update_nickname";


    /**
     * 标准API响应结构解析json数据
     */
    public static ApiCallResult<Object> getCommonApiResult(JSONObject response) {
        // The anonymous TypeToken subclass captures the target type, here plain Object, so Gson
        // turns JSON objects into maps, arrays into lists and numbers into doubles.
        Type typeOfT = new TypeToken<Object>() {
        }.getType();
        // Parses with the generic parser; a reply like {"status":"success","data":{"id":3}} yields
        // success true and data as a map whose id is 3.0.
        ParseJson<Object> object = new ParseJson<Object>();
        return object.parse(response, typeOfT);
    }

    public static final String TAG = "URLTools";
    public static final String STATUS = "status";
    public static final String MSG = "msg";
    public static final String Code = "code";
    public static final String DATA = "data";
    public static final String SUMMIT_FAIL = "fail";


    /**
     * Generic parser; the type argument must match the Type passed to parse, since Gson's result
     * is assigned to T unchecked.
     */
    static class ParseJson<T> {
        ApiCallResult<T> parse(JSONObject object, Type type) {
            ApiCallResult<T> common = new ApiCallResult<T>();
            try {
                // getString throws if status is missing, and the catch below then returns a result
                // with none of the fields set.
                common.setStatus(object.getString(STATUS));
                // The comparison is case-sensitive, and a status other than these two leaves
                // success as ApiCallResult sets it by default.
                if (common.getStatus().equals("success"))
                    common.setSuccess(true);
                else if (common.getStatus().equals("failure")) {
                    common.setSuccess(false);
                    // Default failure text; a msg key in the reply replaces it further down.
                    common.setMsg("登录信息已过期，请重新登录");
                    if (object.has(Code)) {
                        // If code cannot be read as an int, the exception skips every later step,
                        // including msg and data.
                        if (object.getInt(Code) == 701) {
                            // The login flag is cleared before the app's own logout handling and
                            // before the stored tables are deleted, so code reacting to those
                            // steps already sees the user as logged out.
                            App.getInstance().setLogin(0);

                            App.getInstance().loginOutOfData();
                            DataSupport.deleteAll(ActivityEntity.class);
                            DataSupport.deleteAll(UserEntity.class);
                            DataSupport.deleteAll(ReportEntity.class);
                            DataSupport.deleteAll(AdEntity.class);

                            // Runs after the local tables are cleared, ending the chat session
                            // last; a reply of {"status":"failure","code":701} thus sets success
                            // false, keeps the default message and finishes with code 701.
                            URLTools.Logout();

                        }
                    }
                }
                // Overrides the default failure message whenever the server sends one.
                if (object.has(MSG)) {
                    common.setMsg(object.getString(MSG));
                }
                if (object.has(Code)) {
                    common.setCode(object.getInt(Code));
                }
                if (object.has(DATA)) {
                    // The raw text of data is kept alongside the Gson result, so callers can parse
                    // it again into a more specific type.
                    String dataStr = object.getString(DATA);
                    common.setDataString(dataStr);
                    Gson gson = new Gson();
                    T t = gson.fromJson(dataStr, type);
                    common.setData(t);
                }
            } catch (Exception e) {
                // The exception is only logged; the partly filled result is still returned, and
                // callers must judge it by which fields are set.
                LogUtils.e(TAG, e.getMessage());
            }
            return common;
        }
    }

    /**
     * Reads the chat user's info before calling JMessageClient.logout, because the name and avatar
     * it caches come from the live session.
     */
    public static void Logout() {
        Intent intent = new Intent();
        UserInfo myInfo = JMessageClient.getMyInfo();
        if (null != myInfo) {
            intent.putExtra("userName", myInfo.getUserName());
            File avatarFile = myInfo.getAvatarFile();
            // A file that exists but is not a regular file also falls through to the locally
            // stored avatar path.
            if (avatarFile != null && avatarFile.isFile()) {
                intent.putExtra("avatarFilePath", avatarFile.getAbsolutePath());
            } else {
                // sdcard 中头像文件不存在时，改用本地头像路径
                String avatarPathname = FileHelper.getUserAvatarPath(myInfo.getUserName());
                // After this branch avatarFile is never null, so the cached path below is always
                // available.
                avatarFile = new File(avatarPathname);
                if (avatarFile.exists()) {
                    intent.putExtra("avatarFilePath", avatarFile.getAbsolutePath());
                }
            }
            SharePreferenceManager.setCachedUsername(myInfo.getUserName());
            // The path is cached even when the fallback file does not exist, so a later reader
            // must check that the file is there.
            SharePreferenceManager.setCachedAvatarPath(avatarFile.getAbsolutePath());
            JMessageClient.logout();
        } else {
            // Without user info nothing is cached and JMessageClient.logout is not called.
            Log.d("", "user info is null!");
        }
    }
}

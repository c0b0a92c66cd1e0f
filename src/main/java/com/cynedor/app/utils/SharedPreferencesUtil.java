/*
 * Reads and writes app settings, login data and a few JSON-encoded lists in one private
 * SharedPreferences file named "setting". Every accessor fetches that file again through
 * getProjectSP, so nothing is cached here. Scalar setters use commit(), which writes synchronously
 * and returns whether it succeeded, while the list setters use apply() and return nothing. Getters
 * return a fixed default when a key is absent, and cleanSP resets the login-related keys so that
 * those getters fall back to their defaults.
 */
package com.cynedor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynedor.app.main.discover.entity.CustomNum;
import com.cynedor.app.main.discover.imageUtils.ImageItem;
import com.cynedor.app.main.message.bean.RecordItem;
import com.cynedor.app.net.URLTools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SharedPreferencesUtil {
    public static SharedPreferences sharedPreferences;
    /**
     * File name shared by every accessor; renaming it makes all previously stored values
     * unreachable.
     */
    public static final String PROJECTNAME = "setting";

    /**
     * Returns null for a null context. Only setHasCynedorNews, setUserName, setUserHeader and
     * setUserNickname test for that; every other method calls straight into the result.
     */
    public static SharedPreferences getProjectSP(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PROJECTNAME, Context.MODE_PRIVATE);
    }

    public static int getStartCount(Context context) {
        SharedPreferences sp = getProjectSP(context);
        return sp.getInt("count", 0);
    }

    public static boolean setStartCount(Context context, int count) {
        SharedPreferences sp = getProjectSP(context);
        // commit() blocks until the write is on disk and returns false if it failed; every scalar
        // setter in this class follows this pattern.
        return sp.edit().putInt("count", count).commit();
    }

    // 微信
    public static String getWechat(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // Gives an empty string, not null, when no wechat value is stored, while the user name and
        // token getters default to null instead.
        return sp.getString("wechat", "");
    }

    public static boolean setWechat(Context context, String wechat) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putString("wechat", wechat).commit();
    }

    //是否重新设置数据
    public static boolean getRetSetData(Context context) {
        SharedPreferences sp = getProjectSP(context);
        return sp.getBoolean("isReSetData", false);
    }

    /**
     * Writes the same isReSetData key that getRetSetData reads.
     */
    public static boolean setRetData(Context context, boolean isDelete) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putBoolean("isReSetData", isDelete).commit();
    }

    //是否需要重新登录
    public static boolean getRelogin(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // Defaults to false until setRelogin stores a value.
        return sp.getBoolean("isRelogin", false);
    }

    public static boolean setRelogin(Context context, boolean isDelete) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putBoolean("isRelogin", isDelete).commit();
    }

    //存储秀相册存储图片的路径
    public static List<ImageItem> getImageItem(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // An absent key gives null here, so a caller sees null, not an empty list, until
        // setImageItem has stored something.
        String str = sp.getString("ImageItem", null);
        if (str != null) {
            // The anonymous TypeToken subclass keeps the List<ImageItem> element type, which Gson
            // needs to build ImageItem objects instead of generic maps.
            return new Gson().fromJson(str, new TypeToken<List<ImageItem>>() {
            }.getType());
        } else {
            return null;
        }
    }

    public static void setImageItem(Context context, List<ImageItem> items) {
        SharedPreferences sp = getProjectSP(context);
        SharedPreferences.Editor editor = sp.edit();
        // A null list is ignored and leaves the earlier value in place, while an empty list is
        // stored as "[]" and reads back as an empty list. apply() writes in the background, so a
        // failed write is not reported.
        if (items != null) {
            editor.putString("ImageItem", new Gson().toJson(items)).apply();
        }
    }

    //存储发车人多组电话号码
    public static List<CustomNum> getCustomNum(Context context) {
        SharedPreferences sp = getProjectSP(context);
        String str = sp.getString("CustomNum", null);
        if (str != null) {
            return new Gson().fromJson(str, new TypeToken<List<CustomNum>>() {
            }.getType());
        } else {
            return null;
        }
    }

    /**
     * Same null-skipping, apply-based rule as setImageItem, under the CustomNum key.
     */
    public static void setCustomNum(Context context, List<CustomNum> items) {
        SharedPreferences sp = getProjectSP(context);
        SharedPreferences.Editor editor = sp.edit();
        if (items != null) {
            editor.putString("CustomNum", new Gson().toJson(items)).apply();
        }
    }

    //存储addTask里的默认录音和备注的每一轮的录音
    public static List<RecordItem> getRecordItems(Context context) {
        SharedPreferences sp = getProjectSP(context);
        String str = sp.getString("recordItems", null);
        if (str != null) {
            return new Gson().fromJson(str, new TypeToken<List<RecordItem>>() {
            }.getType());
        } else {
            return null;
        }
    }

    /**
     * Same rule again, under the recordItems key.
     */
    public static void setRecordItems(Context context, List<RecordItem> items) {
        SharedPreferences sp = getProjectSP(context);
        SharedPreferences.Editor editor = sp.edit();
        if (items != null) {
            editor.putString("recordItems", new Gson().toJson(items)).apply();
        }
    }

    //添加的任务名称
    public static String getTargetName(Context context) {
        SharedPreferences sp = getProjectSP(context);
        return sp.getString("targetName", "");
    }

    /**
     * The value is stored under targetName, whatever the parameter is called.
     */
    public static boolean setTargetName(Context context, String inviteUrl) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putString("targetName", inviteUrl).commit();
    }

    //是否已经删除广告
    public static boolean getIsDelete(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // Unlike most flags here, this defaults to true until setIsDeleteAd writes false.
        return sp.getBoolean("isDete_ad", true);
    }

    public static boolean setIsDeleteAd(Context context, boolean isDelete) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putBoolean("isDete_ad", isDelete).commit();
    }


    public static String getInviteUrl(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // When no URL is stored, returns a default built from URLTools.URL plus a fixed invite
        // path; that default is not saved.
        return sp.getString("inviteUrl", URLTools.URL + "/users/invite/1831461");
    }

    public static boolean setInviteUrl(Context context, String inviteUrl) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putString("inviteUrl", inviteUrl).commit();
    }

    // 页面推荐内容是否有新的数据
    public static boolean setIsPushNews(Context context, Boolean aBoolean) {
        SharedPreferences sp = getProjectSP(context);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putBoolean("PushNews", aBoolean).commit();
    }

    public static boolean getIsPushNews(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // Defaults to true, while the similar cynedorNew and hasNews flags default to false.
        return sp.getBoolean("PushNews", true);
    }

    //查看页面是否有推荐的新数据
    public static boolean setHasCynedorNews(Context context, Boolean aBoolean) {
        SharedPreferences sp = getProjectSP(context);
        // With a null context nothing is written, yet true is still returned, unlike setUserName
        // and the others, which return false.
        if (sp == null) {
            return true;
        }
        SharedPreferences.Editor editor = sp.edit();
        return editor.putBoolean("cynedorNew", aBoolean).commit();
    }

    public static boolean getHasCyneDorNews(Context context) {
        SharedPreferences sp = getProjectSP(context);
        return sp.getBoolean("cynedorNew", false);
    }

    //页面推荐内容是否有新的数据
    public static boolean setHasNews(Context context, Boolean aBoolean) {
        SharedPreferences sp = getProjectSP(context);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putBoolean("hasNews", aBoolean).commit();
    }

    public static boolean getHasNews(Context context) {
        SharedPreferences sp = getProjectSP(context);
        return sp.getBoolean("hasNews", false);
    }

    public static int getAdImgId(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // Defaults to 0 when no adImgId has been stored.
        return sp.getInt("adImgId", 0);
    }

    public static boolean setAdImgId(Context context, int adImgId) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putInt("adImgId", adImgId).commit();
    }

    public static String getUserName(Context context) {
        SharedPreferences sp = getProjectSP(context);
        return sp.getString("userName", null);
    }

    public static boolean setUserName(Context context, String userName) {
        // Returns false for a null context; the file is then looked up a second time for the
        // write.
        if (getProjectSP(context) == null) {
            return false;
        }
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putString("userName", userName).commit();
    }

    public static String getUserHeader(Context context) {
        SharedPreferences sp = getProjectSP(context);
        return sp.getString("userHeader", null);
    }

    public static boolean setUserHeader(Context context, String userHeader) {
        SharedPreferences sp = getProjectSP(context);
        if (sp == null) {
            return false;
        }
        return sp.edit().putString("userHeader", userHeader).commit();
    }

    public static String getUserNickname(Context context) {
        SharedPreferences sp = getProjectSP(context);
        return sp.getString("userNickname", null);
    }

    public static boolean setUserNickname(Context context, String userNickname) {
        SharedPreferences sp = getProjectSP(context);
        if (sp == null) {
            return false;
        }
        return sp.edit().putString("userNickname", userNickname).commit();
    }

    public static String getPassWord(Context context) {
        SharedPreferences sp = getProjectSP(context);
        return sp.getString("passWord", null);
    }

    public static boolean setPassWord(Context context, String passWord) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putString("passWord", passWord).commit();
    }

    public static int getMyUserId(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // 0 stands for no stored id. cleanSP does not reset this key, so the previous id survives
        // it.
        return sp.getInt("user_id", 0);
    }

    public static boolean setMyUserId(Context context, int id) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putInt("user_id", id).commit();
    }

    public static String getToken(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // Null when absent; cleanSP removes it together with its creation time.
        return sp.getString("token", null);
    }

    public static boolean setToken(Context context, String token) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putString("token", token).commit();
    }

    /**
     * 获取账号状态
     *
     * @param context
     * @return 1、普通用户登录 2、test用户登录 3、游客，并未登录
     */
    public static int getAccountStatus(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // -1 means no status is stored. The documented values are 1 to 3, and cleanSP writes -1
        // back.
        return sp.getInt("status", -1);
    }

    /**
     * 设置账号登录状态
     *
     * @param context
     * @param status  获取账号状态 1、普通用户登录 2、test用户登录 3、游客，并未登录
     * @return
     */
    public static boolean setAccountStatus(Context context, int status) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putInt("status", status).commit();
    }

    /**
     * 获取账号登录状况
     *
     * @param context
     * @return 0、没登录 1、普通登录 2、游客登录
     */
    public static int getLoginStatus(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // The default 0 matches the documented not-logged-in value, which cleanSP also writes.
        return sp.getInt("login", 0);
    }

    /**
     * 设置账号登录状态
     *
     * @param context
     * @param status  0、没登录 1、普通登录 2、游客登录
     * @return
     */
    public static boolean setLoginStatus(Context context, int status) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putInt("login", status).commit();
    }

    //vin码是否有显示
    public static String getVinCodeIsShow(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // Stored as a String under vinCopy, so null means nothing was saved.
        return sp.getString("vinCopy", null);
    }

    public static boolean setVinCodeIsShow(Context context, String vinCode) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putString("vinCopy", vinCode).commit();
    }


    //复制VIN码
    public static Boolean getCopyVINText(Context context, String vin) {
        SharedPreferences sp = getProjectSP(context);
        return sp.getBoolean("vin", false);
    }

    public static boolean setCopyVINText(Context context, String vin, Boolean isShow) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putString("vin", vin).commit();
    }

    //是首次登录
    public static boolean setIsFirstLogin(Context context, Boolean aBoolean) {
        SharedPreferences sp = getProjectSP(context);
        SharedPreferences.Editor editor = sp.edit();
        return editor.putBoolean("isFirstLogin", aBoolean).commit();
    }

    public static boolean getIsFirstLogin(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // Defaults to true until setIsFirstLogin stores a value.
        return sp.getBoolean("isFirstLogin", true);
    }

    //关于车辆页面备注的最大值
    public static boolean setRemarkNum(Context context, int num) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putInt("remark_num", num).commit();
    }

    public static int getRemarkNum(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // Defaults to 30 when no maximum has been stored.
        return sp.getInt("remark_num", 30);
    }

    //token创建的时间
    public static String getTokenCreatedAt(Context context) {
        SharedPreferences sp = getProjectSP(context);
        // Kept as a String exactly as given; nothing here parses or checks it.
        return sp.getString("token_created_at", null);
    }

    public static boolean setTokenCreatedAt(Context context, String token_cretead_at) {
        SharedPreferences sp = getProjectSP(context);
        return sp.edit().putString("token_created_at", token_cretead_at).commit();
    }

    public static boolean cleanSP(Context context) {
        // Passing null to putString removes the key, so after this the string getters return their
        // null defaults.
        SharedPreferencesUtil.setUserName(context, null);
        SharedPreferencesUtil.setPassWord(context, null);
        SharedPreferencesUtil.setToken(context, null);
        SharedPreferencesUtil.setTokenCreatedAt(context, null);
        // -1 and 0 equal the defaults of getAccountStatus and getLoginStatus, so these two keys
        // read the same as they would on a fresh install.
        SharedPreferencesUtil.setAccountStatus(context, -1);
        SharedPreferencesUtil.setLoginStatus(context, 0);
        SharedPreferencesUtil.setUserNickname(context, null);
        SharedPreferencesUtil.setUserHeader(context, null);
        // Returns true without checking any of the eight commits. Each is a separate synchronous
        // write, and other keys such as user_id, count, the flags and the stored lists are left
        // untouched.
        return true;
    }
}

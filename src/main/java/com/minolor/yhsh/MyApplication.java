/*
 * Application object that holds the signed-in session in static fields and mirrors it into
 * preferences. These fields are the user id, user, address, store, the buyer and zorder flags, and
 * the WeChat API handle. onCreate stores itself as the singleton and the crash handler, sets up
 * xutils, replays a saved login, loads the saved address and store, and registers with WeChat.
 * userLogin and fastUserLogin call ApiClient asynchronously. On success they fill the static
 * fields, save the user JSON under "k_current_user", regenerate the request header and then notify
 * the caller. userLogout undoes this, and the static helpers rely on instance being set by
 * onCreate.
 */
package com.minolor.yhsh;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.bean.StoreList;
import com.minolor.yhsh.bean.UserInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xn.app.XnApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.xutils.x;

public class MyApplication extends XnApplication implements Thread.UncaughtExceptionHandler{
    /**
     * Filled by addActivity and emptied by finishActivity; it is static, so it outlives any one
     * activity.
     */
    private static LinkedList<Activity> activityList = new LinkedList<Activity>();// activity列表
    /**
     * A single current activity set through setActivity, kept apart from activityList.
     */
    private Activity activity;
    public final static String TAG = "yhsh";
    /**
     * Set in onCreate; userLogin, fastUserLogin and userLogout dereference it, so they fail if
     * called before the application is created.
     */
    private static MyApplication instance = null;
    
    public static IWXAPI wxapi;
    public static UserInfo curUser;
    public static AddrList.AddrInfo curAddress;
    public static StoreInfo curStore;
    
    /**
     * Zero means logged out: isLogined tests curUid > 0, and userLogout resets it to 0.
     */
    public static int curUid = 0;
    public static boolean isBuyer = false;
    
    public static boolean hasZorder = false;
    
    public static String sessionid;
    public static float lng;
    public static float lat;
    
    public static SparseArray<ArrayList<Integer>> selecteGoods = new SparseArray<ArrayList<Integer>>();
    
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Installed before the other startup steps, so a crash during them still reaches
        // uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
        //初始化xutils3
        x.Ext.init(this);
        // 自动登录
        autoLogin();
        // autoLogin only starts an asynchronous request, so this runs before the login result
        // arrives.
        getInfo();
        //注册微信
        registerToWeixin();
    }
   
    private void getInfo(){
    	
        String add_json = getPrefString("k_current_address", null);
        curAddress = AddrList.AddrInfo.fromJson(add_json, AddrList.AddrInfo.class);
        
        String store_json = getPrefString("k_current_stores", null);
        curStore = StoreInfo.fromJson(store_json, StoreInfo.class);
    	// With no saved store, the first store from an unfiltered query (empty keyword, zero
    	// coordinates) is used; it lands in curStore later and is not saved to preferences here.
    	if(store_json == null){
	    	ApiClient.getStores("", 0, 0, 0.0, 0.0, new AsyncCallback() {
	
				@Override
				public void onSuccess(Object obj) {
					StoreList sl = (StoreList)obj;
					// An empty or null store list leaves curStore as it was.
					if(sl.values != null && !sl.values.isEmpty()){
						curStore = sl.values.get(0);
					}
				}
	
				@Override
				public void onFail(int ret, String msg) {
					
				}
			});
    	}else{
        	curStore = StoreInfo.fromJson(store_json, StoreInfo.class);
    	}
    }
    
    public boolean isLogined(){
        return curUid > 0;
    }

    /**
     * Replays the saved user: with a stored password it calls userLogin, otherwise fastUserLogin
     * with the saved device id, an empty verification code and the saved rcode. No callback is
     * passed, so the result only shows in the static fields, and any exception is swallowed so
     * startup continues.
     */
    public void autoLogin() {
        String js = getPrefString("k_current_user", null);
        try {
            if (js != null) {
                UserInfo ui = UserInfo.fromJson(js, UserInfo.class);
                if (ui != null) {
                    // An empty password counts as absent, so such a user falls back to the fast
                    // login.
                    if (ui.pwd != null && !"".equals(ui.pwd)) {
                        userLogin(ui.mdn, ui.pwd, null);
                    } else {
                        String deviceid = getPrefString("k_current_deviceid", null);
                        fastUserLogin(ui.mdn, deviceid, "",ui.rcode, null);
                    }
                }
            }
        } catch (Exception e) {
            
        }
    }
    
    public static void userLogin(final String mdn, final String pwd, final AsyncCallback callback) {
        ApiClient.login(mdn, pwd, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                UserInfo ui = (UserInfo) obj;
                // A successful call that returns no user is reported to the caller as a failure
                // with code -1.
                if(ui == null){
                    if(callback != null){
                        callback.onFail(-1, "数据错误");
                    }
                }else{
                    curUid = ui.id;
                    // The password that was passed in is written onto the returned user before it
                    // is saved, which is what lets autoLogin replay it.
                    ui.pwd = pwd;
                    curUser = ui;
                    UserInfo.Buyer buyer = ui.buyer;
                    UserInfo.Zorder zorder = ui.zorder;
                    // The flags are only ever set to true here; they go back to false only in
                    // userLogout. A buyer whose url is "" leaves isBuyer false.
                    if(buyer != null){
                        String url = buyer.url;
                        if(!TextUtils.isEmpty(url)){
                            isBuyer = true;
                        }
                    }
                    if(zorder != null){
                    	hasZorder = true;
                    }
                    MyApplication.instance.setPrefString("k_current_user", ui.toString());
                    // Regenerated only after curUid and curUser hold the new user.
                    ApiClient.genRequestHeader();
                    if(callback != null){
                        callback.onSuccess(ui);
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if(callback != null){
                    // The server's return code is replaced by -1, while its message is passed on.
                    callback.onFail(-1, msg);
                }
            }
        });
    }
    
    /**
     * 快捷登录
     * @param deviceid
     * @param callback
     */
    public static void fastUserLogin(final String tel, final String deviceid, String vcode, String rcode, final AsyncCallback callback) {
        // Unlike userLogin, this stores no password and leaves hasZorder untouched. It also saves
        // the device id so autoLogin can reuse it, and it replaces any failure message with fixed
        // text.
        ApiClient.fastLogin(tel, deviceid, vcode, rcode, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                UserInfo ui = (UserInfo) obj;
                if(ui == null){
                    if(callback != null){
                        callback.onFail(-1, "数据错误");
                    }
                }else{
                    curUid = ui.id;
                    curUser = ui;
                    UserInfo.Buyer buyer = ui.buyer;
                    if(buyer != null){
                        String url = buyer.url;
                        if(!TextUtils.isEmpty(url)){
                            isBuyer = true;
                        }
                    }
                    MyApplication.instance.setPrefString("k_current_user", ui.toString());
                    MyApplication.instance.setPrefString("k_current_deviceid", deviceid);
                    ApiClient.genRequestHeader();
                    if(callback != null){
                        callback.onSuccess(ui);
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if(callback != null){
                    callback.onFail(-1, "操作失败");
                }
            }
        });
    }
    
    /**
     * Does nothing when no one is logged in; otherwise it rewrites the saved user so the next
     * autoLogin uses the new password.
     */
    public void upDatePwd(String pwd){
    	if (curUser == null) {
    		return;
    	}
    	curUser.pwd = pwd;
    	MyApplication.instance.setPrefString("k_current_user", curUser.toString());
    }
    
    public void userLogout(){
        if(curUser != null){
            // The server logout is sent only when a user is held; the local reset below always
            // runs.
            ApiClient.userLogout(null);
        }
        curUid = 0;
        curUser = null;
        isBuyer = false;
        hasZorder = false;
        instance.removePrefValue("k_current_user");
        instance.removePrefValue("k_current_deviceid");
        ApiClient.genRequestHeader();
        
        // The address survives logout but is rebuilt with only its location fields (lat, lng,
        // addrmap, cityid, city, district); every other field keeps the AddrInfo default.
        if(curAddress != null){
            AddrList.AddrInfo pre = curAddress;
            AddrList.AddrInfo ai = new AddrList.AddrInfo();
            ai.lat = pre.lat;
            ai.lng = pre.lng;
            ai.addrmap = pre.addrmap;
            ai.cityid = pre.cityid;
            ai.city = pre.city;
            ai.district = pre.district;
            curAddress = ai;
            instance.setPrefString("k_current_address", ai.toString());
        }
    }
   
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    public void removeActivity(Activity activity){
    	activityList.remove(activity);
    }
    
    /** 添加到Activity容器中 */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /** 遍历所有Activity并finish */
    public void finishActivity() {
    	// Finishes every tracked activity, clears the list, then kills the whole process.
    	for (Activity activity : activityList) {
    		if (null != activity) {
    			activity.finish();
    		}
    	}
    	activityList.clear();
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * 注册微信
     */
    void registerToWeixin(){
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        // 将该app注册到微信
        wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }
    
    public static MyApplication getInstance() {
        return instance;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	// The stack trace is captured as text so it can be written to the file with a timestamp.
    	StringWriter sw = new StringWriter();
    	PrintWriter pw = new PrintWriter(sw);
    	ex.printStackTrace(pw);
    	Log.e("TAG", "异常被我捕获了");
		// 判断sd卡是否存在  
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Log.e("TAG", "内存卡不可以用");
		}else{
			// 指定文件保存的位置
			File f=new File(Environment.getExternalStorageDirectory(), "exception.log");
			if(!f.exists()){
				try {
					f.createNewFile();
				} catch (IOException e1) {
					Log.e("TAG", "eeee==="+e1.toString());
				}
			}
			try {
				// FileOutputStream opened without append overwrites the file, so only the latest
				// crash is kept. The timestamp is written directly before the trace, with no
				// separator.
				OutputStream os=new FileOutputStream(f);
				DateFormat df=new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss");
				String timeString = df.format(new Date());
				os.write((timeString+sw.toString()).getBytes());
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The process is killed only after the log has been written.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    
}

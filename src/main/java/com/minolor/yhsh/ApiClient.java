/*
 * Wraps the shop server's HTTP API for the app. Each endpoint method puts its arguments into a map
 * of form fields and hands it to one of the shared request overloads. Those overloads post the map
 * with xUtils, read the JSON envelope of code, msg and data, and report to an AsyncCallback. The
 * static initializer builds requestHeader, appCode and appPackage once from MyApplication and
 * AppUtil, and every request then sends them as headers. Most endpoint wrappers parse the data
 * string into a bean with the shared Gson, and report any failure code as -1.
 */
package com.minolor.yhsh;

import android.content.Context;
import android.util.Log;

import com.minolor.yhsh.bean.AddrDispatchPriceList;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.AreaList;
import com.minolor.yhsh.bean.CartDataList;
import com.minolor.yhsh.bean.CategoryValueInfo;
import com.minolor.yhsh.bean.CouponList;
import com.minolor.yhsh.bean.GoodsInfo;
import com.minolor.yhsh.bean.HotGoodsInfo;
import com.minolor.yhsh.bean.LabelvalueInfo;
import com.minolor.yhsh.bean.OrderArgInfo;
import com.minolor.yhsh.bean.OrderInfo;
import com.minolor.yhsh.bean.OrderList;
import com.minolor.yhsh.bean.QrCodeBean;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.bean.StoreList;
import com.minolor.yhsh.bean.TempOrderInfo;
import com.minolor.yhsh.bean.UserCardInfo;
import com.minolor.yhsh.bean.UserInfo;
import com.minolor.yhsh.bean.VersionInfo;
import com.minolor.yhsh.bean.WxPayArg;
import com.minolor.yhsh.bean.ZOrderBean;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xn.util.AppUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ApiClient {
	/**
	 * Query-string-style summary of device, client id, network, OS, app version, position and user
	 * id, sent as the "chk" header. It is a snapshot: later changes to MyApplication.lat, lng or
	 * curUid reach the server only after genRequestHeader runs again.
	 */
	public static String requestHeader = "";
	/**
	 * Sent as the "appcode" header, but only by the untyped request overload.
	 */
	public static int appCode = 0;
	public static String appPackage = "";
	/**
	 * One Gson instance shared by every wrapper below to turn the envelope's data string into
	 * beans.
	 */
	public static Gson gson = new Gson();
	static {
        // Runs when the class is first loaded, so MyApplication.getInstance() must already return
        // the live application by then; a null there makes the field reads in genRequestHeader
        // throw and class initialization fail.
        genRequestHeader();
	}

	/**
	 * The api.shop.example address moved to the server that the system property yhsh.api names,
	 * where it is set.
	 */
	public static String api(String url) {
		// With the property unset, every URL passes through unchanged, so the hard-coded host is
		// used.
		String api = System.getProperty("yhsh.api");
		return api == null ? url : url.replaceFirst("^https?://api\\.shop\\.example", api);
	}

	/**
	 * Can be called again at any time to refresh the header fields, for example after login
	 * changes curUid or the position changes; requests already sent keep the old value.
	 */
	public static void genRequestHeader(){
        MyApplication app = MyApplication.getInstance();
        // The first field has no leading '&' and each later one adds its own, so the joined string
        // reads "brw=...&cid=...&...&uid=..." with no stray separator.
        String brw = "brw=" + AppUtil.getDeviceName();
        // The client id joins the application's uuid and sid with a dash, e.g. uuid "U" and sid
        // "S" give "cid=U-S".
        String cid = "&cid=" + app.uuid + "-" + app.sid;
        String net = "&net=" + app.getNetworkStatus();
        String sys = "&sys="+"android-" + AppUtil.getOsVersion();
        String ver = "&ver=" + AppUtil.getAppVersion();
		// The static position and user id are read at build time and are stringified as they are,
		// e.g. a lat of 30.5 gives "&lat=30.5".
		String lat = "&lat="+MyApplication.lat;
		String lng = "&lng="+MyApplication.lng;
		String uid = "&uid="+MyApplication.curUid;
		requestHeader = brw+cid+net+sys+ver+lat+lng+uid;
		appCode = AppUtil.getVersionCode();
		appPackage = app.APP_PACKAGE_NAME;
	}

	/**
	 * Untyped request: success hands the caller the raw data string, and the caller does its own
	 * parsing. Every endpoint wrapper below except getCoupons goes through this overload. On
	 * success or on a transport error the callback always gets exactly one onSuccess or onFail,
	 * but a cancelled request reports nothing.
	 */
	public static void request(String url, Map<String, String> vs, final AsyncCallback callBack) {

		RequestParams rp = new RequestParams(api(url));
		// Unlike the typed overload, this one also sends the app version code and package name as
		// headers.
		rp.addHeader("chk",requestHeader);
		rp.addHeader("appcode",""+appCode);
		rp.addHeader("apppackage",appPackage);
		// A null map sends a request with no body fields, only the headers.
		if (vs != null) {
			for (String name : vs.keySet()) {
				rp.addBodyParameter(name, vs.get(name));
			}
		}
		x.http().post(rp, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// A body that is not JSON throws here and ends in onFail(-1, "error"). An
					// exception thrown by callBack.onSuccess itself is caught by the same block,
					// so the caller then also gets onFail(-1, "error").
					JSONObject js = new JSONObject(result);
					// optInt gives 0 when "code" is missing or not numeric, so such a reply counts
					// as a failure.
					int code = js.optInt("code");
					String msg = js.optString("msg");
					// optString turns a nested object or array into its JSON text, so
					// {"code":1,"data":{"id":3}} passes "{\"id\":3}" on. A missing data field
					// yields "".
					String data = js.optString("data");
					// Only a positive code is success: 1 succeeds, while 0 or -2 goes to onFail
					// with the server's own code and msg.
					if (code > 0) {
						callBack.onSuccess(data);
					} else {
						callBack.onFail(code, msg);
					}
				} catch (Exception e) {
					callBack.onFail(-1, "error");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Connection failures and HTTP error statuses both map to -10, with the
				// exception's text appended to a fixed prefix.
				callBack.onFail(-10,"网络访问失败:"+ex);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});

	}


	/**
	 * Typed request: when type is non-null, the data string is parsed with Gson before the caller
	 * sees it; with a null type the raw string is passed on. Entries in fs are added as file body
	 * parameters next to the plain fields. Every use of callBack is null-checked, so a
	 * fire-and-forget call may pass null. Only the "chk" header is sent here.
	 */
	public static <T> void request(String url, Map<String, String> vs, Map<String, File> fs, final Type type, final AsyncCallback callBack) {

		RequestParams rp = new RequestParams(api(url));
		rp.addHeader("chk",requestHeader);
		if (vs != null) {
			for (String name : vs.keySet()) {
				rp.addBodyParameter(name, vs.get(name));
			}
		}
		if(fs!=null){
			for (String k : fs.keySet()){
				rp.addBodyParameter(k,fs.get(k));
			}
		}
		// Logs the URL and the field map at error level before sending.
		Log.e("xn",">>>>>>>>>>>>url:"+url+"\nps:"+vs);
		x.http().post(rp, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject js = new JSONObject(result);
					int code = js.optInt("code");
					String msg = js.optString("msg");
					// t starts as the data string and is replaced by the parsed object only when a
					// type was given.
					Object t = js.optString("data");

					if(type != null){
						// Parsing happens before the code check. A failure reply whose data does
						// not fit the type throws here, so the caller gets onFail(-1, ...) instead
						// of the server's code and msg. An empty data string parses to null, so a
						// success reply with no data delivers null.
						t = gson.fromJson((String)t,type);
					}
					Log.e("xn", ">>>>>>>>>>>>>>>data:" + t);
					// Same rule as the untyped overload: only code > 0 is success.
					if (code > 0 && callBack != null) {
						callBack.onSuccess(t);
					} else {
						if(callBack != null)callBack.onFail(code, msg);
					}
				} catch (Exception e) {
					// Catches both malformed JSON envelopes and Gson mismatches between data and
					// type.
					if(callBack != null)callBack.onFail(-1, "数据错误");
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Transport failures map to -10, as in the untyped overload.
				if(callBack != null)callBack.onFail(-10,"网络访问失败:"+ex);
				ex.printStackTrace();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}
		});

	}

	/**
	 * Same as the typed overload, but with no file parameters.
	 */
	public static <T> void request(final String url, final Map<String, String> vs, final Type cls, final AsyncCallback callBack) {
		request(url,vs,null,cls,callBack);
	}

	/**
	 * Sends no fields of its own, only the standard headers, and parses data into a VersionInfo.
	 */
	public static void getVersion(final AsyncCallback callback){
		String url = "http://api.shop.example/v4/index/version/";
		Map<String,String> params = new HashMap<String,String>();
		ApiClient.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					// A data string that does not parse, or is not a String, lands in the catch
					// and becomes onFail(-1, ...).
					VersionInfo info = gson.fromJson((String) obj,VersionInfo.class);
					if (callback != null)
						callback.onSuccess(info);
				} catch (Exception e) {
					if (callback != null)
						callback.onFail(-1,"数据错误");
				}
			}

			// Keeps the server's message but always reports the code as -1, so callers cannot tell
			// apart server codes, -1 and the transport error -10.
			public void onFail(int ret, String msg){
				if (callback != null)
					callback.onFail(-1,msg);
			}
		});
	}

	/**
	 * Passes the raw data string through unparsed. lat and lng are boxed, so a null position is
	 * sent as the text "null".
	 */
	public static void getRecommends(int id,int addrid,Double lat,Double lng,String ids,final AsyncCallback callback){
		String recommends_url = "http://api.shop.example/v4/index/recommend/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("storeid",""+id);
		params.put("addrid",""+addrid);
		params.put("lat",""+lat);
		params.put("lng",""+lng);
		params.put("ids",ids);
		request(recommends_url,params,new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if(callback!=null){
					callback.onSuccess(obj);
				}
			}

			public void onFail(int ret,String msg){
				if(callback!=null){
					callback.onFail(-1,msg);
				}
			}
		});
	}

	/**
	 * Parses data into a StoreInfo through UserInfo.fromJson, not the shared Gson.
	 */
	public static void getStore(int iid, final AsyncCallback callback){
		String getStore_url = "http://api.shop.example/v4/store/store/";
		Map<String,String> params = new HashMap<String,String>();
		params.put("id",""+iid);
		ApiClient.request(getStore_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					StoreInfo info = UserInfo.fromJson((String) obj,StoreInfo.class);
					if (callback != null)
						callback.onSuccess(info);
				} catch (Exception e) {
					if (callback != null)
						callback.onFail(-1,"数据错误");
				}
			}

			// The server's message is discarded and replaced by a fixed one, so callers only learn
			// that the call failed.
			public void onFail(int ret, String msg){
				if (callback != null)
					callback.onFail(-1,"操作失败");
			}
		});
	}

	/**
	 * Store search by keyword, address, distance and position. The reply is parsed into a
	 * StoreList, and failures use the same fixed message as getStore.
	 */
	public static void getStores(String key,int addrid,int dist,double lat,double lng, final AsyncCallback callback){
		String getStore_url = "http://api.shop.example/v4/store/stores/";
		Map<String,String> params = new HashMap<String,String>();
		params.put("key",key);
		params.put("addrid",""+addrid);
		params.put("dist",""+dist);
		params.put("lat",""+lat);
		params.put("lng",""+lng);
		ApiClient.request(getStore_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					StoreList info = UserInfo.fromJson((String) obj,StoreList.class);
					if (callback != null)
						callback.onSuccess(info);
				} catch (Exception e) {
					if (callback != null)
						callback.onFail(-1,"数据错误");
				}
			}

			public void onFail(int ret, String msg){
				if (callback != null)
					callback.onFail(-1,"操作失败");
			}
		});
	}

	/**
	 * Sends the phone number as "tel" and the password as "pwd" over https, and parses the reply
	 * into a UserInfo. This does not rebuild requestHeader, so the uid header keeps its old value
	 * until genRequestHeader is called.
	 */
	public static void login(String name, String pwd, final AsyncCallback callback) {
        String url = "https://api.shop.example/v4/user/login/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("tel", name);
        params.put("pwd", pwd);
		ApiClient.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					UserInfo user = UserInfo.fromJson((String) obj, UserInfo.class);
					if (callback != null)
						callback.onSuccess(user);
				} catch (Exception e) {
					if (callback != null)
						callback.onFail(-1,"数据错误");
				}
			}

			public void onFail(int ret, String msg) {
				if (callback != null)
					callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Code-based login that also sends a device id and the rcode value as they are. It parses the
	 * reply like login.
	 */
	public static void fastLogin(String tel,String deviceid,String code,String rcode, final AsyncCallback callback) {
		String url = "https://api.shop.example/v4/user/fastlogin/";
		Map<String, String> params = new HashMap<>();
		params.put("tel", tel);
		params.put("deviceid", deviceid);
		params.put("code", code);
		params.put("rcode", rcode);
		ApiClient.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					UserInfo user = UserInfo.fromJson((String) obj, UserInfo.class);
					if (callback != null)
						callback.onSuccess(user);
				} catch (Exception e) {
					if (callback != null)
						callback.onFail(-1,"数据错误");
				}
			}

			public void onFail(int ret, String msg) {
				if (callback != null)
					callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Registration takes the same tel and pwd fields as login plus the received code, and answers
	 * with a UserInfo.
	 */
	public static void  register(String name,String pwd,String code,final AsyncCallback callback){
		String url = "https://api.shop.example/v4/user/register/";
		Map<String,String> params = new HashMap<String,String>();
		params.put("tel",name);
		params.put("pwd",pwd);
		params.put("code",code);
		ApiClient.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					UserInfo user = UserInfo.fromJson((String) obj,UserInfo.class);
					if (callback != null)
						callback.onSuccess(user);
				} catch (Exception e) {
					if (callback != null)
						callback.onFail(-1,"数据错误");
				}
			}

			public void onFail(int ret, String msg){
				if (callback != null)
					callback.onFail(-1,msg);
			}
		});
	}

	/**
	 * Requests a code for the given phone and type. The raw data is passed through, and every
	 * failure becomes one fixed message with code -1. callback is used without a null check.
	 */
	public static void reqcode(String name,String type,final AsyncCallback callback){
		String url = "http://api.shop.example/v4/user/reqcode/";
		Map<String,String> params = new HashMap<String,String>();
		params.put("tel",name);
		params.put("type",type);
		ApiClient.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				callback.onSuccess(obj);
			}

			public void onFail(int ret, String msg){
				callback.onFail(-1,"获取验证码失败");
			}
		});
	}
	
	/**
	 * Sends no fields. The server can only tell which session to end from the "chk" header,
	 * including its uid value.
	 */
	public static void userLogout(final AsyncCallback callback){
		String userLogout_url = "http://api.shop.example/v4/user/logout/";
		Map<String,String> params = new HashMap<String,String>();
		ApiClient.request(userLogout_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				if(callback != null)
					callback.onSuccess(obj);
			}
			@Override
			public void onFail(int ret, String msg) {
				if(callback != null)
					callback.onFail(-1,msg);
			}
		});
	}
	
	/**
	 * The old and new passwords go out as "oldpwd" and "newpwd" over https, and the reply is
	 * parsed into a UserInfo.
	 */
	public static void updatepwd(String oldPwd,String pwd,final AsyncCallback callback){
		String updatepwd_url = "https://api.shop.example/v4/user/updatepwd/";
		Map<String,String> params = new HashMap<String,String>();
		params.put("oldpwd", oldPwd);
		params.put("newpwd", pwd);
		ApiClient.request(updatepwd_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					UserInfo user = UserInfo.fromJson((String) obj,UserInfo.class);
					if (callback != null)
						callback.onSuccess(user);
				} catch (Exception e) {
					if (callback != null)
						callback.onFail(-1,"数据错误");
				}
			}

			public void onFail(int ret, String msg){
				if (callback != null)
					callback.onFail(-1,msg);
			}
		});
	}
	
	/**
	 * Password reset by phone number and code, with the same field names as register. It answers
	 * with a UserInfo.
	 */
	public static void resetpwd(String name,String pwd,String code,final AsyncCallback callback){
		String resetpwd_url = "https://api.shop.example/v4/user/resetpwd/";
		Map<String,String> params = new HashMap<String,String>();
		params.put("tel",name);
		params.put("pwd",pwd);
		params.put("code",code);
		ApiClient.request(resetpwd_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					UserInfo user = UserInfo.fromJson((String) obj,UserInfo.class);
					if (callback != null)
						callback.onSuccess(user);
				} catch (Exception e) {
					if (callback != null)
						callback.onFail(-1,"数据错误");
				}
			}

			public void onFail(int ret, String msg){
				if (callback != null)
					callback.onFail(-1,msg);
			}
		});
	}
	
	
	/**
	 * Fetches a user, stores the returned id in preferences, and then passes the parsed UserInfo
	 * on.
	 */
	public static void getUserInfo(int iid, final AsyncCallback callback){
		String getUserInfo_url = "http://api.shop.example/v4/user/info/";
		Map<String,String> params = new HashMap<String,String>();
		params.put("id",iid+"");
		
		ApiClient.request(getUserInfo_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					UserInfo userinfo = gson.fromJson( data,UserInfo.class);
					int id = userinfo.id;
		        	// Written on every successful fetch, before the callback runs, so code that
		        	// reads the "id" preference sees the id the server returned, not necessarily
		        	// iid.
		        	PrefUtils.setInt(MyApplication.getAppContext(), "id",id);
					callback.onSuccess(userinfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			public void onFail(int ret, String msg) {
				// Runs the base AsyncCallback.onFail first, then forwards the server's message
				// with code -1. The wrappers below repeat this pattern.
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}
	
	/**
	 * Parses data into a UserCardInfo. Failures forward the server's message with code -1.
	 */
	public static void getCard(int iid, final AsyncCallback callback){
		String getCard_url = "http://api.shop.example/v4/user/card/";
		Map<String,String> params = new HashMap<String,String>();
		params.put("id",iid+"");
		
		ApiClient.request(getCard_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					UserCardInfo info = gson.fromJson( (String)obj,UserCardInfo.class);
					if(callback != null)
					callback.onSuccess(info);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1,"数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				callback.onFail(-1, msg);
			}
			
		});
	}
	
	/**
	 * Sends free-text content and passes the raw data string through on success.
	 */
	public static void feedback(String content , final AsyncCallback callback){
		String feedback_url = "http://api.shop.example/v4/user/feedback/";
		Map<String,String> params = new HashMap<String,String>();
		params.put("content",content);
		
		ApiClient.request(feedback_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				callback.onSuccess(obj);
			}
			@Override
			public void onFail(int ret, String msg) {
				callback.onFail(-1, msg);
			}
			
		});
	}

	/**
	 * Looks up the entries for an area string and returns them as an AreaList.
	 */
	public static void getCity(String area,final AsyncCallback callback){
		String getArea_url = "http://api.shop.example/v4/addr/city/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("area",area);

		ApiClient.request(getArea_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					AreaList areaInfo = gson.fromJson( data,AreaList.class);
					callback.onSuccess(areaInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1,"数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Lists the addresses for uid and parses them into an AddrList.
	 */
	public static void getAddrs(int uid, final AsyncCallback callback){
		String getAddr_url = "http://api.shop.example/v4/addr/addrs/";
		Map<String, String> params = new HashMap<String,String>();
		params.put("uid",uid+"");

		ApiClient.request(getAddr_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					AddrList addrInfo = gson.fromJson( data,AddrList.class);
					callback.onSuccess(addrInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1,"数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Sends every field of info as a form field, turning numeric ones into text, e.g. a cityid of
	 * 12 becomes "12". The server's copy of the saved address comes back as an AddrInfo.
	 */
	public static void saveAddr(final AddrList.AddrInfo info, final AsyncCallback callback){
		String saveAddr_url = "http://api.shop.example/v4/addr/save/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id",""+info.id);
		params.put("name",info.name);
		params.put("mdn",info.mdn);
		params.put("mdn2",info.mdn2);
		params.put("cityid",""+info.cityid);
		params.put("city",info.city);
		params.put("district",info.district);
		params.put("addrmap",info.addrmap);
		params.put("addrdes",info.addrdes);
		params.put("lat",""+info.lat);
		params.put("lng",""+info.lng);
		params.put("mark",info.mark);

		ApiClient.request(saveAddr_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					AddrList.AddrInfo addrInfo = gson.fromJson( data,AddrList.AddrInfo.class);
					callback.onSuccess(addrInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1,"数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Deletes an address by id and passes the raw data through. Failures use a fixed message
	 * instead of the server's.
	 */
	public static void delAddr(int iid,final AsyncCallback callback){
		String delAddr_url = "http://api.shop.example/v4/addr/del/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id",""+iid);

		ApiClient.request(delAddr_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				callback.onSuccess(obj);
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, "删除地址失败");
			}
		});
	}

	/**
	 * Marks an address as the default, with a fixed failure message. The posted path segment
	 * differs from the other address calls.
	 */
	public static void setAddrDef(int iid,final AsyncCallback callback){
		String setAddrDef_url = "http://api.shop.example/v4/address/setdef/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id",""+iid);

		ApiClient.request(setAddrDef_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				callback.onSuccess(obj);
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, "操作失败");
			}
		});
	}

	/**
	 * Gets the category tree for a store at the given level and distance, parsed into a
	 * LabelvalueInfo.LabelInfo.
	 */
	public static void getCgs(int iid,int level,int dist,final AsyncCallback callback){
		String getCgs_url = "http://api.shop.example/v4/good/cgs/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("storeid",""+iid);
		params.put("level",""+level);
		params.put("dist",""+dist);

		ApiClient.request(getCgs_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					LabelvalueInfo.LabelInfo labelInfo = gson.fromJson( data,LabelvalueInfo.LabelInfo.class);
					callback.onSuccess(labelInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1,"数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Pages through the goods of one category, where pageidx and pagesize select the page. The
	 * result has the same CategoryValueInfo shape that searchGood returns.
	 */
	public static void getCgsGoods(int storeid,int cid,int dist,int pageidx,int pagesize,final AsyncCallback callback){
		String getCgsGoods_url = "http://api.shop.example/v4/good/cggoods/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("storeid",""+storeid);
		params.put("cid",""+cid);
		params.put("dist",""+dist);
		params.put("pageidx",""+pageidx);
		params.put("pagesize",""+pagesize);

		ApiClient.request(getCgsGoods_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					CategoryValueInfo valueInfo = gson.fromJson( data,CategoryValueInfo.class);
					callback.onSuccess(valueInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1,"数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Fetches one product by id as a GoodsInfo.
	 */
	public static void getGood(int goodId,final AsyncCallback callback){
		String getGood_url = "http://api.shop.example/v4/good/detail/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id",goodId+"");


		ApiClient.request(getGood_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					GoodsInfo goodsSaleInfo = gson.fromJson( data,GoodsInfo.class);
					callback.onSuccess(goodsSaleInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1,"数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	public static void getHotGoods(final AsyncCallback callback){
		String getGood_url = "http://api.shop.example/v4/good/hots/";
		Map<String,String> params = new HashMap<String, String>();
		// The request always asks for 12 hot goods; callers cannot choose the count.
		params.put("num","12");

		ApiClient.request(getGood_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					HotGoodsInfo hotGoodsInfo = gson.fromJson( data,HotGoodsInfo.class);
					callback.onSuccess(hotGoodsInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1,"数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Search sends every filter field as text; the string arguments cid, key and showarg go out as
	 * they are. The result is a CategoryValueInfo like getCgsGoods, so both can share list
	 * handling.
	 */
	public static void searchGood(int storeid,String cid,int addrid,double lat,double lng,int dist,String key,int pageidx,int pagesize,int navidx,int navvalue,String showarg,final AsyncCallback callback){
		String getGood_url = "http://api.shop.example/v4/good/search/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("storeid",storeid+"");
		params.put("cid",cid);
		params.put("dist",dist+"");
		params.put("key",key);
		params.put("pageidx",pageidx+"");
		params.put("pagesize",pagesize+"");
		params.put("navidx",navidx+"");
		params.put("navvalue",navvalue+"");
		params.put("addrid",addrid+"");
		params.put("lat",lat+"");
		params.put("lng",lng+"");
		params.put("showarg",showarg);

		ApiClient.request(getGood_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					CategoryValueInfo goodsList = gson.fromJson( data,CategoryValueInfo.class);
					callback.onSuccess(goodsList);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1,"数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Loads the cart for a store and delivery location. Doubles are stringified by Java, e.g. 30.5
	 * becomes "30.5". The uid argument is not put into the fields.
	 */
	public static void getCart(int uid,int storeid,int addrid,double lat,double lng,final AsyncCallback callback){
		String getCart_url = "http://api.shop.example/v4/cart/cart/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("storeid",""+storeid);
		params.put("addrid",addrid+"");
		params.put("lat",lat+"");
		params.put("lng",lng+"");

		ApiClient.request(getCart_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					CartDataList cartInfo = gson.fromJson( (String)obj,CartDataList.class);
					callback.onSuccess(cartInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Changes one product's quantity in a store's cart, and the whole cart comes back as a
	 * CartDataList. The isset flag is sent as an integer field.
	 */
	public static void modCart(int storeid,int goodid,int num,int isset,int addrid,double lat,double lng,final AsyncCallback callback){
		String modCart_url = "http://api.shop.example/v4/cart/modgood/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("storeid",""+storeid);
		params.put("goodid",""+goodid);
		params.put("num",""+num);
		params.put("isset",""+isset);
		params.put("addrid",""+addrid);
		params.put("lat",""+lat);
		params.put("lng",""+lng);

		ApiClient.request(modCart_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					CartDataList cartInfo = gson.fromJson( data,CartDataList.class);
					callback.onSuccess(cartInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * The nums string is posted under the field name "vs", next to one goodid and num. The reply
	 * is the updated CartDataList.
	 */
	public static void setCart(int goodid,int num,String nums,final AsyncCallback callback){
		String setCart_url = "http://api.shop.example/v4/cart/modify/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("goodid",""+goodid);
		params.put("num",""+num);
		params.put("vs",nums);

		ApiClient.request(setCart_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					CartDataList cartInfo = gson.fromJson( data,CartDataList.class);
					callback.onSuccess(cartInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * The signature takes lng before lat, the reverse of getCart, modCart and searchGood, so
	 * callers must watch the argument order. The ids string is posted as "vs". The reply is a
	 * TempOrderInfo.
	 */
	public static void createTempOrder(int storeid,int addrid,double lng,double lat,int cityid,String district,String addrmap,String ids,final AsyncCallback callback){
		String createTempOrder_url = "https://api.shop.example/v4/order/createtemp/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("storeid",storeid+"");
		params.put("addrid",addrid+"");
		params.put("lng",""+lng);
		params.put("lat",lat+"");
		params.put("cityid",cityid+"");
		params.put("district",district);
		params.put("addrmap",addrmap);
		params.put("vs",ids);

		ApiClient.request(createTempOrder_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					TempOrderInfo tempOrderInfo = gson.fromJson( data,TempOrderInfo.class);
					callback.onSuccess(tempOrderInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Copies OrderArgInfo into form fields under different names: dispatchType is sent as
	 * "dispatch" and remark as "mark". Numeric fields are stringified with +"".
	 */
	public static void createOrder(final OrderArgInfo info, final AsyncCallback callback){
		String createOrder_url = "https://api.shop.example/v4/order/create/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("tempid",info.tempid+"");
		params.put("addrid",info.addrid+"");
		params.put("fromcart",info.fromcart+"");
		params.put("dispatch",info.dispatchType+"");
		params.put("payonline",info.payonline+"");
		params.put("mark",info.remark);
		params.put("discountids",info.discountids);
		params.put("prepay",info.prepay);
		params.put("addrdes",info.addrdes);
		params.put("name",info.name);
		params.put("mdn",info.mdn);
		ApiClient.request(createOrder_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					OrderInfo orderInfo = gson.fromJson( data,OrderInfo.class);
					callback.onSuccess(orderInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Cancels an order by id, and the updated OrderInfo comes back.
	 */
	public static void cancelOrder(int id, final AsyncCallback callback){
		String url = "http://api.shop.example/v4/order/cancel/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id",id+"");
		ApiClient.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					OrderInfo orderInfo = gson.fromJson( data,OrderInfo.class);
					callback.onSuccess(orderInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Deletes an order by id, with the same OrderInfo reply shape as cancelOrder.
	 */
	public static void delOrder(int iid, final AsyncCallback callback){
		String delOrder_url = "http://api.shop.example/v4/order/del/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id",iid+"");
		ApiClient.request(delOrder_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					OrderInfo orderInfo = gson.fromJson( data,OrderInfo.class);
					callback.onSuccess(orderInfo);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Parses the reply into a WxPayArg whatever paytype is, so the data shape is the same for
	 * every payment type.
	 */
	public static void payOrder(int orderid,int paytype, final AsyncCallback callback){
		String url = "https://api.shop.example/v4/order/pay/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("orderid",orderid+"");
		params.put("paytype",paytype+"");
		ApiClient.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					WxPayArg wxPayArg = gson.fromJson(data,WxPayArg.class);
					callback.onSuccess(wxPayArg);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}
			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});

	}

	/**
	 * Sends the order id under the field "id", while payOrder uses "orderid" for the same value.
	 * The reply is an OrderInfo.
	 */
	public static void payQuery(int orderid,int paytype,final AsyncCallback callback){
		String payQuery_url = "https://api.shop.example/v4/order/payquery/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id",orderid+"");
		params.put("paytype",paytype+"");

		ApiClient.request(payQuery_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					OrderInfo info = gson.fromJson( data,OrderInfo.class);
					callback.onSuccess(info);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1,"数据错误");
				}
			}
			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}


	/**
	 * Fetches one order's details by id as an OrderInfo.
	 */
	public static void getOrder(int id, final AsyncCallback callback){
		String url = "http://api.shop.example/v4/order/detail/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id",id+"");
		ApiClient.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					OrderInfo info = gson.fromJson( data,OrderInfo.class);
					callback.onSuccess(info);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Lists orders of a given type. The lastid value is sent as given for paging, and results come
	 * back as an OrderList.
	 */
	public static void getOrders(int type, int lastid, final AsyncCallback callback){
		String url = "http://api.shop.example/v4/order/list/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("type",type+"");
		params.put("lastid",lastid+"");
		ApiClient.request(url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					OrderList info = gson.fromJson( data,OrderList.class);
					callback.onSuccess(info);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Sends the goods string as it is and parses the per-address dispatch prices into an
	 * AddrDispatchPriceList.
	 */
	public static void getAddrPosts(String goods,final AsyncCallback callback){
		String getAddrPosts_url = "http://api.shop.example/v4/order/addrposts/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("goods",goods);

		ApiClient.request(getAddrPosts_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					AddrDispatchPriceList info = gson.fromJson( data,AddrDispatchPriceList.class);
					callback.onSuccess(info);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * The only wrapper that uses the typed overload, so parsing into a CouponList happens inside
	 * request. Unlike the others, failures reach the caller with the server's own code, not -1,
	 * and a null callback is allowed.
	 */
	public static void getCoupons(int type,AsyncCallback callback){
		String url = "http://api.shop.example/v4/user/coupons/";
		Map<String,String> ps=new HashMap<>();
		ps.put("type",type+"");
		request(url,ps,null,CouponList.class,callback);
	}

	/**
	 * All location arguments are already strings and are posted unchanged, together with the
	 * scanned content. The reply is a QrCodeBean.
	 */
	public static void qrCode(String storeid,String addrid,String lat,String lng,String content,final AsyncCallback callback){
		String getCoupons_url = "http://api.shop.example/v4/misc/qrscan/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("storeid",storeid);
		params.put("addrid",addrid);
		params.put("lat",lat);
		params.put("lng",lng);
		params.put("content",content);
		ApiClient.request(getCoupons_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					QrCodeBean info = gson.fromJson( data,QrCodeBean.class);
					callback.onSuccess(info);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * Pages through the list with pageid and pageidx and parses it into a ZOrderBean.
	 */
	public static void getZOrders(int pageid,int pageidx,final AsyncCallback callback){
		String getZOrder_url = "http://api.shop.example/v4/order/ofolist/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("pageid",pageid+"");
		params.put("pageidx",pageidx+"");

		ApiClient.request(getZOrder_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					ZOrderBean info = gson.fromJson( data,ZOrderBean.class);
					callback.onSuccess(info);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}

	/**
	 * The detail reply is parsed into the nested ZOrderBean.ZOrderList type, not into ZOrderBean
	 * itself.
	 */
	public static void getZOrderDetail(int id,final AsyncCallback callback){
		String getZOrderDetail_url = "http://api.shop.example/v4/order/ofodetail/";
		Map<String,String> params = new HashMap<String, String>();
		params.put("id",id+"");
		ApiClient.request(getZOrderDetail_url, params, new AsyncCallback() {
			@Override
			public void onSuccess(Object obj) {
				try {
					String data = (String) obj;
					ZOrderBean.ZOrderList info = gson.fromJson( data,ZOrderBean.ZOrderList.class);
					callback.onSuccess(info);
				} catch (JsonSyntaxException e) {
					callback.onFail(-1, "数据错误");
				}
			}

			@Override
			public void onFail(int ret, String msg) {
				super.onFail(ret, msg);
				callback.onFail(-1, msg);
			}
		});
	}


	/**
	 * Builds a TLS context that trusts only one X.509 certificate read from the app's assets, by
	 * way of a fresh in-memory key store and a trust manager factory. Any failure is printed, and
	 * the method returns null, so callers must check for null.
	 */
	private static SSLContext getSSLContext(Context context){
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			Certificate cer;
			InputStream inputStream = context.getAssets().open("baidu.crt");
			try {
				cer = certificateFactory.generateCertificate(inputStream);
			} finally {
				// Closes the asset stream even when parsing the certificate throws.
				inputStream.close();
			}
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null arguments creates an empty key store; without this step
			// setCertificateEntry throws, because the store is not initialized.
			keystore.load(null, null);
			keystore.setCertificateEntry("trust", cer);
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keystore);
			SSLContext instance = SSLContext.getInstance("TLS");
			// A null key-manager argument means no client certificate is offered; only server
			// trust is configured.
			instance.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
			return instance;
		} catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

}

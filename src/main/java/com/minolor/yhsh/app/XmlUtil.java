/*
 * Fetches the advertisement list from a server, downloads each attachment image to external
 * storage, and keeps the list as a JSON string in the "advertisement" preferences for the welcome
 * screen to read back. getJson empties the tmp directory and requests the list; on success
 * LoadImageAsyncTask parses it, downloads every image synchronously into tmp while rewriting each
 * attachment path to its future place under data, then on the main thread replaces the stored list
 * and renames tmp to data. readAdvertisement rebuilds the stored list and keeps only ads that are
 * enabled and inside their start–end window.
 */
package com.minolor.yhsh.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.minolor.yhsh.R;
import com.minolor.yhsh.gg.Advertisement;
import com.minolor.yhsh.gg.Attachment;
import com.minolor.yhsh.gg.HttpUtil;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.xn.util.FileUtil;
import com.xn.util.MobileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XmlUtil {

	Activity activity=null;


	public XmlUtil(Activity activity){
		this.activity=activity;
	}


	/* sd卡上的目录 */
	File extDir = Environment.getExternalStorageDirectory();
	/**
	 * tmp receives images from the fetch in progress; data holds the set whose paths are stored in
	 * preferences.
	 */
	File yhsh = new File(extDir, "yhsh");
	File tmp = new File(yhsh, "tmp");
	File data = new File(yhsh, "data");

	// 图片宽度超过屏幕时，把宽度缩到屏幕宽度（高度不变）
	public Bitmap scaleBitmap(Bitmap b) {
		int oW=b.getWidth();
		int oH=b.getHeight();
		int pW = MobileUtil.getDisplay().getWidth();
		// Only the width is reduced, so the aspect ratio is not kept: 1200x800 on a 1080-wide
		// display becomes 1080x800.
		if (oW>pW) {
			b=Bitmap.createScaledBitmap(b, pW, oH, false);
			return b;
		}else {
			return b;
		}
	}

	/**
	 * Writes the scaled bitmap as PNG at quality 100 into tmp under the given name; any failure is
	 * printed and swallowed.
	 */
	@SuppressLint("NewApi")
	public void saveMyBitmap(String bitName, Bitmap bitmap) {
		try {
			bitmap=scaleBitmap(bitmap);
			// mkdir creates a single level, so yhsh must exist before tmp can be made.
			if (!yhsh.exists() && !yhsh.isDirectory()) {
				yhsh.mkdir();
			}
			if (!tmp.exists() && !tmp.isDirectory()) {
				tmp.mkdir();
			}
			File file = new File(tmp, bitName);
			file.createNewFile();
			file.setWritable(true);
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nested attachments are stored as a JSON string inside each ad object, which
	 * readAdvertisement parses back with a second JSONArray. A null or empty list commits with no
	 * change, and a JSONException before putString leaves the previous value.
	 */
	public void writeAdvertisement(List<Advertisement> advertisements) {
		SharedPreferences mySharedPreferences = activity.getSharedPreferences("advertisement",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// 保存为JSON对象，成功只添加，不成功不添加。

		if (advertisements != null)
			try {
				if (advertisements.size() > 0) {
					JSONArray jsonArray = new JSONArray();
					for (Advertisement advertisement : advertisements) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("id", advertisement.getId());
						jsonObject.put("auto", advertisement.getAuto());
						jsonObject.put("waittime", advertisement.getWaittime());
						jsonObject.put("status", advertisement.getStatus());
						jsonObject.put("starttime", advertisement.getStarttime());
						jsonObject.put("endtime", advertisement.getEndtime());

						JSONArray jsonArray1 = new JSONArray();
						if (advertisement.getAttachments().size() > 0) {
							for (Attachment attachment : advertisement.getAttachments()) {
								JSONObject jsonObject1 = new JSONObject();
								jsonObject1.put("title", attachment.getTitle());
								jsonObject1.put("url", attachment.getUrl());
								jsonObject1.put("path", attachment.getPath());
								jsonArray1.put(jsonObject1);
							}
						}
						jsonObject.put("attachments", jsonArray1.toString());
						jsonArray.put(jsonObject);
					}
					editor.putString("advertisements", jsonArray.toString());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		editor.commit();

	}

	/**
	 * With nothing stored the default "[]" gives an empty list; on any exception the ads added so
	 * far are returned.
	 */
	public List<Advertisement> readAdvertisement() {
		SharedPreferences mySharedPreferences = activity.getSharedPreferences("advertisement",
				Activity.MODE_PRIVATE);
		List<Advertisement> advertisementlist = new ArrayList<Advertisement>();
		// 获取JSON对象，并解析
		String advertisements = mySharedPreferences.getString("advertisements", "[]");
		Log.i("sampleuser", advertisements);
		try {
			JSONArray jsonArray = new JSONArray(advertisements);
			if (jsonArray.length() > 0) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				for (int i = 0; i < jsonArray.length(); i++) {
					Advertisement advertisement = new Advertisement();
					String advertisementJson = jsonArray.getString(i);
					JSONObject jsonObject = new JSONObject(advertisementJson);
					advertisement.setAuto(Integer.valueOf(jsonObject.getString("auto")));
					advertisement.setId(Integer.valueOf(jsonObject.getString("id")));
					advertisement.setWaittime(Integer.valueOf(jsonObject.getString("waittime")));
					advertisement.setStatus(Integer.valueOf(jsonObject.getString("status")));
					advertisement.setStarttime(Long.valueOf(jsonObject.getString("starttime")));
					advertisement.setEndtime(Long.valueOf(jsonObject.getString("endtime")));
					// The index is the position in the stored array, counting ads that are later
					// filtered out, so kept ads can have gaps in their indices.
					advertisement.setIndex(i);
					String attachmentsJson = jsonObject.getString("attachments");
					JSONArray jsonArray1 = new JSONArray(attachmentsJson);
					if (jsonArray1.length() > 0) {
						for (int j = 0; j < jsonArray1.length(); j++) {
							Attachment attachment = new Attachment();
							String attachmentJson = jsonArray1.getString(j);
							JSONObject jsonObject1 = new JSONObject(attachmentJson);
							attachment.setPath(jsonObject1.getString("path"));
							attachment.setUrl(jsonObject1.getString("url"));
							attachment.setTitle(jsonObject1.getString("title"));
							advertisement.getAttachments().add(attachment);
						}
					}
					// Formatting and parsing back drops seconds, so the window is compared to the
					// minute: an end of 10:30:45 and a current time of 10:30:50 both become 10:30
					// and the ad is kept.
					String format = df.format(System.currentTimeMillis());
					String starttime = df.format(advertisement.getStarttime());
					String endtime = df.format(advertisement.getEndtime());
					long currenttime = df.parse(format).getTime();
					long strattime = df.parse(starttime).getTime();
					long endtime1 = df.parse(endtime).getTime();
					// 只有当前时间在开始和结束时间之间，且状态为开启，才加入到广告队列中
					if (advertisement.getStatus() == 1 && (currenttime >= strattime)
							&& (currenttime <= endtime1)) {
						advertisementlist.add(advertisement);
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return advertisementlist;
	}

	/**
	 * Converts the server's array into Advertisement objects; each value goes through
	 * String.valueOf, so numeric or string JSON values both parse. A JSONException stops parsing
	 * and returns the ads built so far.
	 */
	public List<Advertisement> paserAdvertisementJosn(JSONArray jsonArray) {
		List<Advertisement> advertisements = new ArrayList<Advertisement>();
		try {
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Advertisement advertisement = new Advertisement();
					advertisement.setAuto(Integer.parseInt((String.valueOf(jsonObject.get("auto")))));
					advertisement.setId(Integer.parseInt((String.valueOf(jsonObject.get("id")))));
					// Server times are in seconds; appending "000" turns them into milliseconds,
					// e.g. 1700000000 becomes 1700000000000.
					advertisement.setEndtime(Long.parseLong((String.valueOf(jsonObject.get("endtime")+"000"))));
					advertisement.setStarttime(Long.parseLong((String.valueOf(jsonObject.get("starttime")+"000"))));
					advertisement.setWaittime(Integer.parseInt((String.valueOf(jsonObject.get("waittime")))));
					advertisement.setStatus((Integer.parseInt(String.valueOf(jsonObject.get("status")))));
					JSONArray jsonArray1 = jsonObject.getJSONArray("attachments");
					if (jsonArray1.length() > 0) {
						for (int j = 0; j < jsonArray1.length(); j++) {
							Attachment attachment = new Attachment();
							String attachmentJson = jsonArray1.getString(j);
							JSONObject jsonObject1 = new JSONObject(attachmentJson);
							attachment.setPath(jsonObject1.getString("path"));
							attachment.setUrl(jsonObject1.getString("url"));
							attachment.setTitle(jsonObject1.getString("title"));
							advertisement.getAttachments().add(attachment);
						}
					}
					advertisements.add(advertisement);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return advertisements;
	}

	/**
	 * tmp is emptied first so that, when it is later renamed to data, it holds only this fetch's
	 * images. A failed request only logs, leaving the stored list and data untouched.
	 */
	public void getJson() {
		FileUtil.deleteFiles(tmp.getPath());
		String urlString = activity.getResources().getString(R.string.guanggao_url);
		String urlString2=urlString+"?con=ajax&act=appads";
		HttpUtil.get(urlString2, new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
				Log.e("getJson", "onFailure", throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray jsonArray) {
				// The integer argument is not read by doInBackground.
				new LoadImageAsyncTask(jsonArray).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
				super.onSuccess(statusCode, headers, jsonArray);
			}
		});

	}

	/**
	 * Blocking download, so it runs from doInBackground. The stored path is relative to the shop
	 * base URL; on a 200 response the image is saved to tmp as advertisement{i}_{j}.png (i=1, j=0
	 * gives advertisement1_0.png). Other statuses keep the original relative path.
	 */
	public void getHttpGetBitmap(List<Advertisement> advertisements, int i, int j) {
		String uString = "http://shop-host.example/shop/"
				+ advertisements.get(i).getAttachments().get(j).getPath();

		HttpClient client = new DefaultHttpClient();

		try {
			HttpGet get = new HttpGet(uString);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取数据
				InputStream is = response.getEntity().getContent();
				// 把数据转为 图片
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				String picName = "advertisement" + i + "_" + j + ".png";

				saveMyBitmap(picName, bitmap);
				// The path names the data directory, not tmp, because onPostExecute renames tmp to
				// data afterwards.
				String picPath = data.getPath() + File.separator + picName;
				System.out.println(picPath + "*********************");
				advertisements.get(i).getAttachments().get(j).setPath(picPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asynchronous counterpart of getHttpGetBitmap using HttpUtil: the callback saves the image to
	 * tmp, points the attachment at data, and writes the list.
	 */
	public void download(final List<Advertisement> advertisements, final int i, final int j) {
		// 图片路径是相对于商城地址的
		String uString = "http://shop-host.example/shop/"
				+ advertisements.get(i).getAttachments().get(j).getPath();

		System.out.println("================dasdasd1==================");
		HttpUtil.get(uString, new BinaryHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("================dasdasd2==================");
				// 对图片对象进行压缩和设置图片格式，并保存。
				Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);

				String picName = "advertisement" + i + "_" + j + ".png";

				saveMyBitmap(picName, bitmap);
				// 然后对队列中的地址重新命名，才能在启动的时候读取到。
				String picPath = data.getPath() + File.separator + picName;

				advertisements.get(i).getAttachments().get(j).setPath(picPath);
				// The whole list is rewritten after each image, so preferences hold every path
				// rewritten so far.
				writeAdvertisement(advertisements);
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				System.out.println("================dasdasd3==================");
				Log.i("sampleuser", "onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)",
						error);
			}
		});
		System.out.println("================dasdasd4==================");
	}

	/**
	 * Runs parsing and all image downloads off the main thread, then stores the results on the
	 * main thread.
	 */
	class LoadImageAsyncTask extends AsyncTask<Integer, Integer, List<Advertisement>> {

		JSONArray response;

		public LoadImageAsyncTask(JSONArray response) {
			super();
			this.response = response;
		}

		@Override
		protected List<Advertisement> doInBackground(Integer... params) {
			List<Advertisement> advertisements = paserAdvertisementJosn(response);
			if (advertisements != null && advertisements.size() > 0) {
				for (int i = 0; i < advertisements.size(); i++) {
					List<Attachment> attachments = advertisements.get(i).getAttachments();
					if (attachments != null && attachments.size() > 0) {
						for (int j = 0; j < attachments.size(); j++) {
							getHttpGetBitmap(advertisements, i, j);
						}
					}
				}
				return advertisements;
			}
			return advertisements;
		}

		@Override
		protected void onPostExecute(List<Advertisement> result) {
			// The file is deleted and the preferences are also cleared through the editor, since
			// the in-memory copy would otherwise keep the old list.
			File file =new File("/data/data/" + activity.getPackageName().toString() + "/shared_prefs","advertisement.xml");
			if(file.exists()){
				file.delete();
			}
			SharedPreferences mySharedPreferences = activity.getSharedPreferences(
					"advertisement", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.clear();
			editor.commit();
			// An empty result leaves the preferences cleared and the old images in data.
			if (result.size() > 0) {
				writeAdvertisement(result);
			}
			if (result.size() > 0) {
				FileUtil.deleteFiles(data.getPath());
				// After FileUtil.deleteFiles runs on data, tmp is renamed to data so the paths set
				// during download point at the saved images.
				tmp.renameTo(data);
			}
		}

	}

	
}

/*
 * Lets the user pick a delivery address by POI search and then continues to MainActivity. Typing
 * triggers a live AMap POI search in the current city, and each tap on a result builds an
 * AddrInfo. Tapping a saved history entry instead runs a one-result search for that text. Either
 * path stores the address in MyApplication.curAddress and posts a ToAddressEvent. It then either
 * finishes, when opened from address editing, or runs setCurStore, which looks up nearby stores,
 * posts their ids and opens MainActivity. Tapped suggestion titles are saved as a comma-separated
 * history in SharedPreferences.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.AddrList.AddrInfo;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.bean.StoreList;
import com.minolor.yhsh.eventbus.IdsEvent;
import com.minolor.yhsh.eventbus.ToAddressEvent;
import com.minolor.yhsh.utils.AsyncCallback;
import com.xn.util.LocUtil;
import com.xn.util.LocUtil.Loc;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SearchAddressActivity extends BaseActivity implements TextWatcher, OnPoiSearchListener, OnClickListener
{

    private EditText       mSearch;
    /**
     * Trimmed search text from the last afterTextChanged call; doSearchQuery reads it rather than
     * taking a parameter.
     */
    private String         keyWord;
    private Button         mClear;
    private ArrayAdapter<String> historyAdapter;
    /**
     * Holds the most recently issued query from either search path. Both result callbacks compare
     * the returned query with it, so a response to a query that has since been replaced is
     * ignored.
     */
    protected PoiSearch.Query        query;
    protected ListView               mLvSearch;
    protected ListView               mLvHistory;
  //搜索所用的城市
    public String city ="北京市";
    /**
     * Set from the "isFromEditAddr" extra; when true a chosen address just closes this screen
     * instead of going through setCurStore.
     */
    public boolean isFromEditAddress =false;
    @Override
    protected void initView()
    {
    	setContentView(R.layout.activity_searchaddress);
    	setNavTitle("北京市");
        mLvSearch =  (ListView) findViewById(R.id.lv_search);
        mLvHistory =(ListView) findViewById(R.id.lv_history);
        mSearch =(EditText) findViewById(R.id.et_search);
        mClear=(Button) findViewById(R.id.btn_clear_history);
        // The watcher is registered before the prefilled address is set below, so that setText
        // fires afterTextChanged and starts a search right away.
        mSearch.addTextChangedListener(this);
        mClear.setOnClickListener(this);
        Intent intent =getIntent();
        String address = intent.getStringExtra("address");
        isFromEditAddress = intent.getBooleanExtra("isFromEditAddr",false);
        if (isFromEditAddress) {
        	mSearch.setText(address);
        	isFromEditAddress=true;
        }
        else{
        	isFromEditAddress=false;
        }
    }

    @Override
    protected void initData()
    {
    	// History is one string under "history", newest first, each entry followed by a comma, as
    	// written by saveSearchHistory.
    	SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
    	String searchText = sp.getString("history", "");
    	if(searchText.isEmpty())
    	{
    		mLvHistory.setVisibility(View.GONE);
    		
    	}else{

    		mLvHistory.setVisibility(View.VISIBLE);
        	// String.split drops the trailing empty piece, so "c,a,b," yields three entries; an
        	// entry that itself contains a comma would be split into two.
        	final String[] history_arr = searchText.split(",");
        	historyAdapter=new ArrayAdapter<String>(getApplicationContext(), R.layout.route_inputs, history_arr);
        	// Only the first five entries, the most recent, are shown. history_arr stays whole,
        	// and because the visible rows are its first positions, click positions 0 to 4 index
        	// it directly.
        	if(history_arr.length>5){
        		String[] newArrays =new String[5];
                System.arraycopy(history_arr,0,newArrays,0,5);
            	historyAdapter=new ArrayAdapter<String>(getApplicationContext(), R.layout.route_inputs, newArrays);
        	}
        	mLvHistory.setAdapter(historyAdapter);
        	mLvHistory.setOnItemClickListener(new OnItemClickListener(){

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				final String address = history_arr[position];
    				showProgressDialog();
                    String searchType = "地名地址信息|商务住宅|政府机构及社会团体|道路附属设施";
                    // One-result lookup of the tapped history text, restricted to the same POI
                    // types and city as the live search.
                    query = new Query(address, searchType, city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
                    // 设置每页最多返回多少条poiItem
                    query.setPageSize(1);
                    query.setPageNum(0);
                    PoiSearch poiSearch = new PoiSearch(SearchAddressActivity.this, query);
                    poiSearch.setOnPoiSearchListener(new OnPoiSearchListener(){

						@Override
						public void onPoiItemSearched(PoiItem poiItem, int code) {
						}

						@Override
						public void onPoiSearched(PoiResult result, int code) {
							 dismissProgressDialog();
							 if (code == AMapException.CODE_AMAP_SUCCESS) {
				                    // A successful response with an empty POI list is reported as
				                    // having no data, the same as a null result.
				                    if (result != null && result.getQuery() != null && !result.getPois().isEmpty()) {
				                        // Skips a response if another search has replaced query in
				                        // the meantime.
				                        if (result.getQuery().equals(query)) {   
				                                //取第一条结果
				                                PoiItem poiItem = result.getPois().get(0);
				                                	
				                                AddrInfo addrInfo = new AddrInfo();
				                                addrInfo.addrdes = poiItem.getSnippet();
				                                addrInfo.addrmap = poiItem.getTitle();
				                                addrInfo.city = poiItem.getCityName();
				                                addrInfo.district=poiItem.getAdName();
				                                // Loc is built with longitude first, then latitude.
				                                // The lat and lng stored and posted are those
				                                // returned by LocUtil.GCJ_02toWGS_84, not the raw
				                                // POI values.
				                                Loc loc = LocUtil.GCJ_02toWGS_84(new Loc(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
				                                addrInfo.lat = loc.lat;
				                                addrInfo.lng = loc.lng;
				                                MyApplication.curAddress=addrInfo;
				                                String location=poiItem.getTitle();
				                                String locationDetail=poiItem.getSnippet();
				                                double lat=loc.lat;
				                                double lng=loc.lng;
				                                String district=poiItem.getAdName();
				                                EventBus.getDefault().post(new ToAddressEvent(location,locationDetail,lat,lng,district));
				                                
				                                // Unlike the suggestion list, a history pick is not
				                                // saved back into history.
				                                if (!isFromEditAddress) {
				                                	setCurStore(addrInfo);
				                                }
				                                else{
				                                	 SearchAddressActivity.this.finish();
				                                }
				                                
                                            
				                        }
				                    } else {
				                        showTextToast( "没有搜索到相关数据");
				                    }
				                } else {
				                    showTextToast( "数据访问失败，请稍后再试");
				                }
							
						}
                    	
                    });
                    poiSearch.searchPOIAsyn();
    			}
    			
    			
    		});

    	}
    }
    
    
    
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	//如果想要对搜索完整的进行监听，使用afterTextChanged
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming makes whitespace-only input count as empty, which hides the results and shows
		// history again.
		keyWord = s.toString().trim();
		if (keyWord.isEmpty()) {
			mLvSearch.setVisibility(View.GONE);
			mLvHistory.setVisibility(View.VISIBLE);
		}
		else{
			mLvSearch.setVisibility(View.VISIBLE);
			mLvHistory.setVisibility(View.GONE);
			 // Every edit that leaves non-blank text issues a new request; stale replies are
			 // filtered out in onPoiSearched by the query comparison.
			 doSearchQuery();
		}
		
	}
	
	
	 private void doSearchQuery() {
	        
	        String searchType = "地名地址信息|商务住宅|政府机构及社会团体|道路附属设施";
	        query = new Query(keyWord, searchType, city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
	        // 设置每页最多返回多少条poiItem
	        query.setPageSize(15);
	        query.setPageNum(0);
	        PoiSearch poiSearch = new PoiSearch(this, query);
	        poiSearch.setOnPoiSearchListener(this);
	        poiSearch.searchPOIAsyn();
	    }

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int code) {

		
	}
	 private List<PoiItem> poiItems;

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(query)) {
                    // The field is replaced before a new adapter is set, because MySearchAdapter
                    // and the click handler both read poiItems directly.
                    poiItems = result.getPois();
                    mLvSearch.setAdapter(new MySearchAdapter());
                    mLvSearch.setOnItemClickListener(new OnItemClickListener()
                    {

                    	
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                        	// The position indexes the poiItems list that is current at tap time,
                        	// which matches the rows the adapter drew from it.
                        	PoiItem poiItem =  poiItems.get(position);
                        	AddrInfo addrInfo = new AddrInfo();
                            addrInfo.addrdes = poiItem.getSnippet();
                            addrInfo.addrmap = poiItem.getTitle();
                            addrInfo.city = poiItem.getCityName();
                            addrInfo.district=poiItem.getAdName();
                            Loc loc = LocUtil.GCJ_02toWGS_84(new Loc(poiItem.getLatLonPoint().getLongitude(), poiItem.getLatLonPoint().getLatitude()));
                            addrInfo.lat = loc.lat;
                            addrInfo.lng = loc.lng;
                            MyApplication.curAddress=addrInfo;
                            String location=poiItem.getTitle();
                            String locationDetail=poiItem.getSnippet();
                            double lat=loc.lat;
                            double lng=loc.lng;
                            String district=poiItem.getAdName();
                            EventBus.getDefault().post(new ToAddressEvent(location,locationDetail,lat,lng,district));
                            //记录搜索关键字
                            saveSearchHistory(location);
                            
                            if (isFromEditAddress) {
	                          //关闭当前Activity
	                          SearchAddressActivity.this.finish();
                            }else{
                            	      setCurStore(addrInfo);
                            }
                            
                        }
                    });
                }
            } else {
                showTextToast( "没有搜索到相关数据");
            }
        } else {
            showTextToast( "数据访问失败，请稍后再试");
        }
    }
    private void setCurStore(final AddrInfo addrInfo)
    {
        double lat = addrInfo.lat;
        double lng = addrInfo.lng;
        // Looks up stores near the chosen coordinates; the other arguments are passed as shown.
        ApiClient.getStores("", 0, 0, lat, lng, new AsyncCallback()
        {
            @Override
            public void onSuccess(Object obj)
            {
                final StoreList storeList = (StoreList) obj;
                List<StoreInfo> list = storeList.values;
                // A null or empty list leaves MyApplication.curStore as it was; otherwise the
                // first store returned becomes current.
                if (list != null && !list.isEmpty())
                {
                    StoreInfo storeInfo = list.get(0);
                    MyApplication.curStore=storeInfo;
                    
                }
                  String ids = "";
                  // Joins the ids with a trailing comma; for stores 3 and 7 the result is "3,7,",
                  // and for a null or empty list it is "".
                  for (int i = 0; list != null && i < list.size(); i++)
                  {
                      ids = ids + list.get(i).id + ",";
                  }
                  IdsEvent idsEvent = new IdsEvent();
                  idsEvent.ids = ids;
                  EventBus.getDefault().post(idsEvent);
                  startActivity(new Intent(context,MainActivity.class));
            }

            @Override
            public void onFail(int ret, String msg)
            {
                // MainActivity is opened on failure as well, so the user leaves this screen
                // whether the lookup works or not.
                startActivity(new Intent(context,MainActivity.class));
            }
        });
    }
    
    /** 存储输入的历史记录 */
    private void saveSearchHistory(String searchText) {
		SharedPreferences mysp = getSharedPreferences("search_history",
				0);
		String old_text = mysp.getString("history", "");
		StringBuilder builder = new StringBuilder(old_text);
		// The new entry is prepended before the duplicate check, but the builder is only written
		// when the check passes. For example, with old text "a,b,", saving "c" stores "c,a,b,",
		// while saving "a" leaves the text unchanged, so a repeat keeps its old position.
		builder.insert(0, searchText + ",");
		// 判断是否已经存在该搜索记录
		// 把数据存储到sp中
		if (!("," + old_text).contains("," + searchText + ",")) {
			Editor myeditor = mysp.edit();
			myeditor.putString("history", builder.toString());
			myeditor.commit();
		}
	}

	/** 清除历史记录 */
	public void cleanHistory() {
		SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
		Editor editor = sp.edit();
		// clear removes every key in the "search_history" file, not just "history". The initData
		// call that follows then finds an empty string and hides the list.
		editor.clear();
		editor.commit();
		Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
		//重新加载历史
		initData();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    /**
     * Shows each POI's title and snippet from the activity's poiItems field; a fresh instance is
     * set for each accepted response.
     */
    public class MySearchAdapter extends BaseAdapter{

            
			@Override
			public int getCount() {
				// Reads the field at call time, so the count always reflects the latest accepted
				// response.
				return poiItems.size();
			}

			@Override
			public Object getItem(int position) {
				return poiItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
	            // Rows are inflated once; recycled views keep their TextViews in a ViewHolder tag
	            // to skip repeated findViewById calls.
	            if (convertView == null) {
	            	convertView = View.inflate(context, R.layout.activity_searchaddress_search_item, null);
	                viewHolder = new ViewHolder();
	                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
	                viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
	                convertView.setTag(viewHolder);
	            } else {
	                viewHolder = (ViewHolder) convertView.getTag();
	            }
	            String des = poiItems.get(position).getTitle();
	            String address  = poiItems.get(position).getSnippet();
	            viewHolder.tv_address.setText(des);
	            viewHolder.tv_detail.setText(address);
	            return convertView;
			}}
			
			static class ViewHolder {
			    TextView tv_address;
			    TextView tv_detail;
			}

	@Override
	public void onClick(View v) {
		// Only the clear-history button is handled here; it is the only view that registers this
		// listener.
		switch(v.getId())
		{
		case R.id.btn_clear_history:
			cleanHistory();
			break;
		}
		
	}

	
	
	
}

/*
 * Starting point for goods search in the current store. It shows hot search terms from
 * ApiClient.getHotGoods as tags, plus up to five recent searches kept in SharedPreferences. A
 * search key submitted from the keyboard, a tapped tag or a tapped history entry opens
 * SearchGoodsValueActivity with a "key" extra. Keyboard submissions and tags are first saved into
 * history, newest first and without duplicates. initData, called on every resume and after
 * clearing, reloads the title, the hot terms and the history.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.adapter.TagAdapter;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.HotGoodsInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.widget.FlowLayout;
import com.minolor.yhsh.widget.TagFlowLayout;

import java.util.List;

public class SearchGoodsActivity extends BaseActivity implements OnClickListener
{
    /**
     * Name of the preferences file that saveSearchHistory, getGoodsHistory and cleanHistory all
     * share, with the entries kept under the "history" key.
     */
    public static String KEY_SEARCHGOODSHISTORY = "key_searchgoodshistory";

    private EditText      mSearch;
    private Button        mClear;

    private ListView      mLvHistory;

    private TagFlowLayout mFlowLayout;
    private LayoutInflater mInflater;
    
    /**
     * Store id taken from MyApplication.curStore, or a fixed fallback, each time initData runs.
     */
    private int storeId;
    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_searchgoods);
        // The container progress stays up until the hot-goods call reports either success or
        // failure.
        showContainerProgress();
        mFlowLayout =(TagFlowLayout)findViewById(R.id.id_flowlayout);
        mSearch = (EditText) findViewById(R.id.et_search);
        mLvHistory = (ListView) findViewById(R.id.lv_history);

        mClear = (Button) findViewById(R.id.btn_clear_history);
        mClear.setOnClickListener(this);

        setNavTitle("搜索");
        mInflater = LayoutInflater.from(this);

    }

    @Override
    protected void initData()
    {
          // Without a current store, a fixed store name and id 78 are used.
          if (MyApplication.curStore != null)
          {
              setNavTitle(MyApplication.curStore.name);
              storeId = MyApplication.curStore.id;
          } else
          {
              setNavTitle("东单菜市场");
              storeId = 78;
          }
          getHotSearchGoods();
          getGoodsHistory();
        
        // The listener is replaced on each initData call, so repeated resumes do not stack
        // handlers.
        mSearch.setOnEditorActionListener(new OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // 关闭软件盘
                    InputMethodManager imm = (InputMethodManager) mSearch.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    // The token comes from the currently focused view, which is expected to be the
                    // search box at this point.
                    imm.hideSoftInputFromWindow(SearchGoodsActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // 检查下输入框内是否输入值
                    if (TextUtils.isEmpty(mSearch.getText().toString().trim()))
                    {
                    	 ToastUtil.showShort(context, "请输入要搜索的商品");
                         // A blank entry shows a toast and consumes the action, without saving or
                         // navigating.
                         return true;
                    }
                   
                        //跳到搜索结果界面

                            String goodsName = mSearch.getText().toString().trim();
                            //保存到搜索记录里 
                            saveSearchHistory(goodsName); 
                            toSearchValuePage(goodsName);
                    
                    return true;
                }
                return false;
            }
        });

    }
    
    private void toSearchValuePage(String key)
    {
    	 //转到搜索页
        Intent intent = new Intent(context, SearchGoodsValueActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    
    private void getGoodsHistory()
    {
        // Same format as saveSearchHistory writes: comma-separated, newest first, with a trailing
        // comma that split discards.
        SharedPreferences sp = getSharedPreferences(KEY_SEARCHGOODSHISTORY, MODE_PRIVATE);
        String searchText = sp.getString("history", "");
        if (searchText.isEmpty())
        {
            mLvHistory.setVisibility(View.GONE);

        } else
        {
            mLvHistory.setVisibility(View.VISIBLE);
            final String[] history_arr = searchText.split(",");
            ArrayAdapter<String> historyAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.activity_searchgoods_history_item, history_arr);
            // At most the five most recent entries are listed; history_arr keeps them all, and
            // positions 0 to 4 match it directly.
            if (history_arr.length > 5)
            {
                String[] newArrays = new String[5];
                System.arraycopy(history_arr, 0, newArrays, 0, 5);
                historyAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.activity_searchgoods_history_item, newArrays);
            }
            mLvHistory.setAdapter(historyAdapter);
            mLvHistory.setOnItemClickListener(new OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // History taps navigate without re-saving, so the order of the list does not
                    // change.
                    String goodsName = history_arr[position];
                   
                    toSearchValuePage(goodsName);
                }

            });

        }
    }
    
    private void getHotSearchGoods()
    {
    	ApiClient.getHotGoods(new AsyncCallback()
        {
            @Override
            public void onSuccess(Object obj)
            {
            	// The progress is dismissed before the cast, so it disappears even when values is
            	// null.
            	dismissContainerProgress();
                HotGoodsInfo goodsInfo = (HotGoodsInfo) obj;
                final List<String> goodsList = goodsInfo.values;
                // A null list leaves the tag layout empty, with no adapter or click listener set.
                if (goodsList != null)
                {
                	mFlowLayout.setAdapter(new TagAdapter<String>(goodsList){

						@Override
						public View getView(FlowLayout parent, int position,
								String t) {

							// attachToRoot is false because TagFlowLayout adds the returned view
							// itself; the parent is passed only for layout params.
							TextView  tv = (TextView) mInflater.inflate(R.layout.tv, mFlowLayout,false);
							tv.setText(t);
							return tv;
						}
                		
                	});
                	mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
                	{							
						@Override
						public boolean onTagClick(View view, int position, FlowLayout parent) 
						{ 
							// Clears the box so that returning from the results page does not show
							// the tag text.
							mSearch.setText("");
							String searchText = goodsList.get(position);
							//加入历史记录
							saveSearchHistory(searchText);
							toSearchValuePage(searchText) ;
							return true;
						}
					});
                	
                }
            }

            @Override
            public void onFail(int ret, String msg)
            {
            	dismissContainerProgress();
            	showTextToast(msg);
            }
        });
    }
    
    private void saveSearchHistory(String goodsName)
    {
    	SharedPreferences mysp = getSharedPreferences(KEY_SEARCHGOODSHISTORY, MODE_PRIVATE);
        String old_text = mysp.getString("history", "");
        StringBuilder builder = new StringBuilder(old_text);
        //新记录插在最前面
        builder.insert(0, goodsName + ",");
        // 判断是否已经存在该搜索记录
        // 把数据存储到sp中
        if (!("," + old_text).contains("," + goodsName + ","))
        {
            Editor myeditor = mysp.edit();
            myeditor.putString("history", builder.toString());
            myeditor.commit();
        }
    }

    /** 清除历史记录 */
    public void cleanHistory()
    {
        SharedPreferences sp = getSharedPreferences(KEY_SEARCHGOODSHISTORY, MODE_PRIVATE);
        Editor editor = sp.edit();
        // clear wipes the whole preferences file, after which initData hides the history list.
        editor.clear();
        editor.commit();
        Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
        // 重新加载历史
        initData();
    }
    @Override
    public void onClick(View v)
    {
        // Title clicks open StoreActivity, and the clear button empties the history.
        switch (v.getId())
        {
            case R.id.tv_title:
            {
                startActivity(new Intent(context, StoreActivity.class));
                break;
            }
            case R.id.btn_clear_history:
                cleanHistory();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on every resume refreshes the hot tags and shows searches saved before moving
        // on to the results page.
        initData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }
}

/*
 * Shows the shopping cart tab. Depending on login and network state, it shows a login prompt, an
 * empty-cart view, a no-network view or an expandable list of shops (groups) with their goods
 * (children). initData picks the state and, for a logged-in user, reads the current store and
 * address from MyApplication and fetches the cart through ApiClient.getCart. The reply fills list,
 * setGroupAndChildData derives groups and children from it, and initEvent binds them to the
 * adapter. Selections live in the shared MyApplication.selecteGoods map (shop id to chosen goods
 * ids), which the adapter callbacks update, while quantity changes and deletes go through
 * ApiClient.modCart and rebuild from the returned cart.
 */
package com.minolor.yhsh.fragment;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.adapter.ShopcartExpandableListViewAdapter;
import com.minolor.yhsh.base.BaseFragment;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.CartDataList;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ScreenUtil;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.widget.CustemDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class CartFragmentPage extends BaseFragment implements ShopcartExpandableListViewAdapter.ModifyCountInterface,
        ShopcartExpandableListViewAdapter.CheckInterface
{
    private ExpandableListView mListView;
    private ShopcartExpandableListViewAdapter adapter;
    private TextView mTitle;
    private View view;
    /**
     * Three panels switched by initData and initCartData: login prompt, empty cart, and the list
     * with address header.
     */
    private RelativeLayout empty_cart, havaData, unlogin_cart;
    private Button cart_btn_see, cart_btn_login;

    /**
     * Raw cart reply, one entry per shop; it is cleared and refilled on every successful server
     * reply, and groups and children are always rebuilt from it.
     */
    private ArrayList<CartDataList.CartList> list = new ArrayList<CartDataList.CartList>();
    //商铺信息
    private List<CartDataList.CartList.Shop> groups = new ArrayList<CartDataList.CartList.Shop>();
    //商品信息
    private Map<Integer, List<CartDataList.CartList.Goodslist>> children = new HashMap<Integer, List<CartDataList.CartList.Goodslist>>();

    private TextView mName, mPhone, mAddress;

    /**
     * mMyAddress and mLoacationAddress are shown one at a time, chosen by isLocationAddress; mCart
     * is the root that gets the status-bar padding.
     */
    private LinearLayout mMyAddress, mLoacationAddress, mCart;

    private FrameLayout mFlContent;
    private TextView mLocationAddr;

    /**
     * Copied from MyApplication.curUid on every logged-in initData.
     */
    private int uid;

    /**
     * addrId, lat, lng and storeId are sent with every getCart and modCart call; they keep their
     * previous values (0 at first) when the current address or store is null.
     */
    private int addrId;
    private double lat;
    private double lng;
    private int storeId;

    private LinearLayout ll_address;

    private RelativeLayout mRlNoWiFi;
    private Button mBtnNoWifi;
    /**
     * Number of shops when the list was last bound; the delete paths compare it with the new list
     * size to decide whether the adapter must be rebuilt through initEvent.
     */
    public int groupsSize;

    /**
     * Inflates the cart layout and looks up every view once; the login button listener is attached
     * later, in initData, only when the user is not logged in.
     */
    @Override
    protected View initView() {
        view = View.inflate(context, R.layout.fragment_cart, null);
        mCart = (LinearLayout) view.findViewById(R.id.ll_cart);
        mTitle = (TextView) view.findViewById(R.id.tv_navbar_title);
        unlogin_cart = (RelativeLayout) view.findViewById(R.id.unlogin_cart);
        empty_cart = (RelativeLayout) view.findViewById(R.id.empty_cart);
        cart_btn_see = (Button) view.findViewById(R.id.cart_btn_see);
        havaData = (RelativeLayout) view.findViewById(R.id.havadata_cart);
        cart_btn_login = (Button) view.findViewById(R.id.cart_btn_login);
        mName = (TextView) view.findViewById(R.id.tv_name);
        mPhone = (TextView) view.findViewById(R.id.tv_phone);
        mAddress = (TextView) view.findViewById(R.id.tv_address);
        ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        mListView = (ExpandableListView) view.findViewById(R.id.lv_goods);
        mMyAddress = (LinearLayout) view.findViewById(R.id.ll_myaddress);

        mLoacationAddress = (LinearLayout) view.findViewById(R.id.ll_location_address);
        mFlContent = (FrameLayout) view.findViewById(R.id.fl_01);
        mLocationAddr = (TextView) view.findViewById(R.id.tv_locationaddr);

        //无网络页面，点击重新加载
        mRlNoWiFi = (RelativeLayout) view.findViewById(R.id.rl_nowifi);
        mBtnNoWifi = (Button) view.findViewById(R.id.btn_no_wifi);
        // Clicks on the retry button are handled by the btn_no_wifi case in processClick.
        mBtnNoWifi.setOnClickListener(this);

        //购物车的布局向下偏移沉浸式状态栏的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below KitKat no top padding is added.
            mCart.setPadding(0, ScreenUtil.getStatusHeight(myApp), 0, 0);
        }

        mTitle.setText("购物车");
        return view;
    }

    /**
     * Tabs switched by show/hide do not pass through onResume, so the cart is reloaded here each
     * time the fragment becomes visible again; hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            if (myApp.hasNetwork()) {
                initData();
            } else {
                showErrorView();
            }
        }
    }

    /**
     * Reloads on every resume, or shows the no-network view when there is no network.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (myApp.hasNetwork()) {
            initData();
        } else {
            showErrorView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Not logged in: only the login prompt is shown. Logged in: the prompt is hidden, store and
     * address are refreshed, and the cart is requested; the empty and list panels are set by the
     * request callback.
     */
    @Override
    protected void initData() {
        if (!myApp.isLogined()) {
            unlogin_cart.setVisibility(View.VISIBLE);
            havaData.setVisibility(View.GONE);
            empty_cart.setVisibility(View.GONE);
            cart_btn_login.setOnClickListener(this);
        } else {
            unlogin_cart.setVisibility(View.GONE);
            uid = MyApplication.curUid;
            getStoreAndAddress();
            initCartData();
        }
    }

    /**
     * 获取当前的店铺和收货地址
     */
    private void getStoreAndAddress() {
        // Updates the request parameters only when both an address and a store are current;
        // otherwise the old values stay.
        AddrList.AddrInfo curAddress = MyApplication.curAddress;
        StoreInfo curStore = MyApplication.curStore;
        if (curAddress != null && curStore != null) {
            addrId = curAddress.id;
            lat = curAddress.lat;
            lng = curAddress.lng;
            storeId = curStore.id;
        }
    }

    /**
     * 获取购物车列表
     */
    protected void initCartData() {
        // Asynchronous; on success an empty values list shows the empty view, and anything else
        // copies the shops into list, records groupsSize, rebuilds groups and children, and
        // creates a fresh adapter.
        ApiClient.getCart(uid, storeId, addrId, lat, lng, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                CartDataList cartData = (CartDataList) obj;
                List<CartDataList.CartList> cartDataList = cartData.values;
                if (cartDataList.size() == 0) {  // 判断购物空是否是空
                    havaData.setVisibility(View.GONE);
                    empty_cart.setVisibility(View.VISIBLE);
                    cart_btn_see.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            MainActivity activity = (MainActivity) getActivity();
                            // The "see" button switches the host activity's tab host to tab index
                            // 1.
                            activity.fragmentTabHost.setCurrentTab(1);
                        }
                    });
                } else
                //显示购物车列表
                {
                    havaData.setVisibility(View.VISIBLE);
                    setAddressData();
                    empty_cart.setVisibility(View.GONE);
                    list.clear();
                    list.addAll(cartDataList);
                    groupsSize = list.size();
                    setGroupAndChildData();
                    initEvent();
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // A failure only shows a toast; the visible panel is left as it was.
                ToastUtil.showShort(myApp, "网络不给力，请稍后再试");
            }
        });
    }

    // 初始化视图事件
    protected void initEvent() {
        // The adapter gets the same groups and children objects that setGroupAndChildData refills,
        // so later changes appear after notifyDataSetChanged; this fragment serves as both check
        // and count listener.
        adapter = new ShopcartExpandableListViewAdapter(groups, children, context, mListView, this);
        adapter.setCheckInterface(this);//关键步骤1；
        adapter.setModifyCountInterface(this); //关键步骤2;
        mListView.setAdapter(adapter);
        //加载后直接让children数据显示，而不是手动点击才显示;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
        adapter.notifyDataSetChanged();
    }

    // 设置父数据和子数据
    protected void setGroupAndChildData() {
        groups.clear();
        children.clear();
        for (int i = 0; i < list.size(); i++) {
            groups.add(list.get(i).shop);
            children.put(list.get(i).shop.id, list.get(i).goodslist);
        }
        //可用商品的数量
        int shopNum;
        ArrayList<Integer> childsIds;
        for (int i = 0; i < groups.size(); i++) {
            //商铺Id
            int id = groups.get(i).id;
            // 商品
            List<CartDataList.CartList.Goodslist> childs = children.get(id);
            //获取每个商铺Id对应的商品ID
            childsIds = MyApplication.selecteGoods.get(id);

            //由于childsIds不会跟着groups的个数进行初始胡i，所以当出现多个商铺时，会出现空指针
            if(childsIds == null){
                // Each shop thus has a list in selecteGoods before the lookups below and in
                // checkGroup and checkChild.
                MyApplication.selecteGoods.put(id, new ArrayList<Integer>());
            }

            //该商铺有多少个可用商品
            shopNum = 0;
            // Checks run in the order del, deliver, online, stock; the first failing check marks
            // the item unavailable, and only items passing all four count in shopNum. For example,
            // three goods with one at stock 0 give shopNum 2.
            for (int j = 0; j < childs.size(); j++) {
                //某商品的详细信息(goods[商品相关信息])
                CartDataList.CartList.Goodslist goodslist = childs.get(j);
                //商品的相关信息
                CartDataList.CartList.Goodslist.Goods goods = goodslist.goods;
                //商品是否被删除
                if (goods.del == 1) {
                    goodslist.isAvailable = false;
                } else
                    //商品是否可配送
                    if (goods.deliver == 0) {
                        goodslist.isAvailable = false;
                    } else
                        //商品是否下架
                        if (goods.online == 0) {
                            goodslist.isAvailable = false;
                        } else
                            //商品库存是否为0
                            if (goods.stock == 0) {
                                goodslist.isAvailable = false;
                            } else {
                                goodslist.isAvailable = true;
                                shopNum++;
                            }

                //商品Id列表
                childsIds = MyApplication.selecteGoods.get(id);
                // An item is marked chosen only when its id is in the saved list and it is
                // available; isChoosed is only ever set to true here.
                if(childsIds != null)
                for (int k = 0; k < childsIds.size(); k++) {
                    //证明商品是被选中的，且商品是可用的
                    if (childsIds.get(k) == goods.id && goodslist.isAvailable) {
                        goodslist.isChoosed = true;
                    }
                }
            }
            //该商铺已选中的商品Id列表
            childsIds = MyApplication.selecteGoods.get(id);

            // The shop is marked chosen when the saved id count equals the available count. For
            // example, 2 available goods and saved ids [11, 12] check the shop. Saved ids of
            // unavailable goods also count toward size().
            if (shopNum != 0) {
                groups.get(i).isAvailable = true;
                if (childsIds.size() == shopNum) {
                    groups.get(i).isChoosed = true;
                }
            } else {
                // A shop with no available goods can be neither available nor chosen.
                groups.get(i).isAvailable = false;
                groups.get(i).isChoosed = false;
            }
        }
        setBadgeCount();
    }

    /**
     * 修改MainActivity的BadgeCount
     */
    private void setBadgeCount() {
        // The badge is refreshed only when the context is a MainActivity.
        if (context instanceof MainActivity){
            ((MainActivity)context).setBadgeCount();
        }
    }

    //设置收货地址图标和地址信息
    protected void setAddressData() {

        AddrList.AddrInfo addrInfo = MyApplication.curAddress;
        if (isLocationAddress()) {
            mLoacationAddress.setVisibility(View.VISIBLE);
            mMyAddress.setVisibility(View.GONE);
            if (addrInfo != null) {
                mLocationAddr.setText(addrInfo.addrmap);
            }
        } else {
            mLoacationAddress.setVisibility(View.GONE);
            mMyAddress.setVisibility(View.VISIBLE);
            if (addrInfo != null) {
                mName.setText(addrInfo.name);
                mPhone.setText(addrInfo.mdn);
                mAddress.setText(addrInfo.city + addrInfo.district + addrInfo.addrmap + addrInfo.addrdes);
            }

        }
    }

    /**
     * 是否使用定位地址
     * id = 0，是定位地址
     * id != 0，是收货地址
     */
    public boolean isLocationAddress() {
        // Id 0 marks a location-based address rather than a saved delivery address; with no
        // current address yet there is no saved one either.
        return MyApplication.curAddress == null || MyApplication.curAddress.id == 0;
    }

    @Override
    protected void processClick(View v) {
        // Login opens the login screen. Retry acts only when the network is back: it hides the
        // error view, reloads, and switches the host tab host to tab index 2. Without a network
        // the click does nothing.
        switch (v.getId()) {
            case R.id.cart_btn_login:
                startActivityToLogin(context);
                break;
            case R.id.btn_no_wifi:
                if (myApp.hasNetwork()) {
                    // 设置视图的显示隐藏
                    hideErrorView();
                    initData();
                    MainActivity activity = (MainActivity) getActivity();
                    activity.fragmentTabHost.setCurrentTab(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击商铺commit，对商品作选中处理
     *
     * @param groupPosition：点击的商铺位置
     * @param isChecked：是否选中
     */
    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        // Only available goods are changed. Checking adds each missing id (contains prevents
        // duplicates), so saved [11] with available 11 and 12 becomes [11, 12]. Unchecking clears
        // the shop's whole id list, unavailable ids included. Then the shop flag is set and the
        // list and badge are refreshed.
        CartDataList.CartList.Shop group = groups.get(groupPosition);
        List<CartDataList.CartList.Goodslist> childs = children.get(group.id);
        //先把商品的ID选中，然后对商铺的ID进行选中
        ArrayList<Integer> childIds = MyApplication.selecteGoods.get(group.id);
        for (int i = 0; i < childs.size(); i++) {
            if (childs.get(i).isAvailable){
                childs.get(i).isChoosed = isChecked;
                if (childIds != null){
                    if (isChecked){
                        if(!childIds.contains(childs.get(i).goods.id)){
                            childIds.add(childs.get(i).goods.id);
                        }
                    }else{
                        childIds.clear();
                    }
                }
            }
        }
        group.isChoosed = isChecked;
        adapter.notifyDataSetChanged();
        setBadgeCount();
    }

    /**
     * 点击商品commit，对商品作选中处理
     *
     * @param groupPosition：点击的商铺位置
     * @param childPosition：点击的商品位置
     * @param isChecked：是否选中
     */
    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
        // The loop below includes the clicked item, and this method never sets that item's
        // isChoosed, so the result depends on its state at call time.
        boolean allChildSameState = true; // 判断改组下面的所有子元素是否是同一种状态
        CartDataList.CartList.Shop group = groups.get(groupPosition);
        // 商品
        List<CartDataList.CartList.Goodslist> childs = children.get(group.id);
        // 判断是否该商铺所有的商品都已被操作
        for (int i = 0; i < childs.size(); i++) {
            if (childs.get(i).isChoosed != isChecked && childs.get(i).isAvailable) {
                allChildSameState = false;
                break;
            }
        }

        // The shop's saved id list; updating it changes the shared map directly, because the same
        // list object is held there.
        ArrayList<Integer> childIDs = MyApplication.selecteGoods.get(group.id);
        // 商品的选中状态根据isChecked状态而定
        if (isChecked) {
            //当列表不为空且列表中没有选中的商品
            if(childIDs != null && !childIDs.contains(childs.get(childPosition).goods.id)){
               //当前的商铺添加此商品
               childIDs.add(childs.get(childPosition).goods.id);
            }
        } else {
            // Ids are compared as unboxed ints and removed by index.
            for (int i = 0; i < childIDs.size(); i++) {
                //注意，在if(childIDs != null)的情况下，不需要使用列表的remove方法，要使用下标删除
                //列表的remove方法是根据类型判断删除的
                if (childIDs.get(i) == (childs.get(childPosition).goods.id)) {
                    childIDs.remove(i);
                } else {
                    continue;
                }
            }
        }

        // 如果所有子元素状态相同，那么对应的组元素也设置成相同的状态
        if (allChildSameState) {
            group.isChoosed = isChecked;// 改变组元素状态
        } else {// 否则，组元素一律设置为未选中状态
            group.isChoosed = false;
        }

        adapter.notifyDataSetChanged();
        setBadgeCount();
    }

    /**
     * 商品数量的加一
     *
     * @param groupPosition：点击的商铺位置
     * @param childPosition：点击的商品位置
     * @param showCountView：显示的数量EditText
     * @param isChecked：商品是否选中
     */
    @Override
    public void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {
        // Sends the current count plus one with flag 1 and the current address and location. The
        // whole returned cart replaces list and groups are rebuilt, but the adapter is kept and
        // groupsSize is not updated here.
        final CartDataList.CartList.Goodslist child = (CartDataList.CartList.Goodslist) adapter.getChild(groupPosition, childPosition);
        final CartDataList.CartList.Shop group = (CartDataList.CartList.Shop) adapter.getGroup(groupPosition);
        ApiClient.modCart(group.id, child.goods.id, child.num + 1, 1, addrId, lat, lng, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                CartDataList cartData = (CartDataList) obj;
                List<CartDataList.CartList> cartDataList = cartData.values;
                list.clear();
                list.addAll(cartDataList);
                setGroupAndChildData();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int ret, String msg) {
                ToastUtil.showShort(context, msg);
            }
        });
    }

    /**
     * 商品数量的减一
     *
     * @param groupPosition：点击的商铺位置
     * @param childPosition：点击的商品位置
     * @param showCountView：显示的数量EditText
     * @param isChecked：商品是否选中
     */
    @Override
    public void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {
        final CartDataList.CartList.Goodslist child = (CartDataList.CartList.Goodslist) adapter.getChild(groupPosition, childPosition);
        final CartDataList.CartList.Shop group = (CartDataList.CartList.Shop) adapter.getGroup(groupPosition);
        final ArrayList<Integer> selecteGoods = MyApplication.selecteGoods.get(group.id);
        // A count of 1 would drop to 0, so a confirmation dialog runs first. Otherwise the count
        // is decremented directly; for example, count 3 sends 2.
        if (child.num - 1 < 1) {
            CustemDialog custemDialog = new CustemDialog(getActivity());
            custemDialog
                    .setOnDialogLeftAndRightClickListener(new CustemDialog.OnDialogLeftAndRightClickListener() {

                        @Override
                        public void onRightClick(View view) {
                            // On confirm, sends count minus one (0) with the same flag and
                            // location values as the other modCart calls.
                            ApiClient.modCart(group.id,
                                    child.goods.id,
                                    child.num - 1, 1,
                                    addrId, lat, lng,
                                    new AsyncCallback() {

                                        @Override
                                        public void onSuccess(Object obj) {
                                            CartDataList cartData = (CartDataList) obj;
                                            List<CartDataList.CartList> cartDataList = cartData.values;
                                            list.clear();
                                            list.addAll(cartDataList);
                                            //商品在当前商铺中已经被选中，需要移除
                                            if (child.isChoosed) {
                                                for (int i = 0; i < selecteGoods.size(); i++) {
                                                    if (child.goods.id == selecteGoods.get(i)) {
                                                        selecteGoods.remove(i);
                                                    } else {
                                                        continue;
                                                    }
                                                }
                                            }
                                            setGroupAndChildData();
                                            //如果后台反馈的数据为空，则表示购物车为空，显示空购物车的UI
                                            if (cartDataList == null || cartDataList.size() == 0){
                                                // An empty reply reruns initData, whose new getCart
                                                // request shows the empty view.
                                                initData();
                                            }
                                            //购物车的商铺数量变化时，重建列表
                                            if (groupsSize != list.size()){
                                                groupsSize = list.size();
                                                initEvent();
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                            // The dialog closes at once; the request continues in the background.
                            custemDialog.dismiss();
                        }

                        @Override
                        public void onLeftClick(View view) {
                            custemDialog.dismiss();
                        }
                    });
            custemDialog.show();
            // The title is hidden and the message is set after show().
            custemDialog.HideDialogTitle();
            custemDialog.setDialogMsg("是否要删除这个商品?");
        } else {
            ApiClient.modCart(group.id, child.goods.id, child.num - 1, 1, addrId, lat, lng, new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    CartDataList cartData = (CartDataList) obj;
                    List<CartDataList.CartList> cartDataList = cartData.values;
                    list.clear();
                    list.addAll(cartDataList);
                    setGroupAndChildData();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(int ret, String msg) {
                    ToastUtil.showShort(context, msg);
                }
            });
        }
    }

    /**
     * 删除商品
     *
     * @param groupPosition：商铺位置
     * @param childPosition：商品位置
     */
    public void delete(int groupPosition, int childPosition) {
        // Same flow as the confirm path of doDecrease, except that it always asks and sends
        // quantity 0 for the item at the given position.
        final CartDataList.CartList.Goodslist product = (CartDataList.CartList.Goodslist) adapter.getChild(groupPosition, childPosition);//删除的商品
        final CartDataList.CartList.Shop group = (CartDataList.CartList.Shop) adapter.getGroup(groupPosition);
        CustemDialog custemDialog = new CustemDialog(getActivity());
        // Looked up before the dialog opens; the callback removes ids from this same list object.
        final ArrayList<Integer> selecteGoods = MyApplication.selecteGoods.get(group.id);
        custemDialog
                .setOnDialogLeftAndRightClickListener(new CustemDialog.OnDialogLeftAndRightClickListener() {
                    @Override
                    public void onRightClick(View view) {
                        ApiClient.modCart(group.id, product.goods.id, 0, 1,
                                addrId, lat, lng, new AsyncCallback() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        CartDataList cartData = (CartDataList) obj;
                                        List<CartDataList.CartList> cartDataList = cartData.values;
                                        list.clear();
                                        list.addAll(cartDataList);
                                        //商品在当前商铺中已经被选中，需要移除
                                        if (product.isChoosed){
                                            for (int i = 0; i < selecteGoods.size(); i++) {
                                                if (product.goods.id == selecteGoods.get(i)){
                                                    selecteGoods.remove(i);
                                                }else{
                                                    continue;
                                                }
                                            }}
                                        setGroupAndChildData();
                                        //如果后台反馈的数据为空，则表示购物车为空，显示空购物车的UI
                                        if (cartDataList == null || cartDataList.size() == 0){
                                            initData();
                                        }
                                        //购物车的商铺数量变化时，重建列表
                                        if (groupsSize != list.size()){
                                            groupsSize = list.size();
                                            initEvent();
                                        }
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFail(int ret, String msg) {
                                        ToastUtil.showShort(context, msg);
                                    }
                                });
                        custemDialog.dismiss();
                    }

                    @Override
                    public void onLeftClick(View view) {
                        custemDialog.dismiss();
                    }
                });
        custemDialog.show();
        custemDialog.HideDialogTitle();
        custemDialog.setDialogMsg("是否要删除这个商品?");
    }

    /**
     * 无网络时，显示错误视图
     */
    private void showErrorView() {
        // Hides only the list panel; the login prompt and empty panels keep their visibility.
        havaData.setVisibility(View.GONE);
        mRlNoWiFi.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏网络错误页面
     */
    private void hideErrorView(){
        // Shows the list panel again; initData, called right after in processClick, then sets the
        // final panels.
        mRlNoWiFi.setVisibility(View.GONE);
        havaData.setVisibility(View.VISIBLE);
    }
}

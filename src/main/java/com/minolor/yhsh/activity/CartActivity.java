/*
 * Shows the logged-in user's shopping cart as an expandable list, with one group per shop and that
 * shop's goods as its children. Each resume checks network and login, then getCart fetches the
 * cart for the current user, store and address held on MyApplication. The response is copied into
 * list and split by setGroupAndChildData into groups and the children map keyed by shop id. Check
 * and quantity callbacks from the adapter write chosen goods ids into MyApplication.selecteGoods,
 * which outlives each reload, and each modCart response replaces list and reruns
 * setGroupAndChildData so availability and check marks are recomputed.
 */
package com.minolor.yhsh.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.adapter.ShopcartExpandableListViewAdapter;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.CartDataList;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.widget.CustemDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartActivity extends BaseActivity implements
        ShopcartExpandableListViewAdapter.ModifyCountInterface, ShopcartExpandableListViewAdapter.CheckInterface,
        View.OnClickListener {

    private Button cart_btn_login;
    private RelativeLayout unlogin_cart;
    private RelativeLayout empty_cart;
    private Button cart_btn_see;
    private RelativeLayout havaData;

    private LinearLayout mCart;
    private TextView mTitle;

    private View view;//总View

    private ExpandableListView mListView;//对该布局中所有的list数据进行绑定
    private ShopcartExpandableListViewAdapter adapter;//购物车列表适配器


    /**
     * Shops in the order the server returned them; an index here is the adapter's group position.
     */
    private List<CartDataList.CartList.Shop> groups = new ArrayList<CartDataList.CartList.Shop>();
    /**
     * Goods lists keyed by shop id rather than by position; two cart entries with the same shop id
     * would leave only the later goods list here.
     */
    private Map<Integer, List<CartDataList.CartList.Goodslist>> children = new HashMap<Integer, List<CartDataList.CartList.Goodslist>>();//子元素

    /**
     * Shop count when the adapter was last built; after a delete, a different list size tells the
     * code to rebuild the adapter.
     */
    public int groupsSize;//数据组size

    /**
     * Raw cart entries from the latest server response; cleared and refilled by each getCart or
     * modCart success before groups and children are rebuilt.
     */
    private ArrayList<CartDataList.CartList> list = new ArrayList<CartDataList.CartList>();

    /**
     * storeId, addrId, lat and lng stay 0 until getStoreAndAddress finds both a current address
     * and a current store; they are then sent with every cart request.
     */
    private int storeId;
    private int uid;
    private int addrId;
    private double lat;
    private double lng;

    private LinearLayout mMyAddress;
    private LinearLayout mLoacationAddress;
    private TextView mName;
    private TextView mLocationAddr;
    private TextView mPhone;
    private TextView mAddress;
    private LinearLayout ll_address;

    @Override
    protected void initView() {
        setContentView(R.layout.fragment_cart);
        mCart = (LinearLayout) findViewById(R.id.ll_cart);
        mTitle = (TextView) findViewById(R.id.tv_navbar_title);
        unlogin_cart = (RelativeLayout) findViewById(R.id.unlogin_cart);    //未登录.
        empty_cart = (RelativeLayout) findViewById(R.id.empty_cart);        //空数据.
        cart_btn_see = (Button) findViewById(R.id.cart_btn_see);
        havaData = (RelativeLayout) findViewById(R.id.havadata_cart);       //有数据..
        cart_btn_login = (Button) findViewById(R.id.cart_btn_login);

        mName = (TextView) findViewById(R.id.tv_name);
        mPhone = (TextView) findViewById(R.id.tv_phone);
        mAddress = (TextView) findViewById(R.id.tv_address);

        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        mListView = (ExpandableListView) findViewById(R.id.lv_goods);
        mMyAddress = (LinearLayout) findViewById(R.id.ll_myaddress);
        mLoacationAddress = (LinearLayout) findViewById(R.id.ll_location_address);
        mLocationAddr = (TextView) findViewById(R.id.tv_locationaddr);

        findViewById(R.id.title_bar).setVisibility(View.GONE);  //隐藏标题栏.
        // The progress view stays up until the login check or the first getCart reply dismisses
        // it.
        showContainerProgress(); //显示加载进度
        setNavTitle("购物车");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断网络是否连接，当连接正常时，执行initData()，否则显示错误界面.
        if (myApplication.hasNetwork()) {
            initData();
        } else {
            showNetworkError();
        }
    }

    @Override
    protected void initData() {
        if (!myApplication.isLogined()) {        //未登录情况下.显示登录框显示
            dismissContainerProgress();
            unlogin_cart.setVisibility(View.VISIBLE);
            havaData.setVisibility(View.GONE);//隐藏有数据界面
            empty_cart.setVisibility(View.GONE);
            // onClick handles only this login button.
            cart_btn_login.setOnClickListener(this);
        } else {

            unlogin_cart.setVisibility(View.GONE);
            // Logged in: uid comes from the app-wide current user, and store and address must be
            // read before initCartData because getCart sends them.
            uid = MyApplication.curUid;
            getStoreAndAddress();
            //请求数据.
            initCartData();
        }
    }

    /**
     * Copies ids and coordinates only when both the current address and the current store are set;
     * otherwise the values from the previous call, or 0, are kept.
     */
    private void getStoreAndAddress() {
        AddrList.AddrInfo addr = MyApplication.curAddress;
        StoreInfo storeInfo = MyApplication.curStore;
        if (addr != null && storeInfo != null) {
            addrId = addr.id;
            lat = addr.lat;
            lng = addr.lng;
            storeId = storeInfo.id;
        }
    }

    protected void initCartData() {
        ApiClient.getCart(uid, storeId, addrId, lat, lng,
                new AsyncCallback(){
                    @Override
                    public void onSuccess(Object obj) {
                        // The callback object is cast to CartDataList; an empty values list
                        // switches to the empty-cart layout, anything else to the list.
                        CartDataList cartData = (CartDataList) obj;
                        List<CartDataList.CartList> cartDataList = cartData.values;
                        dismissContainerProgress();//隐藏容器进度

                        if (cartDataList.size() == 0) { //判断购物车是否为空当为空时显示立刻去购物。
                            havaData.setVisibility(View.GONE);//隐藏有数据界面
                            empty_cart.setVisibility(View.VISIBLE);

                            // Opens MainActivity with isGoShopping set to true and finishes this
                            // screen, so the cart is not left on the back stack.
                            cart_btn_see.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    //跳转至MainActivity
                                    Intent mainIntent = new Intent(context, MainActivity.class);
                                    mainIntent.putExtra("isGoShopping", true);
                                    startActivity(mainIntent);
                                    finish();

                                }
                            });
                        } else { //否则显示有数据
                            havaData.setVisibility(View.VISIBLE);  //显示有数据
                            // The address header is filled only when the cart has goods.
                            setAddressData();
                            empty_cart.setVisibility(View.GONE);  //隐藏空数据界面

                            // Order matters: list must hold the new data before
                            // setGroupAndChildData reads it, and initEvent then builds a fresh
                            // adapter over the rebuilt groups and children.
                            list.clear();
                            list.addAll(cartDataList);
                            groupsSize = list.size();
                            setGroupAndChildData();
                            initEvent();
                        }
                    }

                    @Override
                    public void onFail(int ret, String msg) {
                        dismissContainerProgress();
                        showTextToast(msg);
                    }
                }
        );
    }

    /**
     * 初始化列表适配器并展开所有组
     */
    protected void initEvent() {
        /** 设置数据adapter */
        adapter = new ShopcartExpandableListViewAdapter(groups, children,
                CartActivity.this.context, mListView, CartActivity.this);
        adapter.setCheckInterface(this);   //全选和反选
        adapter.setModifyCountInterface(this); // 数量
        mListView.setAdapter(adapter);

        // Every shop group is expanded so all goods are visible at once.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
        adapter.notifyDataSetChanged();     //刷新界面.
    }

    /**
     * 获取 list中的 组Group 和    组Group 下的 child 数据
     */
    protected void setGroupAndChildData() {
        // Clears and refills groups and children from list, then marks each item available or not
        // and restores check marks from the shop's entry in MyApplication.selecteGoods.
        groups.clear();
        children.clear();
        int currShopTempGoodsCount;//当前商店下正常商品的数目
        for (int i = 0; i < list.size(); i++) {
            groups.add(list.get(i).shop) ;                 //组添加
            children.put(list.get(i).shop.id, list.get(i).goodslist);   //child添加
        }

        for (int i = 0; i < groups.size(); i++) {
            int shopId = groups.get(i).id;

            List<CartDataList.CartList.Goodslist> childs = children.get(shopId);    //拿到组下的所有child
            ArrayList<Integer> childIds = MyApplication.selecteGoods.get(shopId);     //没有选中记录时先建立空列表
            if (null == childIds) {
                // The first time a shop is seen it gets an empty selection list, so later lookups
                // here and in the check and delete handlers find a list for that shop.
                MyApplication.selecteGoods.put(shopId, new ArrayList<>());
            }
            //1购物车门店下的商品属于正常状态
            currShopTempGoodsCount = 0;

            for (int j = 0; j < childs.size(); j++) {  //遍历所有的子元素
                // Reads the same object as childs.get(j), since children holds the goodslist
                // references taken from list.
                CartDataList.CartList.Goodslist good = list.get(i).goodslist.get(j);
                CartDataList.CartList.Goodslist.Goods goods = good.goods;
                // The first failing test marks an item unavailable, checked in the order deliver,
                // online, stock, del; for example deliver 1, online 1, stock 0 is unavailable even
                // with del 0, and only items passing all four are counted.
                if (goods.deliver == 0) {               //0不可配送,1可配送
                    good.isAvailable = false;
                } else if (goods.online == 0) {         //0商品已下架,1商品正常销售
                    good.isAvailable = false;
                } else if (goods.stock == 0) {          //0商品已售完,1商品有库存
                    good.isAvailable = false;
                } else if (goods.del == 1) {            //0商品正常展示,1商品删除
                    good.isAvailable = false;
                } else {
                    good.isAvailable = true;               //否则置为true;正常销售.
                    currShopTempGoodsCount++;            //2购物车门店下的商品正常的数目加1
                }

                // A saved goods id restores the check mark only on an available item; an
                // unavailable item with a saved id is not checked by this loop.
                ArrayList<Integer> childsIds = MyApplication.selecteGoods.get(shopId);
                if (null != childsIds) {
                    for (int k = 0; k < childsIds.size(); k++) {
                        if (childsIds.get(k) == goods.id && good.isAvailable) {
                            good.isChoosed = true;
                        }
                    }
                }
            }
            //3选中的数目size和对的应该的数目相等.则说明组全选中
            ArrayList<Integer> childsIds = MyApplication.selecteGoods.get(shopId);

            // A shop with at least one available item is available, and it is checked when its
            // saved id count equals that available count: with 3 available goods and saved ids [5,
            // 8, 9] the group is checked, while with [5] isChoosed keeps its existing value. This
            // is a size comparison, not a per-id match.
            if (currShopTempGoodsCount != 0) {
                groups.get(i).isAvailable = true;//1判断当前的商店子元中的正常商品的数量是否为0
                //2如果大于0说明正常
                if (childsIds.size() == currShopTempGoodsCount) {
                    groups.get(i).isChoosed = true;//3选中的数目size和对的应该的数目相等.则说明组全选中
                }
            } else {
                groups.get(i).isAvailable = false;  //1否则为false;不可用
                groups.get(i).isChoosed = false;
            }
        }
    }

    /**
     * A located address (see isLocationAddress) shows only its map address in one panel; a saved
     * address shows name, phone and map address in the other. With no current address, the chosen
     * panel keeps its previous text.
     */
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
                mAddress.setText(addrInfo.addrmap);
            }

        }
    }

    // 是否使用定位地址
    public boolean isLocationAddress() {
        AddrList.AddrInfo addr = MyApplication.curAddress;
        // Address id 0 marks a located address rather than a saved one; with no current address
        // yet there is no saved one either.
        return addr == null || addr.id == 0;
    }

    /**
     * 组元素绑定事件
     */
    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        // Applies the group's new state to every available child and to the shop's saved ids:
        // checking adds each missing goods id, while unchecking clears the shop's whole saved
        // list, including ids of unavailable goods. Unavailable children keep their flags, and
        // with no saved list only the flags change.
        CartDataList.CartList.Shop group = groups.get(groupPosition);       //拿到组元素
        List<CartDataList.CartList.Goodslist> childs = children.get(group.id);           //拿到子元素
        ArrayList<Integer> childIds = MyApplication.selecteGoods.get(group.id);             //选中的商品id

        for (int i = 0; i < childs.size(); i++) {
            if (childs.get(i).isAvailable) {
                childs.get(i).isChoosed = isChecked; //可用的子元素跟随组的选中状态
                if (null != childIds) {
                    if (isChecked) {
                        if (!childIds.contains(childs.get(i).goods.id)) {
                            childIds.add(childs.get(i).goods.id);
                        }
                    } else {
                        childIds.clear();
                    }
                }
            }
        }
        group.isChoosed = isChecked;
        adapter.notifyDataSetChanged();
    }

    /**
     * 子元素绑定事件
     */
    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
        // Scans available children for one whose flag differs from isChecked; the clicked child is
        // read with its flag as it stands when this is called. If none differs the group takes
        // isChecked, otherwise the group is unchecked.
        boolean allChildSameState = true;// 判断该组下面的所有子元素是否处于同一状态
        CartDataList.CartList.Shop group = groups.get(groupPosition);                                 //拿到组元素
        List<CartDataList.CartList.Goodslist> childs = children.get(group.id);                       //拿到子元素

        //遍历出整组元素下的所有child是否选中
        for (int i = 0; i < childs.size(); i++) {
            if (childs.get(i).isChoosed != isChecked && childs.get(i).isAvailable) {
                allChildSameState = false;
                break;
            }
        }

        ArrayList<Integer> childIDs = MyApplication.selecteGoods.get(group.id);
        // Keeps the saved ids in step with the clicked child: checking adds its goods id once, and
        // unchecking removes entries equal to it.
        if (isChecked) {
            if (null != childIDs) {
                if (!childIDs.contains(childs.get(childPosition).goods.id)) {
                    childIDs.add(childs.get(childPosition).goods.id);
                }
            }
        } else {
            for (int i = 0; i < childIDs.size(); i++) {
                if (childIDs.get(i) == childs.get(childPosition).goods.id) {
                    childIDs.remove(i);
                }
            }
        }

        if (allChildSameState) {
            group.isChoosed = isChecked;
        } else {
            group.isChoosed = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 商品数量增加
     */
    @Override
    public void doIncrease(int groupPosition, int childPosition,
                           View showCountView, boolean isChecked) {
        // Asks the server to set this item's quantity to num + 1, for example 2 becomes 3, then
        // rebuilds groups and children from the returned cart and refreshes the existing adapter.
        // A failure only shows the message.
        CartDataList.CartList.Goodslist child = (CartDataList.CartList.Goodslist) adapter.getChild(groupPosition,
                childPosition);   //get child
        CartDataList.CartList.Shop parent = (CartDataList.CartList.Shop) adapter.getGroup(groupPosition);             //get Parent
        ApiClient.modCart(parent.id,child.goods.id, child.num+1, 1, addrId, lat, lng, new AsyncCallback() {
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
                showTextToast(msg);
            }
        });
    }

    /**
     * 商品数量减少 : 1大于1，减少；2点到最后一个，弹出是否删除(如果删除应刷新页).
     */
    @Override
    public void doDecrease(int groupPosition, final int childPosition,
                           View showCountView, boolean isChecked) {

        final CartDataList.CartList.Goodslist child = (CartDataList.CartList.Goodslist) adapter.getChild(groupPosition,
                childPosition);   //get child
        final CartDataList.CartList.Shop group = (CartDataList.CartList.Shop) adapter.getGroup(groupPosition);             //get Parent
        // The shop's saved ids are captured now so the delete path can remove the goods id once
        // the server replies.
        final ArrayList<Integer> selecteGoods = MyApplication.selecteGoods.get(group.id);
        // A quantity above 1 is lowered directly, for example 3 is sent as 2; at 1 a confirmation
        // dialog is shown and its right button sends 0, which deletes the item.
        if (child.num - 1 >= 1) {
            ApiClient.modCart(group.id, child.goods.id,
                    child.num-1, 1, addrId, lat, lng,
                    new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            CartDataList cartData = (CartDataList) obj;
                            List<CartDataList.CartList> cartDataList = cartData.values;
                            list.clear();
                            list.addAll(cartDataList);  //全局数据刷新
                            setGroupAndChildData();//重新分配数据.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(int ret, String msg) {
                            ToastUtil.showShort(context, msg);
                        }
                    });

        } else {
            final CustemDialog custemDialog = new CustemDialog(this);
            custemDialog.setOnDialogLeftAndRightClickListener(new CustemDialog.OnDialogLeftAndRightClickListener() {
                @Override
                public void onRightClick(View view) {
                    ApiClient.modCart(group.id, child.goods.id,
                            child.num-1, 1, addrId, lat, lng,
                            new AsyncCallback() {
                                @Override
                                public void onSuccess(Object obj) {
                                    CartDataList cartData = (CartDataList) obj;
                                    List<CartDataList.CartList> cartDataList = cartData.values;
                                    list.clear();
                                    list.addAll(cartDataList);

                                    // Drops the deleted goods id from the shop's saved ids before
                                    // setGroupAndChildData runs, so it is not reapplied.
                                    if (child.isChoosed) {         //从选中列表中移除该商品.
                                        for (int i = 0; i < selecteGoods.size(); i++) { //遍历获得子元素.
                                            if (child.goods.id == selecteGoods.get(i)) {
                                                selecteGoods.remove(i);
                                            }
                                        }
                                    }

                                    setGroupAndChildData();//重新分配数据.
                                    // An empty cart reruns initData, which fetches again and shows
                                    // the empty layout.
                                    if (cartDataList == null || cartDataList.size() == 0) {
                                        initData();
                                    }
                                    // When a shop disappears with its last item, group positions
                                    // shift, so groupsSize is updated and the adapter rebuilt.
                                    if (groupsSize != list.size()) {    //当商品被操作完，就删除，此时刷新页面
                                        groupsSize = list.size();     //在组数被删完的情况下不刷新的话，此时在这更新下组数据
                                        initEvent();
                                    }

                                    adapter.notifyDataSetChanged();

                                }
                            });
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // reply.
                    custemDialog.dismiss();
                }

                @Override
                public void onLeftClick(View view) {
                    custemDialog.dismiss();
                }
            });
            custemDialog.show();
            custemDialog.HideDialogTitle();          //隐藏对话框标题
            custemDialog.setDialogMsg("是否要删除这个商品?");
        }
    }

    /**
     * 删除商品
     */
    public void delete(int groupPosition, int childPosition) {
        // Follows the same confirmation and refresh flow as removing the last unit in doDecrease,
        // but always sends quantity 0 whatever the current count.
        final CartDataList.CartList.Goodslist product = (CartDataList.CartList.Goodslist) adapter.getChild(groupPosition,
                childPosition);   //get child
        final CartDataList.CartList.Shop group = (CartDataList.CartList.Shop) adapter.getGroup(groupPosition);
        final CustemDialog custemDialog = new CustemDialog(this);
        final ArrayList<Integer> selecteGoods = MyApplication.selecteGoods.get(group.id);
        custemDialog.setOnDialogLeftAndRightClickListener(
                new CustemDialog.OnDialogLeftAndRightClickListener() {
                    @Override
                    public void onRightClick(View view) {
                        ApiClient.modCart(group.id, product.goods.id, 0, 1, addrId, lat, lng,
                                new AsyncCallback() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        CartDataList cartData = (CartDataList) obj;
                                        List<CartDataList.CartList> cartDataList = cartData.values;
                                        list.clear();
                                        list.addAll(cartDataList);  //全局数据刷新
                                        if (product.isChoosed) {         //从选中列表中移除该商品.
                                            for (int i = 0; i < selecteGoods.size(); i++) { //遍历获得子元素.
                                                if (product.goods.id == selecteGoods.get(i)) {
                                                    selecteGoods.remove(i);
                                                }
                                            }
                                        }
                                        setGroupAndChildData();//重新分配数据.
                                        if (cartDataList == null || cartDataList.size() == 0) {
                                            initData();
                                        }
                                        if (groupsSize != list.size()) {    //当商品被操作完，就删除，此时刷新页面
                                            groupsSize = list.size();     //在组数被删完的情况下不刷新的话，此时在这更新下组数据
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
        custemDialog.HideDialogTitle();          //隐藏对话框标题
        custemDialog.setDialogMsg("是否要删除这个商品?");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cart_btn_login:
                startActivityToLogin(context);
                break;
        }
    }

}

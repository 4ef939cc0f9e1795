/*
 * Drives a shopping-cart list with two levels: each Shop is a group, and its goods come from a map
 * keyed by the shop's id, not by its position. Every group gets one extra child at the end, a
 * checkout row that sums the goods both available and ticked. Item rows decide availability while
 * binding and write it to `isAvailable`, which the checkout row then reads. Ticks and quantity
 * taps go out through `CheckInterface` and `ModifyCountInterface`, and deletes go to whichever
 * host was given. Checkout builds a goods string, asks the server for a temporary order and opens
 * `OrderActivity` with the result.
 */
package com.minolor.yhsh.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.CartActivity;
import com.minolor.yhsh.activity.GoodInfoActivity;
import com.minolor.yhsh.activity.OrderActivity;
import com.minolor.yhsh.bean.AddrList.AddrInfo;
import com.minolor.yhsh.bean.CartDataList.CartList.Goodslist;
import com.minolor.yhsh.bean.CartDataList.CartList.Shop;
import com.minolor.yhsh.bean.TempOrderInfo;
import com.minolor.yhsh.fragment.CartFragmentPage;
import com.xn.util.AppUtil;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.FrontViewToMove;
import com.minolor.yhsh.utils.ScreenUtil;
import com.minolor.yhsh.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 购物车的ExpandableAdapter
 */
public class ShopcartExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<Shop> groups;
    /**
     * Keyed by Shop.id, and it must hold a list for every shop in `groups`, because the counting
     * and binding methods dereference the lookup directly.
     */
    private Map<Integer, List<Goodslist>> children;
    /**
     * Shared across `getChildView` calls and reassigned on every item-row bind, so a listener must
     * not read this field later. Listeners capture a local copy instead.
     */
    private ChildHolder cholder;
    private LastChildHold lastChildHold;
    private CheckInterface checkInterface;
    private ModifyCountInterface modifyCountInterface;
    /**
     * The two view-type values 0 and 1 sit inside the range 0 to `getChildTypeCount()` that the
     * list view needs for recycling rows by type.
     */
    private static final int TYPE_NORMALCHILD = 1;
    private static final int TYPE_LASTCHILD = 0;
    /**
     * Each constructor sets only one of `fragmentPage` and `activity`, and the delete handler uses
     * whichever one is non-null.
     */
    CartFragmentPage fragmentPage;
    CartActivity activity;


    ListView listView;
    private FrontViewToMove frontViewToMove;

    public ShopcartExpandableListViewAdapter(List<Shop> groups, Map<Integer,
            List<Goodslist>> children, Context context, ListView listView,CartFragmentPage fragmentPage ) {
        this.groups = groups;
        this.children = children;
        this.context = context;
        this.listView = listView;
        this.fragmentPage = fragmentPage;
    }

    public ShopcartExpandableListViewAdapter(List<Shop> groups, Map<Integer,
            List<Goodslist>> children, Context context, ListView listView,CartActivity activity ) {
        this.groups = groups;
        this.children = children;
        this.context = context;
        this.listView = listView;
        this.activity = activity;
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }


    @Override
    public int getGroupCount() {
        // Every shop is a group, including one with no goods, which then shows only its checkout
        // row.
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int groupId = groups.get(groupPosition).id;
        // The +1 is the checkout row. A shop with 3 goods reports 4 children, at positions 0 to 3.
        return children.get(groupId).size()+1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<Goodslist> childs =  children.get(groups.get(groupPosition).id);
        // The position equal to the list size is the checkout row, which has no product. With 3
        // goods, position 3 returns null.
        return childPosition!=childs.size()?childs.get(childPosition):null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder gholder = null;
        if (convertView==null) {
            gholder = new GroupHolder();
            convertView = View.inflate(context, R.layout.item_shopcart_group, null);
            gholder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
            gholder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            gholder.iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
            convertView.setTag(gholder);
        } else {
            gholder = (GroupHolder) convertView.getTag();
        }

        final Shop group = (Shop) getGroup(groupPosition);
        if (group != null) {
            gholder.tv_group_name.setText(group.name);
            List<Goodslist> list = children.get(group.id);
            // A group checkbox only takes clicks when the shop is available. A disabled box still
            // shows the stored `isChoosed` state.
            if (group.isAvailable) {
                gholder.cb_check.setEnabled(true);  //启用默认
                gholder.cb_check.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The flag is written before `checkGroup` runs, so the receiver sees the
                        // new value. `setCheckInterface` must have been called before any click.
                        group.isChoosed = ((CheckBox) v).isChecked();
                        checkInterface.checkGroup(groupPosition, ((CheckBox) v).isChecked());  //暴露组选接口
                    }
                });
                gholder.cb_check.setChecked(group.isChoosed);
            } else {
                gholder.cb_check.setEnabled(false);//在商品不可用的时候强制讲checkbox设置为不可选
                gholder.cb_check.setChecked(group.isChoosed);
            }



        }
        // The arrow shows `cart_down` when the group is expanded and `cart_up` when it is
        // collapsed.
        if (isExpanded) {
            gholder.iv_expand.setImageResource(R.drawable.cart_down);
        } else {
            gholder.iv_expand.setImageResource(R.drawable.cart_up);
        }


        return convertView;
    }

    @Override
    public int getChildTypeCount()
    {
        // 子项类型数：普通商品项和最后的结算项
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int count = getChildrenCount(groupPosition);

        // Only the last position, which is the size of the goods list, gets the checkout layout.
        // All other positions are goods.
        if (childPosition == count - 1) {
            return TYPE_LASTCHILD;
        }
        return TYPE_NORMALCHILD;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int childType = getChildType(groupPosition, childPosition);
        // A recycled `convertView` always comes from a row of the same child type, so its tag
        // holds the matching holder class.
        if (convertView==null) {
            switch(childType){
                case TYPE_NORMALCHILD: {
                    cholder = new ChildHolder();
                    convertView = View.inflate(context, R.layout.item_shopcart_product, null);
                    cholder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
                    cholder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                    cholder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
                    cholder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                    cholder.iv_increase = (ImageView) convertView.findViewById(R.id.iv_increase);
                    cholder.iv_decrease = (ImageView) convertView.findViewById(R.id.iv_decrease);
                    cholder.tv_count = (TextView) convertView.findViewById(R.id.tv_buy_count);
                    cholder.froutView = convertView.findViewById(R.id.id_front);
                    cholder.tv_trash = (TextView) convertView.findViewById(R.id.trash);
                    cholder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
                    cholder.froutView.setTag(groupPosition);

                    convertView.setTag(cholder);
                }
                break;

                case TYPE_LASTCHILD:{
                    lastChildHold = new LastChildHold();
                    convertView = View.inflate(context, R.layout.cart_item_gotopay, null);
                    lastChildHold.tv_allprice = (TextView) convertView.findViewById(R.id.tv_total_price);
                    lastChildHold.tv_gotopay = (TextView) convertView.findViewById(R.id.tv_go_to_pay);
                    convertView.setTag(lastChildHold);
                }
                break;
            }
        }else{
            switch(childType){
                case TYPE_NORMALCHILD: {
                    cholder = (ChildHolder) convertView.getTag();
                }
                break;
                case TYPE_LASTCHILD: {
                    lastChildHold = (LastChildHold) convertView.getTag();
                }
                break;
            }
        }
        // `frontViewToMove` still holds the object built for the last bound item row, and it is
        // run on `cholder`'s front view before this row is bound.
        if(frontViewToMove != null) {
            frontViewToMove.generateRevealAnimate(cholder.froutView,  0f);
        }

        // This is null for the checkout row, which never uses `product`.
        final Goodslist product = (Goodslist) getChild(groupPosition,childPosition);
        final Shop group = (Shop) getGroup(groupPosition);
        final List<Goodslist> goodslists = children.get(group.id);
        switch(childType){
            case TYPE_NORMALCHILD: {
                // 监听器使用本行的holder，cholder字段会随其它行的绑定而变化
                final ChildHolder rowHolder = cholder;
                // Every control starts disabled, and the availability checks below enable them
                // again only for an available product. A recycled row therefore never keeps
                // another item's enabled state.
                cholder.cb_check.setEnabled(false);
                cholder.iv_increase.setEnabled(false);
                cholder.iv_decrease.setEnabled(false);
                // A new swipe helper is built on each bind, with a 60dp offset converted to pixels
                // for the screen.
                frontViewToMove = new FrontViewToMove(cholder.froutView, listView, ScreenUtil.dp2px(context, 60));
                cholder.froutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyApplication.getAppContext(),
                                GoodInfoActivity.class);
                        intent.putExtra("url", product.goods.url+"&_frm=yhsh_app_android");
                        intent.putExtra("isGoods", true);
                        // `FLAG_ACTIVITY_NEW_TASK` lets the start succeed when `context` is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
                );
                cholder.tv_trash.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The fragment host is checked first. With neither host set, a tap does
                        // nothing.
                        if(fragmentPage!=null){
                            fragmentPage.delete(groupPosition,childPosition);
                        }else if(activity!=null){
                            activity.delete(groupPosition, childPosition);
                        }

                    }
                });


                if(product != null){
                    cholder.tv_product_name.setText(product.goods.name);
                    cholder.tv_price.setText("¥"+AppUtil.formatPrice(product.goods.sellprice));
                    cholder.tv_count.setText(product.num +"");
                    if(product.goods.imgs.size()!=0){
                        x.image().bind(cholder.iv_pic, product.goods.imgs.get(0));
                    } else {
                        cholder.iv_pic.setImageDrawable(null);
                    }
                    // a row taken again shows no earlier item's tick; an available item's own
                    // choice is set below
                    cholder.cb_check.setChecked(false);
                    // Only the first matching condition applies, so the order sets which tip is
                    // shown. For example, a product with deliver 0 and stock 0 shows "无法配送", not
                    // "库存不足". Any matching case also marks the product unavailable for the
                    // checkout total.
                    if (product.goods.deliver == 0) {
                        cholder.tv_tips.setVisibility(View.VISIBLE);
                        cholder.tv_tips.setText("无法配送");
                        cholder.cb_check.setEnabled(false);
                        product.isAvailable = false;
                    } else if (product.goods.online == 0) {
                        cholder.tv_tips.setVisibility(View.VISIBLE);
                        cholder.tv_tips.setText("已下线");
                        cholder.cb_check.setEnabled(false);
                        product.isAvailable = false;
                    } else if (product.goods.del == 1) {
                        cholder.tv_tips.setVisibility(View.VISIBLE);
                        cholder.tv_tips.setText("已下线");
                        cholder.cb_check.setEnabled(false);
                        product.isAvailable = false;
                    } else if (product.goods.stock == 0) {
                        cholder.tv_tips.setVisibility(View.VISIBLE);
                        cholder.tv_tips.setText("库存不足");
                        cholder.cb_check.setEnabled(false);
                        product.isAvailable = false;
                    } else {
                        cholder.tv_tips.setVisibility(View.GONE);
                        cholder.cb_check.setEnabled(true);
                        // Only an available product shows its own `isChoosed` tick. Unavailable
                        // ones stay unticked from the reset above.
                        cholder.cb_check.setChecked(product.isChoosed);
                        product.isAvailable = true;

                    }

                    // Listeners are attached again on every bind so they capture this row's
                    // `product` and positions, not those of the row the view was recycled from.
                    if (product.isAvailable) {
                        cholder.cb_check.setEnabled(true);
                        cholder.iv_increase.setEnabled(true);
                        cholder.iv_decrease.setEnabled(true);
                        cholder.cb_check.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The model flag is updated before `checkChild` is reported.
                                product.isChoosed = ((CheckBox) v).isChecked();
                                rowHolder.cb_check.setChecked(((CheckBox) v).isChecked());
                                checkInterface.checkChild(groupPosition, childPosition, ((CheckBox) v).isChecked());
                            }
                        });
                        cholder.iv_increase.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The count view and the current tick are passed so the receiver
                                // can update the shown quantity and decide whether totals change.
                                modifyCountInterface.doIncrease(groupPosition, childPosition, rowHolder.tv_count, rowHolder.cb_check.isChecked());
                            }
                        });
                        cholder.iv_decrease.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                modifyCountInterface.doDecrease(groupPosition, childPosition, rowHolder.tv_count, rowHolder.cb_check.isChecked());
                            }
                        });
                    } else {
                        cholder.cb_check.setEnabled(false);
                        cholder.iv_increase.setEnabled(false);
                        cholder.iv_decrease.setEnabled(false);
                    }
                }
                break;
            }

            case TYPE_LASTCHILD: {
                int totalCount =0;
                int totalPrice = 0;
                String tempVs ="";
                String totalPriceValue = "0.00";
                // Only goods both available and ticked count. `totalCount` counts distinct goods,
                // not units. For example, price 250 × num 2 plus price 100 × num 1 gives a count
                // of 2, a `totalPrice` of 600 and the string "idA,2;idB,1;".
                for (int j = 0; j < goodslists.size(); j++) {
                    Goodslist goodslist = goodslists.get(j);
                    if(goodslist.isAvailable && goodslist.isChoosed){
                        totalCount ++;
                        totalPrice +=goodslist.goods.sellprice * goodslist.num;

                        totalPriceValue =AppUtil.formatPrice(totalPrice);
                        // The order string adds one "goodsId,num;" pair per counted item, and this
                        // is sent to `createTempOrder`.
                        tempVs= tempVs+goodslist.goods.id+","+goodslist.num+";";
                    }
                }
                // When nothing counts, the row shows "¥0.00" and a count of 0, and the button is
                // disabled. Any listener left from an earlier bind stays attached but cannot fire.
                if(totalCount!=0) {
                    lastChildHold.tv_gotopay.setEnabled(true);
                    lastChildHold.tv_allprice.setText("¥"+ totalPriceValue);
                    lastChildHold.tv_gotopay.setText("去结算("+totalCount+")");
                    // The values are copied into finals so the click handler uses this bind's
                    // totals and shop id.
                    final String vs=tempVs;
                    final int storeid =group.id;
                    lastChildHold.tv_gotopay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getTempOrder(storeid,vs);
                        }
                    });
                }else{
                    lastChildHold.tv_allprice.setText("¥"+ totalPriceValue);
                    lastChildHold.tv_gotopay.setText("去结算("+totalCount+")");
                    lastChildHold.tv_gotopay.setEnabled(false);
                }
                break;
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable as list items. All interaction goes through the child views' own
        // listeners.
        return false;
    }
    static class GroupHolder {
        CheckBox cb_check;
        TextView tv_group_name;
        ImageView iv_expand;
    }

    static class  ChildHolder {
        CheckBox cb_check;
        ImageView iv_pic;
        TextView tv_product_name;
        TextView tv_price;
        ImageView iv_increase;
        ImageView iv_decrease;
        TextView tv_count;
        View froutView;
        TextView tv_trash;
        TextView tv_tips;
    }
    static  class LastChildHold{
        TextView tv_allprice;
        TextView tv_gotopay;
    }


    /**
     * This is implemented by the host so that it can react to ticks, for example by recomputing
     * totals. The adapter has already stored the new flag on the model before calling it.
     */
    public interface CheckInterface {
        /**
         *
         * @param groupPosition 组元素的位置
         * @param isChecked 组元素选中与否
         */
        public void checkGroup(int groupPosition, boolean isChecked);

        /**
         *
         * @param groupPosition 组元素的位置
         * @param childPosition 子元素的位置
         * @param isChecked 子元素选中与否
         */
        public void checkChild(int groupPosition, int childPosition, boolean isChecked);

    }

    /**
     * The adapter does not change `num` itself. The receiver is handed the count view to update.
     */
    public interface ModifyCountInterface {

        /**
         *
         * @param groupPosition  组元素的位置
         * @param childPosition  子元素的位置
         * @param showCountView 用于展示变化后数量的View
         * @param isChecked 子元素选中与否
         */
        public void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        /**
         *
         * @param groupPosition  组元素的位置
         * @param childPosition  子元素的位置
         * @param showCountView 用于展示变化后数量的View
         * @param isChecked 子元素选中与否
         */
        public void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);


    }

    private void getTempOrder(int storeid,String vs) {
        // The dialog is cancelable. Both callback paths dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(context, "", "加载中~~",
                true, true);
        // `MyApplication.curAddress` must be set before checkout, since its fields are read with
        // no null check.
        AddrInfo addrInfo = MyApplication.curAddress;
        int addrid=addrInfo.id;
        double lng=addrInfo.lng;
        double lat =addrInfo.lat;
        int cityid=addrInfo.cityid;
        String  addrmap=addrInfo.addrmap;
        String district =addrInfo.district;
        ApiClient.createTempOrder(storeid,addrid,lng,lat,cityid,district,addrmap,vs,new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                dialog.dismiss();
                // A successful result is cast to `TempOrderInfo`, so the callback must deliver
                // that type.
                TempOrderInfo tempOrderInfo = (TempOrderInfo) obj;
                StartActivity(tempOrderInfo);
            }

            @Override
            public void onFail(int ret, String msg) {
                dialog.dismiss();
                ToastUtil.showShort(context, msg);
            }
        });
    }

    private void StartActivity(TempOrderInfo tempOrderInfo){
        Intent intent = new Intent(context, OrderActivity.class);
        Bundle bundle =new Bundle();
        // The order is passed as a Serializable under the key "tempOrderInfo".
        bundle.putSerializable("tempOrderInfo",tempOrderInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);


    }

}

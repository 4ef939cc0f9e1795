/*
 * Fills a goods list with rows that show each product's name, prices, first image and flag icons,
 * and lets the user add it to the cart or open its detail page. getView binds rows through a
 * reused ViewHolder and draws icons with setIconState when display settings were given. The cart
 * button leads to addCart, which plays the host activity's animation, refreshes the cached address
 * through setAddressAndStore and sends the cart change. Store, address and login state are read
 * from MyApplication, and a successful add is recorded in MyApplication.selecteGoods under the
 * store id.
 */
package com.minolor.yhsh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.GoodInfoActivity;
import com.minolor.yhsh.activity.LoginTestActivity;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.activity.SearchGoodsValueActivity;
import com.minolor.yhsh.base.MyBaseAdapter;
import com.minolor.yhsh.bean.AddrList.AddrInfo;
import com.minolor.yhsh.bean.CategoryValueInfo.Showarg;
import com.minolor.yhsh.bean.CategoryValueInfo.Showarg.IconState;
import com.minolor.yhsh.bean.CategoryValueInfo.Values;
import com.minolor.yhsh.bean.StoreInfo;
import com.xn.util.AppUtil;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ScreenUtil;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.widget.TagTextView;
import com.minolor.yhsh.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class CategoryListViewAdapter extends MyBaseAdapter<Values, XListView> {

    /**
     * Address id and coordinates sent with each cart request; they change only in
     * setAddressAndStore and start at 0.
     */
    private int addrId;
    private double lat;
    private double lng;
    /**
     * Icon display settings; null when built with the two-argument constructor, in which case rows
     * get no flag icons.
     */
    private Showarg showarg;


    public CategoryListViewAdapter(Context context, List<Values> list) {
        super(context, list);
    }

    public CategoryListViewAdapter(Context context, List<Values> list, Showarg showarg) {
        super(context, list);
        this.showarg = showarg;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Rows are recycled: child views are looked up once, kept in a holder stored as the view's
        // tag, and reused on later calls.
        if (convertView==null){
            convertView = View.inflate(MyApplication.getAppContext(), R.layout.lvpage_item, null);
            holder = new ViewHolder();
            holder.goods_icon = (ImageView) convertView.findViewById(R.id.goods_icon);
            holder.goods_price_01 = (TextView) convertView.findViewById(R.id.goods_price_01);
            holder.goods_price_02 = (TextView) convertView.findViewById(R.id.goods_price_02);
            holder.goods_tag = (TagTextView) convertView.findViewById(R.id.goods_tag);
            holder.goods_title = (TextView) convertView.findViewById(R.id.goods_title);
            holder.add_cart = (ImageButton) convertView.findViewById(R.id.add_cart);
            holder.myFlagIcon = (RelativeLayout) convertView.findViewById(R.id.myFlagIcon);
            holder.goods_frame = (RelativeLayout) convertView.findViewById(R.id.goods_frame);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        // A recycled row still holds the icons of the item it showed before, so they are cleared
        // before new ones are added.
        holder.myFlagIcon.removeAllViews();

        final Values item = list.get(position);
        holder.goods_title.setText(item.name);
        // The normal price is struck through only when it exceeds the selling price; e.g. normal
        // 12.00 and selling 9.90 shows both, while equal prices hide the first view.
        if (item.normalprice>item.sellprice){
            holder.goods_price_01.setVisibility(View.VISIBLE);
            holder.goods_price_01.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.goods_price_01.setText("¥ "+ AppUtil.formatPrice(item.normalprice));
            holder.goods_price_02.setText("¥ "+AppUtil.formatPrice(item.sellprice));
        }else {
            holder.goods_price_01.setVisibility(View.GONE);
            holder.goods_price_02.setText("¥ "+AppUtil.formatPrice(item.sellprice));
        }
        // Takes the first image, so each item needs at least one entry in imgs.
        x.image().bind(holder.goods_icon, item.imgs.get(0));
        //show flag icons
        boolean isExactFlag=false;
        IconState exactState=null;
        if (showarg!=null){
            final List<IconState> icon_state = showarg.icon_state;
            // A goodsflag of 0 or below, or no icon list, draws no icons. An entry whose flag
            // equals goodsflag is drawn alone; the loop does not stop, so with duplicates the last
            // such entry is used.
            if (item.goodsflag>0&&icon_state!=null){
                for (int i = 0; i <icon_state.size() ; i++) {
                    if (item.goodsflag==icon_state.get(i).flag) {
                        isExactFlag=true;
                        exactState=icon_state.get(i);
                    }
                }
                if (isExactFlag) {
                    holder.myFlagIcon.removeAllViews();
                    setIconState(holder.myFlagIcon,exactState);
                }else {
                    holder.myFlagIcon.removeAllViews();
                    List<IconState> icons=new ArrayList<>();
                    for (int i = 0; i <icon_state.size(); i++) {
                        if ((item.goodsflag&icon_state.get(i).flag)==icon_state.get(i).flag) {
                            icons.add(icon_state.get(i));
                        }
                    }
                    if (icons!=null&&icons.size()>=0){
                        for (int i = 0; i <icons.size(); i++) {
                            setIconState(holder.myFlagIcon, icons.get(i));
                        }
                    }
                }
            }
        }

        // A copy of the row image goes to addCart as the first animation view, with the row icon
        // itself as the second.
        holder.add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView startImg = new ImageView(context);
                startImg.setImageDrawable(holder.goods_icon.getDrawable());
                addCart(item,startImg,holder.goods_icon);
            }
        });


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed
                // to start the detail page.
                Intent intent=new Intent(MyApplication.getAppContext(), GoodInfoActivity.class);
                intent.putExtra("isGoods", true);
                intent.putExtra("url",item.url+"&_frm=yhsh_app_android");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getAppContext().startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Adds one 25dp square icon to the overlay. Align codes place it on a 3x3 grid: 2 top centre,
     * 3 top right, 4 left middle, 5 centre, 6 right middle, 7 bottom left, 8 bottom centre, 9
     * bottom right; any other value adds no rule and leaves it top left.
     */
    private void setIconState(RelativeLayout icon, IconState icon_state) {
        ImageView iv_icon = new ImageView(context);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context,25),ScreenUtil.dp2px(context,25));
        switch (icon_state.align) {
            case 2:params.addRule(RelativeLayout.CENTER_HORIZONTAL);break;
            case 3:params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);break;
            case 4:params.addRule(RelativeLayout.CENTER_VERTICAL);break;
            case 5:params.addRule(RelativeLayout.CENTER_IN_PARENT);break;
            case 6:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case 7:params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);break;
            case 8:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case 9:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:break;
        }
        iv_icon.setLayoutParams(params);
        if (icon_state!=null)
        x.image().bind(iv_icon,icon_state.pic);
        icon.addView(iv_icon);
    }

    /**
     * Without a login, opens the login screen with a slide-from-bottom transition, which needs
     * context to be an Activity. The animation runs only in MainActivity or
     * SearchGoodsValueActivity; the request is sent either way with quantity 1.
     */
    protected void addCart(Values itemdata,View mgoods,View startImg) {
        if(  MyApplication.getInstance().isLogined()){
            if ( context instanceof MainActivity) {
                MainActivity main= (MainActivity) context;
                main.addCartAnim(mgoods, startImg);
            }else if (context instanceof SearchGoodsValueActivity) {
                SearchGoodsValueActivity search= (SearchGoodsValueActivity) context;
                search.addCartAnim(mgoods, startImg);
            }

            final int goodid=itemdata.id;
            final int num=1;
            setAddressAndStore();
            ApiClient.modCart(MyApplication.curStore.id,goodid ,num ,0,addrId ,lat ,lng, new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // The goods id is then added once to the current store's list in
                    // MyApplication.selecteGoods, creating the list if the store has none; on
                    // failure the server message is shown.
                    ToastUtil.showShort(context,"加入购物车成功");
                    ArrayList<Integer> childIds = MyApplication.selecteGoods.get(MyApplication.curStore.id);

                    if (childIds!=null){
                        if (!childIds.contains(goodid))
                            childIds.add(goodid);
                    }else {
                        ArrayList<Integer> ids=new ArrayList<>();
                        ids.add(goodid);
                        MyApplication.selecteGoods.put(MyApplication.curStore.id,ids);
                    }
                }

                @Override
                public void onFail(int ret, String msg) {
                    ToastUtil.showShort(context,msg);
                }
            });
        }else{
            Intent intent=new Intent(context, LoginTestActivity.class);
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.from_bottom_in,R.anim.to_bottom_out);
        }

    }

    /**
     * Copies id and coordinates only when both an address and a store are set; otherwise the
     * fields keep their previous values.
     */
    private void setAddressAndStore() {

        AddrInfo curAddress = MyApplication.curAddress;
        StoreInfo curStore = MyApplication.curStore;
        if (curAddress!=null&&curStore!=null){
            addrId=curAddress.id;
            lat=curAddress.lat;
            lng=curAddress.lng;
        }
    }

    static class ViewHolder {
        public RelativeLayout goods_frame;
        public ImageView goods_icon;
        public TextView goods_title;
        public TextView goods_price_01;
        public TextView goods_price_02;
        public TagTextView goods_tag;
        public ImageButton add_cart;
        public RelativeLayout myFlagIcon;
    }

    /**
     * Appends a further page to the shown items and redraws the list.
     */
    public void addData(ArrayList<Values> values) {
        list.addAll(values);
        notifyDataSetChanged();

    }

}

/*
 * Lists the goods handed over in the "goodslist" extra, one row each with name, pay price, count
 * and first picture. The adapter is an ArrayAdapter whose getView builds every row itself, so its
 * layout resource is 0 and never used.
 */
package com.minolor.yhsh.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minolor.yhsh.R;
import com.minolor.yhsh.base.BaseActivity;
import com.minolor.yhsh.bean.TempOrderInfo;
import com.xn.util.AppUtil;

import org.xutils.x;

import java.util.ArrayList;

/**
 * 商品清单: the goods of the order being confirmed, from "goodslist".
 */
public class OrderGoodsInfoActivity extends BaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void initView() {
        setContentView(R.layout.activity_ordergoods);
        setNavTitle("商品清单");
        // The extra is a serialized ArrayList, so the cast to the element type is unchecked.
        final ArrayList<TempOrderInfo.Goodslist> goodslist = (ArrayList<TempOrderInfo.Goodslist>) getIntent().getSerializableExtra("goodslist");
        ListView lv = (ListView) findViewById(R.id.lv_goods);
        lv.setAdapter(new ArrayAdapter<TempOrderInfo.Goodslist>(this, 0, goodslist) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are inflated only when the list has none to recycle; a recycled row has all
                // its texts set again below.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.order_goods_item, parent, false);
                }
                TempOrderInfo.Goodslist item = getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(item.goods.name);
                ((TextView) convertView.findViewById(R.id.tv_goods_price)).setText("¥" + AppUtil.formatPrice(item.payprice));
                ((TextView) convertView.findViewById(R.id.tv_goods_num)).setText("x" + item.num);
                // Only the first picture is loaded, and only when the picture list is present and
                // not empty.
                if (item.goods.imgs != null && !item.goods.imgs.isEmpty()) {
                    x.image().bind((ImageView) convertView.findViewById(R.id.iv_goods), item.goods.imgs.get(0));
                }
                return convertView;
            }
        });
    }
}

/*
 * Turns each RecommendInfo row of the home list into one of five layouts picked from the row's
 * type string: an auto-cycling carousel, a single full-width image, a plain block (image, bold
 * HTML title, a one-row strip of tiles or a cart grid), a three-image ad block, or a horizontal
 * strip of images. Every size, margin and padding comes from dividing the screen width by a ratio
 * the row carries, so layouts scale with the device. Taps go to handleClick, or to the carousel's
 * own copy of that dispatch, which opens another activity. The cart grid's add button calls
 * addcart, which first fills the address fields through setAddressAndStore, posts the item with
 * ApiClient.modCart and, on success, records the goods id as selected in the application-wide map.
 * The holder, items and imageInfo fields are overwritten on every getView call, so click listeners
 * look their row up again through list and position.
 */
package com.minolor.yhsh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.minolor.yhsh.ApiClient;
import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.GoodInfoActivity;
import com.minolor.yhsh.activity.LoginTestActivity;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.activity.SearchGoodsActivity;
import com.minolor.yhsh.activity.SearchGoodsValueActivity;
import com.minolor.yhsh.activity.WebActivity;
import com.minolor.yhsh.base.MyBaseAdapter;
import com.minolor.yhsh.bean.AddrList;
import com.minolor.yhsh.bean.RecommendInfo;
import com.minolor.yhsh.bean.StoreInfo;
import com.minolor.yhsh.utils.AsyncCallback;
import com.minolor.yhsh.utils.ScreenUtil;
import com.minolor.yhsh.utils.ToastUtil;
import com.minolor.yhsh.widget.ImageCycleView;
import com.minolor.yhsh.widget.XListView;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * @Description: 首页adapter
 */
public class HomePageAdapter extends MyBaseAdapter<RecommendInfo, XListView> {
    /**
     * Location and address id sent with each modCart request; setAddressAndStore refreshes them
     * just before the call, and they keep their previous values (0 at first) when no current
     * address or store is set.
     */
    private double lat;
    private double lng;
    private int addrId;
    /**
     * View type ids returned by getItemViewType; Android requires each to be at least 0 and below
     * getViewTypeCount, so the five values 0 to 4 must stay below TYPE_COUNT.
     */
    private static final int TYPE_IMAGER = 1;
    private static final int TYPE_NORMAL = 2;
    private static final int TYPE_SCROLL = 0;
    private static final int TYPE_ADS = 3;
    private static final int TYPE_SEGMENT = 4;
    private static final int TYPE_COUNT = 5;
    private int currentType;
    /**
     * Reassigned to the current row's child items at the start of each getView pass; code inside
     * click listeners reads list.get(position).items instead, because by the time a tap happens
     * this field may belong to another row.
     */
    private List<RecommendInfo> items;
    /**
     * Carousel entries built fresh for each getView call and handed to the ImageCycleView in the
     * scroll case.
     */
    private List<ImageCycleView.ImageInfo> imageInfo;
    /**
     * Shared holder slots that getView overwrites on every call, so each one is only meaningful
     * during the call that set it.
     */
    ViewHolder1 holder1 = null;
    ViewHolder2 holder2 = null;
    ViewHolder3 holder3 = null;
    ViewHolder4 holder4 = null;
    ViewHolder5 holder5 = null;

    // 获取到手机的宽度
    public int screenWidth = ScreenUtil.getScreenWidth(context);
    /**
     * Fade-in options passed to every image bind; only the three-argument constructor builds them,
     * so the two-argument constructor leaves this null.
     */
    private ImageOptions imageOptions;
    /**
     * Request code used for the QR scan screen, so the hosting Activity can recognise that result
     * in its onActivityResult.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * Passes the data straight to the base class without creating imageOptions.
     */
    public HomePageAdapter(Context context, List<RecommendInfo> list) {
        super(context, list);
    }

    /**
     * Loads the image_load_anim animation once and wraps it in the ImageOptions reused by every
     * bind in getView.
     */
    public HomePageAdapter(Context context, List<RecommendInfo> list,
                           XListView listview) {
        super(context, list, listview);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.image_load_anim);
        imageOptions = new ImageOptions.Builder().setAnimation(anim).build();
    }

    // 获取item View 的类型
    @Override
    public int getItemViewType(int position) {
        // A null type is checked first so that the equals calls below are never made on null; null
        // and any unrecognised type both fall back to the normal layout.
        if (list.get(position).type == null) {
            return TYPE_NORMAL;
        } else if (list.get(position).type.equals("scroll")) {
            return TYPE_SCROLL;
        } else if (list.get(position).type.equals("search")) {
            return TYPE_IMAGER;
        } else if (list.get(position).type.equals("ads_type1")) {
            return TYPE_ADS;
        } else if (list.get(position).type.equals("segment")) {
            return TYPE_SEGMENT;
        } else {
            return TYPE_NORMAL;
        }
    }

    // 返回View的种类个数
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return so ListView keeps a separate recycle
        // pool for each layout.
        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Builds or reuses the row view for its type, then sizes it and fills it from the row
        // data; the same type decides both steps, so a recycled view always matches the holder
        // fetched from its tag.
        int typeView = getItemViewType(position);
        // A new view is inflated and its holder is stored as the view's tag so later calls can
        // reuse the looked-up children.
        if (convertView == null) {
            switch (typeView) {
                // The carousel holder is not stored as a tag, because the recycled branch below
                // rebuilds this layout from scratch each time.
                case TYPE_SCROLL:
                    convertView = View.inflate(context, R.layout.item_viewpager,
                            null);
                    holder1 = new ViewHolder1();
                    holder1.viewPager = (ImageCycleView) convertView
                            .findViewById(R.id.viewpager);
                    break;
                case TYPE_IMAGER:
                    convertView = View.inflate(context, R.layout.item_imager,
                            null);
                    holder2 = new ViewHolder2();
                    holder2.linearLayout = (LinearLayout) convertView
                            .findViewById(R.id.ll_image);
                    convertView.setTag(holder2);
                    break;
                case TYPE_NORMAL:
                    convertView = View.inflate(context, R.layout.item_nomal,
                            null);
                    holder3 = new ViewHolder3();
                    holder3.linearLayout = (LinearLayout) convertView
                            .findViewById(R.id.ll_item);
                    convertView.setTag(holder3);
                    break;
                case TYPE_ADS:
                    convertView = View.inflate(context, R.layout.item_guding,
                            null);
                    holder4 = new ViewHolder4();
                    holder4.linearLayout = (LinearLayout) convertView
                            .findViewById(R.id.ll_guding);
                    holder4.left = (ImageView) convertView
                            .findViewById(R.id.iv_left);
                    holder4.rightup = (ImageView) convertView
                            .findViewById(R.id.iv_rightup);
                    holder4.rightdown = (ImageView) convertView
                            .findViewById(R.id.iv_right_down);
                    convertView.setTag(holder4);
                    break;
                case TYPE_SEGMENT:
                    convertView = View.inflate(context, R.layout.item_segment,
                            null);
                    holder5 = new ViewHolder5();
                    holder5.linearLayout = (LinearLayout) convertView
                            .findViewById(R.id.ll_item);
                    convertView.setTag(holder5);
                    break;
            }
        } else {
            // ListView only hands back a view produced for the same view type, so the tag casts
            // below match the holder class stored when the view was inflated; the carousel is
            // inflated anew instead of being reused.
            switch (typeView) {
                case TYPE_SCROLL:
                    convertView = View.inflate(context, R.layout.item_viewpager,
                            null);
                    holder1 = new ViewHolder1();
                    holder1.viewPager = (ImageCycleView) convertView
                            .findViewById(R.id.viewpager);
                    break;
                case TYPE_IMAGER:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
                case TYPE_NORMAL:
                    holder3 = (ViewHolder3) convertView.getTag();
                    break;
                case TYPE_ADS:
                    holder4 = (ViewHolder4) convertView.getTag();
                    break;
                case TYPE_SEGMENT:
                    holder5 = (ViewHolder5) convertView.getTag();
                    break;
            }
        }
        // Each layout value is a divisor of the screen width rather than a pixel count: with
        // screenWidth 1080 and height 2.5, trueHeight is 432 px.
        RecommendInfo recommendInfos = list.get(position);
        float height = recommendInfos.height;
        // 计算的高度：
        int trueHeight = (int) (screenWidth / height);
        // Number of columns per row in the tile and cart layouts; 0 is treated as a single row
        // below.
        int colnum = recommendInfos.colnum;
        float marginBottom = recommendInfos.marginbottom;
        // getTrueData maps each ratio to pixels and turns 0 into 0, so a row with no margin or
        // padding set gets none.
        int trueMarginBottom = getTrueData(marginBottom);
        float paddingtop = recommendInfos.paddingtop;
        int truePaddingtop = getTrueData(paddingtop);
        float paddingbottom = recommendInfos.paddingbottom;
        int truePaddingbottom = getTrueData(paddingbottom);
        float paddingleft = recommendInfos.paddingleft;
        int truePaddingleft = getTrueData(paddingleft);
        float paddingright = recommendInfos.paddingright;
        int truePaddingright = getTrueData(paddingright);
        float sephz = recommendInfos.sephz;
        int trueSephz = getTrueData(sephz);
        float sepvt = recommendInfos.sepvt;
        int trueSepvt = getTrueData(sepvt);
        int sepline = recommendInfos.sepline;
        int cart = recommendInfos.cart;
        // Child entries of this row: tiles, carousel pages, ad images or segment images, depending
        // on the type.
        items = list.get(position).items;
        // Created per call so carousel pages from a previously bound row are not carried over.
        imageInfo = new ArrayList<>();

        switch (typeView) {
            case TYPE_SCROLL:
                // 加载ViewPager

                int autoplay = list.get(position).autoplay;

                // autoplay is given in seconds and setCycleDelayed takes milliseconds: autoplay 3
                // gives a 3000 ms delay.
                holder1.viewPager.setCycleDelayed(autoplay * 1000);
                // Only searchx, web and good items become carousel pages; items of any other type
                // are dropped from the carousel.
                for (int i = 0; i < items.size(); i++) {
                    String value;
                    String name;
                    String id;
                    String cover;
                    cover = items.get(i).cover;
                    // Each carousel item must have a non-null type, since equals is called on it
                    // directly.
                    if (items.get(i).type.equals("searchx")) {
                        id = items.get(i).id;
                        name = items.get(i).name;
                        // For searchx pages the page value carries the item id, which the click
                        // handler later sends as the cid extra.
                        value = id;
                        String showarg = items.get(i).showarg;
                        imageInfo.add(new ImageCycleView.ImageInfo(cover,
                                value, name, showarg, items.get(i).type));
                    } else if (items.get(i).type.equals("web")) {
                        value = items.get(i).url;
                        imageInfo.add(new ImageCycleView.ImageInfo(cover,
                                value, items.get(i).type));
                    } else if (items.get(i).type.equals("good")) {
                        value = items.get(i).url;
                        imageInfo.add(new ImageCycleView.ImageInfo(cover,
                                value, items.get(i).type));
                    }

                }
                // The carousel spans the full width and uses the ratio-derived height.
                LayoutParams paramsViewPager = new LayoutParams(
                        LayoutParams.MATCH_PARENT, trueHeight);
                holder1.viewPager.setLayoutParams(paramsViewPager);

                // The callback builds one ImageView per page and lets xUtils fetch the cover into
                // it asynchronously.
                holder1.viewPager
                        .loadData(
                                imageInfo,
                                new ImageCycleView.LoadImageCallBack() {
                                    private ImageView imageView;

                                    @Override
                                    public ImageView loadAndDisplay(
                                            ImageCycleView.ImageInfo imageInfo) {
                                        // A fresh ImageView is created for each page, so the field
                                        // only holds the view made for the most recent page.
                                        imageView = new ImageView(context);
                                        x.image().bind(imageView,
                                                imageInfo.image.toString(), imageOptions);
                                        return imageView;
                                    }
                                });

                // 设置图片点击监听

                holder1.viewPager
                        .setOnPageClickListener(new ImageCycleView.OnPageClickListener() {
                            @Override
                            public void onClick(View imageView, ImageCycleView.ImageInfo imageInfo) {
                                // Repeats handleClick's routing for carousel pages, reading the
                                // fields packed into ImageInfo instead of a RecommendInfo; this
                                // version sends no isGoods extra for goods pages.
                                if (((String) imageInfo.type).equals("searchx")) {
                                    Intent intent = new Intent(context, SearchGoodsValueActivity.class);
                                    intent.putExtra("name", imageInfo.name);
                                    intent.putExtra("showarg", imageInfo.showarg);
                                    intent.putExtra("cid", imageInfo.value);
                                    intent.putExtra("isFromHome", true);
                                    context.startActivity(intent);
                                } else if (((String) imageInfo.type).equals("web")) {
                                    String url = imageInfo.value;
                                    Intent intent = new Intent(context, WebActivity.class);
                                    intent.putExtra("isGoods", false);
                                    intent.putExtra("name", imageInfo.name);
                                    intent.putExtra("url", url);
                                    context.startActivity(intent);
                                } else if (((String) imageInfo.type).equals("good")) {
                                    String url = imageInfo.value;
                                    Intent intent = new Intent(context, GoodInfoActivity.class);
                                    // The goods URL is sent with a fixed source parameter appended
                                    // as an extra query argument, so the URL is expected to
                                    // already contain a query string.
                                    intent.putExtra("url", url + "&_frm=yhsh_app_android");
                                    context.startActivity(intent);
                                } else if (list.get(position).type.equals("search")) {
                                    context.startActivity(new Intent(context, SearchGoodsActivity.class));
                                }
                            }
                        });

                break;
            case TYPE_IMAGER:
                // 加载图片
                holder2.linearLayout.removeAllViews();
                // The container gets the derived height and bottom margin; removeAllViews just
                // before it drops the image left over from the previous row bound to this recycled
                // view.
                LayoutParams params2 = new LayoutParams(
                        LayoutParams.MATCH_PARENT, trueHeight);
                params2.bottomMargin = trueMarginBottom;
                holder2.linearLayout.setLayoutParams(params2);
                // One FIT_XY image fills the container, stretched to its exact width and height.
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // The bottom margin is applied to the container and again inside it, so the
                // visible gap under the image is the container's padding plus both margins.
                paramsImage.bottomMargin = trueMarginBottom;
                holder2.linearLayout.setPadding(truePaddingleft, truePaddingtop,
                        truePaddingright, truePaddingbottom);

                imageView.setLayoutParams(paramsImage);
                imageView.setScaleType(ScaleType.FIT_XY);
                // The cover comes from the row itself, not from its items.
                x.image().bind(imageView, list.get(position).cover, imageOptions);
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // The whole row is passed to handleClick, so the row's own type decides
                        // where the tap goes.
                        handleClick(context, list.get(position));

                    }

                });
                holder2.linearLayout.addView(imageView);
                break;
            case TYPE_NORMAL:
                // The recycled container still holds the children of whatever row it showed last,
                // so it is cleared before either branch adds its content.
                holder3.linearLayout.removeAllViews();
                // A row with a cover is shown as a single image; otherwise its text or items are
                // built from code.
                if (list.get(position).cover != null) {

                    // 加载图片
                    LinearLayout.LayoutParams absParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, trueHeight);
                    absParams.bottomMargin = trueMarginBottom;
                    holder3.linearLayout.setLayoutParams(absParams);
                    // 设置padding
                    holder3.linearLayout.setPadding(truePaddingleft,
                            truePaddingtop, truePaddingright, truePaddingbottom);
                    ImageView imageView1 = new ImageView(context);
                    LinearLayout.LayoutParams paramsImage1 = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    imageView1.setScaleType(ScaleType.FIT_XY);
                    paramsImage1.setMargins(0, 0, 0, trueMarginBottom);
                    imageView1.setLayoutParams(paramsImage1);
                    x.image().bind(imageView1, list.get(position).cover, imageOptions);
                    imageView1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Rows reach this layout with a null type too; the check keeps those
                            // taps from calling handleClick.
                            if (list.get(position).type != null) {
                                handleClick(context, list.get(position));
                            }
                        }

                    });
                    holder3.linearLayout.addView(imageView1);
                } else {
                    // 加载Html
                    holder3.linearLayout.removeAllViews();
                    // Starts as wrap-content height; the title-only case below replaces these
                    // params with a fixed height.
                    LinearLayout.LayoutParams absParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    absParams.bottomMargin = trueMarginBottom;
                    holder3.linearLayout.setLayoutParams(absParams);
                    // 设置padding
                    holder3.linearLayout.setPadding(truePaddingleft,
                            truePaddingtop, truePaddingright, truePaddingbottom);
                    // 判断协议是否为空
                    if (recommendInfos.items == null) {
                        // 协议为空，将高度保持不变
                        LinearLayout.LayoutParams htmlParams = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, trueHeight);
                        // Title-only row: fixed ratio-derived height with a bold, centred HTML
                        // title.
                        htmlParams.bottomMargin = trueMarginBottom;
                        holder3.linearLayout.setLayoutParams(htmlParams);
                        TextView htmlTextView = new TextView(context);
                        LinearLayout.LayoutParams paramsHtml = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        Typeface itemTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
                        htmlTextView.setTypeface(itemTypeface);
                        // Pushes the title down a quarter of the row height: trueHeight 400 gives
                        // a top margin of 100 px, with integer division rounding down.
                        paramsHtml.topMargin = trueHeight / 2 / 2;
                        htmlTextView.setLayoutParams(paramsHtml);
                        htmlTextView.setGravity(Gravity.CENTER);
                        // The title is rendered as HTML, so tags in it become styled text.
                        htmlTextView.setText(Html
                                .fromHtml(list.get(position).title));
                        holder3.linearLayout.addView(htmlTextView);

                    } else {

                        // 加载协议，先判断是不是购物车类型 1----代表购物车
                        if (cart != 1) {
                            // 不是购物车类型
                            int rowCount = 1;
                            // Rows are items divided by columns, rounded up: 5 items in 3 columns
                            // gives 5 / 3 = 1 plus 1 for the remainder, so 2 rows; with colnum 0
                            // it stays at 1.
                            if (colnum != 0) {
                                rowCount = items.size() / colnum;
                                if (items.size() % colnum != 0) {
                                    rowCount++;
                                }
                            }
                            // Tiles sit side by side in the row container, so the orientation is
                            // reset to horizontal each time it is bound.
                            holder3.linearLayout.removeAllViews();
                            holder3.linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            // Only the single-row case adds tiles here; when rowCount is larger
                            // the container is left with no children.
                            if (rowCount == 1) {
                                // 只有一行
                                LinearLayout.LayoutParams paramsabs = new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT, trueHeight);
                                paramsabs.bottomMargin = trueMarginBottom;

                                holder3.linearLayout.setLayoutParams(paramsabs);
                                for (int i = 0; i < items.size(); i++) {
                                    View mView = View.inflate(context, R.layout.text_image, null);
                                    // Zero width with weight 1 gives every tile an equal share of
                                    // the row width.
                                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                                    mView.setLayoutParams(mParams);
                                    ImageView image = (ImageView) mView.findViewById(R.id.iv_textimage);
                                    TextView title = (TextView) mView.findViewById(R.id.tv_title);
                                    TextView text = (TextView) mView.findViewById(R.id.tv_textimage);
                                    if (items.get(i).title != null) {
                                        title.setVisibility(View.VISIBLE);
                                        // When an item has a title, the container's padding is
                                        // replaced by top padding alone, dropping the left, right
                                        // and bottom padding set earlier.
                                        holder3.linearLayout.setPadding(0,
                                                truePaddingtop, 0,
                                                0);
                                        title
                                                .setText(Html.fromHtml(items
                                                        .get(i).title));
                                    } else {
                                        title.setVisibility(View.GONE);
                                    }
                                    if (items.get(i).mark != null) {
                                        text.setVisibility(View.VISIBLE);
                                        // Each of the title, mark and cover parts is hidden when
                                        // its value is null, so a tile shows only the parts the
                                        // item provides.
                                        text.setText(list.get(position).items
                                                .get(i).mark);
                                    } else {
                                        text.setVisibility(View.GONE);
                                    }
                                    if (items.get(i).cover != null) {
                                        image.setVisibility(View.VISIBLE);
                                        x.image().bind(image, list
                                                .get(position).items.get(i).cover, imageOptions);
                                    } else {
                                        image.setVisibility(View.GONE);
                                    }
                                    // A 2 by 60 px dark grey divider; it is added only after
                                    // text-only tiles, including the last one.
                                    View view = new View(context);
                                    view.setBackgroundResource(R.color.darkgray);
                                    LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(
                                            2, 60);
                                    view.setLayoutParams(viewparams);
                                    // Copies the loop index into a final local so the click
                                    // listener can capture it.
                                    final int temp = i;
                                    // 设置item标签
                                    mView.setTag(i);
                                    mView.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {

                                            // Tiles whose item has no type do not react to taps.
                                            if (list.get(position).items
                                                    .get(temp).type != null) {
                                                handleClick(
                                                        context,
                                                        list.get(position).items
                                                                .get(temp));
                                            }
                                        }

                                    });

                                    holder3.linearLayout.addView(mView);
                                    // A divider follows a tile that has a title and no cover, so
                                    // text-only tiles are separated and image tiles are not.
                                    if (items.get(i).title != null
                                            && items.get(i).cover == null) {
                                        holder3.linearLayout.addView(view);
                                    }
                                }

                            }

                        }
                        // 购物车类型----代表购物车
                        if (cart == 1) {
                            // 进行循环创建
                            int rowCount = 1;
                            // Same rounded-up row count as the tile strip: 7 items in 3 columns
                            // gives 3 rows.
                            if (colnum != 0) {
                                rowCount = items.size() / colnum;
                                if (items.size() % colnum != 0) {
                                    rowCount++;
                                }
                            }
                            // The cart grid stacks its rows vertically inside the container with
                            // wrap-content height.
                            holder3.linearLayout.removeAllViews();
                            LinearLayout.LayoutParams paramsabs = new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            paramsabs.bottomMargin = trueMarginBottom;
                            holder3.linearLayout.setLayoutParams(paramsabs);
                            holder3.linearLayout
                                    .setOrientation(LinearLayout.VERTICAL);
                            // 设置padding
                            holder3.linearLayout.setPadding(truePaddingleft,
                                    truePaddingtop, truePaddingright,
                                    truePaddingbottom);
                            // num walks through the items cell by cell; isFirst becomes false once
                            // every item has been placed, which leaves any remaining cells blank.
                            int num = 0;
                            boolean isFirst = true;
                            // Each row is its own horizontal LinearLayout with the ratio-derived
                            // height and the row's bottom margin.
                            for (int row = 0; row < rowCount; row++) {

                                LinearLayout linearLayout = new LinearLayout(
                                        context);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT, trueHeight,
                                        1.0f);
                                layoutParams.setMargins(0, 0, 0,
                                        trueMarginBottom);
                                linearLayout.setLayoutParams(layoutParams);
                                linearLayout
                                        .setOrientation(LinearLayout.HORIZONTAL);
                                holder3.linearLayout.addView(linearLayout);

                                // With colnum 0 this loop does not run and the single row stays
                                // empty.
                                for (int col = 0; col < colnum; col++) {
                                    View mView = View.inflate(context,
                                            R.layout.home_item_cart, null);
                                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                                    // Half of each separator goes on every side of a cell, so two
                                    // neighbouring cells are a full separator apart: trueSephz 20
                                    // gives 10 px per side, 20 px between cells and 10 px at the
                                    // outer edges.
                                    mParams.setMargins(trueSephz / 2,
                                            trueSepvt / 2, trueSephz / 2,
                                            trueSepvt / 2);
                                    mView.setLayoutParams(mParams);
                                    // Every cell is inflated and added even when no item is left
                                    // for it, so the last row keeps equal-width columns; with 5
                                    // items in 3 columns the sixth cell stays blank.
                                    linearLayout.addView(mView);
                                    // 获取子控件
                                    ImageView image = (ImageView) mView
                                            .findViewById(R.id.iv_cover);
                                    ImageView mAdd = (ImageView) mView
                                            .findViewById(R.id.categroy_add);
                                    TextView title = (TextView) mView
                                            .findViewById(R.id.tv_title);
                                    TextView mark = (TextView) mView
                                            .findViewById(R.id.tv_mark);
                                    TextView submark = (TextView) mView
                                            .findViewById(R.id.tv_submark);
                                    TextView price = (TextView) mView
                                            .findViewById(R.id.tv_price);

                                    // Reached only after the last item has been placed; the reset
                                    // does not refill cells because isFirst is now false.
                                    if (num >= items.size()) {
                                        num = 0;
                                        isFirst = false;
                                    } else {
                                        // Fills this cell from the next item and wires its tap and
                                        // add-to-cart buttons; only filled cells get the add_cart
                                        // icon.
                                        if (isFirst) {

                                            // 加载数据
                                            x.image().bind(image, items.get(num).cover, imageOptions);
                                            if (items.get(num).mark != null) {
                                                mark.setVisibility(View.VISIBLE);
                                                mark.setText(Html
                                                        .fromHtml(items.get(num).mark));
                                            } else {
                                                mark.setVisibility(View.GONE);
                                            }
                                            if (items.get(num).submark != null) {
                                                submark.setVisibility(View.VISIBLE);
                                                submark
                                                        .setText(Html
                                                                .fromHtml(items
                                                                        .get(num).submark));
                                            } else {

                                                submark.setVisibility(View.GONE);
                                            }
                                            if (items.get(num).price != null) {
                                                price.setVisibility(View.VISIBLE);
                                                price.setText(Html
                                                        .fromHtml(items.get(num).price));
                                            } else {

                                                price.setVisibility(View.GONE);
                                            }
                                            if (items.get(num).title != null) {
                                                title.setVisibility(View.VISIBLE);
                                                title
                                                        .setText(Html
                                                                .fromHtml(items
                                                                        .get(num).title));
                                            } else {
                                                title.setVisibility(View.GONE);
                                            }

                                            // The item index is frozen for the listeners, since
                                            // num keeps advancing as the loop continues.
                                            final int temp = num;
                                            mView.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    if (list.get(position).items
                                                            .get(temp).type != null) {
                                                        handleClick(
                                                                context,
                                                                list.get(position).items
                                                                        .get(temp));
                                                    }
                                                }

                                            });
                                            // 点击加入到购物车
                                            mAdd.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    // A separate ImageView copies the cover's drawable
                                                    // so the fly-to-cart animation can move a copy while
                                                    // the cell's own image stays in place.
                                                    ImageView imageView = new ImageView(
                                                            context);
                                                    imageView
                                                            .setImageDrawable(image
                                                                    .getDrawable());
                                                    // Adds one unit of this item to the cart; the id
                                                    // must be a decimal integer string, since addcart
                                                    // parses it.
                                                    addcart(
                                                            list.get(position).items
                                                                    .get(temp).id,
                                                            imageView, image);

                                                }

                                            });
                                            // 设置购物车图标
                                            mAdd.setImageResource(R.drawable.add_cart);
                                            // Moves to the next item only after a cell has been
                                            // filled.
                                            num++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case TYPE_ADS:
                // The ad block uses the fixed item_guding layout with the row's height, margin and
                // padding.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                        trueHeight);
                params.bottomMargin = trueMarginBottom;
                holder4.linearLayout.setLayoutParams(params);
                // 设置padding
                holder4.linearLayout.setPadding(truePaddingleft, truePaddingtop,
                        truePaddingright, truePaddingbottom);
                // The three images are bound in item order (left, top right, bottom right) only
                // when there are exactly three items; any other count skips binding and listener
                // setup.
                if (items.size() == 3) {
                    x.image().bind(holder4.left,
                            list.get(position).items.get(0).cover, imageOptions);
                    x.image().bind(holder4.rightup,
                            list.get(position).items.get(1).cover, imageOptions);
                    x.image().bind(holder4.rightdown,
                            list.get(position).items.get(2).cover, imageOptions);
                    holder4.left.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            handleClick(context, list.get(position).items.get(0));
                        }

                    });
                    holder4.rightup.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            handleClick(context, list.get(position).items.get(1));
                        }

                    });
                    holder4.rightdown.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            handleClick(context, list.get(position).items.get(2));
                        }

                    });
                }

                break;

            case TYPE_SEGMENT:
                // Clears the images added for the previous row before laying out this row's images
                // side by side.
                holder5.linearLayout.removeAllViews();
                LayoutParams params5 = new LayoutParams(LayoutParams.MATCH_PARENT,
                        trueHeight);
                params5.bottomMargin = trueMarginBottom;
                holder5.linearLayout.setLayoutParams(params5);
                // 设置padding
                holder5.linearLayout.setPadding(truePaddingleft, truePaddingtop,
                        truePaddingright, truePaddingbottom);
                for (int z = 0; z < items.size(); z++) {
                    RecommendInfo recommendInfo = items.get(z);
                    // Each item carries its own width ratio and padding ratios, converted to
                    // pixels the same way as the row's values.
                    float width = recommendInfo.width;
                    int truePB = getTrueData(recommendInfo.paddingbottom);
                    int truePL = getTrueData(recommendInfo.paddingleft);
                    int truePR = getTrueData(recommendInfo.paddingright);
                    int truePT = getTrueData(recommendInfo.paddingtop);
                    int trueWidth = getTrueData(width);
                    final int temp = z;
                    ImageView v = new ImageView(context);
                    LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(
                            trueWidth, LayoutParams.MATCH_PARENT);
                    // Images fill the row height and are centred vertically in it.
                    params0.gravity = Gravity.CENTER_VERTICAL;
                    v.setLayoutParams(params0);
                    // CENTER draws the image at its own size without scaling, cropping it if it is
                    // larger than the view.
                    v.setScaleType(ScaleType.CENTER);
                    v.setPadding(truePL, truePT, truePR, truePB);
                    x.image().bind(v, items.get(z).cover, imageOptions);
                    v.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            handleClick(context,
                                    list.get(position).items.get(temp));
                        }
                    });

                    holder5.linearLayout.addView(v);
                }
                break;
        }
        // The scroll case returns a newly inflated view even when a recycled one was passed in.
        return convertView;
    }

    /**
     * Holds the carousel view; it is filled again for each call because carousel rows are not
     * recycled.
     */
    static class ViewHolder1 {
        ImageCycleView viewPager;
    }

    /**
     * @Description: 首页加载图片
     */
    static class ViewHolder2 {
        /**
         * Holds the container for the single full-width image.
         */
        LinearLayout linearLayout;
    }

    /**
     * @Description: 首页正常协议列表
     */
    static class ViewHolder3 {
        /**
         * Holds the container used for the image, title, tile strip and cart grid forms of a
         * normal row.
         */
        LinearLayout linearLayout;
    }

    /**
     * @Description: 首页加载广告
     */
    static class ViewHolder4 {
        /**
         * The three fixed ad images and their container, looked up once when the layout is
         * inflated.
         */
        ImageView left;
        ImageView rightup;
        ImageView rightdown;
        LinearLayout linearLayout;
    }

    /**
     * @Description: 首页加载列表三
     */
    static class ViewHolder5 {
        /**
         * Holds the container for the row of segment images.
         */
        LinearLayout linearLayout;
    }

    /**
     * 添加商品到购物车逻辑
     * startImg 源ImganeView
     */
    protected void addcart(final String id, View mgoods, View startImg) {
        // A guest is sent to the login screen with a slide-up transition; this needs the adapter's
        // context to be an Activity.
        if (!MyApplication.getInstance().isLogined()) {
            // 跳转到登录页面
            Intent intent = new Intent(context, LoginTestActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.from_bottom_in, R.anim.to_bottom_out);
        } else {
            // 将商品添加到购物车动画
            MainActivity mainActivity = (MainActivity) context;
            // Starts the fly-to-cart animation at once, before the server answers; the context
            // must be the MainActivity for this cast to succeed.
            mainActivity.addCartAnim(mgoods, startImg);

            // Each tap adds a quantity of one.
            int num = 1;
            // Must run before modCart so addrId, lat and lng hold the current address.
            setAddressAndStore();
            // Integer.valueOf throws NumberFormatException if the id is not a decimal integer.
            final int goodsId = Integer.valueOf(id);

            // Both ids are captured as finals so the success callback can update the selection for
            // the same store and goods.
            final int storeId = MyApplication.curStore.id;
            // Sends the store, goods, quantity, address and location to the server; the toast,
            // selection update and badge refresh happen only in the callbacks.
            ApiClient.modCart(storeId, goodsId, num, 0, addrId, lat, lng,
                    new AsyncCallback() {

                        @Override
                        public void onSuccess(Object obj) {
                            // 加入购物车成功，提示
                            ToastUtil.showShort(context, "加入购物车成功");
                            // 1. 将商品添加到购物车
                            // 2. 将购物车里面的 要结算的商品id设置为 该选中状态
                            ArrayList<Integer> ids = MyApplication.selecteGoods.get(storeId);
                            // The selection map keeps one list of goods ids per store id; an id
                            // already present is not added again, so repeated taps leave a single
                            // entry.
                            if (ids != null) {
                                // 集合存在，直接添加
                                if (!ids.contains(goodsId)) {
                                    // Marks the goods as selected for checkout in this store.
                                    ids.add(goodsId);
                                }
                            } else {
                                // 集合不存在，创建集合，存放id
                                ids = new ArrayList<Integer>();
                                // The first selection for a store creates its list and registers
                                // it in the shared map.
                                ids.add(goodsId);
                                MyApplication.selecteGoods.put(storeId, ids);
                            }
                            // the animation may have ended before this reply: the badge counts it now
                            mainActivity.setBadgeCount();
                        }

                        // On failure the server's message is shown and the selection map is left
                        // unchanged.
                        @Override
                        public void onFail(int ret, String msg) {
                            // 加入购物车失败
                            ToastUtil.showShort(context, msg);
                        }
                    });
        }
    }

    /**
     * Copies the current address id and coordinates into the adapter fields, but only when both a
     * current address and a current store exist.
     */
    private void setAddressAndStore() {
        AddrList.AddrInfo curAddress = MyApplication.curAddress;
        StoreInfo curStore = MyApplication.curStore;
        // If either is missing, the values from the last successful copy, or the initial zeros,
        // are what modCart sends.
        if (curAddress != null && curStore != null) {
            addrId = curAddress.id;
            lat = curAddress.lat;
            lng = curAddress.lng;
        }
    }

    /**
     * 获取实际的数值
     */

    public int getTrueData(float data) {
        // Converts a ratio into pixels by dividing the screen width by it: screenWidth 1080 and
        // data 4 give 270, and the cast drops the fraction, so data 7 gives 154.
        int trueData = 0;
        // Zero means the value is unset and maps to 0 px instead of dividing by zero.
        if (data != 0) {
            trueData = (int) (screenWidth / data);
        } else {
            trueData = 0;
        }

        return trueData;
    }

    /**
     * 点击跳转
     */
    public void handleClick(Context context, RecommendInfo info) {
        // Types that match none of the branches, or no type, are ignored.
        if ("searchx".equals(info.type)) {
            // Opens the search-value screen with the item's name, display argument and id as cid;
            // isFromHome tells that screen it was opened from here.
            Intent intent = new Intent(context, SearchGoodsValueActivity.class);
            intent.putExtra("name", info.name);
            intent.putExtra("showarg", info.showarg);
            intent.putExtra("cid", info.id);
            intent.putExtra("isFromHome", true);
            context.startActivity(intent);
        } else if ("web".equals(info.type)) {
            // Opens the web screen for the item's URL, with isGoods false and the item's name.
            String url = info.url;
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("isGoods", false);
            intent.putExtra("name", info.name);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } else if ("good".equals(info.type)) {
            String url = info.url;
            Intent intent = new Intent(context, GoodInfoActivity.class);
            // Goods pages get isGoods true and the URL with the fixed source parameter appended.
            intent.putExtra("isGoods", true);
            intent.putExtra("url", url + "&_frm=yhsh_app_android");
            context.startActivity(intent);
        } else if ("search".equals(info.type)) {
            // A search item opens the search screen with no extras.
            context.startActivity(new Intent(context, SearchGoodsActivity.class));
        } else if ("qrscan".equals(info.type)) {
            // The scanner is started for a result so the hosting Activity gets it with
            // REQUEST_CODE; this cast needs the context to be an Activity.
            Intent intent = new Intent(context,
                    CaptureActivity.class);
            // CLEAR_TOP brings back an existing scanner instance that is already in the task
            // instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        }
    }
}

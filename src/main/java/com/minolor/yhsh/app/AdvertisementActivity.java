package com.minolor.yhsh.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.minolor.yhsh.MyApplication;
import com.minolor.yhsh.R;
import com.minolor.yhsh.activity.MainActivity;
import com.minolor.yhsh.activity.WebActivity;
import com.minolor.yhsh.gg.Advertisement;
import com.minolor.yhsh.gg.Attachment;
import com.minolor.yhsh.widget.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementActivity extends Activity {

    public final static String screenVersion = "is_action_version";
    MyViewPager viewPager;
    Button btn_jump;
    LayoutInflater inflater;
    MyApplication app = null;
    DisplayImageOptions options;
    XmlUtil xmlUtil = null;
    List<Attachment> attachmentsList;
    AutoRunnable autoRunnable;
    ViewPagerAdapter pagerAdapter;
    Bitmap bm;
    String[] imageUrls = null;
    /**
     * Counts settles on a final page after a drag: at 0 the first settle schedules myRunnable and
     * raises it to 1, and at any other value the next such settle leaves immediately.
     */
    int count = 0;
    /**
     * Set when a drag starts and cleared after rescheduling, so the listener only reschedules for
     * user drags, not for page changes made by AutoRunnable.
     */
    boolean flag = false;
    /**
     * Built while the activity is constructed on the main thread, so every posted runnable runs on
     * the UI thread and may touch the pager.
     */
    Handler handler = new Handler();
    List<Advertisement> advertisements;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        xmlUtil = new XmlUtil(this);
        autoRunnable = new AutoRunnable();

        // The global loader must be initialized before the adapter's first displayImage call.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // RGB_565 uses 2 bytes per pixel instead of 4, and images fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        attachmentsList = new ArrayList<Attachment>();

        // Index numbering follows pager order: if A has two attachments, B has id -1 and C has
        // one, A's get 0 and 1, B is skipped and C's gets 2.
        advertisements = xmlUtil.readAdvertisement();
        int curIndex = 0;
        for (Advertisement advertisement : advertisements) {
            if(advertisement.getId() != -1){
                List<Attachment> attachments = advertisement.getAttachments();
                if(attachments != null && attachments.size() > 0 ){  //当又出现一张图片的时候
                    for (Attachment attachment : attachments ){
                        attachment.setIndex(curIndex);
                        attachment.setAdvertisement(advertisement);
                        attachmentsList.add(attachment);
                        curIndex ++;
                    }
                }
            }
        }
        // Returning here avoids an empty pager and the get(0) lookup below, which would fail on an
        // empty list.
        if (attachmentsList.isEmpty()) {
            // no advertisement has a picture to show
            toIndexActivity();
            return;
        }
        int length = attachmentsList.size();

        imageUrls  = new String[length];
        for (int j = 0; j < attachmentsList.size(); j++) {
            imageUrls[j] = "file:///" + attachmentsList.get(j).getPath() ;
        }

        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        // Schedules the first advance after the first attachment's advertisement wait time, in
        // seconds times 1000; e.g. a wait time of 3 gives 3000 ms.
        handler.postDelayed(autoRunnable, attachmentsList.get(0).getAdvertisement().getWaittime() * 1000);  //开始的时候 按第一条广告的等待时间延时
        // The adapter reads imageUrls, so they must be filled before it is attached.
        pagerAdapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        btn_jump = (Button) findViewById(R.id.btn_jump);
        inflater = LayoutInflater.from(this);
        btn_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toIndexActivity();
            }
        });

        // Returning false leaves the touch to the pager, so swiping still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return false;
            }
        });

        //监听viewPager滑动时的事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                //如果 滑到最后一张图片 则跳转到主页
                Advertisement advertisement = advertisements.get(advertisements.size() - 1);
                // Checks the last advertisement in the read list, not the selected page's: the
                // final page, or that advertisement's first page when it is manual (auto 0),
                // schedules myRunnable with the selected page's wait time, e.g. 5 gives 5000 ms.
                if (position == attachmentsList.size() - 1 || (advertisement.getAuto() == 0 && advertisement.getAttachments().get(0).getIndex() == position)) {  // 如果动作条是手动轮询,且手滑动位置是手动轮询条目，则也跳转到主页
                    handler.postDelayed(myRunnable, attachmentsList.get(position).getAdvertisement().getWaittime() * 1000);
                } else {
                    //手触碰后抬起状态
                    if (flag) {
                        // Steps count back toward the armed state after an ordinary page is
                        // selected during a drag, and stay at 0 once there.
                        if (count > 0) {
                            count--;
                        } else {
                            count = 0;
                        }
                        // After a drag lands on an ordinary page, auto-advance restarts with that
                        // page's advertisement wait time.
                        handler.postDelayed(autoRunnable, attachmentsList.get(position).getAdvertisement().getWaittime() * 1000);
                        flag = false;   //设置可以在最后拦截跳转
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //当手滑时在暂停执行轮询
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    //手滑时不执行轮询图片,和提前跳转
                    handler.removeCallbacks(autoRunnable);
                    handler.removeCallbacks(myRunnable);
                    System.out.println("---------------onPageScrollStateChanged-----------------");
                    // Marks that the next idle state comes from a user drag.
                    flag = true;
                }
                // Idle follows the end of a drag or of a programmatic move; only the former
                // reaches the rescheduling below.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Advertisement advertisement = advertisements.get(advertisements.size() - 1);
                    //如果 滑到最后一张图片 则跳转到主页
                    if (flag) {
                        if (viewPager.getCurrentItem() == attachmentsList.size() - 1 || (advertisement.getAuto() == 0 && advertisement.getAttachments().get(0).getIndex() == viewPager.getCurrentItem()) ) {  // 如果动作条是手动轮询,且手滑放开位置条目与手动轮询条目一致，则也跳转到下一动作或者主页
                            // With one page the count becomes -1, so the branch below leaves at
                            // once instead of waiting.
                            if (attachmentsList.size() == 1) {
                                count = -1;
                            }
                            // First settle here: count is 0, myRunnable is posted and count
                            // becomes 1; dragging again cancels it, and the next settle on such a
                            // page calls toIndexActivity directly.
                            if (count == 0) {
                                handler.postDelayed(myRunnable, attachmentsList.get(viewPager.getCurrentItem()).getAdvertisement().getWaittime() * 1000);
                                count++;
                            } else {
                                toIndexActivity();
                            }

                        } else {
                            // Settling on any other page resumes auto-advance with that page's
                            // wait time.
                            handler.postDelayed(autoRunnable, attachmentsList.get(viewPager.getCurrentItem()).getAdvertisement().getWaittime() * 1000);
                        }
                        flag = false;   //设置可以在最后拦截跳转
                    }
                }
            }
        });
    }

    /**
     * 自动跳转跳入应用轮询
     */
    class AutoRunnable implements Runnable {

        @Override
        public void run() {
            // The page's advertisement decides whether to advance (auto 1) or jump to the next
            // advertisement (auto 0).
            Advertisement tempad = attachmentsList.get(viewPager.getCurrentItem()).getAdvertisement();
            int auto = tempad.getAuto();
            int waittime = 0;
            // One advertisement with one image has nothing to cycle through, so only the exit is
            // scheduled.
            if(advertisements.size() == 1 && attachmentsList.size() == 1){   // 当添加广告只有一个、且有且仅有一张图片时， 不进行轮询跳转，只跳转动作或者主页
                waittime = tempad.getWaittime() * 1000;
                handler.postDelayed(myRunnable, waittime);
            }else{   //反之跳转到下一图片
                // The delay comes from the next page's advertisement; on the final page it stays
                // 0.
                if(viewPager.getCurrentItem() < attachmentsList.size() - 1){
                    Advertisement nextad = attachmentsList.get(viewPager.getCurrentItem() + 1).getAdvertisement();  //下一图片所属广告
                    waittime = nextad.getWaittime() * 1000;
                }
                if(auto == 1){   //伺服动作 轮询跳转
                    // Advances one page and reposts itself, so auto pages cycle until a drag
                    // cancels the callback.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    handler.postDelayed(autoRunnable, waittime);
                }
                if(auto == 0){   // 手动动作 不轮询跳转
                    if(advertisements.size()>1){    // 如果有多个添加动作内容，也没有轮询动作图片，则进行跳转到另一动作
                        // Example: a manual advertisement with index 0 moves the pager to the
                        // first attachment of advertisements.get(1) and waits that advertisement's
                        // wait time; the last advertisement schedules nothing here.
                        if(tempad.getIndex() < advertisements.size() - 1){    // 如果没有轮询图片且动作内容没有滑动到最后一个，则进行滑动
                            tempad = advertisements.get(tempad.getIndex() + 1);
                            int viewPagerCount = tempad.getAttachments().get(0).getIndex();
                            viewPager.setCurrentItem(viewPagerCount);
                            handler.postDelayed(autoRunnable, tempad.getWaittime() * 1000);
                        }
                    }else{   //如果只有一个添加动作，也没有轮询动作图片，则进行跳转到主页
                        // A single manual advertisement leaves for the main screen after the
                        // computed delay.
                        handler.postDelayed(myRunnable, waittime);
                    }
                }
            }
        }
    }


    Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancels any pending advance so the pager is not moved while the activity is leaving.
            if(autoRunnable != null){
                handler.removeCallbacks(autoRunnable);        //移除自动轮询
            }
            toIndexActivity();
            handler.removeCallbacks(this);
        }
    };



    /**
     * The isFinishing check keeps the skip button, myRunnable and the idle handler from starting
     * MainActivity more than once.
     */
    private void toIndexActivity() {
        if (!isFinishing()){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Supplies one page per entry in imageUrls, each an image with a loading spinner.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private Activity activity;
        public ViewPagerAdapter(Activity activity){
            this.activity = activity;
            // Assigns the activity's shared inflater, which instantiateItem uses.
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // Inflated without attaching, then added at index 0 and returned as the page's key
            // object, which isViewFromObject compares by equality.
            View imageLayout = inflater.inflate(R.layout.welcome_viewpager_item, (ViewGroup) view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_gg);
            //为ImageView添加点击事件
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL comes from the attachment at the pager's current item; a null or
                    // empty URL makes the tap do nothing.
                    String url = attachmentsList.get(viewPager.getCurrentItem()).getUrl();
                    if(url != null && url.length() > 0){
                        Intent intent = new Intent(AdvertisementActivity.this,WebActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                        // Finishing here leads to onDestroy, which drops all pending callbacks
                        // before they can start MainActivity.
                        finish();
                    }
                }
            });

            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // The spinner shows while loading and hides on both completion and failure.
            ImageLoader.getInstance().displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // The failure type is mapped to a text used only in the log line below.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Log.i("load_image_exception===","===================" + message + "==================");
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });

            ((ViewGroup) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null stores no pager state across recreation.
            return null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending runnable so none fires after destruction, then the loader's disk
        // cache is emptied.
        handler.removeCallbacksAndMessages(null);
        //程序destroy时 把广告清除
        ImageLoader.getInstance().clearDiskCache();
    }
}

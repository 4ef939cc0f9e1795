/*
 * Image view that fills its picture or its background from a URL. While a download runs it can
 * show a loading resource, and it shows a fallback resource when the download yields no bitmap;
 * the downloads run on a thread pool shared by every instance. Every setImageUrl and
 * setBackgroundUrl overload records the address in the url field and then calls the three-argument
 * setImage or setBackground, which does the real work. That method fires the start listener,
 * cancels this view's pending task and applies a cached bitmap at once if there is one; otherwise
 * it queues an XnImageTask whose completion handler applies the result and fires the finish
 * listener. Image and background loads share one currentTask field, so starting either one cancels
 * the other's pending download on the same view.
 */
package com.xn.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XnImageView extends ImageView {

    // 最大下载线程数（三条线程）
    private static final int LOADING_THREADS = 3;

    // 下载所用的线程池
    private static ExecutorService threadPool = Executors
            .newFixedThreadPool(LOADING_THREADS);

    // 下载完成之后通知显示
    private OnBitmapFinishListener bitmapFinishListener;

    /**
     * Read only by the setBackground path, just as bitmapFinishListener is read only by setImage;
     * each path fires its listener's onStart on entry.
     */
    private OnBackgroundFinishListener backgroundFinishListener;

    // 图片下载任务
    private XnImageTask currentTask;
    /**
     * Address the next setImage or setBackground call loads; those methods check and look up this
     * field rather than the WebImage they receive, so a direct setImage call relies on it having
     * been set first, as every setImageUrl overload does.
     */
    String url = null;

    public XnImageView(Context context) {
        super(context);
    }

    public XnImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XnImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Plain download with no loading or fallback resource; for a null or empty URL the listener
     * then gets onStart without a matching onfinish.
     */
    public void setImageUrl(String imageUrl) {
        url = imageUrl;
        setImage(new WebImage(imageUrl));
    }

    public void setImageUrl(String imageUrl, Integer fallbackResource) {
        url = imageUrl;
        setImage(new WebImage(imageUrl), fallbackResource);
    }

    public void setImageUrl(String imageUrl, Integer fallbackResource,
            Integer loadingResource) {
        url = imageUrl;
        setImage(new WebImage(imageUrl), fallbackResource, loadingResource);
    }

    /**
     * autoRotate is only passed on to the WebImage constructor; its effect is decided there.
     */
    public void setImageUrl(String imageUrl, Integer fallbackResource,
            Integer loadingResource, boolean autoRotate) {
        url = imageUrl;
        setImage(new WebImage(imageUrl, autoRotate), fallbackResource,
                loadingResource);
    }

    public void setImageUrl(String imageUrl, String nativePic) {
        url = imageUrl;
        // A non-null local path takes precedence: it is decoded synchronously on the calling
        // thread and no download starts. url is still recorded. Listeners are not notified on this
        // path.
        // a pending download would later cover the local picture
        cancelCurrentTask();
        if (nativePic != null)
            setImageBitmap(BitmapFactory.decodeFile(nativePic));
        else {
            setImage(new WebImage(imageUrl));
        }
    }

    public void setImageUrl(String imageUrl, Integer fallbackResource, String nativePic) {
        url = imageUrl;
        // a pending download would later cover the local picture
        cancelCurrentTask();
        if (nativePic != null)
            setImageBitmap(BitmapFactory.decodeFile(nativePic));
        else {
            setImage(new WebImage(imageUrl), fallbackResource);
        }
    }

    public void setImageUrl(String imageUrl, Integer fallbackResource, Integer loadingResource,
            String nativePic) {
        url = imageUrl;
        // a pending download would later cover the local picture
        cancelCurrentTask();
        if (nativePic != null)
            setImageBitmap(BitmapFactory.decodeFile(nativePic));
        else {
            setImage(new WebImage(imageUrl), fallbackResource, loadingResource);
        }
    }

    public void setImageUrl(String imageUrl, Integer fallbackResource,
            Integer loadingResource, boolean autoRotate, String nativePic) {
        url = imageUrl;
        // a pending download would later cover the local picture
        cancelCurrentTask();
        if (nativePic != null)
            setImageBitmap(BitmapFactory.decodeFile(nativePic));
        else {
            setImage(new WebImage(imageUrl, autoRotate), fallbackResource,
                    loadingResource);
        }
    }

    /**
     * 根据url下载image
     * 
     * @param webImage
     */
    public void setImage(final WebImage webImage) {
        setImage(webImage, null, null);
    }

    /**
     * 根据url下载image
     * 
     * @param webImage
     * @param fallbackResource
     */
    public void setImage(final WebImage webImage, final Integer fallbackResource) {
        // The fallback doubles as the loading placeholder, e.g. setImage(img, R.drawable.x) shows
        // x during the download and again if it yields no bitmap.
        setImage(webImage, fallbackResource, fallbackResource);
    }

    /** drops the download still pending for this view, so it cannot show its image later */
    private void cancelCurrentTask() {
        // The field is nulled after cancel, so a task is cancelled through this view at most once;
        // it is not cleared when a task completes, so the next request also calls cancel on a task
        // that has already finished.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    /**
     * 根据url下载image
     * 
     * @param webImage
     * @param fallbackResource
     * @param loadingResource
     */
    public void setImage(final WebImage webImage, final Integer fallbackResource,
            final Integer loadingResource) {
        // onStart fires before anything else, even when the request is then answered from the
        // cache or skipped for an empty URL.
        if (null != bitmapFinishListener) {
            bitmapFinishListener.onStart();
        }

        cancelCurrentTask();

        // With no URL only the loading resource is shown, and onfinish fires only when that
        // resource is non-null.
        if (null == url || url.length() < 1) {
            if (null != loadingResource) {
                setImageResource(loadingResource);
               if( null != bitmapFinishListener){
                bitmapFinishListener.onfinish();
               }
            }

            return;
        }

        // A null shared cache is replaced by a fresh local WebImageCache for this lookup only; it
        // is not stored back into WebImage.cacheMgr.
        WebImageCache cache = WebImage.cacheMgr;
        if (null == cache) {
            cache = new WebImageCache();
        }
        Bitmap cacheImage = cache.get(url);

        // A cache hit is applied synchronously on the calling thread and no task is created, so
        // currentTask stays null.
        if (cacheImage != null) {
            this.setImageBitmap(cacheImage);
          if( null != bitmapFinishListener){
            bitmapFinishListener.onfinish();
          }
            return;
        }

        // Placeholder shown while the download runs; the completion handler replaces it with the
        // bitmap or the fallback, or leaves it if both are null.
        if (null != loadingResource) {
            setImageResource(loadingResource);
        }

        // 开始一个新的下载线程
        currentTask = new XnImageTask(webImage);
        // The handler captures this call's fallbackResource; whether a cancelled task still calls
        // it depends on XnImageTask.cancel.
        currentTask
                .setOnCompleteHandler(new XnImageTask.OnCompleteHandler() {
                    @Override
                    public void onComplete(Bitmap image) {
                        if (null != image) {
                            XnImageView.this.setImageBitmap(image);
                        } else if (null != fallbackResource) {
                            setImageResource(fallbackResource);
                        }

                        if (null != bitmapFinishListener) {
                            bitmapFinishListener.onfinish();
                        }
                    }

                });
        // The view changes only once one of the three shared threads picks the task up and it
        // completes.
        threadPool.execute(currentTask);
    }

    /**
     * 根据url下载image
     * 
     * @param imageUrl
     */
    public void setBackgroundUrl(String imageUrl) {
        // The background variants mirror setImageUrl but paint the view's background, leaving the
        // foreground image as it is.
        url = imageUrl;
        setBackground(new WebImage(imageUrl));
    }

    /**
     * 根据url下载image
     * 
     * @param imageUrl
     * @param fallbackResource
     */
    public void setBackgroundUrl(String imageUrl, Integer fallbackResource) {
        url = imageUrl;
        setBackground(new WebImage(imageUrl), fallbackResource);
    }

    /**
     * 根据url下载image
     * 
     * @param imageUrl
     * @param fallbackResource
     * @param loadingResource
     */
    public void setBackgroundUrl(String imageUrl, Integer fallbackResource,
            Integer loadingResource) {
        url = imageUrl;
        setBackground(new WebImage(imageUrl), fallbackResource,
                loadingResource);
    }

    public void setBackgroundUrl(String imageUrl, Integer fallbackResource,
            Integer loadingResource, boolean autoRotate) {
        url = imageUrl;
        setBackground(new WebImage(imageUrl, autoRotate), fallbackResource,
                loadingResource);
    }

    /**
     * 根据url下载image
     * 
     * @param webImage
     */
    public void setBackground(final WebImage webImage) {
        setBackground(webImage, null, null);
    }

    /**
     * 根据url下载image
     * 
     * @param webImage
     * @param fallbackResource
     */
    public void setBackground(final WebImage webImage, final Integer fallbackResource) {
        setBackground(webImage, fallbackResource, fallbackResource);
    }

    /**
     * 根据url下载image
     * 
     * @param webImage
     * @param fallbackResource
     * @param loadingResource
     */
    public void setBackground(final WebImage webImage,
            final Integer fallbackResource, final Integer loadingResource) {

        if (null != backgroundFinishListener) {
            backgroundFinishListener.onStart();
        }
        cancelCurrentTask();

        if (null == url || url.equals("")) {
            if (null != loadingResource) {
                setBackgroundResource(loadingResource);
                if( null != backgroundFinishListener){
                backgroundFinishListener.onfinish();
                }
            }
            return;
        }

        // Unlike setImage, the immediate check asks the WebImage for its bitmap instead of looking
        // the url field up in WebImage.cacheMgr, and it runs on the calling thread before any task
        // is queued.
        Bitmap cacheImage = webImage.getBitmap();
        if (null != cacheImage)
        {
            this.setBackgroundDrawable(new BitmapDrawable(cacheImage));
          if( null != backgroundFinishListener){
            backgroundFinishListener.onfinish();
          }
            return;
        }

        if (null != loadingResource) {
            setBackgroundResource(loadingResource);
        }

        // 开始一个新的下载线程
        currentTask = new XnImageTask(webImage);

        currentTask
                .setOnCompleteHandler(new XnImageTask.OnCompleteHandler() {
                    @Override
                    public void onComplete(Bitmap image) {
                        if (null != image) {
                            setBackgroundDrawable(new BitmapDrawable(image));
                        } else if (null != fallbackResource) {
                            setBackgroundResource(fallbackResource);
                        }

                        if (null != backgroundFinishListener) {
                            backgroundFinishListener.onfinish();
                        }
                    }

                });
        threadPool.execute(currentTask);
    }

    /**
     * Cancels all pending image download tasks
     */
    public static void cancelAllTasks() {
        // shutdownNow drops the queued tasks of every view and interrupts running ones, and the
        // fresh pool lets later requests run; the views' currentTask fields are not cleared, so
        // their next load still calls cancel on the old task.
        threadPool.shutdownNow();
        threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
    }

    /**
     * bitmap 下载完成接口
     * 
     * @param l
     */
    public void setOnfinishListener(OnBitmapFinishListener l) {
        // Replaces any earlier listener; downloads already queued also report to the new one,
        // since their handlers read the field only when they complete.
        bitmapFinishListener = l;
    }

    /**
     * background 下载完成接口
     * 
     * @param l
     */
    public void setOnBackgroundFinishListener(OnBackgroundFinishListener l) {
        backgroundFinishListener = l;
    }

    /**
     * 完成下载接口：在这里处理加载完成之后要显示的内容
     */
    public interface OnBitmapFinishListener {
        /**
         * Called after the image is applied from the cache, from a finished download, or from the
         * loading resource when the URL is empty.
         */
        void onfinish();

        void onStart();
    }

    /**
     * Same contract as OnBitmapFinishListener, but fired only by the setBackground path.
     */
    public interface OnBackgroundFinishListener {
        void onfinish();

        void onStart();
    }

}

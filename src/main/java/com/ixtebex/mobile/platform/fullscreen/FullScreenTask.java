/*
 * Loads one promoted game and its image in the background so that both popup views are ready
 * before they are needed. doInBackground calls loader.load() and picks the landscape image variant
 * if needed. It then fills FullScreenHolder's bitmaps from the image cache or a download, and
 * returns the game only if a bitmap was obtained. onPostExecute builds both views on the UI thread
 * and notifies the status listener, or clears the cached game on failure.
 */
package com.ixtebex.mobile.platform.fullscreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtebex.mobile.platform.AdManager;
import com.ixtebex.mobile.platform.net.HttpUtil;
import com.ixtebex.mobile.platform.storage.CacheStorage;

import org.apache.http.NameValuePair;

/**
 * job: 加载全屏游戏及其图片，给small, big绘制提早准备
 */
public class FullScreenTask extends AsyncTask<NameValuePair, String, FullScreenGame> {
    private FullScreenLoader loader;
    private boolean cancelled = false;

    private Activity activity = null;

    /**
     * The activity comes from AdManager at construction; if it is null, loadGame does nothing and
     * the task ends with no game.
     */
    public FullScreenTask() {
        activity = AdManager.getActivity();
        loader = new FullScreenNetLoader(activity);
    }

    @Override
    protected FullScreenGame doInBackground(NameValuePair... pairs) {
        return loadGame(pairs);
    }

    @Override
    protected void onPostExecute(FullScreenGame game) {
        showResult(game);
    }

    protected FullScreenGame loadGame(NameValuePair... pairs) {
        FullScreenGame game = null;
        if (activity != null) {
            try {
                Log.i("FullScreen", "get full screen game");
                FullScreenGame loaded = loader.load();

                if (loaded != null) {
                    Log.i("FullScreen", "get full screen image " + loaded.imageUrl);
                    useLargeImage(loaded);                                                //适配图片尺寸
                    CacheStorage cacheStorage = CacheStorage.getInstance(activity);     //获取cachestorage的实例
                    // The cache is keyed by the URL after useLargeImage, so landscape and portrait
                    // images are stored under separate keys.
                    if (cacheStorage.exists(loaded.imageUrl)) {                                //本地已经存在
                        FullScreenHolder.fullBitmap = cacheStorage.readBitmap(loaded.imageUrl);
                        FullScreenHolder.smallBitmap = cacheStorage.readBitmap(loaded.imageUrl);
                    } else {                                                                //本地没有缓存
                        Log.d("imageURI", loaded.imageUrl);
                        byte[] data = HttpUtil.downloadImage(loaded.imageUrl);                    //net http下载
                        if (data != null) {
                            cacheStorage.write(loaded.imageUrl, data);
                            // Decoding twice gives the two views separate Bitmap objects, so
                            // onCancelled can recycle fullBitmap without touching smallBitmap.
                            FullScreenHolder.fullBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            FullScreenHolder.smallBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }
                    }

                    // fullscreen 图片无法加载
                    if (FullScreenHolder.fullBitmap == null) {
                        Log.w("FullScreen", "image can not be ready");
                    } else {
                        // Only a non-null fullBitmap lets the game through; smallBitmap is not
                        // checked.
                        game = loaded;
                    }
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        return game;
    }

    /**
     * Runs on the UI thread. A game produces status 0 "FullScreenReady" after both views are
     * stored in FullScreenHolder, and a set cancelled flag produces status -1. A null game clears
     * the cached JSON and returns without notifying anyone.
     */
    protected void showResult(FullScreenGame game) {
        int nType = -1;
        String strMsg = "";
        if (cancelled) {
            strMsg = "FullScreenTask has cancelled!";
        } else if (game != null) {
            strMsg = "FullScreenReady";
            nType = 0;

            FullScreenHolder.fullView = new FullScreenView(activity, game, FullScreenHolder.fullBitmap);
            FullScreenHolder.smallView = new FullScreenSmallView(activity, game, FullScreenHolder.smallBitmap);
        } else {
            loader.clearCache();
            return;
        }

        if (FullScreenHolder.statusListener != null) {
            FullScreenHolder.statusListener.onStatus(strMsg, nType);
        }
    }

    /**
     * Runs instead of onPostExecute once cancel has been called; it drops the full view and
     * recycles its bitmap, leaving the small view and bitmap in place.
     */
    @Override
    protected void onCancelled() {
        FullScreenHolder.fullView = null;
        if (FullScreenHolder.fullBitmap != null && !FullScreenHolder.fullBitmap.isRecycled()) {
            FullScreenHolder.fullBitmap.recycle();
        }

        FullScreenHolder.fullBitmap = null;
        super.onCancelled();
    }

    /**
     * In landscape only, inserts "_l" before a final .jpg or .png, so img/a.jpg becomes
     * img/a_l.jpg; the $ anchor limits the change to the end of the URL.
     */
    private void useLargeImage(FullScreenGame game) {
        if (Configuration.ORIENTATION_LANDSCAPE == AdManager.getOrientation()) {
            if (game.imageUrl.endsWith(".jpg")) {
                game.imageUrl = game.imageUrl.replaceAll("\\.jpg$", "_l.jpg");
            }
            if (game.imageUrl.endsWith(".png")) {
                game.imageUrl = game.imageUrl.replaceAll("\\.png$", "_l.png");
            }
        }
    }

    /**
     * Unless the task has already finished, calls cancel(false), which lets a running load
     * complete without interruption.
     */
    public void cancelTask() {
        cancelled = true;
        if (getStatus() != AsyncTask.Status.FINISHED) {
            cancel(false);
        }
    }
}

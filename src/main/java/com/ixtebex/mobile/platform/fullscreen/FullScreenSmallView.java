/*
 * Shows the promoted game's image as a centred, animated popup over the whole screen, optionally
 * above a mask layer. The caller builds it hidden, then calls prepare to inflate and size the
 * dm_fullscreen_small layout, then calls show to attach it to the activity. prepare also computes
 * the close and click rectangles that onTouchEvent tests. A click records "hasclicked", opens the
 * store page and reports through AdManager's handler, while close and Back only send a message to
 * that handler.
 */
package com.ixtebex.mobile.platform.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtebex.mobile.platform.AdManager;
import com.ixtebex.mobile.platform.Analytics;
import com.ixtebex.mobile.platform.storage.PrefsStore;

/**
 * 显示xml
 */
public class FullScreenSmallView extends RelativeLayout {
    private Bitmap bitmap = null;

    private Activity activity;
    private FullScreenGame game;

    private DisplayMetrics metrics;

    /**
     * prepare sets both rectangles in the view's own coordinates. These match screen coordinates
     * because show attaches the view at full screen size and centred.
     */
    private Rect closeRect;
    private Rect clickRect;

    private boolean hasClicked = false;
    /**
     * Set from prepare's hide argument; it decides both whether the mask image is shown and how
     * touches are handled.
     */
    private boolean maskHidden = false;

    public FullScreenSmallView(Activity activity, FullScreenGame game, Bitmap bitmap) {
        super(activity);
        this.activity = activity;
        this.game = game;
        this.bitmap = bitmap;

        // Uses AdManager's shared metrics when available, otherwise reads the default display's
        // size.
        if(AdManager.getMetrics() == null) {
            metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics = AdManager.getMetrics();
        }
        // Focus lets onKeyDown and onKeyUp receive the Back key.
        setFocusableInTouchMode(true);
        requestFocus();
        setVisibility(View.GONE);

    }

    /**
     * percentage and mask are percents of the screen size for the image box and the mask box. Both
     * keep the bitmap's aspect ratio by scaling one side by w/h or h/w. Returns this so calls can
     * be chained.
     */
    public FullScreenSmallView prepare(int percentage, int mask, boolean hide) {
        maskHidden = hide;

        View view = null;
        try {
			// Clearing earlier children lets prepare run again without stacking layouts.
			removeAllViews();

            String packageName = activity.getPackageName();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(activity.getResources().getIdentifier("dm_fullscreen_small", "layout", packageName), null);

            if (maskHidden) {
            	ImageView maskView = (ImageView) view.findViewById(activity.getResources().getIdentifier("dm_fullscreen_mask", "id", packageName));
            	maskView.setVisibility(GONE);
            }
            
            RelativeLayout rl = (RelativeLayout) view.findViewById(activity.getResources().getIdentifier("dm_fullscreen_relativelayout", "id", packageName));

            ImageView fullImage = (ImageView) view.findViewById(activity.getResources().getIdentifier("dm_fullscreen_image", "id", packageName));
            // 设置图片
            fullImage.setBackgroundDrawable(new BitmapDrawable(bitmap));

            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(activity.getResources().getIdentifier("dm_fullscreen_imagelayout", "id", packageName));
            int layoutWidth = 0;
            int layoutHeight = 0;

            float w = ((float)bitmap.getWidth())/ ((float)metrics.widthPixels);
            float h = ((float)bitmap.getHeight()) / ((float)metrics.heightPixels);
            Log.e("metrics", "wp: " + metrics.widthPixels + ", hp: " + metrics.heightPixels + ", w: " + w + ", h: " + h);
            if(w != 0 && h != 0) {
                // Example: on a 1080x1920 screen with a 540x1920 bitmap and percentage 80, w=0.5
                // and h=1.0. So width=(1080*80/100)*0.5=432 and height=1920*80/100=1536; the
                // integer product is divided by 100 before the float ratio is applied.
                if (w < h) {
                    layoutWidth = (int) (metrics.widthPixels * percentage / 100 * w / h);
                    layoutHeight = metrics.heightPixels * percentage / 100;
                } else {
                    layoutWidth = metrics.widthPixels * percentage / 100;
                    layoutHeight = (int) (metrics.heightPixels * percentage / 100 * h / w);
                }
            } else {
                // A zero ratio means an empty bitmap side, so the box simply takes the percentage
                // of each screen side.
                layoutWidth = metrics.widthPixels * percentage / 100;
                layoutHeight = metrics.heightPixels * percentage / 100;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageLayout.setLayoutParams(params);// 使设置好的布局参数应用到dm_fullscreen_imagelayout
            // x and y offset the centred box from the screen's top-left corner; continuing the
            // example, x=(1080-432)/2=324 and y=(1920-1536)/2=192.
            int x = (metrics.widthPixels - layoutWidth) / 2;
            // The close area is the top fifth of the box's right fifth, here (669,192)-(756,499).
            // The click area is the whole box, (324,192)-(756,1728), which contains the close
            // area, so onTouchEvent tests close first.
            int y = (metrics.heightPixels - layoutHeight) / 2;
            // 关闭按钮
            closeRect = new Rect(layoutWidth * 4 / 5 + x, y, x
					+ layoutWidth, y + layoutHeight / 5);
            // 点击区域
            clickRect = new Rect(x, y, layoutWidth + x,
                    y + layoutHeight);

            // The mask box repeats the same aspect-ratio sizing with the mask percent; it does not
            // change the touch rectangles.
            RelativeLayout frameLayout =(RelativeLayout) view.findViewById(activity.getResources().getIdentifier("dm_fullscreen_framelayout", "id", packageName));
            if(w != 0 && h != 0) {
                if (w < h) {
                    layoutWidth = (int) (metrics.widthPixels * mask / 100 * w / h);
                    layoutHeight = metrics.heightPixels * mask / 100;
                } else {
                    layoutWidth = metrics.widthPixels * mask / 100;
                    layoutHeight = (int) (metrics.heightPixels * mask / 100 * h / w);
                }
            } else {
                layoutWidth = metrics.widthPixels * mask / 100;
                layoutHeight = metrics.heightPixels * mask / 100;
            }
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            frameLayout.setLayoutParams(params1);

            // Fades in from transparent and grows from a tenth of full size around the parent's
            // centre over 500 ms, on the outer relative layout.
            AlphaAnimation alphaAni = new AlphaAnimation(0, 1);
            ScaleAnimation scaleAni = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(alphaAni);
            animSet.addAnimation(scaleAni);
            animSet.setDuration(500);
            rl.startAnimation(animSet);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("FullScreenSmall", "Exception status: dm_fullscreen_small view="+view);
        } catch (OutOfMemoryError ex) {
			ex.printStackTrace();
            Log.e("FullScreenSmall", "OutOfMemoryError status: dm_fullscreen_small view="+view);
			throw ex;
		}

        addView(view);
        return this;
    }

    /**
     * Posts to the UI thread because views may only be attached there. Each call attaches this
     * view to the activity at full screen size and logs an Appear event.
     */
    public void show() {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                    FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels, Gravity.CENTER);
                    activity.addContentView(FullScreenSmallView.this, rl);
                    Analytics.trackEvent(2, game.packageName, "Appear", "FullScreen_Small_" + game.packageName, false);
                }
            });
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * With the mask shown, every non-UP event is consumed so the view receives the matching
     * ACTION_UP, and it acts on the release; an UP outside both rectangles returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!maskHidden) {
        	if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isInside(event, closeRect)) {
                    if (AdManager.getActivity() != null) {
                        AdManager.getHandler(activity).sendEmptyMessage(16);
                    }
                    return true;
                } else if (isInside(event, clickRect)) {
                    hasClicked = true;
                    PrefsStore.getInstance(activity).putBoolean("hasclicked", hasClicked);     //将hasClicked存放到preference
                    try {
                        if (FullScreenHolder.closeHandler != null) {
                            FullScreenHolder.closeHandler.onHide();
                        }

                        Uri uri = Uri.parse(game.getMarketUrl() + "&referrer=utm_source%3DFS_"
                                + Analytics.getChannel());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(it);

                        AdManager.getHandler(activity).sendEmptyMessage(16);

                    } catch (Exception ex) {
                        Toast.makeText(activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }

                    Analytics.trackEvent(2, game.packageName, "Clicks", "FullScreen_Small_" + game.packageName, false);
                    AdManager.getHandler(activity).sendEmptyMessage(1);
                    return true;
                }
            } else {
                return true;
            }
        } else if (maskHidden) {
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isInside(event, closeRect)) {
                    AdManager.getHandler(activity).sendEmptyMessage(16);
                    return true;
                } else if (isInside(event, clickRect)) {
					hasClicked = true;
					PrefsStore.getInstance(activity).putBoolean("hasclicked",
							hasClicked);
					try {
						if (FullScreenHolder.closeHandler != null) {
							FullScreenHolder.closeHandler.onHide();
						}

                        Uri uri = Uri.parse(game.getMarketUrl() + "&referrer=utm_source%3DFS_"
                                + Analytics.getChannel());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(it);

						AdManager.getHandler(activity)
								.sendEmptyMessage(16);
					} catch (Exception ex) {
						Toast.makeText(activity,
								"Open Android Market Failed ... ",
								Toast.LENGTH_SHORT).show();
						ex.printStackTrace();
					}

					Analytics.trackEvent(2, game.packageName, "Clicks", "FullScreen_Small_" + game.packageName, false);
					AdManager.getHandler(activity).sendEmptyMessage(1);
					return true;
                }
            }
		}
        return false;
    }

    /**
     * Back acts on release, sending message 16 when AdManager has an activity; onKeyDown consumes
     * the press so the activity never sees Back while this view has focus.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && AdManager.getActivity() != null) {
			AdManager.getHandler(activity).sendEmptyMessage(16);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Strict comparisons leave points exactly on an edge outside the rectangle.
     */
    private boolean isInside(MotionEvent event, Rect rect) {
        return event.getX() > rect.left && event.getX() < rect.right && event.getY() > rect.top && event.getY() < rect.bottom;
    }

}

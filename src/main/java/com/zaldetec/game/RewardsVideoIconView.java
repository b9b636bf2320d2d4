/*
 * Icon that shows a rewarded video ad from the Mobile Ads rewarded video instance when tapped. The
 * constructor's touch listener passes events to handleTouch. For the view with id
 * main_reward_video_icon this happens only while GameRunActivity.canPlay is set; views with any
 * other id always pass them on. A down followed by an up triggers the ad, or a long toast when no
 * ad is loaded. The drawn image comes from the highlighted flag set by callers, not from touches.
 */
package com.zaldetec.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

class RewardsVideoIconView extends View {

    Paint paint;

    Bitmap upBitmap, downBitmap, currentBitmap;

    boolean highlighted;

    Rect srcRect = new Rect();

    Rect dstRect = new Rect();

    final String comingSoonMessage = "The video is coming soon, please check back later.";

    /**
     * Set on a down and cleared on an up or a cancel, so an up without a matching down here shows
     * nothing.
     */
    boolean touchStarted = false;

    public RewardsVideoIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.main_reward_video_icon) {
                    if (GameRunActivity.canPlay) {
                        handleTouch(event);
                    }
                } else {
                    handleTouch(event);
                }
                // Every event is consumed, even when canPlay blocks the main icon.
                return true;
            }
        });
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStarted = true;
                break;
            case MotionEvent.ACTION_UP:
                if (touchStarted) {
                    RewardedVideoAd rewarded = MobileAds.getRewardedVideoAdInstance(
                            getContext());
                    if (rewarded != null && rewarded.isLoaded()) {
                        rewarded.show();
                    } else {
                        Toast.makeText(getContext().getApplicationContext(), comingSoonMessage, Toast.LENGTH_LONG).show();
                    }
                }
                touchStarted = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchStarted = false;
                break;
        }
    }

    public void setBitmaps(Bitmap upBitmap, Bitmap downBitmap) {
        this.upBitmap = upBitmap;
        this.downBitmap = downBitmap;
    }


    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only highlighted decides the pressed look. Neither setter calls invalidate, so a change
        // shows on the next draw.
        if (highlighted)
            currentBitmap = downBitmap;
        else
            currentBitmap = upBitmap;

        if (currentBitmap != null && !currentBitmap.isRecycled()) {

            // srcRect and dstRect are reused on every draw instead of being allocated each frame.
            srcRect.set(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
            dstRect.set(0, 0, getWidth(), getHeight());

            canvas.drawBitmap(currentBitmap, srcRect, dstRect, paint);
        }
    }

}

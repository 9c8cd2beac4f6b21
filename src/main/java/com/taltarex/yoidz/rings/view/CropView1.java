/*
 * Provides a second trimming bar in which a top band and a bottom band span the kept range between
 * the two handles, instead of overlays on each side. Each drag clamps its handle between the
 * bounds recorded by refreshView and the other handle, refreshArea moves both bands to follow, and
 * the positions are scaled into start and end times for the Listener. Touch down asks the
 * grandparent not to intercept, so a scrolling container does not take over the drag. refreshView
 * acts only once per instance, guarded by mIsRefreshView, and any call to setListener after the
 * first resets through setDuration.
 */
package com.taltarex.yoidz.rings.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltarex.yoidz.rings.R;

/**
 * 裁剪view
 */

public class CropView1 extends FrameLayout {

    private static final String TAG = CropView1.class.getSimpleName();

    /**
     * Bands above and below the music image whose x and width mark the kept range. Their colour
     * comes from setViewColor.
     */
    private View mMusicTop;
    private View mMusicBottom;
    private ImageView mCropMusic;
    private ImageView mCropLeft;
    private ImageView mCropRight;

    private float mLastLeftX;
    private float mLastRightX;

    // 裁剪框左边位置
    private float mLeftCutX;
    // 裁剪框右边位置
    private float mRightCutX;

    private Listener mListener;
    /**
     * The value -1 means setListener has not run yet. Times are reported only while this value is
     * positive.
     */
    private int mDuration = -1;

    private int mStartTime;
    private int mEndTime;
    /**
     * Set at the end of the first refreshView, so the bounds and the band layout are captured once
     * and later calls return at once.
     */
    private boolean mIsRefreshView = false;

    public interface Listener {
        void onUpdateTime(int startTime, int endTime);
    }

    public CropView1(Context context) {
        this(context, null);
    }

    public CropView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_crop1, this);
        mCropMusic = findViewById(R.id.iv_crop_music);
        mCropLeft = findViewById(R.id.iv_crop_left);
        mCropRight = findViewById(R.id.iv_crop_right);
        mMusicTop = findViewById(R.id.v_music_top);
        mMusicBottom = findViewById(R.id.v_music_bottom);

        initEvent();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        mCropLeft.setOnTouchListener((v, event) -> {
            float x = event.getX();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    // getParent().getParent() is the grandparent. Any exception from this chain,
                    // such as a null parent, is caught and printed, and the touch carries on.
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLastLeftX = x;
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                float moveX = x - mLastLeftX;
                // The handle is clamped between mLeftCutX and the point where its right edge meets
                // the right handle.
                if(mCropLeft.getX() + moveX < mLeftCutX) {
                    mCropLeft.setX(mLeftCutX);
                } else {
                    mCropLeft.setX(Math.min(mCropLeft.getX() + moveX, mCropRight.getX() - mCropLeft.getWidth()));
                }

                refreshArea();

                if (mListener != null && mDuration > 0) {
                    // For example, with mRightCutX 500, x 100 and duration 20000, the start time
                    // is 100/500*20000 = 4000.
                    mStartTime = mCropLeft.getX() == 0 ? 0 : (int) (mCropLeft.getX() / mRightCutX * mDuration);
                    mListener.onUpdateTime(mStartTime, mEndTime);
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        });
        mCropRight.setOnTouchListener((v, event) -> {
            float x = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLastRightX = x;
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                float moveX = x - mLastRightX;
                // The handle is clamped between the left handle's right edge and mRightCutX.
                if(mCropRight.getX() + moveX > mRightCutX) {
                    mCropRight.setX(mRightCutX);
                } else {
                    mCropRight.setX(Math.max(mCropRight.getX() + moveX, mCropLeft.getX() + mCropLeft.getWidth()));
                }

                refreshArea();

                if (mListener != null && mDuration > 0) {
                    // For example, with mRightCutX 500, the handle at 400 and duration 20000, the
                    // end time is 20000 - 100/500*20000 = 16000.
                    mEndTime = mCropRight.getX() == mRightCutX ? mDuration : (int) (mDuration - ((mRightCutX - mCropRight.getX()) / mRightCutX * mDuration));
                    mListener.onUpdateTime(mStartTime, mEndTime);
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        });
    }

    /**
     * Sizes both bands to the gap between the two handles' x values and moves them to start at the
     * left handle's centre. For example, a left handle at 40 and a right handle at 240, with
     * handle width 40, give width 200 starting at x 60.
     */
    private void refreshArea() {
        int width = (int) (mCropRight.getX() - mCropLeft.getX()); // 音频宽度
        float x = mCropLeft.getX() + mCropLeft.getWidth() / 2.0f;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMusicTop.getLayoutParams();
        layoutParams.width = width;
        mMusicTop.setLayoutParams(layoutParams);
        mMusicTop.setX(x);

        layoutParams = (RelativeLayout.LayoutParams) mMusicBottom.getLayoutParams();
        layoutParams.width = width;
        mMusicBottom.setLayoutParams(layoutParams);
        mMusicBottom.setX(x);
    }

    public void setViewColor(int color) {
        mMusicTop.setBackgroundColor(color);
        mMusicBottom.setBackgroundColor(color);
    }

    public void setCropMusicResource(int resId) {
        mCropMusic.setImageResource(resId);
    }

    public void setCropLeftResource(int resId) {
        mCropLeft.setImageResource(resId);
    }

    public void setCropRightResource(int resId) {
        mCropRight.setImageResource(resId);
    }

    public void setListener(int duration, Listener listener) {
        // The first call stores the duration, the end time and the listener. Any later call
        // ignores the listener argument and resets through setDuration.
        if(mDuration == -1) {
            mDuration = duration;
            mEndTime = duration;
            mListener = listener;
        } else {
            setDuration(duration);
        }
    }

    /**
     * Resets the times to the full range, widens both bands to mRightCutX and places them at half
     * a handle width, as refreshView does. It then returns the handles to their bounds.
     */
    private void setDuration(int duration) {
        mDuration = duration;
        mStartTime = 0;
        mEndTime = duration;
        mLastLeftX = 0;
        mLastRightX = 0;
        // Here padding is a full handle width. Only half of it is used, as the bands' starting x.
        int padding = mCropLeft.getWidth();
        int width = (int) mRightCutX;

        ViewGroup.LayoutParams layoutParams = mMusicTop.getLayoutParams();
        layoutParams.width = width;
        mMusicTop.setLayoutParams(layoutParams);
        mMusicTop.setX(padding / 2.0f);

        layoutParams = mMusicBottom.getLayoutParams();
        layoutParams.width = width;
        mMusicBottom.setLayoutParams(layoutParams);
        mMusicBottom.setX(padding / 2.0f);
        mCropLeft.setX(mLeftCutX);
        mCropRight.setX(mRightCutX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The strip's width, so the end handle beside the music image stays inside the view.
        int width = getChildAt(0).getMeasuredWidth();
        int height = mCropLeft.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    /**
     * cropMusic刷新后调用
     */
    public void refreshView() {
        // After the first call, later calls keep the bounds and band layout captured then, even if
        // the layout changes.
        if(mIsRefreshView) {
            return;
        }

        // A full handle width becomes both margins of the music image, leaving room for a handle
        // on each side.
        int padding = mCropLeft.getWidth();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCropMusic.getLayoutParams();
        layoutParams.setMarginStart(padding);
        layoutParams.setMarginEnd(padding);
        mCropMusic.setLayoutParams(layoutParams);

        // The handles' current x becomes the drag bounds, so the handles must already be laid out
        // when this runs.
        mLeftCutX = mCropLeft.getX();
        mRightCutX = mCropRight.getX();

        int width = (int) mRightCutX;
        Log.i(TAG, "mLeftCutX=" + mLeftCutX + ", mRightCutX=" + mRightCutX);

        layoutParams = (RelativeLayout.LayoutParams) mMusicTop.getLayoutParams();
        layoutParams.width = width;
        mMusicTop.setLayoutParams(layoutParams);
        // The bands start at half a handle width, which is the left handle's centre when that
        // handle sits at x 0, matching refreshArea.
        mMusicTop.setX(padding / 2.0f);

        layoutParams = (RelativeLayout.LayoutParams) mMusicBottom.getLayoutParams();
        layoutParams.width = width;
        mMusicBottom.setLayoutParams(layoutParams);
        mMusicBottom.setX(padding / 2.0f);

        mIsRefreshView = true;
    }
}

/*
 * Provides a horizontal trimming bar over a music image. Two handle images are dragged along x, an
 * overlay widens from each side over the trimmed part, and the handle positions are turned into
 * start and end times for a Listener. refreshView must run once the handles are laid out, because
 * it stores their x as mLeftCutX and mRightCutX. Every drag is clamped to those bounds and every
 * time is scaled against mRightCutX. setListener supplies the duration, and any call after the
 * first resets both handles and both times through setDuration.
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

public class CropView extends FrameLayout {

    private static final String TAG = CropView.class.getSimpleName();

    /**
     * These overlays cover the part to the left of the start handle and the part to the right of
     * the end handle.
     */
    private View mMusicLeft;
    private View mMusicRight;
    private ImageView mCropMusic;
    private ImageView mCropLeft;
    private ImageView mCropRight;

    /**
     * Holds the touch x at ACTION_DOWN, in the handle's own coordinates. Each move is measured as
     * an offset from it.
     */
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

    /**
     * Start and end of the kept range, in the same unit as the duration passed to setListener.
     */
    private int mStartTime;
    private int mEndTime;

    public interface Listener {
        void onUpdateTime(int startTime, int endTime);
    }

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_crop, this);
        mCropMusic = findViewById(R.id.iv_crop_music);
        mCropLeft = findViewById(R.id.iv_crop_left);
        mCropRight = findViewById(R.id.iv_crop_right);
        mMusicLeft = findViewById(R.id.v_music_left);
        mMusicRight = findViewById(R.id.v_music_right);

        initEvent();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        mCropLeft.setOnTouchListener((v, event) -> {
            float x = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastLeftX = x;
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                // The left handle can never go left of mLeftCutX, and it can never move past the
                // point where its right edge meets the right handle.
                float moveX = x - mLastLeftX;
                if(mCropLeft.getX() + moveX < mLeftCutX) {
                    mCropLeft.setX(mLeftCutX);
                } else {
                    mCropLeft.setX(Math.min(mCropLeft.getX() + moveX, mCropRight.getX() - mCropLeft.getWidth()));
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMusicLeft.getLayoutParams();
                // The left overlay's width is set to the handle's current x.
                layoutParams.width = (int) mCropLeft.getX();
                mMusicLeft.setLayoutParams(layoutParams);

                if (mListener != null && mDuration > 0) {
                    // The start time scales x over mRightCutX. For example, with mRightCutX 600, x
                    // 150 and duration 30000, the result is 150/600*30000 = 7500. An x of exactly
                    // 0 gives exactly 0.
                    mStartTime = mCropLeft.getX() == 0 ? 0 : (int) (mCropLeft.getX() / mRightCutX * mDuration);
                    mListener.onUpdateTime(mStartTime, mEndTime);
                }
            }
            return true;
        });
        mCropRight.setOnTouchListener((v, event) -> {
            float x = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mLastRightX = x;
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                float moveX = x - mLastRightX;
                // This mirrors the left handle: it never passes mRightCutX and never overlaps the
                // left handle plus that handle's width.
                if(mCropRight.getX() + moveX > mRightCutX) {
                    mCropRight.setX(mRightCutX);
                } else {
                    mCropRight.setX(Math.max(mCropRight.getX() + moveX, mCropLeft.getX() + mCropLeft.getWidth()));
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMusicRight.getLayoutParams();
                // The right overlay spans from the handle to the end of the music image's width.
                layoutParams.width = (int) (mCropMusic.getWidth() - mCropRight.getX());
                mMusicRight.setLayoutParams(layoutParams);

                if (mListener != null && mDuration > 0) {
                    // The end time counts back from the duration. For example, with mRightCutX
                    // 600, the handle at 450 and duration 30000, the result is 30000 -
                    // 150/600*30000 = 22500. At the bound itself it is exactly the duration.
                    mEndTime = mCropRight.getX() == mRightCutX ? mDuration : (int) (mDuration - ((mRightCutX - mCropRight.getX()) / mRightCutX * mDuration));
                    mListener.onUpdateTime(mStartTime, mEndTime);
                }
            }
            return true;
        });
    }

    public void setCropMusicResource(int resId) {
        mCropMusic.setImageResource(resId);
    }

    public void setListener(int duration, Listener listener) {
        // The first call stores the duration, the end time and the listener. Any later call
        // ignores the listener argument and only resets through setDuration.
        if(mDuration == -1) {
            mDuration = duration;
            mEndTime = duration;
            mListener = listener;
        } else {
            setDuration(duration);
        }
    }

    /**
     * Resets the times to the full range and collapses both overlays to width 0. It then puts the
     * handles back on the stored bounds, so refreshView must already have recorded those bounds.
     */
    private void setDuration(int duration) {
        mDuration = duration;
        mStartTime = 0;
        mEndTime = duration;
        mLastLeftX = 0;
        mLastRightX = 0;

        ViewGroup.LayoutParams layoutParams = mMusicLeft.getLayoutParams();
        layoutParams.width = 0;
        mMusicLeft.setLayoutParams(layoutParams);

        layoutParams = mMusicRight.getLayoutParams();
        layoutParams.width = 0;
        mMusicRight.setLayoutParams(layoutParams);
        mCropLeft.setX(mLeftCutX);
        mCropRight.setX(mRightCutX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width comes from the strip (the music image with its margins and both handles) and
        // height from the handle, so the view hugs the strip and the end handle stays inside it.
        int width = getChildAt(0).getMeasuredWidth();
        int height = mCropLeft.getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    /**
     * cropMusic刷新后调用
     */
    public void refreshView() {
        // Half a handle width becomes the start and end margin of the music image and of both
        // overlays.
        int padding = mCropLeft.getWidth() / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCropMusic.getLayoutParams();
        layoutParams.setMarginStart(padding);
        layoutParams.setMarginEnd(padding);
        mCropMusic.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) mMusicLeft.getLayoutParams();
        layoutParams.height = mCropMusic.getHeight();
        layoutParams.setMarginStart(padding);
        layoutParams.setMarginEnd(padding);
        mMusicLeft.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) mMusicRight.getLayoutParams();
        layoutParams.height = mCropMusic.getHeight();
        layoutParams.setMarginStart(padding);
        layoutParams.setMarginEnd(padding);
        mMusicRight.setLayoutParams(layoutParams);

        // The handles' x at this moment becomes the fixed drag bounds used by both touch listeners
        // and by setDuration.
        mLeftCutX = mCropLeft.getX();
        mRightCutX = mCropRight.getX();

        Log.i(TAG, "mLeftCutX=" + mLeftCutX + ", mRightCutX=" + mRightCutX);
    }
}

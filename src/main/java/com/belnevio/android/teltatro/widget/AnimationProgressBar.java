/*
 * Draws a bar over the TextView's content: a white rectangle across the whole view, with an opaque
 * green one on top that is mProgressValue percent as wide. onSizeChanged caches the size that draw
 * uses, and the post methods change mProgressValue and request a redraw. postProgress animates the
 * value from an AsyncTask thread while draw reads it on the UI thread.
 */
package com.belnevio.android.teltatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 动态显示进度条的 View组件，进度条 渲染的规格由用户设定 主要目的实现动画效果的进度条
 * 
 */
public class AnimationProgressBar extends TextView {
    // 设置透明度
    private final int ALPHA = 255;

    // 进度条圆角的尺寸
    private final int ROUND = 0;
    // 前景颜色
    private final int COLOR_FRONT = 0x30ef58;
    // 背景颜色
    private final int COLOR_BACK = 0xffffff;
    // 前景文本颜色
    private final int COLOR_TEXT = 0xffffff;

    // 进度条高度
    private int mHeight;
    // 进度条宽度
    private int mWidth;
    // 前景Paint
    private Paint mFrontPaint;
    // 背景Paint
    private Paint mBackPaint;
    // 文本Paint
    private Paint mTextPaint;
    // 进度百分比
    private int mProgressValue;

    // 进度条显示文字
    private String mText;

    // 构造初始化
    public AnimationProgressBar(Context context) {
        super(context);

        mHeight = 0;
        mWidth = 0;
        mFrontPaint = new Paint();
        mBackPaint = new Paint();
        mTextPaint = new Paint();
        mProgressValue = 0;
    }

    // 显示设定
    public AnimationProgressBar(Context context, AttributeSet settings) {
        super(context, settings);

        mHeight = 0;
        mWidth = 0;

        mFrontPaint = new Paint();
        mBackPaint = new Paint();
        mTextPaint = new Paint();
        mProgressValue = 0;

        // Clears the will-not-draw flag so the framework calls draw for this view.
        this.setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        init(width, height);
    }

    // 初始化
    private void init(int width, int height) {
        // Ignores the arguments and reads the view's current size instead. draw uses these cached
        // values, so both stay 0 and the bars have no width until the first size change.
        mHeight = getHeight();
        mWidth = getWidth();
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw paints the TextView first, so the two bars are drawn over its content. The
        // colour constants carry no alpha byte, so the setAlpha(255) calls after setColor are what
        // make the paints opaque.
        super.draw(canvas);

        // 前景发色
        mFrontPaint.setColor(COLOR_FRONT);
        // 设置透明度
        mFrontPaint.setAlpha(ALPHA);
        // 抗锯齿
        mFrontPaint.setAntiAlias(true);

        // 背景发色
        mBackPaint.setColor(COLOR_BACK);
        // 设置透明度
        mBackPaint.setAlpha(ALPHA);
        // 抗锯齿
        mBackPaint.setAntiAlias(true);

        // 前景显示 底层 渲染的进度条背景
        RectF rf_back = new RectF(0, 0, mWidth, mHeight);
        canvas.drawRoundRect(rf_back, ROUND, ROUND, mBackPaint);
        // 前景显示 上层 渲染的进度条
        RectF rf = new RectF(0, 0, (mProgressValue * mWidth) / 100, mHeight);
        // The front width is integer arithmetic on the percentage: with mProgressValue 37 and
        // mWidth 300, 37*300/100 = 111 pixels.
        canvas.drawRoundRect(rf, ROUND, ROUND, mFrontPaint);
    }

    // 设置进度激活状态
    public void postProgress(int percent) {
        // 激活异步处理任务
        new AsyncTask<Integer, Integer, String>() {

            @Override
            protected String doInBackground(final Integer... percent) {
                try {
                    // Runs off the UI thread. It waits one second, restarts at 0, then steps by 1
                    // every 8 ms, so a target of 60 takes about 1.5 s in all. postInvalidate can
                    // be called from this thread to queue each redraw.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // 开始显示
                mProgressValue = 0;
                // 逐步增加进度直到目标值
                while (mProgressValue < percent[0]) {
                    mProgressValue++;
                    AnimationProgressBar.this.postInvalidate();
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                }
                return null;
            }
        }.execute(percent);
    }

    // 设置进度激活状态
    public void postNowProgress(int percent) {
        // Jumps straight to the value without animating. If a postProgress task is still running,
        // it continues counting from this value and stops once it reaches or passes its own
        // target.
        mProgressValue = percent;
        this.postInvalidate();
    }

    public void postReset() {
        // 开始显示
        mProgressValue = 0;
        this.postInvalidate();
    }

    public int getProressValue() {
        return mProgressValue;
    }

    public void setText(String text) {
        mText = text;
    }

}

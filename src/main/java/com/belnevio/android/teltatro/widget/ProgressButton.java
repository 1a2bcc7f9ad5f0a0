/*
 * Paints a progress fill over a Button's label: a translucent orange rectangle, or a supplied
 * drawable clipped to the same width, mPercent times mRate pixels wide, where mRate is the width
 * divided by 100. setProgress and setProgressDecimal only let mPercent grow and rewrite the label
 * as a percentage. setProgressOnly and setText(double, int) set it directly, and the animated
 * variants count it up on an AsyncTask thread while onDraw reads it on the UI thread. onDraw also
 * compares the label with lastText and reports each change to the ButtonStateListener.
 */
package com.belnevio.android.teltatro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.Button;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.util.log.LogUtil;

/**
 * 动态显示进度条的 Button组件，进度条 渲染的规格由用户设定 主要目的实现动画效果的进度条 <br/>
 * 用法： <br/>
 * 点击事件 回调 resetButton（）来设定进度条的起始点为0 当然也可以设定为其他起始点 <br/>
 * 网络连接成后设定进度条 setProgress（）<br/>
 * 接收数据，回调 setprogress ()设定接收百分比<br/>
 * 
 * 
 */
public class ProgressButton extends Button {
    private static final String TAG = "ProgressButton";

    private static final int ROUNDRECTX = 0;
    private static final int ROUNDRECTY = 0;

    // 最大值
    final int MAX_WIDTH = 100;
    // 设置透明度
    final int ALPHA = 180;
    // 前景Paint
    Paint mPaint = new Paint();

    // 进度条高度
    int mHeight = 0;
    // 进度条宽度
    int mWidth = 0;
    // 进度百分比
    double mPercent = 0;

    float mRate = 0;

    public int roundrect_x = ROUNDRECTX;

    public int roundrect_y = ROUNDRECTY;

    private static final int PROGRESS_COLOR = 0xfff08600;

    public int progress_color = PROGRESS_COLOR;

    public int text_color = 0xff646463;

    // 智能升级 文字颜色
    public static final int SMART_UPGRADE_COLOR = 0xff008000;
    public int smart_update_text_color = SMART_UPGRADE_COLOR;

    public int pay_drawable_padding = 5;

    public String lastText="";

    public String pauseText;

    // 进度条引用
    private android.graphics.drawable.Drawable mProgressDrawalbe = null;

    // 下载按钮状态监听
    private ButtonStateListener mBtnListener = null;

    /**
     * 设置进度
     */
    private boolean isProgressDecimal = false;

    public interface ButtonStateListener {
        void onButtonStateChanged();
    }

    public void setButtonStateListener(ButtonStateListener listener) {
        mBtnListener = listener;
    }

    /**
     * 设置进度是否要精确到1位小数：默认不设置，四舍五入不到1位小数
     * 
     * @param isProgressDecimal boolean
     */
    public void setProgressDecimal(boolean isProgressDecimal) {
        this.isProgressDecimal = isProgressDecimal;
    }

    // 构造初始化
    public ProgressButton(Context context) {
        super(context);
    }

    // 显示设定
    public ProgressButton(Context context, AttributeSet settings) {
        super(context, settings);

        // When hosted by DetailActivity and carrying id btn_detail_download, text_color becomes
        // white.
        if (context instanceof DetailActivity
                && getId() == R.id.btn_detail_download) {
            text_color = 0xffffffff;
        }

    }

    // 显示设定
    public ProgressButton(Context context, AttributeSet settings, int defStyle) {
        super(context, settings, defStyle);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.view.View#onMeasure(int, int)
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * (non-Javadoc)
     * 
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init(w, h);
    }

    // 初始化
    private void init(int w, int h) {
        mHeight = getHeight();
        mWidth = getWidth();
        // mRate is pixels per percent: a 250-pixel-wide button gives 2.5. It stays 0 until the
        // first size change.
        mRate = mWidth / (float) MAX_WIDTH;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The listener fires from drawing, so it hears about a label change made by any setText
        // call at the next draw after it.
        if (!lastText.equals(getText().toString())) {
            lastText = getText().toString();
            onButtonStateChanged();
        }
        if (mPercent != 0) {
            if (mProgressDrawalbe != null) {
                // 有设置的背景渲染主要用来显示图形的进度条
                drawGraphProgress(canvas);
            } else {
                drawProgress(canvas);
            }
        }
        // super.onDraw runs a second time so the label is painted again on top of the progress
        // fill.
        super.onDraw(canvas);
    }

    public void onButtonStateChanged() {
        if (mBtnListener != null) {
            mBtnListener.onButtonStateChanged();
        }
    }

    /*
     * 设置进度
     * @param percent double 0~100
     */
    public void setProgress(double percent) {
        // Written as a negation so that NaN is rejected along with values outside 0..100.
        if (!(percent >= 0 && percent <= 100)) {
            return;
        }

        LogUtil.d(TAG, "mPercent=" + mPercent);
        // Progress never moves back here. With mPercent 40, a call with 39.9 floors to 39 and is
        // ignored, while 40.6 floors to 40 and shows 40%.
        if (mPercent > Math.floor(percent)) {
            return;
        }

        mPercent = Math.floor(percent);
        setPercentText(mPercent);
    }

    public void setProgressDecimal(double percent) {
        if (!(percent >= 0 && percent <= 100)) {
            return;
        }

        LogUtil.d(TAG, "mPercent=" + mPercent);
        if (mPercent > percent) {
            return;
        }
        mPercent = percent;
        // Turns on one-decimal labels for later setProgress calls as well.
        isProgressDecimal = true;
        setPercentText(mPercent);
    }

    public void setAnimaProgress(double percent) {
        if (!(percent > 0 && percent <= 100)) {
            return;
        }
        setAnimaPercentText(percent);
    }

    public void setProgressOnly(double percent) {
        // Unlike setProgress, 0 is rejected here while lower values are accepted, and the label is
        // left unchanged.
        if (!(percent > 0 && percent <= 100)) {
            return;
        }
        LogUtil.d(TAG, "mPercent=" + mPercent);
        mPercent = percent;
        this.postInvalidate();
    }

    /**
     * 渐变增长
     * 
     * @param percent double
     */
    public void setAnimaProgressOnly(double percent) {
        if (!(percent > 0 && percent <= 100)) {
            return;
        }
        animaProgress(percent);
    }

    /**
     * 设置字符串
     */
    private void setPercentText(double percent) {
        String s = "";
        if (!isProgressDecimal) {
            // The label formats mPercent, while the 100% cutoff tests the argument. Both callers
            // pass mPercent, so the two agree.
            s = String.format("%.0f", mPercent) + "%";
        } else {
            s = String.format("%.1f", mPercent) + "%";
        }
        if (percent < 100) {
            setText(s);
        } else {
            setText("100%");
        }
        this.postInvalidate();
    }

    /**
     * 设置字符串
     */
    public void setAnimaPercentText(double percent) {
        String s = "";
        // The label shows mPercent as it stands before animaProgress resets and counts it, not the
        // target.
        s = String.format("%.1f", mPercent) + "%";
        if (percent < 100) {
            setText(s);
        } else {
            setText("100%");
        }
        animaProgress(percent);
    }

    /**
     * 设置字符串
     * 
     * @param text int
     */
    public void setText(double percent, int text) {
        // text is a string resource id. percent is stored without the range or no-decrease checks.
        mPercent = percent;
        setText(text);
        this.postInvalidate();
    }

    /**
     * 重置按钮
     */
    public void resetButton() {
        // Redraws only when there is a fill to remove.
        if (mPercent != 0) {
            mPercent = 0;
            this.postInvalidate();
        }
    }

    /**
     * 绘制文件以外的形状
     */
    private void drawProgress(Canvas canvas) {
        mPaint.setColor(progress_color);
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(ALPHA);
        mPaint.setStyle(Paint.Style.FILL);

        // The cast applies to mPercent alone, so fractions are dropped: 42.7 percent at mRate 2.5
        // gives 42*2.5 = 105 pixels.
        RectF rf = new RectF(0, 0, (int) mPercent * mRate, mHeight);
        canvas.drawRect(rf, mPaint);
    }

    /**
     * 绘制图像以外的形状
     */
    private void drawGraphProgress(Canvas canvas) {
        // The drawable is sized to the whole button, and the clip exposes only its left part, up
        // to the progress width.
        Rect rect = new Rect(0, 0, mWidth, mHeight);
        mProgressDrawalbe.setBounds(rect);

        // 显示到那个地方就截到那个地方
        RectF rf = new RectF(0, 0, (int) mPercent * mRate, mHeight);

        canvas.clipRect(rf);
        mProgressDrawalbe.draw(canvas);
    }

    public void setRoundrectX(int roundrect_x) {
        this.roundrect_x = roundrect_x;
    }

    public void setRoundrectY(int roundrect_y) {
        this.roundrect_y = roundrect_y;
    }

    public void setProgressDrawalbe(
            android.graphics.drawable.Drawable progressdrawalbe) {
        this.mProgressDrawalbe = progressdrawalbe;
    }

    public void animaProgress(double percent) {
        final double currentPercent = percent;
        // 激活异步处理任务
        new AsyncTask<Integer, Integer, String>() {

            @Override
            protected String doInBackground(final Integer... params) {
                try {
                    // Waits one second, restarts at 0, and adds 1 every 8 ms until mPercent is not
                    // below the target. A target of 42.5 therefore stops at 43 after 43 steps.
                    // postInvalidate queues each redraw from this background thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // 开始显示
                mPercent = 0;
                // 逐步增加进度直到目标值
                while (mPercent < currentPercent) {
                    mPercent = mPercent + 1;
                    ProgressButton.this.postInvalidate();
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }

                }
                return null;
            }
        }.execute();
    }

}

/*
 * Screen where the user rates an app version with stars, may add text, and sends the comment. On
 * creation it shows a waiting view and asks CommentBusiness for an earlier comment by package name
 * and version name. The reply handler fills in the text and stars, then clears the loading flag.
 * Every star change goes through onRatingChanged, which sets mStarNum, the label and the button
 * look. Sending needs at least one star and blocks the button until a failure reply frees it; on
 * success the screen may broadcast a CommentBean through SystemEvent before finishing.
 */
package com.belnevio.android.teltatro.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.bean.CommentBean;
import com.belnevio.android.teltatro.business.CommentBusiness;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;

/**
 * The activity is its own click and rating listener, so both UI callbacks work directly on its
 * fields.
 */
public class CommentCreateActivity extends NdAnalyticsActivity implements
        View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    /**
     * Debug TAG
     */
    public final String TAG = "CommentCreateActivity";
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 星级控件
     */
    private RatingBar ratingBar;
    /**
     * 星级描述控件
     */
    private TextView ratingBarDescription;
    /**
     * 评论内容
     */
    private EditText commentContent;
    /**
     * 提交评论按钮
     */
    private Button submitButton;
    /**
     * 星级数量
     */
    private int mStarNum = 0;
    /**
     * 应用版本号
     */
    private String mVersionCode = null;
    /**
     * 应用版本名称
     */
    private String mVersionName = null;
    /**
     * 应用包名
     */
    private String mIndentifier = null;
    /**
     * 应用资源ID
     */
    private int mResId;
    /**
     * 评论业务处理类
     */
    private CommentBusiness mCommentBusiness = new CommentBusiness();
    /**
     * 记录跳转来源
     */
    private String mFrom = null;
    /**
     * 用户发表的评论
     */
    private CommentBean userComment = null;
    /**
     * 提交评论字符串
     */
    private String mCommentContent = null;
    /**
     * 分享文本
     */
    private String shareText = "";
    /**
     * 分享图片
     */
    private String shareImgUri = "";
    /**
     * 分享内容
     */
    private String shareContent = null;
    /**
     * 是否正在加载已有评论
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls look up views in it.
        setContentView(2130903129);
        // This waiting view is closed by the checkComment reply handler or by onBackPressed.
        WaitingView.showProgress(this);
        // Set before initData so that changeButtonState keeps the inactive button look until the
        // earlier comment has loaded, even if a star is chosen in the meantime.
        isLoading = true;
        mContext = this;
        // 初始化界面控件
        initView();
        // 初始化界面数据
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Images under the decor view are released in onPause and restored here.
        PandaImageHelper.recoveryImage(getWindow().getDecorView());
    }

    @Override
    protected void onPause() {
        super.onPause();
        PandaImageHelper.removeImage(getWindow().getDecorView());
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // 星级
        ratingBar = (RatingBar) findViewById(2131231036);
        // Star changes are handled in onRatingChanged, which keeps mStarNum and the label in step
        // with the bar.
        ratingBar.setOnRatingBarChangeListener(this);
        // 星级描述
        ratingBarDescription = (TextView) findViewById(2131231037);
        // 评论内容
        commentContent = (EditText) findViewById(2131231038);
        // Clicks on the text field reach onClick but match no case there.
        commentContent.setOnClickListener(this);
        // 提交评论按钮
        submitButton = (Button) findViewById(2131231039);
        submitButton.setOnClickListener(this);
        // The button starts in the same look changeButtonState uses when no star is chosen.
        submitButton.setTextColor(getResources().getColor(
                2131165288));
        submitButton.setBackgroundDrawable(getResources().getDrawable(
                2130837839));
    }

    /**
     * 初始化界面数据,包含编辑状态的数据的加载
     */
    private void initData() {
        // Exceptions from reading the extras or starting the check are caught and printed.
        try {
            // 资源ID
            mResId = getIntent().getIntExtra("ResouceId", 0);
            // 资源版本号
            mVersionCode = getIntent().getIntExtra("resourceVersion", 0)
                    + "";
            // 资源版本名
            mVersionName = getIntent().getStringExtra(
                    "resourceVersionName");
            // 应用包名
            mIndentifier = getIntent().getStringExtra("indentifier");
            // 上一个页面的跳转来源
            mFrom = getIntent().getStringExtra("from");
            // 检查评论,从后台加载评论数据
            mCommentBusiness.checkComment(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Whatever the reply, loading ends and the waiting view closes before the
                    // result is examined.
                    isLoading = false;
                    WaitingView.cancelProgress();
                    // When what and arg1 are both 0, there is an earlier comment: obj carries its
                    // text and arg2 its star count.
                    if (msg.what == 0 && msg.arg1 == 0) {
                        // 用户评论内容
                        commentContent.setText(msg.obj.toString());
                        // 星级
                        int star = msg.arg2;
                        // The onRatingChanged call that follows passes 0.0f, which has no effect
                        // on the result, because that method reads the count from ratingBar rather
                        // than from its rating argument.
                        ratingBar.setRating(star);
                        // 设置星级描述
                        CommentCreateActivity.this.onRatingChanged(ratingBar,
                                0.0f, true);
                    }
                    // Runs after isLoading is cleared, so a star that is already set now gives the
                    // button its active look.
                    changeButtonState();
                }
            }, mIndentifier, mVersionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case 2131231039:
            // A rating of zero stars cannot be sent; only a toast is shown.
            if (isSelectedStar()) {
                WaitingView.showProgress(this);
                // Further taps are ignored while the send is in flight, so one tap sends one
                // comment; the failure branch of the reply makes the button clickable again.
                submitButton.setClickable(false);
                submitComment();
            } else {
                ToastUtil.showToast(mContext,
                        mContext.getString(2131297344));
            }
            break;
        default:
            break;
        }
    }

    /**
     * 检查星级是否被选中
     *
     * @return false表示未选中，true表示被选中
     */
    private boolean isSelectedStar() {
        // True only when mStarNum is 1 or more; mStarNum changes only in onRatingChanged.
        boolean selected = false;
        if (mStarNum > 0) {
            selected = true;
        }
        return selected;
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // The trimmed text is kept in mCommentContent so that getUserComment copies exactly what
        // was sent; an empty string is sent as it is.
        mCommentContent = commentContent.getText().toString().trim();
        // 提交评论到后台
        mCommentBusiness.send(mCommentContent, mStarNum, mVersionCode,
                mVersionName, mIndentifier, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A what of 0 means the comment was accepted.
                        if (msg.what == 0) {
                            ToastUtil
                                    .showToast(
                                            mContext,
                                            mContext.getString(2131297332));
                            submitSuccess();
                        } else {
                            WaitingView.cancelProgress();
                            submitButton.setClickable(true);
                            // A non-null obj is cast to String and shown; otherwise a fixed string
                            // resource is shown.
                            if (msg.obj != null) {
                                ToastUtil.showToast(mContext, (String) msg.obj);
                            } else {
                                ToastUtil
                                        .showToast(
                                                mContext,
                                                mContext.getString(2131297339));
                            }
                        }
                    }
                }, mResId);
    }

    /**
     * 提交评论成功操作
     */
    private void submitSuccess() {
        // The new comment is built and broadcast only when the from extra holds DetailActivity's
        // simple class name; for any other source the screen just finishes.
        if (DetailActivity.class.getSimpleName().equals(mFrom)) {
            // 取消进度条
            WaitingView.cancelProgress();
            // 获取用户发布的评论
            getUserComment();
            // 更新评论
            Intent comment = new Intent();
            // Listeners receive this screen's simple name under from and the CommentBean under
            // userPublish.
            comment.putExtra("from",
                    CommentCreateActivity.class.getSimpleName());
            comment.putExtra("userPublish", userComment);
            SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_COMMENT, comment);
        }
        // 退出提交评论界面
        finish();
    }

    /**
     * 获取用户发表的评论
     */
    private void getUserComment() {
        // The bean is built from local state: session data, the label text and the values that
        // were sent, not from the send reply.
        userComment = new CommentBean();
        userComment.phoneModel = TelephoneUtil.getMachineName(); // 手机机型
        // A logged-in user appears by account name; otherwise a fixed string resource is used as
        // the poster name.
        if (SessionBusiness.getInstance().isLogined()) {
            userComment.PosterName = SessionBusiness.getInstance()
                    .getUserAccount(); // 用户昵称
        } else {
            userComment.PosterName = getString(2131297331);
        }
        // getUserUin must return a decimal integer string, because it is parsed with
        // Integer.parseInt.
        userComment.UserId = Integer.parseInt(SessionBusiness.getInstance()
                .getUserUin()); // 用户ID
        // The label text set by onRatingChanged is copied, so it matches the star count that was
        // sent.
        userComment.starDescription = ratingBarDescription.getText().toString();
        userComment.Content = mCommentContent; // 用户评论内容
        userComment.SDKVersion = SystemVal.firmwareVersion; // SDK版本
        userComment.star = mStarNum; // 星级数量
        userComment.versionName = mVersionName; // 评论版本名
        userComment.versionCode = mVersionCode; // 评论版本号
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating,
            boolean fromUser) {
        // The count comes from ratingBar and is truncated: for example, 3.5 becomes 3 and falls
        // into case 3.
        mStarNum = (int) ratingBar.getRating();
        String starDesc = null;
        // Counts 0 to 2 share one label colour and counts 3 to 5 another; only 0 uses text size
        // 16, and the rest use 20.
        switch (mStarNum) {
        case 0:
            starDesc = getString(2131297311);
            ratingBarDescription
                    .setTextColor(getResources().getColor(2131165291));
            ratingBarDescription.setTextSize(16);
            break;
        case 1:
            starDesc = getString(2131297312);
            ratingBarDescription
                    .setTextColor(getResources().getColor(2131165291));
            ratingBarDescription.setTextSize(20);
            break;
        case 2:
            starDesc = getString(2131297313);
            ratingBarDescription
                    .setTextColor(getResources().getColor(2131165291));
            ratingBarDescription.setTextSize(20);
            break;
        case 3:
            starDesc = getString(2131297314);
            ratingBarDescription
                    .setTextColor(getResources().getColor(2131165324));
            ratingBarDescription.setTextSize(20);
            break;
        case 4:
            starDesc = getString(2131297315);
            ratingBarDescription
                    .setTextColor(getResources().getColor(2131165324));
            ratingBarDescription.setTextSize(20);
            break;
        case 5:
            starDesc = getString(2131297316);
            ratingBarDescription
                    .setTextColor(getResources().getColor(2131165324));
            ratingBarDescription.setTextSize(20);
            break;
        // Outside 0 to 5, starDesc stays null and the colour and size stay as they were.
        default:
            break;
        }
        ratingBarDescription.setText(starDesc);
        // Every rating change re-evaluates the button look.
        changeButtonState();
    }

    /**
     * 改变提交按钮状态
     */
    private void changeButtonState() {
        // With a star chosen, the active look is applied only after loading has finished; with no
        // star, the button always returns to the inactive look set in initView.
        if (isSelectedStar()) {
            if (!isLoading) {
                submitButton.setTextColor(getResources().getColor(
                        2131165286));
                submitButton.setBackgroundDrawable(getResources().getDrawable(
                        2130837840));
            }
        } else {
            submitButton.setTextColor(getResources().getColor(
                    2131165288));
            submitButton.setBackgroundDrawable(getResources().getDrawable(
                    2130837839));
        }
    }

    @Override
    public void onBackPressed() {
        // Closes any waiting view still open from onCreate or from a pending send before leaving.
        WaitingView.cancelProgress();
        super.onBackPressed();
    }
}

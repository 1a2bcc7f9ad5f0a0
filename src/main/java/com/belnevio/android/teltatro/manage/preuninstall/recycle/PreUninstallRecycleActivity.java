/*
 * Shows the packages found by PreUninstallRecycleBusiness.searchRecycle and lets the user select
 * all, delete or reinstall the selected ones. The adapter's data and selection lists are the
 * shared state: the business calls fill or edit them, and their callbacks redraw the list and show
 * the empty view once the data is empty. Delete and reinstall each go through a confirmation
 * dialog. Reinstall also shows a progress dialog that the install callback updates through
 * mHandler NOTIFY messages. onDestroy nulls the fields so late callbacks do nothing.
 */
package com.belnevio.android.teltatro.manage.preuninstall.recycle;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

/**
 * 预装应用程序回收站主界面
 * 
 */
public class PreUninstallRecycleActivity extends NdAnalyticsActivity implements
                                                                    View.OnClickListener {

    /**
     * 全选按钮
     */
    private Button mBtnActionRight = null;

    /**
     * ListView
     */
    private ListView mListView = null;

    /**
     * ListView的Adapter
     */
    private PreUninstallRecycleAdapter mAdapter = null;

    /**
     * 刷新Handler
     */
    private Handler mHandler = null;

    /**
     * 进度条Dialog
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * mHandler message codes: REFRESH only redraws the list, while NOTIFY also copies msg.obj into
     * the progress dialog's text and msg.arg1 into its progress.
     */
    private static final int REFRESH = 0;

    private static final int NOTIFY = 1;

    /**
     * 空View
     */
    private View mEmptyView = null;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // initView must run before initData, because initData does nothing while mAdapter is still
        // null.
        super.onCreate(saveInstanceState);
        // The layout is set first because initView looks up every view by id in it.
        setContentView(R.layout.pre_uninstall_recycle_container);
        initHandler();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Pending REFRESH messages are dropped and the fields cleared. The search callback checks
        // mAdapter and the install callback mHandler for null, so late callbacks do nothing.
        super.onDestroy();
        PreUninstallRecycleBusiness.onDestroy();
        mHandler.removeMessages(REFRESH);
        mHandler = null;
        hideProgressDialog();
        mAdapter = null;
    }

    /**
     * 监听--返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and closes the activity; every other key goes to the
        // default handling.
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            onBack();
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    /**
     * 返回
     */
    private void onBack() {
        finish();
    }

    /**
     * 初始化View
     */
    private void initView() {
        initActionBar();
        initListView();
        initToolBar();
        // mEmptyView is only ever made visible in this class, by the search, delete and reinstall
        // callbacks once the data list is empty.
        mEmptyView = findViewById(R.id.empty);
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        ActionBarUtility.initTitle(this, R.string.pre_uninstall_recycle,
                                    new ActionBarUtility.OnBackListener() {

                                        @Override
                                        public void onBackFinish() {
                                            onBack();
                                        }
                                    });
        // The right action-bar button toggles selection of every row; its label is switched
        // between select-all and deselect-all by the adapter's OnAllSelectedListener set in
        // initListView.
        ActionBarUtility.initRightBtn(this, R.string.pre_uninstall_recycle_select_all_actionbar, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onToggleAll();
            }
        });
        // Looked up here, before initListView installs the listener that changes its text.
        mBtnActionRight = (Button)findViewById(R.id.common_action_bar_right);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        mListView = (ListView)findViewById(R.id.list);
        mAdapter = new PreUninstallRecycleAdapter(this);
        // The business calls below work on mAdapter.getData() and getSelectedData() directly, so
        // the adapter only needs notifyDataSetChanged afterwards to show their changes.
        mListView.setAdapter(mAdapter);
        mAdapter.setOnAllSelectedListener(new PreUninstallRecycleAdapter.OnAllSelectedListener() {

            @Override
            public void onAllSelected(boolean isAllSelected) {
                if (isAllSelected) {
                    mBtnActionRight.setText(R.string.pre_uninstall_recycle_diselect_all_actionbar);
                } else {
                    mBtnActionRight.setText(R.string.pre_uninstall_recycle_select_all_actionbar);
                }
            }
        });
    }

    /**
     * 初始化ToolBar
     */
    private void initToolBar() {
        Button btnDelete = (Button)findViewById(R.id.pre_uninstall_recycle_delete);
        btnDelete.setOnClickListener(this);
        Button btnReinstall = (Button)findViewById(R.id.pre_uninstall_recycle_reinstall);
        btnReinstall.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if(mAdapter != null && mAdapter.getData() != null) {
            // Cleared first so the search fills an empty list rather than adding to old rows.
            mAdapter.getData().clear();
            // searchRecycle fills the adapter's own data list; onPostExecute runs once at the end
            // and shows the empty view only if nothing was found.
            PreUninstallRecycleBusiness.searchRecycle(this, mAdapter.getData(), new PreUninstallRecycleBusiness.OnStateChangedListener() {

                @Override
                public void onDataChanged(Object obj) {
                    // Called on the UI thread, right after a row is added.
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onPostExecute() {
                    if(mAdapter != null && mAdapter.getData().size() == 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }

            });
        }

    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        if (mHandler == null) {
            // Created with the no-argument Handler constructor, so messages are handled on the
            // thread that runs onCreate, the main thread, where touching the dialog and list is
            // allowed.
            mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case REFRESH:
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case NOTIFY:
                        if(mProgressDialog != null) {
                            mProgressDialog.setMessage((String)msg.obj);
                            mProgressDialog.setProgress(msg.arg1);
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                    }
                }
            };
        }
    }

    /**
     * 处理全选、反选事件
     */
    private void onToggleAll() {
        // Flips selection across the whole data list in the business layer, with no listener, so
        // the list is redrawn right after.
        PreUninstallRecycleBusiness.toggleAllPackages(this, mAdapter.getData(),
                                                        mAdapter.getSelectedData(), null);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog() {
        // A new dialog on each call. It cannot be cancelled by back or outside touches, so it
        // stays until hideProgressDialog, and its maximum of 100 matches the percentages sent in
        // NOTIFY messages.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.pre_uninstall_recycle_install));
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Nulled so the NOTIFY case and later calls, such as the one in onDestroy, skip a
            // dialog already dismissed.
            mProgressDialog = null;
        }
    }

    /**
     * 处理删除事件
     */
    private void onDelete() {
        // Removes the selected packages through the business layer, which edits the adapter's data
        // list; when all are done a toast is shown and the empty view appears if no rows remain.
        PreUninstallRecycleBusiness.deletePackages(this, mAdapter.getData(), mAdapter.getSelectedData(),
                new PreUninstallRecycleBusiness.OnStateChangedListener() {

                    @Override
                    public void onDataChanged(Object obj) {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        ToastUtil.showToast(PreUninstallRecycleActivity.this,
                                            R.string.pre_uninstall_recycle_delete_done);

                        if(mAdapter != null) {
                            // 当都删除完成后，给出提示
                            if(mAdapter.getData().size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * 处理重新安装事件
     */
    private void onReinstall() {
        // The dialog is shown before installing starts, so the first NOTIFY message already finds
        // it.
        showProgressDialog();
        PreUninstallRecycleBusiness.installPackages(this, mAdapter.getData(), mAdapter.getSelectedData(),
                new PreUninstallRecycleBusiness.OnStateChangedListener() {

                    // Per-package progress counter: it starts at 0.3 and gains 1 after each
                    // onDataChanged, so the first step reports a small nonzero share.
                    private float count = 0.3f;

                    @Override
                    public void onDataChanged(Object obj) {
                        if(mHandler != null && mAdapter != null) {
                            Message msg = mHandler.obtainMessage(NOTIFY);
                            // The float is scaled and cast to int before the integer division by
                            // the selected count; with 4 selected, the steps give 30/4=7,
                            // 130/4=32, 230/4=57 and 330/4=82 percent.
                            msg.arg1 = (int)(count * 100) / mAdapter.getSelectedNum();
                            // obj must be a String; it is appended in double quotes after the
                            // install text.
                            msg.obj = getString(R.string.pre_uninstall_recycle_install) + "\"" + (String)obj + "\"";
                            // The dialog and list are touched only in handleMessage, on the
                            // handler's thread, not in this callback.
                            mHandler.sendMessage(msg);
                            count += 1;
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        // Closes the progress dialog before telling the user reinstall is done,
                        // then redraws the list the install changed.
                        hideProgressDialog();
                        ToastUtil.showToast(PreUninstallRecycleActivity.this,
                                R.string.pre_uninstall_recycle_reinstall_done);
                        if(mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            // 当都重装完成后，给出提示
                            if(mAdapter.getData().size() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * 监听--按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // After onDestroy mAdapter is null and clicks are ignored; with nothing selected, only a
        // hint toast appears and no dialog opens.
        if(mAdapter != null) {
            if(mAdapter.getSelectedNum() == 0) {
                ToastUtil.showToast(this, R.string.search_list_none_select_hint);
            } else {
                switch (v.getId()) {
                case R.id.pre_uninstall_recycle_delete:
                    // Asks for confirmation with the selected count in the message; OK logs an
                    // analytics event and calls onDelete, while Cancel does nothing more.
                    new SystemAlertDialog.Builder(this).setTitle(R.string.tip)
                            .setMessage(getString(R.string.pre_uninstall_recycle_delete_choice, mAdapter.getSelectedNum()))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    NdWrapAnalytics.onEvent(PreUninstallRecycleActivity.this, 182017);
                                    onDelete();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                    break;
                case R.id.pre_uninstall_recycle_reinstall:
                    // Same confirmation flow for reinstall, leading to onReinstall.
                    new SystemAlertDialog.Builder(this).setTitle(R.string.tip)
                            .setMessage(getString(R.string.pre_uninstall_recycle_reinstall_choice, mAdapter.getSelectedNum()))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    NdWrapAnalytics.onEvent(PreUninstallRecycleActivity.this, 182016);
                                    onReinstall();
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                    break;
                default:
                    break;
                }
            }
        }
    }
}

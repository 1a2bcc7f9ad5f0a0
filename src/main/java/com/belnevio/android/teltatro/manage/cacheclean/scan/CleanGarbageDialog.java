/*
 * A full-screen dialog that deletes a list of file paths on a background AsyncTask while showing
 * the current item's name, a percentage and a "done/total" count. The constructor keeps the list
 * and its size, onCreate binds the views and creates the task, and onStart runs the task on the
 * same list. Each deleted path goes into pathDelete, and its size is added to deleteSize. Whether
 * the task completes or is cancelled, refresh shows a toast with the count and formatted size and
 * passes both to the RefreshListener.
 */
package com.belnevio.android.teltatro.manage.cacheclean.scan;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.manage.cacheclean.bean.CacheBean;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.pandaspace.download.util.ApplicationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理数据和清理垃圾过程中的加载页面
 */
public class CleanGarbageDialog extends Dialog implements View.OnClickListener {
    /**
     * Optional callback; refresh skips it when null, so results reach a listener only if it is set
     * before the task ends.
     */
    private RefreshListener refreshListener;

    public void setRefreshListener(RefreshListener refreshListener)
    {
        this.refreshListener = refreshListener; 
    }
    
    /**
     * Receives the paths actually deleted and their summed size, which refresh formats as a byte
     * count.
     */
    public interface RefreshListener {
        public void refresh(List<String> pathDelete,long deleteSize);
    }
    
    private TextView tvName;
    private TextView tvPercent;
    private TextView tvNum;
    private Button btCancel;
    
    private List<String> path;
    /**
     * Filled on the worker thread and read by refresh on the UI thread; holds only the paths
     * processed before cancellation was seen.
     */
    private List<String> pathDelete = new ArrayList<String>();
    private Handler handler;
    /**
     * Fixed in the constructor from path.size() and used as the denominator of the percentage.
     */
    private long totalNum = 0;
    private long deleteNum = 0;
    private ProgressButton progressButton;
    /**
     * Chooses whether the displayed name comes from ApplicationUtil or from the path's last
     * segment.
     */
    private boolean isApk = false;
    private long deleteSize = 0;
    private Context context;
    protected DeleteAsyncTask deleteAsyncTask;

    /**
     * The path list must be non-null because its size is read at once; the list is stored by
     * reference, not copied.
     */
    public CleanGarbageDialog(Context context, List<String> path,boolean isApk) {
        super(context, R.style.dialog_alert_fullscreen);
        handler = new Handler();
        this.context = context;
        this.path = path;
        totalNum = path.size();
        this.isApk = isApk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_garbage_dialog_layout);
        
        tvName = (TextView) findViewById(R.id.tv_alert_dialog_title);
        tvPercent = (TextView) findViewById(R.id.tv_percent);
        tvNum = (TextView) findViewById(R.id.tv_num);
        btCancel = (Button) findViewById(R.id.bt_cancel);
        progressButton = (ProgressButton) findViewById(R.id.progressbar);
        btCancel.setOnClickListener(this);
        deleteAsyncTask = new DeleteAsyncTask();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        deleteAsyncTask.execute(path);
    }

    @Override
    public void onBackPressed() {
        // The back key dismisses the dialog through super, then cancels the task, interrupting the
        // worker if it is sleeping.
        super.onBackPressed();
        if(deleteAsyncTask != null)
        {
            deleteAsyncTask.cancel(true);
        }
    }
    
    /**
     * Called on the UI thread after completion or cancellation; the message uses the number of
     * deleted paths and deleteSize formatted as a file size.
     */
    public void refresh()
    {
       ToastUtil.showToast(
                context,
                context.getString(R.string.manage_cacheclean_delete_ok,
                        pathDelete.size(),
                        Formatter.formatFileSize(
                                context, deleteSize)),Toast.LENGTH_LONG);
        if(refreshListener != null)
        {
            refreshListener.refresh(pathDelete, deleteSize);
        }
                   
    }
    


    /**
     * Takes the path list, publishes three strings (name, percent, count) per item, and returns
     * false only when it stops early on cancellation.
     */
    private class DeleteAsyncTask extends AsyncTask<List<String>, String, Boolean>
    {
        @Override
        protected Boolean doInBackground(List<String>... pathList) {
            // Only the first list passed to execute is processed.
            for (String path : pathList[0]) {
                if(isCancelled())
                {
                    return false;
                }else{
                    try {
                        // The 50 ms pause per item paces the progress display; an interrupt from
                        // cancel(true) is swallowed, and the isCancelled check below then stops
                        // the deletion.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    deleteNum ++;
                    String name;
                    if(isApk)
                    {
                        name = ApplicationUtil.getApplicationName(context, path);
                    }else{
                        name = getFileName(path);
                    }
                    
                    double d = deleteNum;
                    // The percentage is truncated to an int, e.g. 3 of 8 gives 0.375 × 100 = 37,
                    // and the last item gives 100; an empty list never reaches this division.
                    String percent = (String.valueOf((int)((d / totalNum) * 100)));
                    String num = String.valueOf(deleteNum) + "/" + String.valueOf(totalNum);
                    
                    // Rechecked so that an item whose name was looked up after cancellation is not
                    // deleted.
                    if(!isCancelled())
                    {
                        pathDelete.add(path);
                        // Prefers the size recorded during the scan and otherwise measures the
                        // file, always before deleting it, since it can't be measured afterwards.
                        if(CacheBean.sizeMap.containsKey(path))
                        {
                            deleteSize += CacheBean.sizeMap.get(path);
                        }else{
                            deleteSize += FileUtil.getSize(new File(path));
                        }
                        FileUtil.delete(path);
                        publishProgress(name,percent,num);
                    }
                }
            }
            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // On normal completion, locks the dialog and the cancel button, then after 500 ms
            // dismisses it and reports the result.
            if(!isCancelled())
            {
                CleanGarbageDialog.this.setCancelable(false); // 防止点击返回键
                btCancel.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(isShowing())
                            dismiss();
                        refresh();
                    }
                }, 500);    
            }
           
        }
        
        /**
         * Runs instead of onPostExecute once the task was cancelled, so partial deletions are
         * still reported.
         */
        @Override
        protected void onCancelled(Boolean result) {
            refresh();
        }

        /**
         * Also reports the result; the override above does not call super, so the framework
         * reaches this variant only through direct calls.
         */
        @Override
        protected void onCancelled() {
            refresh();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if(!isCancelled())
            {
                tvName.setText(values[0]);
                tvPercent.setText(values[1] + "%");
                tvNum.setText(values[2]);
                // Parses the percentage string back into a number to drive the progress bar.
                progressButton.setProgressOnly(Double.valueOf(values[1]));
            }
            
        }
    }

    /**
     * Returns the text after the last '/', e.g. "/sdcard/a/b.log" gives "b.log"; null or a path
     * with no slash comes back unchanged, and a trailing slash gives an empty string.
     */
    public String getFileName(String path) {
        if (path != null && (-1 != path.lastIndexOf("/")))
            return path.substring(path.lastIndexOf("/") + 1);
        else
            return path;
    }

    @Override
    public void onClick(View v) {
        // Cancels and then dismisses; if the task has already finished, cancel has no effect, and
        // onPostExecute's delayed path does the reporting.
        if(deleteAsyncTask != null)
        {
            deleteAsyncTask.cancel(true);
        }
        if(isShowing())
            dismiss();
    }
}

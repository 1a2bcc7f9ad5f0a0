package com.teltatro.sdk.utils.Scan.camera;

import android.os.AsyncTask;

/**
 * Interface to abstract invocation of {@link AsyncTask}s.
 */
public interface AsyncTaskExecInterface {

	<T> void execute(AsyncTask<T, ?, ?> task, T... args);

}

package com.teltatro.lib.network.handler;

/**
 * 處理結果
 * @param <Result> 結果的資料
 */
public interface IHrTaskHandler<Result> {
    /** 投遞任務給 Worker 之前, 通常可以啟動 Progress */
    void onPreTask();

    /** Worker 結束後, 開始處理讀運算完成的資料*/
    void onLoading();

    /** 運算完成, 顯示或進行下一個結果*/
    void onCompleted(Result result);

    /** 運算失敗, 顯示錯誤訊息*/
    void onFailed(String message);
}

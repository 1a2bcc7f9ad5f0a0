/*
 * Callback for zip-code lookups: matching areas on success, else onFailed.
 */
package com.teltatro.lib.module.location;

import java.util.List;

/**
 *  郵遞區號查詢之結果接口。用來定義 SUCCESS 和 Failed(若查無指定條件資料)
 *
 */
public interface IZipCodeHandler {
	public void onSuccess(List<LocArea> locs);
	public void onFailed();
}

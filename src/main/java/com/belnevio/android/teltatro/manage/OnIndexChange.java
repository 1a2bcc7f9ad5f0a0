/*
 * Callbacks for index changes, index view presses and releases.
 */
package com.belnevio.android.teltatro.manage;

interface OnIndexChange {

    void IndexChange(String index);

    void OnIndexViewDown(String index);

    void OnIndexViewUp();

}

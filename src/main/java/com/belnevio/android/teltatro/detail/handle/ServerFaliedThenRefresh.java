/*
 * Empty abstract base that leaves refresh to subclasses implementing RefreshType.
 */
package com.belnevio.android.teltatro.detail.handle;

public abstract class ServerFaliedThenRefresh implements RefreshType {

}

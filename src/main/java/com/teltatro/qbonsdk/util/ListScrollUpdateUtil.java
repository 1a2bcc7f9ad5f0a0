/*
 * Adds paging and a scroll-to-top button signal to a ListView. Once setParams has attached it, a
 * touch listener tracks finger direction and two scroll callbacks decide when onShowFastButton
 * should show or hide the button. They also fire onRefresh once the last visible row comes within
 * the preload distance of the end. isRequest blocks repeat requests until the caller clears it,
 * and isUpdateDone stops further loading altogether. tmpPosition and tmpOffset record the scroll
 * position at each scroll-state change so that setSelectionFromTop can restore it.
 */
package com.teltatro.qbonsdk.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.view.item.ProgressItem;

public class ListScrollUpdateUtil {
	/**
	 * This field is static, so setPreloadCount changes the preload distance for every instance.
	 */
	public static int SCROLL_ITEM_PRELOAD_COUNTDOWN = 6;
	private int tmpPosition = 0;
	private int tmpOffset = 0;
	
	/**
	 * Set to true when onRefresh fires. The caller must reset it with setRequest(false) after
	 * loading, or no further page is requested.
	 */
	private boolean isRequest = false;
	private boolean isUpdateDone = false;
	ListView listView;
	ProgressItem progressItem;
	Context context;
	ScrollListener listener;
	
	boolean isFirstPosition = true;
	boolean isScrollUp = false;
	/**
	 * Holds the last touch Y, and 0 means no finger is down. onScroll uses that 0 to ignore
	 * direction while a fling runs on after the finger lifts.
	 */
	float deltaY;
	int currentItemIndex = 0;
	
	public ListScrollUpdateUtil(Context context) {
		this.context = context;
		progressItem = new ProgressItem(context);
	}
	
	public void setListViewToTop() {
		tmpPosition = 0;
		tmpOffset = 0;
		listView.smoothScrollToPosition(0);
	}
	
	public void showProgressItem () {
		progressItem.setVisibility(View.VISIBLE);
	}
	
	public void dismissProgressItem () {
		progressItem.setVisibility(View.GONE);
	}
	
	public boolean isRequest() {
		return isRequest;
	}

	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}

	public boolean isUpdateDone() {
		return isUpdateDone;
	}

	public void setUpdateDone(boolean isUpdateDone) {
		this.isUpdateDone = isUpdateDone;
	}
	
	public void setPreloadCount(int preloadCount) {
		SCROLL_ITEM_PRELOAD_COUNTDOWN = preloadCount;
	}
	
	public void setParams (ListView listview) {
		this.listView = listview;
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		        	deltaY = event.getY();
		            break;
		        case MotionEvent.ACTION_MOVE:
		        	if(listener == null)
		        		break;
		        	// A move that arrives with no down event recorded seeds the position here
		        	// instead of comparing against 0.
		        	if(deltaY <= 0) {
		        		deltaY = event.getY();
        			}
		        	
		        	if(isFirstPosition) {	
        				listener.onShowFastButton(false);
        		        break;
		        	}
        			
            		// A finger moving down, with Y increasing, pulls the content back toward the
            		// top and marks isScrollUp. Equal Y values leave the previous direction
            		// unchanged.
            		if(deltaY > event.getY()) {
            			isScrollUp = false;
            		} else if(deltaY < event.getY()) {
            			isScrollUp = true;
        			}
            		deltaY = event.getY();
		        	break;
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		        	deltaY = 0;
		        	break;
		        }
				
				// Returning false lets the ListView still handle the touch and scroll.
				return false;
			}
		});
		
		// The footer is added hidden, and showProgressItem and dismissProgressItem toggle it.
		listView.addFooterView(progressItem);
		progressItem.setVisibility(View.GONE);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int currentPosition = listView.getFirstVisiblePosition();
				View v = listView.getChildAt(0);
				int currentOffste = (v == null) ? 0 : v.getTop();
				
				if(listener != null) {
					
					switch (scrollState) {
			        case SCROLL_STATE_TOUCH_SCROLL:
			        	break;
			        case SCROLL_STATE_IDLE:
			            break;
			        case SCROLL_STATE_FLING:
			            // The saved position comes from the previous state change. If the first
			            // visible row has advanced, the list is moving away from the top and the
			            // button is hidden. At the same row, a smaller child top (for example 0
			            // then -40) also means it moved down the list.
			            if(tmpPosition < currentPosition) {
			        		listener.onShowFastButton(false);
			        	} else if(tmpPosition == currentPosition) {
			        		if(tmpOffset > currentOffste){
				        		listener.onShowFastButton(false);
			        		} else {
				        		listener.onShowFastButton(true);
			        		}
			            } else {
			        		listener.onShowFastButton(true);
			            }
			            break;
			        default:
			            break;     
					}
				}
				tmpPosition = currentPosition;
				tmpOffset = currentOffste;
				
				int lastPosition = listView.getLastVisiblePosition();
				int totalItemCount = listView.getAdapter().getCount();
				// For example, with 20 items and a preload count of 6, loading starts once the
				// last visible position reaches 14. The check runs only when the scroll state
				// changes.
				boolean isLoadMore = (lastPosition >= (totalItemCount - SCROLL_ITEM_PRELOAD_COUNTDOWN)) ? true : false;
				if (isLoadMore && !isRequest && !isUpdateDone) {
					Hlog.v("now preload index is :: " + lastPosition);
					isRequest = true;
					if(listener != null) {
						listener.onRefresh();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if(listener != null) {
					// While the first row is visible the button is always hidden, and
					// isFirstPosition makes the touch handler skip direction tracking.
					if(firstVisibleItem == 0) {
						isFirstPosition = true;		
						listener.onShowFastButton(false);
					} else {
						isFirstPosition = false;
						if(deltaY != 0) {
							if(isScrollUp) {
								listener.onShowFastButton(true);
			        		} else {
			        			listener.onShowFastButton(false);
			        		}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Restores the row and pixel offset saved at the last scroll-state change, or the top after
	 * setListViewToTop.
	 */
	public void setSelectionFromTop() {
		listView.setSelectionFromTop(tmpPosition, tmpOffset);
	}


	public void setChangeListener(ScrollListener listener) {
		this.listener = listener;
	}

	public interface ScrollListener {
		void onShowFastButton(boolean isShow);
		void onRefresh();
	}
}

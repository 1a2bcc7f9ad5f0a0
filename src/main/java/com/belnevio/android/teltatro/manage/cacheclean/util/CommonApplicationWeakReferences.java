/*
 * Lazily creates a single shared instance that keeps the default app icon bitmap behind a
 * WeakReference, so the same bitmap is reused while a caller still holds it and can be reclaimed
 * otherwise. getDefAppIcon builds the bitmap through BitmapUtils on first use and rebuilds it
 * whenever the garbage collector has cleared the reference.
 */
package com.belnevio.android.teltatro.manage.cacheclean.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class CommonApplicationWeakReferences {

	private static CommonApplicationWeakReferences instance;
	private WeakReference<Bitmap> defAppIcon;
	
	private CommonApplicationWeakReferences(){
	
	}
	public static CommonApplicationWeakReferences getInstance(){
		
		if(instance == null)
		{
			instance = new CommonApplicationWeakReferences();
		}
		return instance;
	}
	
	
	public  Bitmap getDefAppIcon(Resources resource) {
		if(defAppIcon == null){
			defAppIcon = new WeakReference<Bitmap>(BitmapUtils.getDefaultAppIcon(resource));
		}
		Bitmap icon = defAppIcon.get();
		// The fresh bitmap is returned through a local strong reference, which keeps it alive for
		// the caller even though the cache holds it only weakly.
		if(icon == null){
			defAppIcon.clear();
			defAppIcon = null;
			icon = BitmapUtils.getDefaultAppIcon(resource);
			defAppIcon = new WeakReference<Bitmap>(icon);
		}
		return icon;
	}
	
}

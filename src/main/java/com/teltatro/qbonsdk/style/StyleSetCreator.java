/*
 * Maps the configured widget style to a new StyleSet instance on each call.
 */
package com.teltatro.qbonsdk.style;

import com.teltatro.qbonsdk.data.ParamsSetting;

public class StyleSetCreator {

	public enum Style {
	    DEFAULT,
	    WHITE
	  }

	public static StyleSet createStyleSet() {
		return createStyleSet(ParamsSetting.widgetStyle);
	}
	
	protected static StyleSet createStyleSet(Style style) {
	    StyleSet styleSet;
	    // WHITE picks WhiteStyleSet and every other value falls through to DefaultStyleSet. A null
	    // style throws NullPointerException at the switch.
	    switch (style) {
	      case WHITE:
	    	  styleSet = new WhiteStyleSet();
	        break;
	      case DEFAULT:
	      default:
	    	  styleSet = new DefaultStyleSet();
	        break;
	    }
	    return styleSet;
	}
}

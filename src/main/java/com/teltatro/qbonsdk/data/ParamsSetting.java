/*
 * Static SDK settings; Model passes isDebug and applicationKey when it creates a SolomoSelf or
 * SolomoPopup.
 */
package com.teltatro.qbonsdk.data;

import com.teltatro.qbonsdk.style.StyleSetCreator;

public class ParamsSetting {
    public static boolean isDebug = false;
    public static String applicationKey = "";
    public static StyleSetCreator.Style widgetStyle = StyleSetCreator.Style.DEFAULT;
    public static String facebookAppId = "";
}

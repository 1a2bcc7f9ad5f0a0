/*
 * Maps a module type key to one detail-page module, each built from the same stored context and
 * app bean. Keys that are not listed yield no module.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;

import com.belnevio.android.teltatro.bean.SoftDetialBean;

public class DetailAppModuleFactory {

    Context mContext;
    SoftDetialBean mBean;

    /**
     * The constructor is package-private, so only classes in this package can create the factory.
     */
    DetailAppModuleFactory(Context context, SoftDetialBean soft) {
        this.mContext = context;
        this.mBean = soft;
    }

    public DetailAppModule createModule(String type) {
        DetailAppModule module = null;

        // Keys are matched without regard to case, so "APPINTRO" and "appIntro" both give the
        // intro module; a null type throws NullPointerException on this first check.
        if (type.equalsIgnoreCase("appIntro")) {
            module = new AppIntroUpdateInfoModule(mContext, mBean);
        } else if (type.equalsIgnoreCase("authenticate")) {
            module = new AppAuthenticationModule(mContext, mBean);
        } else if (type.equalsIgnoreCase("appcomment")) {
            module = new AppCommentModule(mContext, mBean);
        } else if (type.equalsIgnoreCase("editorcomment")) {
            module = new AppEditorCommentModule(mContext, mBean);
        } else if (type.equalsIgnoreCase("recommend")) {
            module = new AppRecommendModule(mContext, mBean);
        } else if (type.equalsIgnoreCase("WhereEdgeIn")) {
            module = new AppSpecialTopicModule(mContext, mBean);
        } else if (type.equalsIgnoreCase("integral")) {
            module = new AppRewardModule(mContext, mBean);
        }
        // Stays null for any key not matched above, so callers must check the result before using
        // it.
        return module;
    }

}

package com.belnevio.android.teltatro.sns;

import com.belnevio.android.teltatro.AppTestRunner;
import com.belnevio.android.teltatro.Screen;
import com.belnevio.android.teltatro.SignIn;
import com.belnevio.android.teltatro.StoreServerRule;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.sns.usercenter.EnshrineActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * S34 favourites: an app made a favourite on its detail page (signing in on the first tap) is counted
 * and listed in the Me tab's favourites; a removal the store refuses (the favourite was already
 * taken back on the detail page) tells the favourites screen, which says so.
 */
@RunWith(AppTestRunner.class)
public class FavouritesTest {

    @ClassRule
    public static final StoreServerRule SERVER = new StoreServerRule();

    @Test
    public void aFavouriteAddedOnTheDetailPageIsListedAndAFailedRemovalIsTold() throws Exception {
        new CommonSkipPageBO(RuntimeEnvironment.getApplication())
                .startSkipByAct(SystemConst.BASE_URL + "/soft/phone/detail.aspx?act=226&resId=201");
        DetailActivity detail = MeAreaTest.next(DetailActivity.class);
        Screen.waitFor(detail, "Block Drop", "Favorite");
        Screen.tap(detail, "Favorite");
        SignIn.through("demo@example.com", "demo1234");
        SignIn.waitUntil(() -> SessionBusiness.getInstance().isLogined());
        Screen.tap(detail, "Favorite");
        toast("Added to favorites.");

        SnsActivity me = MeAreaTest.meTab();
        Screen.waitFor(me, "Demo User", "Favorites(1)");
        Screen.tap(me, "Favorites(1)");
        EnshrineActivity favourites = MeAreaTest.next(EnshrineActivity.class);
        Screen.waitFor(favourites, "Block Drop");

        Screen.tap(detail, "Favorite");
        toast("Removed from favorites.");
        Screen.tap(favourites, "Remove");
        toast("Could not remove it from favorites.");
    }

    private static void toast(String text) throws InterruptedException {
        SignIn.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}

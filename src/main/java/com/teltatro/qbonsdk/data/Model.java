/*
 * Holds process-wide SDK state behind a lazily created singleton: the signed-in profile and its
 * token, cached city and area lists, callbacks, a shared progress dialog, a GPS manager and an
 * image loader. The profile is saved AES-encrypted in SpInfo preferences, and its token is pushed
 * into the SolomoSelf registered through getSolomoSelf. City data parsed by initCity feeds
 * sortLocation, which getNearLocation and setNearLocation use to pick the closest area. clear()
 * releases per-screen resources and resets the menu index, categories and impressions. recycle()
 * also drops cities, callbacks and the profile, and discards the singleton so getInstance builds a
 * new one.
 */
package com.teltatro.qbonsdk.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.Qbon;
import com.teltatro.qbonsdk.QbonActivity;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.callback.LoginCallback;
import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.facebookutil.FacebookBaseUtil;
import com.teltatro.qbonsdk.solomo.ISolomoListener;
import com.teltatro.qbonsdk.solomo.SolomoUtil;
import com.teltatro.qbonsdk.solomo.data.Category;
import com.teltatro.qbonsdk.util.Aes;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.SolomoPopup;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.SpInfo;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Model {

    /**
     * Created lazily by getInstance and reset to null by recycle.
     */
    private static Model model;

    public HashMap<String, String> getImpressionMap() {
        return impressionMap;
    }

    public void setImpressionMap(HashMap<String, String> impressionMap) {
        this.impressionMap = impressionMap;
    }

    /**
     * clear() empties this map in place, so a map passed to setImpressionMap is the one cleared
     * and the caller's map is emptied too.
     */
    private HashMap<String, String> impressionMap = new HashMap<String, String>();

    /**
     * Set only by getSolomoSelf. setProfile and logout push the member token into it, and it is
     * null after clear().
     */
    private SolomoSelf solomo;
    private ProgressDialog progress;

    private GpsManager gpsManager;
    private ImageLoader imageLoader;

    private LoginCallback loginCallback;
    private QbonActivity.FacebookCallback facebookCallback;

    private FacebookBaseUtil facebookBaseUtil;

    private Qbon.IQbonCloseListener qbonCloseListener;

    /**
     * -1 means no menu is selected; clear() restores it.
     */
    private int currentIndex = -1;

    public void setBaseCategory(ArrayList<Category> baseCategoryArray) {
        this.baseCategoryArray = baseCategoryArray;
    }

    public ArrayList<Category> getBaseCategory() {
        return baseCategoryArray;
    }

    /**
     * clear() empties this list in place, so a list handed to setBaseCategory is emptied as well.
     */
    private ArrayList<Category> baseCategoryArray = new ArrayList<Category>();

    /**
     * Returns the raw string that setOfferArray stores under the same preference key; unlike the
     * profile, it is stored without AES encryption.
     */
    public String getTempOfferString(Context context){  //for temp caching offer list
        return new SpInfo(context).getString("qbon_offerlist_temp");
    }

    public void setOfferArray(Context context, String data){
        new SpInfo(context).putString("qbon_offerlist_temp", data);
    }

    /**
     * Only a profile whose status equals "ok" is kept. The profile is assigned before the token is
     * copied, so if no SolomoSelf is registered yet, the resulting exception is printed but the
     * profile is still stored.
     */
    public void setProfile(com.teltatro.qbonsdk.solomo.data.Profile profile){
        if(profile.getStatus().equals("ok")){ //when success
            try {
                this.profile = profile;
                solomo.setToken(profile.getMember().getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes the profile with Gson, AES-encrypts it with Const.getAesKey and saves it as the
     * member data that getTempProfile reads and logout empties. On failure the trace is printed
     * and nothing is saved.
     */
    public void setTempProfile(Context context, com.teltatro.qbonsdk.solomo.data.Profile data){
        try {
            SpInfo spInfo = new SpInfo(context);
            String userAesString =  Aes.encrypttoStr(new Gson().toJson(data), Const.getAesKey(context));
            spInfo.putString("qbon_member_data", userAesString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: an empty stored value, a null Gson result or any exception while
     * decrypting or parsing all yield a fresh empty Profile. Decrypted bytes are turned into text
     * with the platform default charset.
     */
    public com.teltatro.qbonsdk.solomo.data.Profile getTempProfile(Context context){
        com.teltatro.qbonsdk.solomo.data.Profile profile = new com.teltatro.qbonsdk.solomo.data.Profile();

        try {
            String userAesString = new SpInfo(context).getString("qbon_member_data");
            if(TextUtils.isEmpty(userAesString)){
                profile = new com.teltatro.qbonsdk.solomo.data.Profile();
            }else{
                String profileDecryptText = new String(Aes.decrypt(userAesString, Const.getAesKey(context)));
                profile = new Gson().fromJson(profileDecryptText, com.teltatro.qbonsdk.solomo.data.Profile.class);
                if(profile == null){
                    profile = new com.teltatro.qbonsdk.solomo.data.Profile();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return profile;
    }

    public com.teltatro.qbonsdk.solomo.data.Profile getProfile() {
        return profile;
    }

    private com.teltatro.qbonsdk.solomo.data.Profile profile = new com.teltatro.qbonsdk.solomo.data.Profile();

    /**
     * Logged in means a member with a non-zero id. After recycle() the profile is null, so this
     * stays false until setProfile stores an ok profile.
     */
    public boolean isLogin(){
        return  (profile != null && profile.getMember() != null && profile.getMember().getId() != 0);
    }

    /**
     * Returns "" when there is no profile or no member; otherwise it returns the member's token as
     * it is.
     */
    public String getToken(){
        if(profile != null && profile.getMember() != null){
            return profile.getMember().getToken();
        }
        return "";
    }

    /**
     * Zeroes the stored wallet count and empties the stored member data, so a later getTempProfile
     * yields an empty Profile. It also clears the registered SolomoSelf token and replaces the
     * in-memory profile with a fresh one.
     */
    public void logout(Context context){
        SpInfo spInfo = new SpInfo(context);
        spInfo.putInt("qbon_wallet_count", 0);
        spInfo.putString("qbon_member_data", "");

        if(null != solomo) {
            solomo.setToken("");
        }
        profile = new com.teltatro.qbonsdk.solomo.data.Profile();
    }

    public void setLoginCallback(LoginCallback loginCallback ){
        this.loginCallback = loginCallback;
    }

    public LoginCallback getLoginCallback(){
        return loginCallback;
    }

    public void setQbonCloseListener(Qbon.IQbonCloseListener qbonCloseListener){
        this.qbonCloseListener = qbonCloseListener;
    }

    /**
     * Does nothing when no listener is set, including after recycle().
     */
    public void qbonCloseNotify(){
        if(qbonCloseListener != null ){
            qbonCloseListener.onClose();
        }
    }

    public void setFacebookCallback(QbonActivity.FacebookCallback facebookCallback ){
        this.facebookCallback = facebookCallback;
    }

    public QbonActivity.FacebookCallback getFacebookCallback(){
        return facebookCallback;
    }

    public void setFacebookUtil(FacebookBaseUtil facebookUtil ){
        this.facebookBaseUtil = facebookUtil;
    }

    public FacebookBaseUtil getFacebookUtil(){
        return facebookBaseUtil;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private Model() {

    }

    public void setCurrentMenu(int index){
        this.currentIndex = index;
    }

    public int getCurrentMenu(){
        return currentIndex;
    }

    /**
     * Created once from the first non-null activity and reused afterwards, even when a different
     * activity is passed. Returns null if no dialog exists yet and activity is null. clear() drops
     * it, so the next call builds a new one.
     */
    public ProgressDialog getProgressDialog(final Activity activity) {
        if(progress == null && activity != null) {
            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(R.string.qbon_progress_text));
        }
        return progress;
    }

    /**
     * Built and initialised with the first context; later contexts are ignored until clear() stops
     * and drops the manager. getDefaultOfferParams relies on this having been called.
     */
    public GpsManager getGpsManager(final Context context) {
        if(gpsManager == null){
            gpsManager = new GpsManager();
            gpsManager.initLocationProvider(context);
        }
        return gpsManager;
    }

    /**
     * Returns the given instance, or a new one if it is null. The result becomes this Model's
     * instance, the one setProfile and logout give the token to, until clear().
     */
    public SolomoSelf getSolomoSelf(final Context context, SolomoSelf solomo) {
        if(solomo == null) {
            solomo = new SolomoSelf(context, ParamsSetting.isDebug, ParamsSetting.applicationKey);
        }
        this.solomo = solomo;
        return solomo;
    }

    /**
     * Unlike getSolomoSelf, the result is not stored in this Model, so setProfile and logout never
     * reach it.
     */
    public SolomoPopup getSolomoPopup(final Context context, SolomoPopup solomoPopup) {
        if(solomoPopup == null) {
            solomoPopup = new SolomoPopup(context, ParamsSetting.isDebug, ParamsSetting.applicationKey);
        }
        return solomoPopup;
    }

    /**
     * Runs request at once when solomo is already initialised, or otherwise after its init reports
     * onInitFinish. With a null solomo the request never runs.
     */
    public void initSolomoWithPopup(final Context context, final SolomoPopup solomo, final SolomoSelfInitListener request) {

        if(solomo != null) {
            if(solomo.isInit()) {
                request.call();
            }else {
                solomo.init(new ISolomoListener() {
                    @Override
                    public void onInitFinish() {
                        request.call();
                    }
                });
            }
        }
    }

    /**
     * Same flow as initSolomoWithPopup for a SolomoSelf: an immediate call when it is ready, a
     * call from onInitFinish otherwise, and nothing for null.
     */
    public void initSolomoWithSelf(final SolomoSelf solomo, final SolomoSelfInitListener request) {

        if(solomo != null) {
            if(solomo.isInit()) {
                request.call();
            }else {
                solomo.init(new ISolomoListener() {
                    @Override
                    public void onInitFinish() {
                        request.call();
                    }
                });
            }
        }
    }

    /**
     * Work to run once a Solomo instance has finished initialising.
     */
    public interface SolomoSelfInitListener {
        public void call();
    }

    /**
     * Each call destroys the loader from any earlier call and then configures the library's shared
     * ImageLoader instance again. Every call therefore returns the same singleton, carrying the
     * latest configuration.
     */
    public ImageLoader getImageLoader(final Context context, final int drawableRid) {
        if(this.imageLoader != null) {
            this.imageLoader.destroy();
            this.imageLoader = null;
        }
        if(this.imageLoader == null) {
            final BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = 2;
            option.inScaled = true;

            imageLoader = ImageLoader.getInstance();
            // Images are cached on disk, scaled exactly to the target view, decoded as RGB_565 (2
            // bytes per pixel instead of 4 for ARGB_8888) and shown with corners rounded by 5
            // pixels.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisc()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new RoundedBitmapDisplayer(5))
                    .build();

            // Weak references let cached bitmaps be collected under memory pressure. Only one size
            // per image is kept in memory, disk files are named by hash code, and load tasks run
            // first in, first out.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(4)
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .build();

            ImageLoader.getInstance().init(config);
        }
        return imageLoader;
    }

    /**
     * Creates the Model on first use, and again after recycle() has discarded it.
     */
    public static Model getInstance() {
        if(null == model) {
            model = new Model();
        }
        return model;
    }



    /**
     * Filled by initCity and set to null by recycle; initCity and sortLocation replace a null list
     * with an empty one.
     */
    ArrayList<City> cityArray = new ArrayList<City>();

    public ArrayList<City> initCity() {
        if(cityArray == null) {
            cityArray = new ArrayList<City>();
        }
        // A non-empty list is returned as cached; an empty one, including after a failed parse,
        // triggers a new parse.
        if(cityArray.size() != 0) return cityArray;
        try {
            // Each entry carries city, id and a data array of areas, each with lat, long, area and
            // code.
            JSONArray tempCityArray = new JSONArray(Const.assestFile);
            for(int i = 0; i < tempCityArray.length(); i++) {
                JSONObject jo = tempCityArray.getJSONObject(i);
                City city = new City();
                city.setCity(jo.getString("city"));
                city.setId(jo.getString("id"));
                JSONArray areaJsArray = jo.getJSONArray("data");
                ArrayList<Area> areaArray = new ArrayList<Area>();
                for(int j = 0; j < areaJsArray.length(); j++) {
                    JSONObject areaJo = areaJsArray.getJSONObject(j);

                    Area area = new Area();
                    // A missing or JSON-null lat or long leaves the area without that coordinate,
                    // while an empty string skips the area entirely.
                    if(!areaJo.isNull("lat")) {
                        if(TextUtils.isEmpty(areaJo.getString("lat"))) {
                            continue;
                        }else {
                            area.setLat(areaJo.getString("lat"));
                        }
                    }
                    if(!areaJo.isNull("long")) {
                        if(TextUtils.isEmpty(areaJo.getString("long"))) {
                            continue;
                        }else {
                            area.setLongi(areaJo.getString("long"));
                        }
                    }
                    area.setArea(areaJo.getString("area"));
                    area.setCode(areaJo.getString("code"));
                    areaArray.add(area);
                }
                city.setData(areaArray);
                cityArray.add(city);
            }
        }catch (Exception e) {
            // Any parse error discards the cities already added and returns an empty list.
            cityArray = new ArrayList<City>();
            e.printStackTrace();
        }
        return cityArray;
    }

    /**
     * Fills distanceArray with the distance in meters from location to each area that has both
     * coordinates, sorted ascending. It fills tempMap with two kinds of keys: each Float distance
     * maps to its Area, and each Area maps to its city name. When areas share the same distance,
     * only the last one visited is kept. Needs initCity to have filled the cities.
     */
    public void sortLocation(final Location location, final ArrayList<Float> distanceArray, final HashMap<Object, Object> tempMap) {
        if(cityArray == null) {
            cityArray = new ArrayList<City>();
        }
        for(City city : cityArray) {
            ArrayList<Area> areaArray = city.getData();
            for(Area area : areaArray) {
                Location areaLocation = new Location("");
                if(area.getLat() != null && !area.getLat().equals("") && area.getLongi() != null && !area.getLongi().equals("")) {
                    // A coordinate that is not a number throws NumberFormatException out of this
                    // method.
                    areaLocation.setLongitude(Double.parseDouble(area.getLongi()));
                    areaLocation.setLatitude(Double.parseDouble(area.getLat()));
                    float distance = location.distanceTo(areaLocation);
                    distanceArray.add(distance);
                    tempMap.put(distance, area);
                    tempMap.put(area, city.getCity());
                }
            }
        }
        Collections.sort(distanceArray);
    }

    /**
     * Returns "city,area" for the closest area: for example, distances 1200 and 350 sort to 350,
     * whose Area and city form the result. A null location gives "". At least one area must have
     * coordinates, or get(0) throws.
     */
    public String getNearLocation(final Location location) {
        String resultString = "";
        if(location != null) {
            final ArrayList<Float> distanceArray = new ArrayList<Float>();
            final HashMap<Object, Object> tempMap = new HashMap<Object, Object>();
            sortLocation(location, distanceArray, tempMap);
            Area area = (Area) tempMap.get(distanceArray.get(0));
            String city = (String) tempMap.get(area);
            resultString = city + "," + area.getArea();
            tempMap.clear();
        }

        return resultString;
    }

    /**
     * Same nearest-area lookup as getNearLocation, but it writes the area and city into params; a
     * null location leaves params unchanged.
     */
    public void setNearLocation(final Location location, OfferParams params) {
        if(location != null) {
            final ArrayList<Float> distanceArray = new ArrayList<Float>();
            final HashMap<Object, Object> tempMap = new HashMap<Object, Object>();
            sortLocation(location, distanceArray, tempMap);
            Area area = (Area) tempMap.get(distanceArray.get(0));
            String city = (String) tempMap.get(area);
            params.setMyLocationArea(area.getArea());
            params.setMyLocationCity(city);
            tempMap.clear();
        }
    }

    /**
     * Runs clear(), empties each city's area list and the city list, and drops the callbacks and
     * the profile. It also discards the singleton, so the next getInstance starts fresh.
     */
    public void recycle(){
        clear();
        if(cityArray != null){
            for(City city : cityArray){
                ArrayList<Area> areas = city.getData();
                for(Area area : areas){
                    // Logs once per area before the list is emptied.
                    Hlog.v("area clear");
                }
                city.getData().clear();
            }
            cityArray.clear();
            cityArray = null;
        }


        facebookBaseUtil = null;
        facebookCallback = null;
        loginCallback = null;
        profile = null;
        qbonCloseListener = null;
        model = null;
    }

    /**
     * Stops GPS updates before dropping the manager, then tears down the image loader and empties
     * categories and impressions. The profile, callbacks and cities are kept.
     */
    public void clear() {
        if(gpsManager != null) {
            gpsManager.stop();

        }

        progress = null;
        solomo = null;
        gpsManager = null;

        if(imageLoader != null){
            imageLoader.clearMemoryCache();
            imageLoader.pause();
            imageLoader.stop();
            imageLoader.destroy();
            imageLoader = null;
        }

        if(baseCategoryArray != null){
            baseCategoryArray.clear();
        }

        impressionMap.clear();

        currentIndex = -1;
    }

    /**
     * Needs getGpsManager to have run since the last clear(), or gpsManager is null here. Filters
     * are left null, which OfferParams.clone later replaces with an empty list.
     */
    public OfferParams getDefaultOfferParams() {
        OfferParams params = new OfferParams();
        params.setCategoryIds(new ArrayList<String>());
        params.setFilters(null);
        params.setIncludeMission(true);
        params.setKeyword("");
        params.setLimit(Const.OFFER_LIST_LIMIT);
        params.setLocation(gpsManager.getLocation());
        params.setLocationId(0L);
        params.setSearchRange(SolomoUtil.kmToMile(Const.OFFER_SEARCH_RANGE));
        params.setSortField(Const.OfferList_SEARCH_SORTS[0]);
        params.setStart(0);

        return params;
    }

}

/*
 * Runs the SDK's screens as fragments inside one container, choosing the first screen from the
 * launching intent's extras. onCreate locks portrait, installs Facebook session handling, resets
 * the shared Model, sets the layout, and then initialises the Solomo client. When that
 * initialisation calls back, the activity records the device id, fetches the member profile and
 * adds the first fragment. Fragments navigate through the IFragmentState from getFragmentState,
 * which reuses any fragment already tagged with its class name and shows or hides fragments in
 * R.id.fragment_container. Lifecycle hooks run Flurry sessions, send a daily-active ping, stop GPS
 * on pause and forward activity results to Facebook.
 */
package com.teltatro.qbonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.data.ParamsSetting;
import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.facebookutil.FacebookAssignUtil;
import com.teltatro.qbonsdk.fragment.BaseFragment;
import com.teltatro.qbonsdk.fragment.InformationFragment;
import com.teltatro.qbonsdk.fragment.LandingPageFragment;
import com.teltatro.qbonsdk.fragment.NewsFragment;
import com.teltatro.qbonsdk.fragment.OfferDetailFragment;
import com.teltatro.qbonsdk.fragment.OfferFliterSearchFragment;
import com.teltatro.qbonsdk.fragment.OfferListFragment;
import com.teltatro.qbonsdk.fragment.QbonInVaildFragment;
import com.teltatro.qbonsdk.fragment.QbonTutorFragment;
import com.teltatro.qbonsdk.fragment.TradeMarkWallFragment;
import com.teltatro.qbonsdk.fragment.WalletListFragment;
import com.teltatro.qbonsdk.milestone.WalletListMilestone;
import com.teltatro.qbonsdk.solomo.IBaseRequestCallback;
import com.teltatro.qbonsdk.solomo.Solomo;
import com.teltatro.qbonsdk.solomo.SolomoUtil;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.solomo.data.Profile;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.solomo.trans.ProfileParser;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.AppInfoUtil;
import com.teltatro.qbonsdk.util.CustomDialog;
import com.teltatro.qbonsdk.util.CustomToast;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.SpInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class QbonActivity extends FragmentActivity {
    
    /**
     * Model holds this callback after setFacebook registers it, and onActivityResult calls it so
     * login results reach the active Facebook Session.
     */
    public interface FacebookCallback {
        public void onFacebookCallback(Activity activity, int requestCode, int resultCode, Intent data);
    }
    
    //flurry
    private String mFlurryApiKey;

    /**
     * Created on the first call to exitQbonApp and reused for later presses.
     */
    CustomToast customToast;
    /**
     * True during the 3000 ms window after the first exit press; the handler below sets it back to
     * false.
     */
    boolean isExitOpen = false;

    /**
     * Passed back into Model.getSolomoSelf on each init. The anonymous callbacks read this field
     * when they run, not when they were created.
     */
    SolomoSelf solomoSelf;
    /**
     * Navigation contract the fragments call to switch, pop or close screens. getFragmentState
     * supplies the implementation.
     */
    public interface IFragmentState {
        
        public void onChangeWithAnimation(BaseFragment currentFragment, BaseFragment nextFragment);
        
        public void onChange(BaseFragment currentFragment, BaseFragment nextFragment);
        
        public void onChangeWithClose(BaseFragment currentFragment, BaseFragment nextFragment);
        
        public void onBack();
        
        public void onFragmentAllClose();
        
        public void onClearStack(String backTag);

    }

    /**
     * Any message clears the exit flag. exitQbonApp posts an empty message 3000 ms after the first
     * press, so a second press must land within that window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExitOpen = false;
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws. The container
        // layout must exist before any fragment is added to R.id.fragment_container.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs before setModel. setModel clears Model and then binds this activity to whatever
        // Facebook util Model still holds.
        setFacebook();
        setModel();
        setContentView(R.layout.fragment_container);
        initSolomoWithOpenQbonFragment();
        // The result is only read later, by FlurryAgent.onStartSession in onStart.
        if(Solomo.getLoginUrl().contains("api.coupon-service.example")){
            mFlurryApiKey = getString(R.string.sdk_flurry_key_prod);
        } else {
            mFlurryApiKey = getString(R.string.sdk_flurry_key_test);
        }
    }
    
    @Override
    protected void onStart() {
        // Each start opens a Flurry session, paired with onEndSession in onStop, and logs one
        // event named after the host app.
        super.onStart();
        Hlog.d("mFlurryApiKey: " + mFlurryApiKey);
        FlurryAgent.onStartSession(this, mFlurryApiKey);
        String qbonAllianceAppName = AppInfoUtil.getAppName(this);
        Hlog.d("qbonAllianceAppName: " + qbonAllianceAppName);
        FlurryAgent.logEvent(qbonAllianceAppName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    

    
    /**
     * Nothing is shown until Model's init listener fires. All work, including choosing the screen,
     * happens inside call().
     */
    private void initSolomoWithOpenQbonFragment() {
        solomoSelf = Model.getInstance().getSolomoSelf(this, solomoSelf);
        Model.getInstance().initSolomoWithSelf(solomoSelf, new Model.SolomoSelfInitListener() {

            @Override
            public void call() {
                // Runs before signIn so the device record and the reset wallet count are stored
                // before any screen opens.
                recordDeviceId(solomoSelf); // 記錄deviceId
                signIn(solomoSelf);
                
                //開啟要顯示的fragment
                int type = 0;
                Bundle b = null;
                // If the activity was started without extras, b is null and getInt throws. The
                // exception is caught, type stays 0, and the landing page opens with a null
                // bundle.
                try {
                    b = getIntent().getExtras();
                    type = b.getInt(""); //2為里程碑 3為offer詳細頁 5為trade wall partner特地版 其餘為首頁
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Type 2 checks the widget version first. A pass opens the milestone list; a
                // failed check or a connection failure shows a non-cancelable dialog whose confirm
                // closes the whole SDK.
                if(type == 2){
                    //milestone 版本驗證
                    AppInfoUtil.checkWidgetVersion(solomoSelf, "Milestone-android", new AppInfoUtil.CheckCallback() {
                        
                        @Override
                        public void checkPass(boolean isPass) {
                            if(isPass){
                                openQbonFragment(2, null);
                            }else{
                                showSimpleDialogWithoutCancel(getString(R.string.qbon_invaild_version_text), new CustomDialog.IDialogBack() {
                                    @Override
                                    public void onclick() {
                                        getFragmentState().onFragmentAllClose();
                                    }
                                });
                            }
                        }
                        
                        @Override
                        public void onConnectFail() {
                            showSimpleDialogWithoutCancel(getString(R.string.qbon_nointernet_text), new CustomDialog.IDialogBack() {
                                @Override
                                public void onclick() {
                                    getFragmentState().onFragmentAllClose();
                                }
                            });
                        }
                    });
                }else{
                    openQbonFragment(type , b);
                }
            }
        });
    }

    /**
     * Keeps one growing string of all device ids seen, stored in preferences. A new id resets the
     * wallet count to 0 before its joined form is appended. Membership is a substring test, so an
     * id found inside the stored string counts as already recorded.
     */
    private void recordDeviceId(SolomoSelf solomo) {
        String deviceId = solomo.getDeviceId();
        SpInfo sp = new SpInfo(this);
        StringBuilder deviceIDString = new StringBuilder(sp.getString("qbon_string_device_record"));
        if (deviceIDString.indexOf(deviceId) == -1) {
            //串接資料未包含此deviceID
            sp.putInt("qbon_wallet_count", 0);
            deviceIDString = deviceIDString.append(SolomoUtil.getContactQbonAppendString(deviceId));
            sp.putString("qbon_string_device_record", deviceIDString.toString());
        }
    }
    
    /**
     * Signs the device's member in (account/profile/get); Model keeps the profile, whose member the
     * wallet screens send, and stores it.
     */
    private void signIn(SolomoSelf solomo) {
        solomo.getUserProfile(new ApiHandler(this, null) {
            @Override
            public void onSuccess(String result) {
                // The parsed profile is stored twice: once in memory on Model, and once through
                // setTempProfile, which takes this activity as context.
                Profile profile = ParserTool.parse(new ProfileParser(), result).getParserObject();
                Model.getInstance().setProfile(profile);
                Model.getInstance().setTempProfile(QbonActivity.this, profile);
            }

            // Failures are ignored, so the Model profile keeps whatever value it already had.
            @Override
            public void onFail(BaseResponse base) {
            }
        });
    }

    /**
     * The default label sits on case 0, so any unlisted type, such as 1 or 4, opens the landing
     * page. A null bundle is only handled in case 0, and case 3 relies on its catch block.
     */
    private void openQbonFragment(int type, Bundle b) {
        BaseFragment changeTargetFragment;
        switch (type) {
            default:
            case 0:
                changeTargetFragment = new LandingPageFragment();
                if(b != null){
                    // Only a CHANGE_FRAGMENT extra causes data to be forwarded. The brand and
                    // title extras are then passed on as the trade wall id and title.
                    if(b.get("CHANGE_FRAGMENT")!= null){
                        HashMap<String, Object> fragmentData = new HashMap<String, Object>();
                        fragmentData.put("CHANGE_FRAGMENT", b.getString("CHANGE_FRAGMENT"));
                        fragmentData.put("trade_wall_search_id", b.getString("brand"));
                        fragmentData.put("trade_wall_title_name", b.getString("title"));
                        changeTargetFragment.setFragmentData(fragmentData);
                    }

                }
                break;
            case 2:
                //里程碑
                changeTargetFragment =  new WalletListMilestone();
                break;
            case 3:
            Offer offerDetail;
                // A JSON parse error, or a NullPointerException from a null bundle, falls back to
                // an empty Offer so the detail screen still opens.
                try {
                    offerDetail = new Gson().fromJson(b.getString("key_qbon_offer_detail_string"), Offer.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    offerDetail = new Offer();
                }
                HashMap<String, Object> offerDataDetailMap = new HashMap<String, Object>();
                offerDataDetailMap.put("offer_data_detail", offerDetail);
                changeTargetFragment = new OfferDetailFragment();
                changeTargetFragment.setFragmentData(offerDataDetailMap);
                break;
            case 5:
                //partner special URL
                changeTargetFragment = new LandingPageFragment();
                
                HashMap<String,Object> fragmentData = new HashMap<String, Object>();
                fragmentData.put("", 5);
                fragmentData.put("trade_wall_search_id", "362");
                fragmentData.put("trade_wall_title_name", "AAAAA");
                changeTargetFragment.setFragmentData(fragmentData);
                break;
        }
        // The tag is the class name. getFragmentByInstance and the back-stack names depend on
        // this, and commitAllowingStateLoss lets the commit proceed even if it arrives after the
        // state was saved.
        Fragment historyFragment = getFragmentByInstance(changeTargetFragment);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, historyFragment, historyFragment.getClass().getName()).commitAllowingStateLoss();        
    }
    

	/**
	 * Returns a new stateless object on every call. All navigation state lives in the support
	 * FragmentManager, so callers can ask for a fresh one at any time.
	 */
	public IFragmentState getFragmentState(){
        return new IFragmentState() {
            @Override
            public void onChangeWithAnimation(BaseFragment currentFragment, BaseFragment nextFragment ) {
                Fragment historyFragment = getFragmentByInstance(nextFragment);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The back-stack entry is named after the outgoing class, which lets onClearStack
                // pop back to it. Popping reverses the hide and add or show, so the current
                // fragment reappears.
                if(currentFragment != null){
                    ft.addToBackStack(currentFragment.getClass().getName());
                }
                //滑動切換動畫
                ft.setCustomAnimations(R.anim.fragment_slide_right_enter , 
                        R.anim.fragment_slide_left_out, 
                        R.anim.fragment_slide_left_enter, 
                        R.anim.fragment_slide_right_out);
                // If an instance of that class is already added, it receives nextFragment's data
                // and is shown again. The new nextFragment object is then never attached.
                if (historyFragment.isAdded()) {
                    ((BaseFragment)historyFragment).setFragmentData(nextFragment.getFragmantData());
                    ft.show(historyFragment);
                } else {
                    ft.add(R.id.fragment_container, nextFragment , nextFragment.getClass().getName());
                }
                ft.hide(currentFragment);
                ft.commitAllowingStateLoss();
            }
            

            @Override
            public void onChange(BaseFragment currentFragment, BaseFragment nextFragment) {
                Fragment historyFragment = getFragmentByInstance(nextFragment);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if(currentFragment != null){
                    ft.addToBackStack(currentFragment.getClass().getName());
                }
                if (historyFragment.isAdded()) {
                    //已加入過的fragment改用新的fragmentData後再顯示
                    ((BaseFragment)historyFragment).setFragmentData(nextFragment.getFragmantData());
                    ft.show(historyFragment);
                } else {
                    ft.add(R.id.fragment_container, nextFragment , nextFragment.getClass().getName());
                }
                ft.hide(currentFragment);
                ft.commitAllowingStateLoss();
            }

            // Pops one entry, which undoes the most recent onChange or onChangeWithAnimation.
            @Override
            public void onBack() {
                getSupportFragmentManager().popBackStack();
            }
            
            @Override
            public void onFragmentAllClose() {
                onClearStack(null);
                Model.getInstance().clear();
                if (!isFinishing()){
                    finish();
                }
                if(Model.getInstance().getFacebookUtil() != null){
                    Model.getInstance().getFacebookUtil().restoreSession();
                }
                Model.getInstance().qbonCloseNotify();
            }

            @Override
            public void onChangeWithClose(BaseFragment currentFragment, BaseFragment nextFragment) {
                Fragment historyFragment = getFragmentByInstance(nextFragment);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (historyFragment.isAdded()) {
                    //已加入過的fragment改用新的fragmentData後再顯示
                    ((BaseFragment)historyFragment).setFragmentData(nextFragment.getFragmantData());
                    ft.show(historyFragment);
                } else {
                    ft.add(R.id.fragment_container, nextFragment , nextFragment.getClass().getName());
                }
                ft.hide(currentFragment);
                ft.remove(currentFragment);
                ft.commitAllowingStateLoss();
            }
            
            @Override
            public void onClearStack(String backTag) {
            	FragmentManager fm = getSupportFragmentManager();
            	if(TextUtils.isEmpty(backTag)){
            		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            	}else{
            		fm.popBackStack(backTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            	}
            }
        };
    }
	
	@Override
	public void onBackPressed() {
		// Decisions are made by the class name of the first visible fragment. When none is
		// visible, the default handling runs.
		Fragment currentFragment = getVisibleFragment();
		if (currentFragment == null) {
			super.onBackPressed();
			return;
		}
		String fragmentName = currentFragment.getClass().getName();
        // Back on any of these root screens closes the whole SDK, with OfferListFragment handled
        // specially first.
        if(fragmentName.equals(OfferListFragment.class.getName()) ||
                fragmentName.equals(InformationFragment.class.getName()) ||
                fragmentName.equals(WalletListFragment.class.getName()) ||
                fragmentName.equals(TradeMarkWallFragment.class.getName()) ||
                fragmentName.equals(NewsFragment.class.getName()) ||
                fragmentName.equals(WalletListMilestone.class.getName()) ||
                fragmentName.equals(QbonInVaildFragment.class.getName())) {  //這些頁面按返回即關閉qbon
            // Order of checks: a no-internet view switches to the double-press exit; otherwise, if
            // backClick returns true, the fragment has handled the press. Only when neither
            // applies does everything close.
            if(fragmentName.equals(OfferListFragment.class.getName())){
            	OfferListFragment offerlistFragment = (OfferListFragment)currentFragment;
            	if(offerlistFragment.isNoInternetShowing()){
            		exitQbonApp();
            		return;
            	}else if(offerlistFragment.backClick()){
            		return;
            	}
            }
            getFragmentState().onFragmentAllClose();
            
        } else if (fragmentName.equals(LandingPageFragment.class.getName())) {
            //首頁不處理返回鍵
        } else if (fragmentName.equals(QbonTutorFragment.class.getName())) {
            // The positive button, labelled cancel, swaps the tutorial for a new offer list
            // without keeping a back-stack entry. The negative button, labelled confirm, closes
            // the SDK.
            if(((QbonTutorFragment)currentFragment).isClose()){
                super.onBackPressed();
            }else {
                CustomDialog customDialog = new CustomDialog(this);
                customDialog.setMessage(getString(R.string.qbon_dialog_tutor_exit_qbon));
                customDialog.setPositive(getString(R.string.qbon_cancel_text), new CustomDialog.IDialogBack() {
                    @Override
                    public void onclick() {
                        getFragmentState().onChangeWithClose((BaseFragment)currentFragment, new OfferListFragment());
                    }
                });
                customDialog.setNegative(getString(R.string.qbon_confirm_text), new CustomDialog.IDialogBack() {
                    @Override
                    public void onclick() {
                        getFragmentState().onFragmentAllClose();
                    }
                });
                customDialog.showDialog();
            }
        } else if (fragmentName.equals(OfferFliterSearchFragment.class.getName())) {
            OfferFliterSearchFragment searchfragment = (OfferFliterSearchFragment)currentFragment;
            // While the search result list is showing, the fragment handles Back itself. Otherwise
            // the normal back-stack pop runs.
            if(searchfragment.isListviewShowing()){
                searchfragment.backClick();
            }else{
                super.onBackPressed();            	
            }
        } else {
            super.onBackPressed();
        }
	}
	
	/**
	 * Walks the FragmentManager's list in order, skipping null slots, and returns the first
	 * visible fragment.
	 */
	private Fragment getVisibleFragment(){
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    List<Fragment> fragments = fragmentManager.getFragments();

	    for(Fragment fragment : fragments){
	        if(fragment != null && fragment.isVisible())
	            return fragment;
	    }
	    return null;
	}
	
	/**
	 * Instances are keyed by class name, so at most one fragment per class is reused. The passed
	 * instance is returned only when no fragment with that tag exists yet.
	 */
	public Fragment getFragmentByInstance(Fragment changeTargetFragment) {
		Fragment historyFragment = getSupportFragmentManager().findFragmentByTag(changeTargetFragment.getClass().getName());
		if(historyFragment == null){
			return changeTargetFragment;
		}else{
			return historyFragment;
		}
	}

	
	/**
	 * Double-press exit. Pressing at 0 s shows the toast a third of the screen height from its
	 * anchor and arms the flag; a press at 2 s hides it and closes. A press at 4 s only shows the
	 * toast again, because the handler cleared the flag at 3 s.
	 */
	private void exitQbonApp() {
        if (customToast == null) {
            customToast = CustomToast.makeText(this, getString(R.string.qbon_double_back_quit_app), 3000);
            customToast.setYOffset(getResources().getDisplayMetrics().heightPixels / 3);
        }
        if (isExitOpen) {
            customToast.hide();
            getFragmentState().onFragmentAllClose();
        } else {
            customToast.show();
            isExitOpen = true;
            handler.sendMessageDelayed(new Message(), 3000);
        }
	}

	
	/**
	 * Saves the current Facebook session so onFragmentAllClose can restore it, binds this
	 * activity, and registers a callback. The callback forwards results only when an active
	 * Session exists.
	 */
	private void setFacebook() {
		Model.getInstance().setFacebookUtil(new FacebookAssignUtil());
		Model.getInstance().getFacebookUtil().saveSession();
		Model.getInstance().getFacebookUtil().setActivity(this);
		Model.getInstance().setFacebookCallback(new FacebookCallback() {

			@Override
			public void onFacebookCallback(Activity activity, int requestCode, int resultCode , Intent data) {
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
				}
			}
		});
	}

	/**
	 * Clears any Model state left from an earlier run, then re-binds the Facebook util to this
	 * activity if Model still holds one.
	 */
	private void setModel() {
		Model.getInstance().clear();
    	if(Model.getInstance().getFacebookUtil() != null){
    		Model.getInstance().getFacebookUtil().setActivity(this);
    	}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Cancels the progress dialog Model keeps for this activity before the state is saved.
		Model model = Model.getInstance();
		model.getProgressDialog(this).cancel();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// When the static application key is empty at restore time, the activity finishes and the
		// whole process exits instead of rebuilding screens.
		if (TextUtils.isEmpty(ParamsSetting.applicationKey)) {
			finish();
			System.exit(0);
		}
	}
	

	@Override
	protected void onResume() {
        super.onResume();
        // Runs on every resume, but the ping is only sent once the day's window has passed.
        checkDauWithSend();
	}


	/**
	 * Zeroes the hours, minutes and seconds of now in the device's time zone to get the start of
	 * today. A send is due when the last stored success is not after that point. Example: last
	 * sent yesterday at 23:00 and resumed today at 10:15, so the difference is positive and a ping
	 * is sent; last sent today at 08:00, so it is negative and skipped.
	 */
	private void checkDauWithSend() {
		SpInfo spInfo = new SpInfo(this);
		long lastSendTime = spInfo.getLong("qbon_dau_last_send");
		Date date;
		Date todayBeginTime;
		date = new Date();
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		todayBeginTime = date;
		long limit = todayBeginTime.getTime() - lastSendTime;
		if (limit >= 0) {
		    //上次發送時間早於今天零點才再送一次DAU
		    solomoSelf = Model.getInstance().getSolomoSelf(this, solomoSelf);
		    Model.getInstance().initSolomoWithSelf(solomoSelf, new Model.SolomoSelfInitListener() {
                @Override
                public void call() {
                    solomoSelf.dau(new IBaseRequestCallback() {

                        @Override
                        public void onConnectSuccess(String result) {
                            // The time is stored only on success, so a failed ping is retried on
                            // the next resume.
                            spInfo.putLong("qbon_dau_last_send", System.currentTimeMillis());
                        }

                        @Override
                        public void onConnectFail(String reason, String errorJSON) {
                            
                        }
                        
                    });
                }
            });
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// GPS stops on every pause unless the activity is finishing.
		if (!isFinishing()) {
			Model.getInstance().getGpsManager(this).stop();
		}
	}
	
    @Override
    protected void onDestroy() {
        // Model is cleared here only when the activity is destroyed without finishing. The
        // container's views are then removed before the superclass teardown.
        if (!isFinishing()) {
            Model.getInstance().clear();
        }
        LinearLayout ll_main = (LinearLayout)findViewById(R.id.fragment_container);
        if(ll_main != null){
        	ll_main.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on setFacebook having registered the callback in Model during onCreate.
        Model.getInstance().getFacebookCallback().onFacebookCallback(QbonActivity.this, requestCode, resultCode, data);
    }

    /**
     * Shows nothing once the activity is finishing. The confirm button gets a null listener.
     */
    public void showSimpleDialog(String strMsg) {
        if(!isFinishing()){
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.setMessage(strMsg);
            customDialog.setPositive(getString(R.string.qbon_confirm_text), null);
            customDialog.showDialog();
        }
    }

    public void showSimpleDialog(String strMsg, CustomDialog.IDialogBack clickListener) {
        if(!isFinishing()){
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.setMessage(strMsg);
            customDialog.setPositive(getString(R.string.qbon_confirm_text), clickListener);
            customDialog.showDialog();
        }
    }

    /**
     * The dialog is not cancelable, so the user must press confirm. Both the version-check and
     * connection-failure paths in onCreate rely on this to close the SDK.
     */
    public void showSimpleDialogWithoutCancel(String strMsg, CustomDialog.IDialogBack clickListener) {
        if(!isFinishing()){
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.setCancelable(false);
            customDialog.setMessage(strMsg);
            customDialog.setPositive(getString(R.string.qbon_confirm_text), clickListener);
            customDialog.showDialog();
        }
    }


    
}

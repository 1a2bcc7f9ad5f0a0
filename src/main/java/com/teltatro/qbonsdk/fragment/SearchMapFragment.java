/*
 * Shows offers as store markers on a Google map and loads more as the user pans. onCreate
 * initialises the map and, only if that works, waits for Model to set up solomoSelf. It then wires
 * the map listeners, centres the camera, draws the offers passed in, starts a 300 ms polling
 * thread and checks GPS. A pan of more than 5000 m between camera events fetches offers for the
 * new centre and merges them by location id. isFinish, set in onDestroyView, stops the polling
 * loop and makes late server replies skip the map.
 */
package com.teltatro.qbonsdk.fragment;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.data.OfferParams;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.solomo.data.OfferListResponse;
import com.teltatro.qbonsdk.solomo.trans.OfferParser;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.CustomDialog;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.MapControlUtil;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.view.layout.MapStoreInfoLayout;
import com.teltatro.qbonsdk.view.layout.SearchMapLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchMapFragment extends BaseFragment {
    private SearchMapLayout mapLayout;
    private ArrayList<Offer> offerList = new ArrayList<Offer>();
    private OfferParams offerParams;
    /**
     * Camera centre from the previous camera event, first taken from the GPS fix; each new centre
     * is measured against it.
     */
    Location lastLocation;
    private MapControlUtil mapControlUtil;
    private GpsManager gpsManager;
    /**
     * false until the first camera change, which comes from the initial focus and triggers no
     * fetch; it also selects which text refreshLayout builds.
     */
    private boolean isLocationInit = false;
    /**
     * true while an addOfferData request is pending, so further pans don't stack requests.
     */
    private boolean isAdding = false;
    private boolean isInitSuccess = false;
    private SolomoSelf solomoSelf;
    /**
     * Camera position seen at the previous polling tick; it starts at (0,0), so the first tick
     * normally hides the info strip.
     */
    private CameraPosition position = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    /**
     * The location offerParams held on entry; onDestroyView puts it back so centres set while
     * panning do not stay in offerParams.
     */
    private Location tempLocation = new Location("");
    /**
     * Set in onDestroyView; ends the polling loop and keeps server replies from touching the
     * destroyed map.
     */
    private boolean isFinish = false;
    Thread infoLayoutThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initMap reads mapLayout.mapView, so setLayout must already have run at this point.
        if (initMap(savedInstanceState)) {

            // The rest of setup uses solomoSelf, so it waits for this callback; if the map failed,
            // none of it runs and only a dialog appears.
            Model.getInstance().initSolomoWithSelf(solomoSelf, new Model.SolomoSelfInitListener() {

                @Override
                public void call() {
                    setMapListener();
                    initGps();
                    // false draws markers from the offers passed in, without a request.
                    getOfferData(false);
                    startStoreInfoThread();
                    checkGps();
                }
            });

        } else {
            showSimpleDialog("GooglePlayServices Not Available");
        }
    }

    private boolean initMap(Bundle savedInstanceState) {
        mapControlUtil = new MapControlUtil(getActivity(), mapLayout.mapView);
        isInitSuccess = mapControlUtil.initMap(savedInstanceState);
        return isInitSuccess;
    }

    /**
     * Bound to the Looper of the thread that created it. Each tick from the polling thread
     * compares the camera target with the previous tick's: unchanged shows the info strip, changed
     * hides it. For example, the same coordinates on two ticks 300 ms apart show it, so the strip
     * returns about 300 ms after the camera stops.
     */
    private Handler infoLayoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CameraPosition cp = mapControlUtil.getCameraPosition();
            if (cp != null) {
                if (cp.target.latitude == position.target.latitude
                        && cp.target.longitude == position.target.longitude) {
                    mapLayout.infoLayout.setVisibility(View.VISIBLE);
                } else {
                    mapLayout.infoLayout.setVisibility(View.GONE);
                }
                // Saved only when a position is available, so a null reading keeps the comparison
                // against the last real one.
                position = cp;
            }
        }
    };

    private void startStoreInfoThread() {
        infoLayoutThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Polls until isFinish is set; an interrupt during sleep lands in the catch
                    // and also ends the thread.
                    while (!isFinish) {
                        Thread.sleep(300);
                        infoLayoutHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        infoLayoutThread.start();
    }

    private void checkGps() {
        // Only when GPS is off does it offer a shortcut to the system location settings; cancel
        // just closes the dialog.
        if (!gpsManager.isOpen(context)) {
            CustomDialog gpsDialog = new CustomDialog(getActivity());
            gpsDialog.setMessage(context.getString(R.string.qbon_gps_message));
            gpsDialog.setNegative(context.getString(R.string.qbon_cancel_text), null);
            gpsDialog.setPositive(context.getString(R.string.qbon_gps_message_setting), new CustomDialog.IDialogBack() {
                @Override
                public void onclick() {
                    getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            gpsDialog.showDialog();
        }
    }

    /**
     * Builds the summary line: the keyword, then the first base category, each followed by a comma
     * when non-empty, then the offer count. For keyword "coffee", category "food" and 12 offers,
     * the prefix is "coffee,food," before the count text. An exception while reading these keeps
     * what was built so far.
     */
    private void refreshLayout() {
        String firstStr = offerParams.getKeyword();
        String secondStr = "";
        try {
            if (firstStr.length() != 0) {
                firstStr += ",";
            }
            secondStr = offerParams.getBaseCategory().get(0);
            if (secondStr.length() != 0) {
                secondStr += ",";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Before the first camera change the first/second stickies texts are used. After it, the
        // category texts are used, with the all-categories text when categoryIds or baseCategory
        // is empty, and otherwise the first base category without its comma.
        if (!isLocationInit) {
            mapLayout.infoText.setText(firstStr + secondStr
                    + context.getString(R.string.qbon_map_stickies_first_text) + offerList.size()
                    + context.getString(R.string.qbon_map_stickies_second_text));
        } else {
            String info = context.getString(R.string.qbon_map_stickies_category_second_text) + offerList.size()
                    + context.getString(R.string.qbon_map_stickies_category_third_text);
            if (offerParams.getCategoryIds().size() == 0 || offerParams.getBaseCategory().size() == 0) {
                mapLayout.infoText.setText(firstStr + secondStr
                        + context.getString(R.string.qbon_map_stickies_category_all) + info);
            } else {
                mapLayout.infoText
                        .setText(firstStr + offerParams.getBaseCategory().get(0) + info);
            }
        }
    }

    /**
     * isDelay true asks the server for the first page (start 0), replaces both the markers and
     * offerList, refocuses the camera and refreshes the text; false only redraws markers from
     * offerList.
     */
    private void getOfferData(boolean isDelay) {
        if (isDelay) {
            showProgressBar();
            offerParams.setStart(0);
            solomoSelf.getOfferList(offerParams, new ApiHandler(getActivity(), this) {

                @Override
                public void onSuccess(String responseText) {
                    dismissProgressBar();
                    OfferParser parser = ParserTool.parse(new OfferParser(), responseText);
                    OfferListResponse data = parser.getParserObject();
                    // Skipped after onDestroyView, when the map has been destroyed.
                    if (!isFinish) {
                        mapControlUtil.setStoreMarker(data.getData());
                        offerList.clear();
                        offerList.addAll(data.getData());
                        initGps();
                        refreshLayout();
                    }
                }

                @Override
                public void onFail(BaseResponse errorObject) {
                    dismissProgressBar();
                }
            });
        } else {
            mapControlUtil.setStoreMarker(offerList);
        }
    }

    /**
     * Fetches offers around the location set by the camera listener and adds only those whose
     * offerLocationId is not in offerList yet. For example, with ids 1 and 2 shown and a reply of
     * 2 and 3, only 3 gets a marker and joins the list. isAdding is cleared on both success and
     * failure, so a failed request doesn't block later pans.
     */
    private void addOfferData() {
        if (!isAdding) {
            isAdding = true;
            offerParams.setStart(0);
            solomoSelf.getOfferList(offerParams, new ApiHandler(getActivity(), this) {

                @Override
                public void onSuccess(String responseText) {
                    dismissProgressBar();
                    OfferParser parser = ParserTool.parse(new OfferParser(), responseText);
                    OfferListResponse data = parser.getParserObject();
                    isAdding = false;
                    dismissProgressBar();
                    if (!isFinish) {
                        // only markers for offer locations not already shown are added
                        ArrayList<Offer> tempList = new ArrayList<Offer>();
                        ArrayList<Offer> addList = data.getData();
                        for (Offer offer : addList) {
                            boolean isAdd = true;
                            for (Offer offer1 : offerList) {
                                if (offer1.getOfferLocationId().longValue() == offer.getOfferLocationId().longValue()) {
                                    isAdd = false;
                                    break;
                                }
                            }
                            if (isAdd) {
                                tempList.add(offer);
                            }
                        }
                        mapControlUtil.addStoreMarker(tempList);
                        for (Offer offer : tempList) {
                            offerList.add(offer);
                        }
                        refreshLayout();
                    }
                }

                @Override
                public void onFail(BaseResponse errorObject) {
                    dismissProgressBar();
                    isAdding = false;
                }
            });
        }
    }

    /**
     * Receives a tapped marker, looks up its offer in mapControlUtil's marker map and opens
     * OfferDetailFragment with it under "offer_data_detail".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Marker marker = (Marker) msg.obj;
            HashMap<String, Object> hashmap = new HashMap<String, Object>();
            hashmap.put("offer_data_detail", mapControlUtil.getAllOfferResponse().get(marker));
            OfferDetailFragment controller = new OfferDetailFragment();
            controller.setFragmentData(hashmap);
            fragmentState.onChange(SearchMapFragment.this, controller);
        }
    };

    private void setMapListener() {
        mapControlUtil.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                MapStoreInfoLayout infoLayout = new MapStoreInfoLayout(context);
                infoLayout.offerNameText.setText(marker.getTitle());
                infoLayout.offerAddressText.setText(marker.getSnippet());
                return infoLayout;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        mapControlUtil.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                // Closes the bubble before the handler opens the detail screen.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
                Message msg = new Message();
                msg.obj = marker;
                handler.sendMessage(msg);
            }
        });

        mapControlUtil.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // The first camera change comes from the initial focus and is only recorded.
                if (!isLocationInit) {
                    isLocationInit = true;
                } else {
                    Location location = new Location("");
                    location.setLatitude(position.target.latitude);
                    location.setLongitude(position.target.longitude);
                    // Distance is measured from the previous camera event, not from the last
                    // fetch, because lastLocation moves on every event. Two pans of 3 km each
                    // never fetch, while one jump of 6 km does. With no GPS fix lastLocation stays
                    // null and no pan ever fetches.
                    if (lastLocation != null) {
                        float distance = lastLocation.distanceTo(location);
                        if (distance > 5000) {
                            offerParams.setLocation(location);
                            addOfferData();
                        }
                        lastLocation = location;
                    }
                }
            }
        });

    }

    /**
     * Reads the GPS fix and centres the camera; with GPS off it only shows a toast.
     */
    private void initGps() {
        lastLocation = gpsManager.getLocation();
        if (!gpsManager.isOpen(context)) {
            Toast.makeText(context, context.getString(R.string.qbon_gps_need_open), Toast.LENGTH_SHORT).show();
        } else {
            // With a marked location, the params location is filled from GPS when null. It is
            // replaced by the GPS fix when the params' area and city both match the user's own;
            // otherwise the chosen location is kept, and the camera centres there.
            if (offerParams.isMarkLocation()) {
                if (offerParams.getLocation() == null) {
                    offerParams.setLocation(gpsManager.getLocation());
                }
                if (!offerParams.getMyLocationArea().equals(offerParams.getArea())
                        || !offerParams.getMyLocationCity().equals(offerParams.getCity())) {
                } else {
                    offerParams.setLocation(gpsManager.getLocation());
                }
                mapControlUtil.cameraFocusOnLocation(offerParams.getLocation().getLatitude(), offerParams
                        .getLocation().getLongitude());

            } else {
                // Without a marked location the camera centres on the GPS fix.
                mapControlUtil.cameraFocusOnLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
    }

    @Override
    public ViewGroup getLayout() {
        return mapLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Puts the entry location back into offerParams before the map is torn down.
        offerParams.setLocation(tempLocation);
        mapControlUtil.onDestroy();
        isFinish = true;
    }

    @Override
    protected void setLayout() {
        mapLayout = new SearchMapLayout(getActivity());
    }

    @Override
    protected void setListener() {
        mapLayout.backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragmentState.onBack();
            }
        });
    }

    @Override
    protected void init() {
        gpsManager = model.getGpsManager(context);
        solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
        try {
            // Reads "offer_params" and "offer_data_array" from this fragment's data; the offers
            // are copied, so later changes to offerList leave the passed list alone. An exception
            // is only logged.
            offerParams = (OfferParams) getFragmantData().get("offer_params");
            @SuppressWarnings("unchecked")
            ArrayList<Offer> tempList = (ArrayList<Offer>) getFragmantData().get("offer_data_array");
            if (tempList != null) {
                for (Offer offer : tempList) {
                    offerList.add(offer);
                }
            }
            tempLocation = offerParams.getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPageVisible() {
        mapControlUtil.onResume();
        // Refetches only when needRefresh is set; onPageInVisible clears it, so coming back
        // refetches only if something sets it again.
        if (offerParams.getNeedRefresh()) {
            getOfferData(true);
        }
    }

    @Override
    protected void onPageInVisible() {
        mapControlUtil.onPause();
        offerParams.setNeedRefresh(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map is paused here and in onPageInVisible, and resumed in both onResume and
        // onPageVisible.
        mapControlUtil.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapControlUtil.onResume();
    }
}

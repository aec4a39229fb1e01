/*
 * Shows outlets as markers on a Google Map, loaded page by page from the offers API for a search
 * centre and radius that track the camera. One shared controller comes from getInstance;
 * attachView binds the map and the info panel, then initMap sets listeners, reads stored locations
 * and places the camera. Camera changes run onCameraChange, which can recentre or resize the
 * search and call fetchOutlets. Each response passes through onOutletsLoaded, which adds markers
 * and asks for the next page until a page comes back empty or null. A requestGeneration counter,
 * raised on every restart, lets responses and marker tasks from an older search be dropped.
 */
package app.offers.map;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.TaskThread;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.AppHelper;
import app.data.lookup.CategoryCache;
import app.data.lookup.SessionPrefs;

import analytics.ApiCallback;
import analytics.ApiClient;
import analytics.ApiRequests;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as the map's info-window listener in setupMap and as its camera listener in
 * moveToUserLocation.
 */
public class OffersMapController implements GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnCameraChangeListener {

    private Context context;
    private GoogleMap map;
    private int pageSize = 20;
    /**
     * Offset sent as the start of the next page, equal to the outlets received for the current
     * search; 0 means the next response starts a fresh map and circle.
     */
    private int loadedCount =0;
    private double centerLat, centerLng;
    /**
     * Search radius in meters, sent truncated to an int and drawn as the circle; onCameraChange
     * replaces it with the visible-width estimate.
     */
    private double radiusMeters=10000;
    /**
     * User position used for marker distances; stays 0,0 when loadLastLocation cannot parse the
     * stored values.
     */
    private double userLat = 0.0,userLng=0;
    /**
     * Sent with each request and, when true, makes addMarkers set each outlet's distance from
     * userLat/userLng; this class never changes it.
     */
    private boolean followUser=true;
    /**
     * Number of zoom-out steps taken after empty first pages; the camera goes to zoom 12.3 minus
     * this value, and it only ever grows.
     */
    private float zoomLevel=0;
    /**
     * Outlets on the map keyed by id in insertion order; every access synchronizes on this map
     * because addMarkers fills it inside a TaskThread callback while marker taps read it.
     */
    private LinkedHashMap<Long,ModelOutletItem> outletsById;
    private View markerView;
    private TextView merchantNameView,outletNameView,distanceView;
    private String category;
    private ImageView logoView;
    private ProgressBar progressBar;
    private ModelOffersTab offersTab;
    private List<ModelFilterOptionsItem> filterOptions;
    /**
     * Stops the automatic next-page request; set on an empty page and by release, cleared when a
     * search restarts.
     */
    private boolean allLoaded;
    /**
     * Null until updateCircle adds one; clearMap nulls it because map.clear also removes the
     * circle.
     */
    private Circle radiusCircle;
    private static OffersMapController instance;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Incremented whenever the search restarts; fetchOutlets and addMarkers capture it and ignore
     * their results once it has moved on.
     */
    private volatile int requestGeneration;
    private OffersMapController(Context context) {
        this.context = context;
        outletsById = new LinkedHashMap<Long,ModelOutletItem>();
        filterOptions = new ArrayList<>();
        allLoaded=false;
    }

    /**
     * Handles one page from fetchOutlets: null means the request gave no list, empty means no more
     * outlets, otherwise the outlets are added and loadedCount grows by the count received.
     */
    private void onOutletsLoaded(List<ModelOutletItem> outlets){
        if (outlets != null) {
            try {
                if (outlets.size() == 0) {
                    // Zooms out only while the map is empty and zoomLevel is below 9.3: from 0 it
                    // becomes 1 and the camera animates to zoom 11.3; after ten steps the zoom is
                    // 2.3 and the next empty page sets allLoaded instead. The animation triggers
                    // onCameraChange, which can start the wider fetch.
                    if (outletsById != null && outletsById.size() == 0 && (12.3f - zoomLevel) > 3f && zoomLevel < 26f){
                        // nothing found yet: zoom out one step so a wider area gets searched
                        zoomLevel+=1;
                        CameraUpdate zoom = CameraUpdateFactory.newCameraPosition(
                                new CameraPosition.Builder()
                                        .target(map.getCameraPosition().target)
                                        .zoom(12.3f - zoomLevel).build());
                        map.animateCamera(zoom);
                    } else {
                        allLoaded = true;
                        if(progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }
                }
                // An offset of 0 marks the first page of a search, so old markers and the circle
                // are wiped first; clearMap nulls the circle so updateCircle draws a new one.
                if (loadedCount == 0) {
                    clearMap();
                    updateCircle();
                }
                loadedCount += outlets.size();
                addMarkers(outlets);
            }catch (Exception e){
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        }else{
            if (loadedCount > 0) {
                // A null page steps the offset back by one page size, but not below 0.
                loadedCount = Math.max(0, loadedCount - pageSize);
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        }
        // Chains page requests: a null page or one that set allLoaded stops here, and an empty
        // first page leaves loadedCount at 0 so only the camera zoom-out can start another fetch.
        if (loadedCount != 0 && outlets != null && !allLoaded)
            fetchOutlets();
    }

    /**
     * Centres the search and the camera, at zoom 12.3, on the selected location from SessionPrefs,
     * and only then registers the camera listener. A missing or unparsable value throws before the
     * registration, so no camera listener is set.
     */
    private void moveToUserLocation(){
        try {
            centerLat = Float.valueOf(SessionPrefs.getSelectedLocationLat(context));
            centerLng = Float.valueOf(SessionPrefs.getSelectedLocationLng(context));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), 12.3f));
            map.setOnCameraChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Haversine distance in meters between the bottom corners of the visible region, divided by 3.
     */
    private double visibleDiagonalMeters() {
        VisibleRegion region = map.getProjection().getVisibleRegion();
        LatLng nearLeft = region.nearLeft;
        LatLng nearRight = region.nearRight;
        double lat1 = nearLeft.latitude;
        double lng1 = nearLeft.longitude;
        double lat2 = nearRight.latitude;
        double lng2 = nearRight.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Example: a bottom edge about 30 km wide gives 30,000 / 3 = 10,000 m, which
        // onCameraChange can take as the search radius.
        double c = Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2;
        // earth radius in miles, converted to meters
        return (float) (c * 3958.75 * 1609) / 3f;
    }

    /**
     * Hides the info panel, requests a page at the current offset, then moves or draws the circle
     * for the current centre and radius.
     */
    private void hideMarkerAndRefresh() {
        if(markerView!=null) {
            markerView.setVisibility(View.GONE);
        }
        fetchOutlets();
        updateCircle();
    }

    /**
     * Restarts the search in place: offset 0, paging allowed again, a new generation so pending
     * results are dropped, and an empty map before the first page is requested.
     */
    private void resetOutlets() {
        loadedCount = 0;
        allLoaded=false;
        requestGeneration++;
        clearMap();
        hideMarkerAndRefresh();
    }

    /**
     * Empties the outlet index under its lock, removes every map overlay and forgets the circle;
     * map may still be null before attachView.
     */
    public void clearMap() {
        if (outletsById != null)
            synchronized (outletsById) {
                outletsById.clear();
            }
        if (map != null)
            map.clear();
        radiusCircle = null;
    }

    /**
     * Fits the bitmap to the box keeping its aspect ratio: a wide box keeps its height and derives
     * the width, otherwise the width is kept and the height derived. For the square icon box, a
     * 100x50 bitmap with bounds 50 becomes 50x25. Non-positive bounds, or a scaling error caught
     * here, return the input bitmap.
     */
    private static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        if (maxHeight>0 && maxWidth>0){
            try {
                float ratio = ((float) bm.getWidth()) / ((float) bm.getHeight());
                if ((((float) maxWidth) / ((float) maxHeight)) > 1) {
                    maxWidth = (int) (maxHeight * ratio);
                } else {
                    maxHeight = (int) (maxWidth / ratio);
                }
                bm = Bitmap.createScaledBitmap(bm, maxWidth,
                        maxHeight, true);
            }catch (OutOfMemoryError e){

            }catch (IllegalArgumentException e){
            }
        }
        return bm;
    }

    /**
     * ******* INIT CONTROLLER **********
     */
    private void initMap(GoogleMap googleMap) {
        // setupMap stores the map before moveToUserLocation uses it, and loadLastLocation runs
        // first so userLat/userLng are ready for marker distances once fetches start.
        setupMap(googleMap);
        loadLastLocation();
        moveToUserLocation();
        AnalyticsEventJsonHandler.logEvent(context,"Offers Map","Open", true);
    }

    /**
     * Fills the info panel for a tapped marker and tags it with the outlet id, which the panel
     * click handler reads back through findOutlet. A null outlet throws and is only logged; the
     * distance text is written only for non-zero distances.
     */
    private void showMarkerInfo(ModelOutletItem outletItem) {
        try {
            markerView.setTag(outletItem.getId());
            logoView.setVisibility(View.VISIBLE);
            merchantNameView.setText(outletItem.getMerchant().getName());
            outletNameView.setText(outletItem.getName());
            if (logoView != null) {
                // Clears the previous outlet's logo, so an outlet without a logo URL shows none.
                logoView.setImageResource(0);
            }
            if (outletItem.getMerchant().getLogo_small_url() != null &&
                    !outletItem.getMerchant().getLogo_small_url().equals("")) {
                loadLogo(outletItem.getMerchant().getLogo_small_url());
            }
            if (outletItem.getDistance() != 0)
                distanceView.setText(formatDistance(outletItem.getDistance()));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops the shared instance so the next getInstance builds a new controller; map state is left
     * as it is.
     */
    public static void clearInstance(){
        instance=null;
    }
    
    /**
     ********** GOOGLE MAP ********** 
     */
    private void setupMap(GoogleMap googleMap) {
        try {
            this.map = googleMap;
            this.map.setOnInfoWindowClickListener(this);
            this.map.getUiSettings().setZoomControlsEnabled(true);
            // Marker titles hold the outlet id, so the tap looks the outlet up by title; returning
            // true consumes the tap so the map skips its default marker handling.
            this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    showMarkerInfo(findOutlet(marker.getTitle()));
                    markerView.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng latLng) {
                    markerView.setVisibility(View.GONE);
                }
            });
            this.map.getUiSettings().setMyLocationButtonEnabled(true);
            // The my-location layer is enabled only if fine or coarse location permission is
            // already granted; otherwise setup ends here.
            if(ContextCompat.checkSelfPermission(context,"android.permission.ACCESS_FINE_LOCATION")!= PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context,"android.permission.ACCESS_COARSE_LOCATION")!= PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.map.setMyLocationEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     ********** GOOGLE MARKERS **********
     */
    private void addMarker(MarkerOptions mo){
        if(map!=null&&mo!=null)
        map.addMarker(mo);
    }
    /**
     * Builds marker options for a page inside TaskThread's onExecute, which also loads category
     * icon bitmaps, and hands each one through the handler as message 2 to onMessage, which puts
     * it on the map. generation is captured at call time so a search restarted meanwhile blocks
     * both the index insert and the map insert.
     */
    private void addMarkers(List<ModelOutletItem> outlets) {
        final int generation = requestGeneration;
        new TaskThread(context,outlets,new TaskCallbacks(){
            @Override
            public void onExecute(Context context, Object paramObject, Handler handler) {
                List<ModelOutletItem> outletlsItems = (List<ModelOutletItem>) paramObject;
                int ogId=AppClass.getAppContext().getResources().getDimensionPixelSize(R.dimen.d_25);
                for(int i=0;i<outletlsItems.size();i++){
                    try {
                        if (followUser)
                            outletlsItems.get(i).setDistance(distanceMeters(outletlsItems.get(i).getLat(), outletlsItems.get(i).getLng(), userLat, userLng));
                        boolean added;
                        synchronized (outletsById) {
                            // Only the first copy of an outlet id in the current generation gets a
                            // marker; duplicates across pages and outlets from an older search are
                            // skipped.
                            added = generation == requestGeneration
                                    && outletsById.put(outletlsItems.get(i).getId(), outletlsItems.get(i)) == null;
                        }
                        if (added) {
                            ModelOutletItem outlet = outletlsItems.get(i);


                            // Null when no category has a pin URL or loading fails, in which case
                            // the default marker icon is used.
                            Bitmap markerIcon = loadCategoryIcon(outlet.getMerchant().getCategory(), outlet.getTop_offer_redeemability(), ogId);
                            MarkerOptions marker;
                            if (markerIcon != null) {
                                // The title is the outlet id as text, which findOutlet parses back
                                // on marker taps.
                                marker = new MarkerOptions().position(new LatLng(outlet.getLat(), outlet.getLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)).title(outlet.getId() + "");
                            }else{
                                marker = new MarkerOptions().position(new LatLng(outlet.getLat(), outlet.getLng()))
                                        .title(outlet.getId() + "");
                            }
                            Message msg = new Message();
                            msg.obj=marker;
                            msg.what=2;
                            handler.sendMessage(msg);
                        }
                    }catch (Exception e){
                        // A failing outlet is logged and skipped; the rest of the page still gets
                        // markers.
                        e.printStackTrace();
                    }
                }
                super.onDone(context);
            }
            @Override
            public void onMessage(Context context, Message msg) {
                MarkerOptions marker=(MarkerOptions)msg.obj;
                // Checked again on delivery because the search may restart between building the
                // marker and handling the message.
                if (generation == requestGeneration)
                    addMarker(marker);
                super.onMessage(context, msg);
            }
        }).start();
        
    }

    /**
     ********** DISTANCE **********
     */
    private long distanceMeters(double fromLat, double fromLng, double toLat, double toLng) {
        // Haversine distance with earth radius 6371 km in float precision, converted to meters and
        // truncated. Example: points 0.01 degrees of latitude apart give c of about 0.0001745,
        // 6371 * 0.0001745 = 1.112 km, returned as 1111.
        try {

            final float R = 6371;
            float dLat = (float)Math.toRadians(toLat - fromLat);
            float dLon = (float)Math.toRadians(toLng - fromLng);
            float lat1 = (float)Math.toRadians(fromLat);
            float lat2 = (float)Math.toRadians(toLat);

            float a = (float)(Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1) * Math.cos(lat2));
            double c =  2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            float d = R * (float) c;
            d=1000*d;
            return (long)d;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
    /**
     * Requests pageSize outlets starting at loadedCount within radiusMeters of the search centre,
     * with the current category, filters and tab. The progress bar shows while the request runs
     * and hides on completion or error; a completed response from an older generation is ignored.
     */
    private void fetchOutlets() {
        final int generation = requestGeneration;
        ApiRequests.loadOutletsByLocation(followUser, centerLat, centerLng, category,
                filterOptions,offersTab,pageSize + "", loadedCount + "", (int)radiusMeters + "", new ApiCallback() {
            @Override
            public void requestEndedWithError(VolleyError error) {
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
            @Override
            public void requestCompleted(Object response) {
                if(progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (generation != requestGeneration)
                    return;
                ModelOutletsApiResult outletsData =(ModelOutletsApiResult)response;
                // A null outlet list is handed on and treated as the null-page case.
                onOutletsLoaded(outletsData.getData().getOutlets());
            }
            @Override
            public void requestStarted() {
                if(progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Builds the image loader and display options once and reuses them; failed loads show the
     * fallback drawable, and images are cached in memory and on disk.
     */
    private void loadLogo(String url) {
        if (imageLoader == null)
            imageLoader = ImageLoader.getInstance();
        if (options == null)
            options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.entertainer_smile)
                    .delayBeforeLoading(0).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        if(url!=null &&!url.equalsIgnoreCase("")){imageLoader.displayImage(url, logoView, options);
        }
    }

    /**
     * Adds the circle once and afterwards only moves and resizes it; with no map and no circle
     * nothing is drawn.
     */
    private void updateCircle() {
        if (map != null && radiusCircle == null) {
            CircleOptions opt = new CircleOptions()
                    .center(new LatLng(centerLat, centerLng))
                    .radius(radiusMeters)
                    .strokeColor(0x66999999);
            
            radiusCircle = map.addCircle(opt);
        } else if (radiusCircle != null) { 
            radiusCircle.setCenter(new LatLng(centerLat, centerLng));
            radiusCircle.setRadius(radiusMeters);
        }
        
    }
    /**
     * Reads the stored user position, falling back to the selected location when both coordinates
     * are 0. Values pass through float, keeping about 7 significant digits, and a parse failure
     * keeps whatever was already set.
     */
    private void loadLastLocation() {
        try {
            userLat = Float.valueOf(AppPrefs.getLatitude(context));
            userLng = Float.valueOf(AppPrefs.getLongitude(context));
            if (userLat == 0.0 && userLng == 0.0) {
                userLat = Float.valueOf(SessionPrefs.getSelectedLocationLat(context));
                userLng = Float.valueOf(SessionPrefs.getSelectedLocationLng(context));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Up to 1000 m prints meters, above that whole kilometres by integer division, so 2500 becomes
     * 2 km; 0 or any failure gives an empty string.
     */
    private String formatDistance(Long distanceInMeters) {
        try {
            if (distanceInMeters == 0)
                return "";
            if (distanceInMeters <= 1000) {
                return distanceInMeters + " m";
            } else {
                return (distanceInMeters / 1000) + " km";
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Lazily creates the shared controller with the first context passed in; later contexts are
     * ignored until clearInstance or release drops it.
     */
    public static OffersMapController getInstance(Context context){
        if(instance ==null){
            instance =new OffersMapController(context);
        }
        return instance;
    }

    /**
     * Picks the pin for the first comma-separated category that has a URL in CategoryCache, using
     * the invalid-pin URLs when redeemability is "0". The bitmap is loaded and scaled to the og
     * box; a null argument, a failure or no match returns null.
     */
    private Bitmap loadCategoryIcon(String category, String redeemability, int og){
        try {
            String categories[] = category.split(",");
            String url;
            if (redeemability.equals("0")) {
                for (String s : categories) {
                    if ((url = CategoryCache.getMapPinInvalidUrl(s.trim())) !=null) {
                        Bitmap bitmap = AppHelper.loadBitmap(url);
                        bitmap = scaleBitmap(bitmap, og, og);
                        return bitmap;
                    }
                }
            } else {
                for (String s : categories) {
                    if ((url = CategoryCache.getMapPinUrl(s.trim())) != null) {
                        Bitmap bitmap = AppHelper.loadBitmap(url);
                        bitmap = scaleBitmap(bitmap, og, og);
                        return bitmap;
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marker titles and panel tags are id strings; a non-numeric title or an unknown id yields
     * null.
     */
    private ModelOutletItem findOutlet(String title){
        try {
            synchronized (outletsById) {
                return outletsById.get(Long.valueOf(title));
            }
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Copies the new filters into the owned list and restarts the search with them.
     */
    public void setFilterOptions(List<ModelFilterOptionsItem> options){
        filterOptions.clear();
        filterOptions.addAll(options);
        resetOutlets();
    }
    /**
     * Binds the map and the info panel, copying the filters only when given, then initialises the
     * map; marker must contain the four panel child views looked up below.
     */
    public void attachView(GoogleMap map, View marker, ProgressBar progressBar, List<ModelFilterOptionsItem> filterOptions) {
        loadedCount = 0;
        if(filterOptions!=null){
            this.filterOptions.clear();
            this.filterOptions.addAll(filterOptions);
        }
        this.markerView = marker;
        this.progressBar=progressBar;
        merchantNameView = (TextView) markerView.findViewById(R.id.textview_marchent_name_marker);
        outletNameView = (TextView)markerView.findViewById(R.id.textview_outlet_name_marker);
        distanceView = (TextView) markerView.findViewById(R.id.textview_outlet_distance);
        logoView = (ImageView) markerView.findViewById(R.id.imageview_marchent_logo);
        this.markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The context is cast to Activity, so the controller must have been created
                    // with one; any failure here is only logged.
                    ActivityMerchentDetailContainer.start((Activity) context,
                            findOutlet(v.getTag().toString()), category, offersTab);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("merchant_id", findOutlet(v.getTag().toString()).getMerchant().getId() + "");
                    jsonObject.put("outlet_id", findOutlet(v.getTag().toString()).getId() + "");
                    jsonObject.put("category_id",
                            AppHelper.getAnalyticsCategoryName(category));
                    AnalyticsEventJsonHandler.logEvent(context,"Offers Map","select_merchant",jsonObject, true);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        initMap(map);
    }

    /**
     * Stored only; the values apply from the next fetch, with no restart.
     */
    public void setCategoryAndTab(String category,ModelOffersTab tab){
        this.category=category;
        this.offersTab=tab;
    }
    public void setOffersTab(ModelOffersTab tab){
        // Requests filed under this class's name are cancelled first, and the search restarts only
        // once a map is attached.
        ApiClient.cancelAllRequests(OffersMapController.class.getName());
        offersTab = tab;
        if(map!=null)
        resetOutlets();
    }

    /**
     * Detaches the shared instance, stops further paging through allLoaded, clears markers and
     * cancels requests filed under this class's name.
     */
    public void release(){
        try {
            instance=null;
            loadedCount=0;
            allLoaded=true;
            if(map!=null)
                map.clear();
            synchronized (outletsById) {
                outletsById.clear();
            }
            ApiClient.cancelAllRequests(OffersMapController.class.getName());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The radius follows the visible width when they differ by more than 1 km and the width is
     * over 1 km; a move of more than half the radius restarts the search at the new target.
     * Example: radius 10,000 m and a width estimate of 12,500 m set the radius to 12,500 m; a
     * 4,000 m move then only refreshes at the current offset, while 7,000 m recentres from offset
     * 0.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        try {
            boolean radiusChanged = false;
            float[] dist = new float[1];
            Location.distanceBetween(centerLat, centerLng, position.target.latitude, position.target.longitude, dist);
            double screenRadiusM = visibleDiagonalMeters();
            if (Math.abs(radiusMeters - screenRadiusM) > 1000 && screenRadiusM > 1000) {
                radiusMeters = screenRadiusM;
                radiusChanged = true;
            }
            if (dist[0] > (radiusMeters / 2)) {
                centerLat = position.target.latitude;
                centerLng = position.target.longitude;
                loadedCount = 0;
                allLoaded = false;
                requestGeneration++;
                hideMarkerAndRefresh();
            } else if (radiusChanged) {
                hideMarkerAndRefresh();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marker taps are consumed in setupMap and open the panel instead, so info-window clicks do
     * nothing here.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }
}

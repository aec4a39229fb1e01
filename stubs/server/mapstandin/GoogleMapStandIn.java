/*
 * Stand-in for the map renderer of Google Play services, used by the tests (a test source root).
 * Play services' maps draw through a remote renderer that only the Play services app holds, so
 * under Robolectric SupportMapFragment never hands out a map. This stand-in makes a real
 * com.google.android.gms.maps.GoogleMap (play-services-maps 17.0.0) over a renderer of its own:
 * it keeps the camera (and, as the renderer does, reports a camera change after each move), the
 * markers and circles added, and the listeners set; its map view is 411 x 683 dp, whose visible
 * region follows the camera's zoom as on a phone. Tests read what was drawn and tap markers or the
 * map. It draws nothing and talks to no server. The renderer's interfaces carry the obfuscated
 * names of that library version (zzl, zzar, zzaj, zzt, zzh, zze).
 */
package mapstandin;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzh;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzaj;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzl;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMapStandIn {

    /** The map view's size in dp; a 256 dp tile spans the world at zoom 0. */
    private static final double WIDTH_DP = 411;
    private static final double HEIGHT_DP = 683;

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private final GoogleMap map;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private zzl cameraListener;
    private zzar markerListener;
    private zzaj mapClickListener;

    /** The latest stand-in: Play services keep the first camera factory set, so it asks this one. */
    private static GoogleMapStandIn current;

    public GoogleMapStandIn() {
        current = this;
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, method, args) -> {
            switch (method.getName()) {
                case "newLatLngZoom":
                    return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0));
                case "newCameraPosition":
                    return ObjectWrapper.wrap(args[0]);
                case "newLatLng":
                    return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], current.camera.zoom, 0, 0));
                default:
                    return ObjectWrapper.wrap(current.camera);
            }
        }));
        BitmapDescriptorFactory.zza(proxy(zze.class, (p, method, args) -> ObjectWrapper.wrap(args == null ? null : args[0])));
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::render));
    }

    /** The map, as SupportMapFragment would hand it to its OnMapReadyCallback. */
    public GoogleMap googleMap() {
        return map;
    }

    public CameraPosition camera() {
        return camera;
    }

    /** The markers on the map now (a clear removes them). */
    public List<MarkerOptions> markers() {
        return new ArrayList<>(markers);
    }

    public List<CircleOptions> circles() {
        return new ArrayList<>(circles);
    }

    /** A tap on the marker with that title, as the map reports it to its listener. */
    public boolean tapMarker(String title) throws Exception {
        for (MarkerOptions marker : markers) {
            if (title.equals(marker.getTitle())) {
                return markerListener.zza(markerDelegate(marker));
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** A tap on the map beside the markers. */
    public void tapMap(LatLng where) throws Exception {
        mapClickListener.onMapClick(where);
    }

    private Object render(Object proxy, java.lang.reflect.Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                camera = (CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                // the renderer reports the new camera once it has moved, on the main thread
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (cameraListener != null) {
                        try {
                            cameraListener.onCameraChange(camera);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
                return null;
            case "getCameraPosition":
                return camera;
            case "addMarker":
                markers.add((MarkerOptions) args[0]);
                return markerDelegate((MarkerOptions) args[0]);
            case "addCircle":
                circles.add((CircleOptions) args[0]);
                return proxy(zzh.class, (p, m, a) -> defaultValue(m.getReturnType()));
            case "clear":
                markers.clear();
                circles.clear();
                return null;
            case "getUiSettings":
                return proxy(IUiSettingsDelegate.class, (p, m, a) -> defaultValue(m.getReturnType()));
            case "getProjection":
                return proxy(IProjectionDelegate.class, (p, m, a) -> m.getName().equals("getVisibleRegion")
                        ? visibleRegion() : defaultValue(m.getReturnType()));
            case "setOnCameraChangeListener":
                cameraListener = (zzl) args[0];
                return null;
            case "setOnMarkerClickListener":
                markerListener = (zzar) args[0];
                return null;
            case "setOnMapClickListener":
                mapClickListener = (zzaj) args[0];
                return null;
            default:
                return defaultValue(method.getReturnType());
        }
    }

    /** The region a 411 x 683 dp view shows around the camera's target at its zoom. */
    private VisibleRegion visibleRegion() {
        double worldDp = 256 * Math.pow(2, camera.zoom);
        double halfLng = 360 * WIDTH_DP / worldDp / 2;
        double halfLat = 360 * HEIGHT_DP / worldDp / 2 * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng target = camera.target;
        LatLng nearLeft = new LatLng(target.latitude - halfLat, target.longitude - halfLng);
        LatLng nearRight = new LatLng(target.latitude - halfLat, target.longitude + halfLng);
        LatLng farLeft = new LatLng(target.latitude + halfLat, target.longitude - halfLng);
        LatLng farRight = new LatLng(target.latitude + halfLat, target.longitude + halfLng);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    private static zzt markerDelegate(MarkerOptions marker) {
        return proxy(zzt.class, (p, method, args) -> {
            switch (method.getName()) {
                case "getTitle":
                    return marker.getTitle();
                case "getPosition":
                    return marker.getPosition();
                case "getId":
                    return "m" + marker.getTitle();
                default:
                    return defaultValue(method.getReturnType());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return p == args[0];
                    case "hashCode":
                        return System.identityHashCode(p);
                    default:
                        return type.getSimpleName() + " stand-in";
                }
            }
            return handler.invoke(p, method, args);
        });
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }
}

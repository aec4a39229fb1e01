package app.merchant.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.hcvmentertainer.ActivityLanding;
import com.zalmefen.hcvmentertainer.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.data.lookup.SessionPrefs;
import backend.BackendServer;
import testhost.AppHost;

/**
 * What the offers tests do as a member would: sign in, open the home screen from the launcher,
 * tap a category, read the lists, tap rows; and wait for the backend stand-in.
 */
public final class OffersScreens {

    private OffersScreens() {
    }

    /** The member signed in on a session of its own, at a location (id, name, centre). */
    public static void signIn(Context app, String memberId, String locationId, String locationName, double lat, double lng) {
        AppHost.signInOnOwnSession(app, memberId);
        SessionPrefs.putStoredString(app, "location_" + memberId, locationId);
        SessionPrefs.putStoredString(app, "loc_name_" + memberId, locationName);
        SessionPrefs.putStoredString(app, "selected_loc_lat", String.valueOf(lat));
        SessionPrefs.putStoredString(app, "selected_loc_lng", String.valueOf(lng));
    }

    /** The launcher sends the signed-in member to the home screen; its sections load. */
    public static HomeFragmentActivity openHome() {
        ActivityLanding landing = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertNotNull("the launcher opened nothing", next);
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
        RecyclerView sections = ((PullZoomRecyclerView) home.findViewById(R.id.recycler_home_sections)).getRecyclerView();
        AppHost.waitFor("the home sections", () -> sections.getAdapter() != null && find(sections, "Travel") != null);
        settle(300);
        return home;
    }

    /** Taps a category tile of the home screen (its picture takes the tap). */
    public static void tapCategory(HomeFragmentActivity home, String name) {
        RecyclerView sections = ((PullZoomRecyclerView) home.findViewById(R.id.recycler_home_sections)).getRecyclerView();
        View label = find(sections, name);
        assertNotNull("no tile " + name, label);
        ((View) label.getParent()).findViewById(R.id.iv_home_category).performClick();
        settle(300);
    }

    /** The screen on top of the home container. */
    public static Fragment top(HomeFragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /**
     * The offers screen's tabs, once loaded, and its filter options (their first load asks the
     * tabs for their outlets again, with the member's stored choices), once those loads are done.
     */
    public static ViewPager waitForTabs(View screen) {
        ViewPager pager = screen.findViewById(R.id.pager_offers_tabs);
        RecyclerView filters = screen.findViewById(R.id.recycler_filters);
        AppHost.waitFor("the tabs", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && filters.getAdapter().getItemCount() > 0);
        AppHost.waitForQuiet();
        settle(300);
        return pager;
    }

    /** The outlet list of the pager's current tab. */
    public static RecyclerView currentList(Fragment offersScreen) {
        ViewPager pager = offersScreen.getView().findViewById(R.id.pager_offers_tabs);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.recycler_outlets);
    }

    /** The current tab's fragment. */
    public static AllOffersFragment currentPage(Fragment offersScreen) {
        ViewPager pager = offersScreen.getView().findViewById(R.id.pager_offers_tabs);
        return (AllOffersFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The number of rows of a list (outlets and merchants), the loading footer left out. */
    public static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
    }

    /** The requests to pathSuffix since the given count of all requests. */
    public static List<BackendServer.Recorded> requestsSince(int earlier, String pathSuffix) {
        List<BackendServer.Recorded> all = AppHost.server().requests();
        List<BackendServer.Recorded> found = new ArrayList<>();
        for (BackendServer.Recorded r : all.subList(earlier, all.size())) {
            if (r.path().endsWith(pathSuffix)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Waits until the list shows count rows and nothing more is loading. */
    public static void waitForRows(RecyclerView list, int count) {
        AppHost.waitFor(count + " rows", () -> rows(list) == count);
        settle(300);
    }

    /** A tap on the row at that adapter position, as a finger would (down, up). */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle(100);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " is not on screen", row);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        settle(100);
    }

    /** The texts of the visible row at that adapter position. */
    public static List<String> rowTexts(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle(100);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " is not on screen", row);
        return texts(row);
    }

    public static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void assertShown(View view) {
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}

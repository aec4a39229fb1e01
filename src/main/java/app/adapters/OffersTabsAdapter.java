/*
 * Pages through offer tabs, one AllOffersFragment per tab, each built with the current keyword and
 * sort key. It tracks the fragments the pager currently holds, so applyFilters can push filter
 * options to each live page.
 */
package app.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.merchant.offers.AllOffersFragment;

import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelOffersTab;

import java.util.ArrayList;
import java.util.List;

public class OffersTabsAdapter extends FragmentPagerAdapter {

    private final List<ModelOffersTab> tabs;
    private String keyword;
    private String sortKey = null;
    /**
     * Live pages only: added in instantiateItem and removed in destroyItem.
     */
    private final ArrayList<AllOffersFragment> fragments = new ArrayList<>();

    public OffersTabsAdapter(FragmentManager fm, List<ModelOffersTab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (tabs != null) {
            count = tabs.size();
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either a fragment the FragmentManager already holds or a new one from
        // getItem. Fragments it already held are tracked here too, which getItem alone would miss.
        // If the cast fails, the exception is printed and super's item is returned untracked.
        try {
            AllOffersFragment fragment = (AllOffersFragment) super.instantiateItem(container,
                    position);
            // Each fragment is kept once and removed again when the pager destroys its page.
            if (!fragments.contains(fragment)) {
                fragments.add(fragment);
            }
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(object);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // The keyword and sort key are read when the page is created, so setKeyword and setSortKey
        // only affect pages built afterwards.
        return AllOffersFragment.newInstance(keyword, tabs.get(position), sortKey);
    }

    @Override
    public String getPageTitle(int position) {
        return tabs.get(position).getName();
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Reaches only the pages in the tracked list; pages created later get no options from this
     * call.
     */
    public void applyFilters(List<ModelFilterOptionsItem> selectedOptions) {
        AllOffersFragment f;
        for (int i = 0; i < fragments.size(); i++) {
            f = fragments.get(i);
            if (f != null)
                f.setFilterOptions(selectedOptions);
        }
    }
}

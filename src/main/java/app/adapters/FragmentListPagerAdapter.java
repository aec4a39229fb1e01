/*
 * Pages through one CategoryFragment per string in the item list, each page filling the full pager
 * width; a null list gives no pages.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.merchant.offers.CategoryFragment;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> items;

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return CategoryFragment.newInstance(items.get(position));
    }

    @Override
    public float getPageWidth(int position) {
        return 1.0f;
    }

    /**
     * Does not refresh the pager. FragmentPagerAdapter calls getItem only for positions whose
     * fragment is not already in the FragmentManager, so pages already created keep their old
     * string.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }
}

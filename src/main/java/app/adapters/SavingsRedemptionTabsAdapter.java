/*
 * Supplies the pages of a savings/redemption tab pager: each key picks the fragment for its page,
 * and titles gives the tab text at the same index.
 */
package app.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.accountinfo.RedemptionFragment;
import app.savings.SavingsFragment;

import java.util.ArrayList;

public class SavingsRedemptionTabsAdapter extends FragmentStatePagerAdapter {
    private CharSequence[] titles;
    private ArrayList<String> keys;

    public SavingsRedemptionTabsAdapter(FragmentManager fm, CharSequence mTitles[], ArrayList<String> keys) {
        super(fm);
        this.titles = mTitles;
        this.keys = keys;
    }

    /**
     * "Redemption" maps to RedemptionFragment; "Savings" and any other key give a SavingsFragment.
     * FragmentStatePagerAdapter calls this only for a page with no live fragment, and a new
     * instance is built each time.
     */
    @Override
    public Fragment getItem(int position) {
        if(keys.get(position).equals("Savings")){
            return SavingsFragment.newInstance();
        } 
            else
            if(keys.get(position).equals("Redemption")){
                return RedemptionFragment.newInstance();
            }
            return SavingsFragment.newInstance();
    }

    /**
     * Page count follows keys, so titles needs at least keys.size() entries or getPageTitle
     * throws.
     */
    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

}

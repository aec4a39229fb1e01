/*
 * Pages through player tabs, choosing each page's fragment from the class listed at its position.
 * Only the info tab gets the player response passed in at construction.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.player.PlayerCardFragment;
import app.player.PlayerInfoFragment;
import app.player.PlayerSummaryFragment;

import com.zalmefen.connect.models.ModelPlayerResponce;

import java.util.List;

public class PlayerTabsAdapter extends FragmentStatePagerAdapter {
    private final List<Class> tabClasses;
    private ModelPlayerResponce playerResponse;
    public PlayerTabsAdapter(FragmentManager fm, List<Class> tabClasses, ModelPlayerResponce response) {
        super(fm);
        playerResponse = response;
        this.tabClasses = tabClasses;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (tabClasses != null) {
            count = tabClasses.size();
        }
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Classes are compared by identity. Any class other than the info and summary fragments,
        // including PlayerCardFragment itself, yields a card fragment created with false.
        if(tabClasses.get(position)== PlayerInfoFragment.class){
            fragment = PlayerInfoFragment.newInstance(playerResponse);
        }else if(tabClasses.get(position)== PlayerSummaryFragment.class){
            fragment = PlayerSummaryFragment.newInstance();
        }else {
            fragment = PlayerCardFragment.newInstance(false);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}

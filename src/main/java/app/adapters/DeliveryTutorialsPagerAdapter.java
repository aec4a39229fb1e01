/*
 * Pages through a merchant's delivery tutorial pictures. The pager asks getCount for the number of
 * entries and getItem for a new TutorialPage at each position. Each page keeps its picture's
 * address in its arguments and loads the picture when its view is built.
 */
package app.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalmefen.connect.models.DeliverySectionModel;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.AppHelper;

/**
 * The delivery header's pager: one page per entry of the merchant's delivery tutorials (the
 * picture's address).
 */
class DeliveryTutorialsPagerAdapter extends FragmentStatePagerAdapter {

    private final DeliverySectionModel section;

    DeliveryTutorialsPagerAdapter(FragmentManager manager, DeliverySectionModel section) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed.
        // Neighbouring pages are created but held at STARTED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.section = section;
    }

    @Override
    public Fragment getItem(int position) {
        // Each entry is turned into text with String.valueOf, so a null entry becomes the text
        // "null".
        return TutorialPage.newInstance(String.valueOf(section.getDelivery_tutorials_info().get(position)));
    }

    @Override
    public int getCount() {
        // A null section or a null list counts as zero pages, so getItem is not called for it.
        return section != null && section.getDelivery_tutorials_info() != null ? section.getDelivery_tutorials_info().size() : 0;
    }

    /** One tutorial picture. */
    public static class TutorialPage extends Fragment {

        static TutorialPage newInstance(String imageUrl) {
            TutorialPage page = new TutorialPage();
            Bundle args = new Bundle();
            // The address is kept in the arguments so the state adapter can rebuild the page after
            // a recreation.
            args.putString("image", imageUrl);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_hero_photo, container, false);
            // tv_360_icon in the shared photo layout is hidden for tutorial pictures.
            view.findViewById(R.id.tv_360_icon).setVisibility(View.GONE);
            AppHelper.displayImage((ImageView) view.findViewById(R.id.imageView_slide), getArguments().getString("image"));
            return view;
        }
    }
}

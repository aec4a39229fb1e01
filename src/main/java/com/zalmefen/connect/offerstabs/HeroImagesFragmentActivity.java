/*
 * Builds a ViewPager whose adapter makes one ImageView per string in the intent's list and hands
 * each to AppHelper.displayImage; the title and the starting index also come from extras. The
 * pager creates and removes pages on demand, and each removed view leaves the container. A missing
 * list gives zero pages.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;

import app.data.lookup.AppHelper;

/**
 * The merchant's hero pictures full screen, one a page, opened at the one tapped, under the
 * merchant's name.
 */
public class HeroImagesFragmentActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_POSITION = "position";

    /**
     * Copies the caller's list into a new ArrayList before putting it, so later edits to the
     * caller's list do not reach the extra.
     */
    public static void start(Activity activity, ArrayList<String> images, String title, int position) {
        Intent intent = new Intent(activity, HeroImagesFragmentActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, new ArrayList<>(images));
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero_images);
        // Null when the extra is absent; getCount then returns 0, so instantiateItem never reads
        // the list.
        final ArrayList<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        ((TextView) findViewById(R.id.tv_hero_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        ViewPager pager = findViewById(R.id.pager_hero_images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images != null ? images.size() : 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its own view, as instantiateItem returns, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The pager expects instantiateItem to add the page to the container itself and
                // return its key object.
                container.addView(image);
                AppHelper.displayImage(image, images.get(position));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes a page the pager has dropped; without this, old views would pile up in
                // the container.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the index, so 5 with three images shows the last one; with no images
        // nothing moves.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }
}

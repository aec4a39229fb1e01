package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalmefen.connect.models.ModelProductsApiResult;

import fragments.ProductDetailsFragment;
import fragments.ProductInfoFragment;

/**
 * Adapter which holds Product Details screen pager fragments(Tabs)
 *
 */
public class ProductTabsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private CharSequence[] titles;
    private ModelProductsApiResult.Product product;
    private String productKey;

    /**
     * Initializing objects
     *
     * @param manager A fragment manager
     * @param titles Fragment titles
     * @param product A product
     * @param productKey Key passed on to the tab fragments
     */
    public ProductTabsPagerAdapter(final FragmentManager manager, final CharSequence[] titles,
                                   final ModelProductsApiResult.Product product, final String productKey) {

        super(manager);
        this.titles = titles;
        this.product = product;
        this.productKey = productKey;
    }

    @Override
    public int getCount() {
        // One tab per title, so titles must not be null.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the info tab. Every other position builds a details tab, so three or more
        // titles give repeated details tabs.
        switch (position) {
            case 0:
                return ProductInfoFragment.newInstance(product, productKey);
            default:
                return ProductDetailsFragment.newInstance(product, productKey, null);
        }
    }
}

package app.navigation;

import androidx.fragment.app.Fragment;

/**
 * The home host's navigation, as the screens it hosts call it (the offers tabs, the filter panel,
 * the travel countries, the keyword search, the smiles list). HomeFragmentActivity implements it.
 */
public interface NavigationHost {

    /** Opens one of the host's pages by number (4 = the products). */
    void navigateTo(int page);

    /** Shows newFragment over current, under tag, on the back stack when asked. */
    void showFragment(Fragment newFragment, Fragment current, String tag, boolean addToBackStack);

    /** Goes back one screen. */
    void navigateBack();

    void onBackPressed();

    void onFilterOpened();

    void onFiltersDismissed();

    void onOffersBack();

    void onBillingCountryBack();

    void onSearchOpened();
}

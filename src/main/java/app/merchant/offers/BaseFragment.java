package app.merchant.offers;

import androidx.fragment.app.Fragment;

/**
 * The base of the offers screens (the offers tabs, a tab's outlets, the travel countries, the
 * keyword search): a plain AndroidX fragment that the framework re-creates through the public
 * no-argument constructor.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }
}

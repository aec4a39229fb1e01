package callbacks;

/**
 * What a tab's outlet list (AllOffersFragment) asks of the offers screen that holds it
 * (OffersTabFragment): its "jump to products" button moves to the tab of the offers the member
 * can buy (the locked offers, section type 7).
 */
public interface OffersParentCallback {

    void selectLockedOffersTab();
}

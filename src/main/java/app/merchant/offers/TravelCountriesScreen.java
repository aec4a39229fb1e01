/*
 * Adds nothing to OffersTabFragment; only its class name is passed to host.showFragment when a
 * country is chosen.
 */
package app.merchant.offers;

public class TravelCountriesScreen extends OffersTabFragment {
}

package com.zalmefen.connect.homecontrolers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zalmefen.hcvmentertainer.R;

import analytics.ApiRequests;
import app.data.lookup.AppHelper;
import app.data.lookup.CategoryCache;
import app.dialog.WebPopupDialog;
import app.merchant.offers.OffersTabFragment;

/**
 * The links on the app's scheme (@string/app_scheme) that the home screen takes, by host:
 * the social pages (?platform=fb|tw|inst&screen=&fbid=), the cart (checkout with product_id, g_id,
 * m_id or coupon_code, or path segments), a product to buy (productdetail?product_id=), the
 * products to buy (productslist), all offers (alloffers, of ?category= or the first cached one),
 * the getaways (getaways?id=, a "travelsdk:" link or a location identifier resolved through
 * /kaligo/deeplink), the VIP key prompt (vipkey, prefilled from ?key=), the e-mail activation
 * (activate?key=). The member's other pages open from the home menu (HomeFragmentActivity.showMenu).
 */
class HomeDeeplinks {

    private final HomeFragmentActivity host;
    private final HomeScreenActions actions;

    HomeDeeplinks(HomeFragmentActivity host, HomeScreenActions actions) {
        this.host = host;
        this.actions = actions;
    }

    /** Returns whether the intent was a link of the app's scheme that the home screen took. */
    boolean handle(Intent intent) {
        Uri data = intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
        if (data == null || !host.getString(R.string.app_scheme).equalsIgnoreCase(data.getScheme())
                || data.getHost() == null) {
            return false;
        }
        String link = data.getHost();
        if (is(link, R.string.social_deeplink)) {
            actions.handleSocialDeeplink(data);
        } else if (is(link, R.string.checkout_deeplink) || is(link, R.string.productdetail_deeplink)) {
            openCart(actions.extractDeeplinkId(data));
        } else if (is(link, R.string.productslist_deeplink)) {
            openCart(ApiRequests.buildCartLink());
        } else if (is(link, R.string.alloffers_deeplink)) {
            String category = data.getQueryParameter("category");
            openOffers(TextUtils.isEmpty(category) ? CategoryCache.getDefaultApiName()
                    : AppHelper.mapDeeplinkCategory(host, category), link);
        } else if (is(link, R.string.getaways_deeplink)) {
            actions.handleGetawayDeeplink(data.getQueryParameter("id"));
        } else if (is(link, R.string.vipkey_deeplink)) {
            String key = data.getQueryParameter("key");
            actions.checkVipAndShow(key != null ? key : "");
        } else if (is(link, R.string.activation_deeplink)) {
            actions.validateVipKey(data.getQueryParameter("key"));
        } else {
            return false;
        }
        return true;
    }

    private boolean is(String link, int hostName) {
        return link.equalsIgnoreCase(host.getString(hostName));
    }

    /** The cart page (ApiRequests' cart links), when the link gave one. */
    private void openCart(String cartLink) {
        if (!TextUtils.isEmpty(cartLink)) {
            WebPopupDialog dialog = new WebPopupDialog(host);
            dialog.setHeaderText(host.getString(R.string.app_name));
            dialog.loadPage(cartLink);
            dialog.show();
        }
    }

    /**
     * The category's offers on the link's tab, over the home screen (OffersTabFragment).
     */
    private void openOffers(String category, String tab) {
        Fragment screen = OffersTabFragment.newInstance(category, tab);
        host.showFragment(screen, host.getSupportFragmentManager().findFragmentByTag(HomeFragmentActivity.HOME_TAG),
                OffersTabFragment.class.getName(), true);
    }
}

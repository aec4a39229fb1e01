/*
 * Shows one merchant's offers in a RecyclerView and reacts to taps on them: opening and redeeming
 * offers, choosing an outlet, contact and booking actions, collapsing sections and picking offers
 * to share. The rows live in two flat lists, dineInOffers and deliveryOffers, and showingDelivery
 * chooses which one the adapter shows, so adapter positions are read as indexes into that list.
 * onViewCreated creates the helper, the adapter and both lists with a header row at index 0, and
 * it must run before setMerchant. setMerchant posts a task that rebuilds the lists and then sends
 * a message, and OfferHandlerCallback answers that message by calling refreshOffersList. Offers
 * picked for sharing are counted per offer id in offerShareCounts and capped by the customer's
 * remaining share allowance.
 */
package app.merchant.offers;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.gamification.activity.RecentReviewsActivity;
import com.zalmefen.connect.maps.ActivityOutletMap;
import com.zalmefen.connect.models.CareemPriceResponse;
import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.connect.models.DeliverySectionModel;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelMerchantAdditionalInfo;
import com.zalmefen.connect.models.ModelMerchantAttributesSeperator;
import com.zalmefen.connect.models.ModelMerchantDetailItem;
import com.zalmefen.connect.models.ModelOfferTypeItem;
import com.zalmefen.connect.models.ModelOfferTypeSperator;
import com.zalmefen.connect.models.ModelOffersSectionItem;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelSectionAttributeItem;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.models.ModelViewMoreAttrivutes;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.SettingsPrefs;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.MerchantOffersAdapter;
import app.dialog.BookingRequestDialog;
import app.dialog.InviteDialog;
import app.dialog.MessageDialog;
import app.dialog.WebPopupDialog;
import app.ping.MerchantPingHelper;
import app.data.lookup.ActionCallback;
import app.data.lookup.ApiUrls;
import app.data.lookup.AppHelper;
import app.data.lookup.AppUtils;
import app.data.lookup.CategoryCache;
import app.data.lookup.SessionPrefs;

import appboy.AppboyHelper;

import app.listeners.OfferActionListener;
import app.listeners.PingViewHost;
import app.listeners.SectionToggleListener;

import app.redemption.CustomerInfo;
import events.EventLogger;
import com.zalmefen.connect.customviews.ItemDecorations.SpacingDecoration;
import tracking.AnalyticsTracker;
import app.events.RedemptionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity is expected to implement PingViewHost: pingHost is dereferenced without a null
 * check in resetShareState, setupPingClickListener, both ping toggles and onPingFinished.
 */
public class MerchantOffersFragment extends BaseFragment {
    /**
     * The selected outlet. onCreate reads it from the arguments, syncSelectedOutlet swaps it for
     * the same-id entry of the merchant's outlet list, and the outlet selector or selectOutlet
     * replace it.
     */
    private ModelOutletItem outlet;
    private MerchantOffersAdapter offersAdapter;
    private ModelMerchant merchant;
    private String category;
    /**
     * Stays 0 until applyMerchantData finds a merchant id; onHiddenChanged logs the Open event
     * only once it is non-zero.
     */
    private long merchantId = 0;
    /**
     * Set when refreshOffersList first opens the outlet selector for a featured merchant, so later
     * refreshes do not open it again.
     */
    private boolean featuredOutletsShown = false;
    private RedemptionSuccessDialog redemptionDialog;
    private InviteDialog inviteDialog;
    private String categoriesAnalytics;
    private String eventSource = "";
    private PullZoomRecyclerView recyclerView;
    private BookingRequestDialog bookingDialog;
    private MerchantPingHelper careemHelper;
    /**
     * Raw lists of mixed row models. Index 0 holds the header row added in onViewCreated and
     * buildOfferList, which is why row refreshes start at position 1. Adapter positions index
     * straight into whichever list showingDelivery selects, so the adapter must hold the same list
     * object that is being edited here.
     */
    private List deliveryOffers;
    private List dineInOffers;
    /**
     * Picks the shown list. The click, check, touch and toggle handlers all read it to turn a
     * position into a row, so it has to change together with offersAdapter.setItems.
     */
    private boolean showingDelivery = false;
    private PingViewHost pingHost;
    private Dialog outletPopup;
    private Handler handler;
    /**
     * Maps a section's product sku, with the -shared suffix for pinged sections, to that section's
     * offer list. The row list holds the same elements, so the section toggles can reinsert or
     * remove exactly those rows.
     */
    private HashMap<String, List> sectionOffers;
    /**
     * Offer id mapped to the number of checked share boxes for it. sumSelectedCounts adds the
     * values; the total is checked against the share limit and shown on the ping button.
     */
    private HashMap<Long, Integer> offerShareCounts;
    /**
     * Separator and attribute pairs followed by one additional-info item. The first two entries
     * sit in dineInOffers with a view-more row after them; entries from index 2 on are inserted or
     * removed when that row is toggled.
     */
    private ArrayList<Object> merchantAttributeItems;

    /**
     * The outlet travels in the arguments under the key currentSelectedOutlet, which onCreate
     * reads back.
     */
    public static MerchantOffersFragment newInstance(final ModelOutletItem currentSelectedOutlet) {
        final MerchantOffersFragment merchantDetailInfoFragment = new MerchantOffersFragment();
        final Bundle args = new Bundle();
        args.putParcelable("currentSelectedOutlet", currentSelectedOutlet);
        merchantDetailInfoFragment.setArguments(args);
        return merchantDetailInfoFragment;
    }

    /**
     * Opens the offer detail for the row at position in the shown list; the cast assumes that row
     * is an offer. Offers with redeemability 2 first go through the pre_redemption prompt: the
     * detail opens from the callback whether the prompt succeeds or is closed, and opens at once
     * when showPromptDialog returns false.
     */
    private void handleOfferClick(int position) {

        ModelSectionedOfferItem item;
        if (showingDelivery)
            item = (ModelSectionedOfferItem) deliveryOffers.get(position);
        else
            item = (ModelSectionedOfferItem) dineInOffers.get(position);

        if (item.getRedeemability() == 2) {
            if (!AppUtils.showPromptDialog(getActivity(), "pre_redemption", new ActionCallback() {
                @Override
                public void onSuccess() {
                    openOfferDetail(item, position);
                }

                @Override
                public void onClose() {
                    openOfferDetail(item, position);
                }
            })) {
                openOfferDetail(item, position);
            }
        } else {
            openOfferDetail(item, position);
        }
    }

    /**
     * A null list adds nothing, so that section gets no map entry and no offer rows. The map and
     * the row list share the same elements, which lets the collapse path remove exactly these
     * objects.
     */
    private void putSectionOffers(String key, List<ModelSectionedOfferItem> items, boolean delivery) {
        if (items != null) {
            sectionOffers.put(key, items);

            if (delivery)
                deliveryOffers.addAll(items);
            else
                dineInOffers.addAll(items);
        }
    }

    /**
     * Adds the header row that heads and toggles a section. The sku stored on it is the key into
     * sectionOffers that the section toggle uses. A null title adds no header, so that section's
     * offers sit in the list without a toggle row. Exceptions while building the row are printed
     * and ignored.
     */
    private void addSectionSeparator(String key, String title, boolean delivery) {
        if (title != null) {
            try {
                ModelOfferTypeSperator sperator = new ModelOfferTypeSperator();
                sperator.setItemType(1);
                sperator.setProductTitle(title);
                sperator.setProductSku(key);
                // The section's offers follow it in the list, so it starts expanded.
                sperator.setExpended(true);

                if (delivery)
                    deliveryOffers.add(sperator);
                else
                    dineInOffers.add(sperator);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the merchant's two shareable flags from the built lists. While used shares are below
     * the maximum, each list is scanned and its flag is set true at the first pingable offer; a
     * list with none leaves its flag as it was. At or above the limit both flags are cleared.
     * Example: total 3, max 5 scans the lists; total 5, max 5 clears both flags.
     * merchant.getCustomer() must be non-null.
     */
    private void updateShareability() {
        if (merchant != null) {
            if (merchant.getCustomer().getTotal_shares() < merchant.getCustomer().getMax_number_allowed_shares()) {

                if (dineInOffers != null) {
                    for (int i = 0; i < dineInOffers.size(); i++) {
                        Object item = dineInOffers.get(i);

                        if (item instanceof ModelSectionedOfferItem) {
                            if (((ModelSectionedOfferItem) item).getIs_pingable()) {
                                merchant.setHasSharedAbleDineInOffers(true);
                                break;
                            }
                        }
                    }
                }

                if (deliveryOffers != null) {
                    for (int i = 0; i < deliveryOffers.size(); i++) {
                        Object item = deliveryOffers.get(i);
                        if (item instanceof ModelSectionedOfferItem) {
                            if (((ModelSectionedOfferItem) item).getIs_pingable()) {
                                merchant.setHasSharedDeliverableOffers(true);
                                break;
                            }
                        }
                    }
                }

            } else {
                merchant.setHasSharedAbleDineInOffers(false);
                merchant.setHasSharedDeliverableOffers(false);
            }
        }
    }

    /**
     * True only for a non-null live offer that carries a non-empty restriction message;
     * openOfferDetail then shows that message instead of the detail dialog.
     */
    private Boolean hasRestriction(ModelSectionedOfferItem offerItem) {

        if (offerItem != null && offerItem.isLiveOffer() && !TextUtils.isEmpty(offerItem.getRestrictionMessage()))
            return true;
        else
            return false;
    }

    /**
     * Turns each merchant attribute into a separator row plus the attribute, then adds one
     * additional-info row with email, website and, when a PDF url exists, the menu link. Only the
     * first two entries go into dineInOffers, followed by a collapsed view-more row. Example: two
     * attributes give sep1, attr1, sep2, attr2, info; sep1 and attr1 are shown and the other three
     * wait for onAttributesToggled. It runs after buildOfferList, so these rows follow the type 15
     * detail row.
     */
    private void buildMerchantAttributes() {

        if (merchant != null) {

            if (merchant.getMerchant_attributes() != null && merchant.getMerchant_attributes().size() > 0) {

                merchantAttributeItems = new ArrayList<>();

                for (int n = 0; n < merchant.getMerchant_attributes().size(); n++) {

                    ModelMerchantAttributesSeperator seperator = new ModelMerchantAttributesSeperator();
                    seperator.setTitle(((ModelSectionAttributeItem) merchant.getMerchant_attributes().get(n)).getSection_name());
                    merchantAttributeItems.add(seperator);
                    merchantAttributeItems.add(merchant.getMerchant_attributes().get(n));
                }

                ModelMerchantAdditionalInfo additionalInfo = new ModelMerchantAdditionalInfo();
                additionalInfo.setEmail(merchant.getEmail());
                additionalInfo.setWebsite(merchant.getWebsite());

                if (merchant.getPdf_url() != null && !merchant.getPdf_url().equals("")) {
                    additionalInfo.setMenuUrl(merchant.getPdf_url());
                    // The label is read through getActivity(), so the fragment must be attached
                    // when this runs.
                    additionalInfo.setMenuTitle(getActivity().getResources().getString(R.string.download_menu));
                }

                merchantAttributeItems.add(additionalInfo);

                if (merchantAttributeItems.size() >= 2) {

                    dineInOffers.addAll(merchantAttributeItems.subList(0, 2));

                    ModelViewMoreAttrivutes viewMoreAttrivute = new ModelViewMoreAttrivutes();
                    viewMoreAttrivute.setExpended(false);
                    dineInOffers.add(viewMoreAttrivute);
                } else {
                    dineInOffers.addAll(merchantAttributeItems);
                }
            }
        }
    }

    /**
     * Each menu section header is followed by its menus, after the delivery offer sections. This
     * needs a non-null delivery section; a failure here is caught by the posted task in
     * setMerchant.
     */
    private void buildDeliveryMenus() {
        for (int w = 0; w < merchant.getDelivery_section().getMenu_section().size(); w++) {
            deliveryOffers.add(merchant.getDelivery_section().getMenu_section().get(w));
            // Headers and menus are added as separate rows, in order, so each takes its own
            // adapter position.
            for (int i = 0; i < ((DeliverySectionModel.MenuSection) merchant.getDelivery_section().getMenu_section().get(w)).getMenus().size(); i++)
                deliveryOffers.add(((DeliverySectionModel.MenuSection) merchant.getDelivery_section().getMenu_section().get(w)).getMenus().get(i));
        }
    }

    /**
     * Rebuilds both lists from the merchant's offer sections. Only a non-empty section list clears
     * them and restarts each with its header row; with no sections the old rows stay and a new
     * detail row is appended to dine-in. Each section adds a header row when it has a title, then
     * its offers, to the list its delivery flag selects.
     */
    private void buildOfferList() {

        List offersSections = null;
        offersSections = merchant.getOffersSections();

        if (offersSections != null && offersSections.size() > 0) {

            dineInOffers.clear();
            deliveryOffers.clear();

            // A fresh ModelMerchant with item type 0 serves as the dine-in header and an empty
            // DeliverySectionModel as the delivery one, so both lists keep a header at index 0.
            ModelOfferTypeItem item = new ModelMerchant();
            item.setItemType(0);
            dineInOffers.add(item);
            deliveryOffers.add(new DeliverySectionModel());

            for (int k = 0; k < offersSections.size(); k++) {

                ModelOffersSectionItem sectionItem = (ModelOffersSectionItem) offersSections.get(k);

                // Pinged sections get a distinct key, so a pinged and a normal section with the
                // same sku keep separate entries in sectionOffers. The suffix is written onto the
                // section object itself.
                if (sectionItem.is_pinged_section())
                    sectionItem.setProduct_sku(sectionItem.getProduct_sku() + "-shared");

                addSectionSeparator(sectionItem.getProduct_sku(), sectionItem.getSection_name(), sectionItem.is_delivery_section());

                // Each offer gets a copy of its section without the offer list as its section
                // detail; openOfferDeeplink reads the purchase product id from it. If cloning
                // fails the offers get null, and the deeplink then opens the product list.
                ModelOffersSectionItem sectionNoItems = null;
                try {
                    sectionNoItems = (ModelOffersSectionItem) sectionItem.clone();
                    sectionNoItems.setOffers_to_display(null);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                // A section whose offer list is null throws here, which ends the build;
                // setMerchant's posted task catches it.
                for (int i = 0; i < sectionItem.getOffers_to_display().size(); i++) {
                    ModelSectionedOfferItem offer = (ModelSectionedOfferItem) sectionItem.getOffers_to_display().get(i);
                    offer.setSectionDetail(sectionNoItems);
                }

                putSectionOffers(sectionItem.getProduct_sku(), sectionItem.getOffers_to_display(), sectionItem.is_delivery_section());
            }
        }

        // The detail row with type 15 ends the dine-in list whether or not sections were found.
        ModelMerchantDetailItem merchantDetailItem = new ModelMerchantDetailItem();
        merchantDetailItem.setItemType(15);
        dineInOffers.add(merchantDetailItem);
    }

    /**
     * Fresh maps for each view; onViewCreated calls this last, so they exist before setMerchant
     * fills them.
     */
    private void initMaps() {
        offerShareCounts = new HashMap<>();
        sectionOffers = new HashMap<>();
    }

    /**
     * Without a stored user id the landing screen opens and false is returned, so the caller skips
     * its action.
     */
    private boolean ensureLoggedIn() {
        if (SessionPrefs.getUserId(getActivity()) == null) {
            AppHelper.openLanding(getActivity());
            return false;
        }

        return true;
    }

    /**
     * Requests ride times when the location setting allows it, with a missing setting counting as
     * 1, and the outlet exists and either the merchant's or the outlet's merchant's category is
     * known and not Travel. Example: a merchant category of Travel with an outlet merchant
     * category of Dining still requests, because one side is enough. Errors are printed and
     * ignored.
     */
    private void showCareemIfEligible() {
        int isCareemEnabled = SettingsPrefs.getInt("is_careen_enabled_for_location", 1);

        try {
            if (isCareemEnabled == 1) {
                if (outlet != null && ((merchant != null && merchant.getCategory() != null &&
                        !merchant.getCategory().equals("Travel")) ||
                        (outlet.getMerchant() != null && outlet.getMerchant().getCategory() != null &&
                                !outlet.getMerchant().getCategory().equals("Travel")))) {
                    careemHelper.fetchCareemTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the adapter the list to show, clears its loading state and redraws. Delivery is shown
     * when it was requested and the merchant's has_delivery_offers is the string true, or when
     * dine-in holds nothing but its header and the merchant has delivery offers; otherwise
     * dine-in. A request made with the value 1 in setMerchant falls back to dine-in unless the
     * merchant field reads true.
     */
    private void refreshOffersList() {
        if (offersAdapter != null) {

            if (showingDelivery && merchant != null && merchant.getHas_delivery_offers() != null && merchant.getHas_delivery_offers().equals("true")) {
                showingDelivery = true;
                offersAdapter.setItems(deliveryOffers);
            } else if (dineInOffers != null && dineInOffers.size() == 1 && merchant != null && merchant.getHas_delivery_offers() != null && merchant.getHas_delivery_offers().equals("true")) {
                showingDelivery = true;
                offersAdapter.setItems(deliveryOffers);
            } else {
                showingDelivery = false;
                offersAdapter.setItems(dineInOffers);
            }

            offersAdapter.setLoading(false);
            offersAdapter.notifyDataSetChanged();

            // For a featured merchant, isFeatured equal to 1, with more than one outlet, the
            // outlet selector opens by itself once per fragment instance.
            if (!featuredOutletsShown) {
                if (merchant != null && merchant.isFeatured() != null && merchant.isFeatured().equals("1") && merchant.getOutlets() != null && merchant.getOutlets().size() > 1) {
                    featuredOutletsShown = true;
                    showOutletSelector();
                }
            }
        }
    }

    /**
     * The map opens only with a selected outlet, while the click event is logged whenever a
     * merchant is loaded.
     */
    private void openOutletMap() {

        if (outlet != null) {

            ActivityOutletMap.P(getActivity(), outlet, merchant, null);
        }
        if (merchant != null)
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_location_icon", "{\"merchant_id\":\"" + merchant.getId() + "\"}", true);
    }

    /**
     * Opens an in-app deeplink. With a purchase product id above 0 on the offer's section detail,
     * the URI is built from the app_scheme and productdetail_deeplink strings with ?product_id=N;
     * otherwise it points at the product list. Locale.ENGLISH keeps the id in ASCII digits. A
     * missing handler is printed and ignored.
     */
    private void openOfferDeeplink(ModelSectionedOfferItem item) {
        if (item != null && item.getSectionDetail() != null && item.getSectionDetail().getPurchase_product_id() > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "%s://%s?product_id=%s",
                        getActivity().getResources().getString(R.string.app_scheme),
                        getActivity().getResources().getString(R.string.productdetail_deeplink),
                        "" + item.getSectionDetail().getPurchase_product_id())));
                getActivity().startActivity(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "%s://%s",
                        getActivity().getResources().getString(R.string.app_scheme),
                        getActivity().getResources().getString(R.string.productslist_deeplink))));
                getActivity().startActivity(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Applies newly set merchant data: saves the customer status, swaps outlet for the merchant's
     * matching outlet before handing it to the adapter, updates the ping label, takes merchantId
     * from the merchant or, without one, from the outlet's merchant, and then asks for ride times.
     * With neither, merchantId keeps its previous value.
     */
    private void applyMerchantData() {

        if (merchant != null && merchant.getCustomer() != null)
            SessionPrefs.updateCustomerStatus(merchant.getCustomer(), getActivity());

        syncSelectedOutlet();

        if (offersAdapter != null) {
            offersAdapter.setOutlet(outlet);
        }
        if (careemHelper != null && pingHost != null) {
            careemHelper.setPingLabel(pingHost.getPingView(), merchant);
        }

        if (merchant != null)
            merchantId = merchant.getId();
        else if (outlet != null && outlet.getMerchant() != null)
            merchantId = outlet.getMerchant().getId();

        showCareemIfEligible();
    }

    /**
     * Leaves share mode: turns share boxes off in the adapter, hides the ping button, unchecks
     * offers in both lists and forgets the counts. It runs before switching tabs or outlets so
     * selections do not carry over, and it needs the adapter, helper and pingHost to exist.
     */
    private void resetShareState() {
        offersAdapter.setShareEnabled(false);
        careemHelper.hideButtonAndUncheck(pingHost.getPingView(), dineInOffers);
        careemHelper.hideButtonAndUncheck(pingHost.getPingView(), deliveryOffers);

        if (offerShareCounts != null)
            offerShareCounts.clear();
    }

    /**
     * Attaches only when the ping view exists at initViews time; the click hands the current
     * counts, merchant id and outlet id to the helper.
     */
    private void setupPingClickListener() {
        if (pingHost.getPingView() != null) {
            pingHost.getPingView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    careemHelper.logShareClick(getActivity(), merchant, offerShareCounts, merchant.getId(), outlet.getId());
                }
            });
        }
    }

    /**
     * Replaces outlet with the entry of merchant.getOutlets() that has the same id, so later reads
     * use the merchant's copy. No match keeps the old object; a null outlet, merchant or outlet
     * list throws inside the try and also leaves it as it was.
     */
    private void syncSelectedOutlet() {

        try {
            long outletId = outlet.getId();

            for (int i = 0; i < merchant.getOutlets().size(); i++) {
                ModelOutletItem m = (ModelOutletItem) merchant.getOutlets().get(i);

                if (m.getId() == outletId) {
                    outlet = m;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is created with the outlet from the arguments and must exist before the listener
     * setup that follows; the row lists are attached later in onViewCreated.
     */
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_merchent_offers);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        offersAdapter = new MerchantOffersAdapter((AppCompatActivity) getActivity(), outlet, recyclerView);
        recyclerView.setAdapter(offersAdapter);

        setupItemClickListener();
        setupShareCheckListener();
        setupTouchListener();
        setupPingClickListener();
    }

    /**
     * Tracks share check boxes. The row position comes from the button's tag_second_value tag and
     * indexes the shown list. Checking is allowed while selected plus already used shares stays
     * below the maximum. Example: max 5, used 3: with 1 selected, 1 + 3 = 4 is below 5, so the
     * offer's count rises; with 2 selected, 5 is not below 5, so the box is unchecked and the
     * limit message shown.
     */
    private void setupShareCheckListener() {
        offersAdapter.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ModelSectionedOfferItem offerItem;

                try {
                    int pos = Integer.valueOf(buttonView.getTag(R.id.tag_second_value).toString());

                    if (showingDelivery)
                        offerItem = (ModelSectionedOfferItem) deliveryOffers.get(pos);
                    else
                        offerItem = (ModelSectionedOfferItem) dineInOffers.get(pos);

                    if (isChecked)
                        offerItem.setIsShareChecked(1);
                    else
                        offerItem.setIsShareChecked(0);

                    long offerId = offerItem.getOffer_id();

                    if (offerItem.getIsShareChecked() == 1) {
                        int selectedCount = careemHelper.sumSelectedCounts(offerShareCounts);

                        if (selectedCount + merchant.getCustomer().getTotal_shares() < merchant.getCustomer().getMax_number_allowed_shares()) {
                            if (offerShareCounts.containsKey(offerId))
                                offerShareCounts.put(offerId, offerShareCounts.get(offerId) + 1);
                            else
                                offerShareCounts.put(offerId, 1);
                        } else {
                            buttonView.setChecked(false);
                            new MessageDialog(getActivity(), getResources().getString(R.string.you_cant_share_more)).show();
                        }
                    } else {
                        // Unchecking lowers the offer's count, or stores 0 for an offer not yet in
                        // the map.
                        if (offerShareCounts.containsKey(offerId))
                            offerShareCounts.put(offerId, offerShareCounts.get(offerId) - 1);
                        else
                            offerShareCounts.put(offerId, 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the try, so the ping button text gets the current total even when the
                // tag parse or cast failed.
                int check = careemHelper.sumSelectedCounts(offerShareCounts);

                if (careemHelper != null) {
                    careemHelper.setPingButtonText(pingHost.getPingView(), merchant, check);
                }
            }

        });
    }

    /**
     * Dispatches taps on adapter child views by view id; ids not listed here do nothing.
     */
    private void setupItemClickListener() {

        offersAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three outlet name and selection views all open the outlet selector.
                if (v.getId() == R.id.tv_outlet_name) {
                    showOutletSelector();
                } else if (v.getId() == R.id.tv_outlet_name_delivery) {
                    showOutletSelector();
                } else if (v.getId() == R.id.tv_outlet_selection) {
                    showOutletSelector();
                } else if (v.getId() == R.id.iv_map || v.getId() == R.id.iv_map_delivery_view) {
                    openOutletMap();
                } else if (v.getId() == R.id.iv_call_merchant) {
                    // The call uses the selected outlet's telephone, so outlet must be set here.
                    careemHelper.showCallDialog(outlet.getTelephone());
                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_call", false, eventSource, categoriesAnalytics);
                } else if (v.getId() == R.id.tv_hotal_rules) {
                    try {
                        WebPopupDialog webPopupDialog = new WebPopupDialog(getActivity());
                        webPopupDialog.setCanceledOnTouchOutside(true);
                        webPopupDialog.setHeaderText(getResources().getString(R.string.hotal_rules_of_use));
                        webPopupDialog.loadPage(ApiUrls.getHotelRulesUrl());
                        webPopupDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.iv_email_merchant) {
                    try {
                        // For Travel merchants the email icon opens a booking request dialog for
                        // logged-in users; other merchants get an email intent addressed to the
                        // outlet. The message/rfc822 type asks for an email app, and a failure to
                        // start it is printed and ignored.
                        if (merchant != null && "Travel".equals(merchant.getCategory())) {
                            if (ensureLoggedIn()) {
                                bookingDialog = new BookingRequestDialog(getActivity(), outlet, merchant);
                                bookingDialog.show();
                            }
                        } else {
                            Intent it = new Intent(Intent.ACTION_SEND);
                            it.setType("message/rfc822");
                            it.putExtra(Intent.EXTRA_SUBJECT, "");
                            it.putExtra(Intent.EXTRA_TEXT, "");
                            it.putExtra(Intent.EXTRA_EMAIL, new String[]{outlet.getEmail()});

                            getActivity().startActivity(it);

                            AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_email", "{\"merchant_id\":\"" + merchantId + "\"}", false, eventSource, categoriesAnalytics);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Sits outside the try, so this event is tracked even when the email could not
                    // be opened.
                    if (merchant != null && outlet != null)
                        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName(), "email");

                } else if (v.getId() == R.id.iv_invite_merchant) {
                    try {

                        // The invite picture prefers the small logo, then the full logo; the empty
                        // strings stay when the merchant or those fields are missing. The deeplink
                        // is the outlet detail url format filled with the merchant id.
                        String url = "";
                        String title = "";
                        String deepLinkUrl = "";
                        if (merchant != null && merchant.getLogo_small_url() != null)
                            url = merchant.getLogo_small_url();
                        else if (merchant != null && merchant.getLogo_url() != null)
                            url = merchant.getLogo_url();

                        if (merchant != null && merchant.getName() != null)
                            title = merchant.getName();
                        String ImageUrl = "";
                        if (merchant != null && merchant.getPhoto_url() != null)
                            ImageUrl = merchant.getPhoto_url();
                        if (merchant != null)
                            deepLinkUrl = String.format(ApiUrls.getOutletDetailUrlFormat(), merchant.getId());

                        inviteDialog = new InviteDialog(getActivity(), MerchantOffersFragment.this,
                                String.format(MerchantOffersFragment.this.getString(R.string.invite_msg_from_outlet), title),
                                ImageUrl, url, deepLinkUrl);
                        // Each invite channel tracks its own label and logs click_invite with the
                        // channel as network_type; the JSON event is skipped without a selected
                        // outlet.
                        inviteDialog.setInviteListener(new InviteDialog.InviteListener() {
                            @Override
                            public void onSmsInvite() {
                                String LABEL = "sms_invite";
                                AnalyticsTracker.trackEvent("invite", LABEL);

                                if (outlet != null)
                                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_invite", "{\"merchant_id\":\"" + merchantId + "\"," + "\"outlet_id\":\"" + outlet.getId() + "\"," + "\"network_type\":" + "\"SMS" + "\"}", false, eventSource, categoriesAnalytics);
                            }

                            @Override
                            public void onMessengerInvite() {
                                String LABEL = "messenger_invite";
                                AnalyticsTracker.trackEvent("invite", LABEL);

                                if (outlet != null)
                                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_invite", "{\"merchant_id\":\"" + merchantId + "\"," + "\"outlet_id\":\"" + outlet.getId() + "\"," + "\"network_type\":" + "\"Messenger" + "\"}", false, eventSource, categoriesAnalytics);

                            }

                            @Override
                            public void onWhatsappInvite() {
                                String LABEL = "whatsapp_invite";
                                AnalyticsTracker.trackEvent("invite", LABEL);
                                if (outlet != null)
                                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_invite", "{\"merchant_id\":\"" + merchantId + "\"," + "\"outlet_id\":\"" + outlet.getId() + "\"," + "\"network_type\":" + "\"Whatsapp" + "\"}", false, eventSource, categoriesAnalytics);

                            }
                        });
                        inviteDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (merchant != null && outlet != null)
                        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName(), "invite");
                } else if (v.getId() == R.id.iv_website_merchant) {
                    try {
                        if (merchant.getWebsite() != null && !merchant.getWebsite().equals("")) {
                            WebPopupDialog webPopupDialog = new WebPopupDialog(getActivity());
                            webPopupDialog.setHeaderText(merchant.getName());
                            if (merchant.getWebsite().contains("http"))
                                webPopupDialog.loadPage(merchant.getWebsite());
                            else
                                webPopupDialog.loadPage("http://" + merchant.getWebsite());
                            webPopupDialog.show();

                            AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_website", "{\"merchant_id\":\"" + merchantId + "\"}", false, eventSource, categoriesAnalytics);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.iv_booking_merchant) {
                    try {
                        // The dialog opens only when booking_request is 1, but both booking events
                        // are logged whether or not it opens; the second reads outlet.getId(), so
                        // a null outlet ends the logging in the catch.
                        if (merchant.getBooking_request() != null && merchant.getBooking_request().equals("1")) {
                            BookingRequestDialog bookingRequestDialog = new BookingRequestDialog(getActivity(), outlet, merchant);
                            bookingRequestDialog.show();
                        }

                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "booking_click", "{\"merchant_id\":\"" + merchantId + "\"}", false, eventSource, categoriesAnalytics);
                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_hotel_booking_submit", "{\"merchant_id\":\"" + merchantId + "\"," + "\"outlet_id\":\"" + outlet.getId() + "\"}", false, eventSource, categoriesAnalytics);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.iv_booking_link_merchant) {

                    try {
                        if (merchant.getBooking_link() != null) {

                            WebPopupDialog webPopupDialog = new WebPopupDialog(getActivity());
                            if (merchant.getName() != null)
                                webPopupDialog.setHeaderText(merchant.getName());

                            if (merchant.getBooking_link().contains("http"))
                                webPopupDialog.loadPage(merchant.getBooking_link());
                            else
                                webPopupDialog.loadPage("http://" + merchant.getBooking_link());

                            webPopupDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "new_booking_click", "{\"merchant_id\":\"" + merchantId + "\"}", false, eventSource, categoriesAnalytics);
                } else if (v.getId() == R.id.ll_uber_booking) {

                    try {
                        // The ride opens only when location is enabled; the action and both events
                        // are logged either way.
                        if (careemHelper.isLocationEnabled()) {

                            double lat = outlet.getLat();
                            double lng = outlet.getLng();
                            String dropItformattedLocation = outlet.getName();

                            careemHelper.openCareemRide(lat, lng, dropItformattedLocation, getActivity());

                        }

                        RedemptionTracker.getInstance().logAction("use_uber", getActivity(), "", "" + outlet.getId(), "" + merchantId, "", null);
                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "careem", "{\"merchant_id\":\"" + merchantId + "\"}", false, eventSource, categoriesAnalytics);

                        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName(), "careem");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.iv_ping_merchant_delivery) {

                    if (ensureLoggedIn()) {

                        // The ping icon toggles share mode: on when the ping view is missing or
                        // not visible, off otherwise. Counts are cleared, the helper's
                        // toggleOffers gets the delivery list, and rows from 1 to the end are
                        // redrawn, leaving the header at 0 alone. Example: with 10 rows, positions
                        // 1 to 9 are redrawn.
                        if (pingHost.getPingView() == null || pingHost.getPingView().getVisibility() != View.VISIBLE)
                            offersAdapter.setShareEnabled(true);
                        else {
                            offersAdapter.setShareEnabled(false);
                        }

                        if (offerShareCounts != null)
                            offerShareCounts.clear();

                        careemHelper.toggleOffers(pingHost.getPingView(), v, deliveryOffers, merchant);

                        offersAdapter.notifyItemRangeChanged(1, deliveryOffers.size() - 1);
                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_delivery_ping", "{\"merchant_id\":\"" + merchantId + "\"}", true, eventSource, categoriesAnalytics);

                        if (merchant != null && outlet != null) {
                            AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName() + "delivery", "ping_start");
                        }
                    }
                } else if (v.getId() == R.id.iv_shareing_merchant) {

                    // The same toggle as the delivery ping, applied to the dine-in list.
                    if (ensureLoggedIn()) {
                        if (pingHost.getPingView() == null || pingHost.getPingView().getVisibility() != View.VISIBLE)
                            offersAdapter.setShareEnabled(true);
                        else {
                            offersAdapter.setShareEnabled(false);
                        }

                        if (offerShareCounts != null)
                            offerShareCounts.clear();

                        careemHelper.toggleOffers(pingHost.getPingView(), v, dineInOffers, merchant);
                        offersAdapter.notifyItemRangeChanged(1, dineInOffers.size() - 1);
                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_ping_offers", "{\"merchant_id\":\"" + merchantId + "\"}", true, eventSource, categoriesAnalytics);

                        if (merchant != null && outlet != null)
                            AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName(), "ping_start");

                    }
                } else if (v.getId() == R.id.tv_delivery_offers) {
                    // Share state is reset before the list is swapped, so checks made on one tab
                    // do not survive into the other.
                    showingDelivery = true;
                    resetShareState();
                    offersAdapter.setItems(deliveryOffers);
                    offersAdapter.notifyDataSetChanged();
                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_view_delivery_offer", "{\"merchant_id\":\"" + merchantId + "\"}", false);

                    if (merchant != null && outlet != null)
                        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName() + "delivery", "view_delivery");

                } else if (v.getId() == R.id.tv_dine_in_offers) {
                    showingDelivery = false;
                    resetShareState();
                    offersAdapter.setItems(dineInOffers);
                    offersAdapter.notifyDataSetChanged();
                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_view_dinein_offer", "{\"merchant_id\":\"" + merchantId + "\"}", false);
                    if (merchant != null && outlet != null)
                        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName() + "delivery", "view_dine_in");

                } else if (v.getId() == R.id.iv_call_merchant_delivery) {
                    // The call dialog needs a non-blank delivery number; the event is logged
                    // regardless.
                    if (outlet.getDelivery_telephone() != null && !outlet.getDelivery_telephone().trim().equals(""))
                        careemHelper.showCallDialog(outlet.getDelivery_telephone());

                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_delivery_call", "{\"merchant_id\":\"" + merchantId + "\"}", false);

                    if (merchant != null && outlet != null)
                        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName() + "delivery", "order_delivery");
                } else if (v.getId() == R.id.rl_container_trip_adv) {
                    if (outlet != null) {
                        // Opens recent reviews for the outlet's getTripadvisor_id() value without
                        // a transition animation.
                        Intent reviewIntent = new Intent(getActivity(), RecentReviewsActivity.class);
                        reviewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        reviewIntent.putExtra("id", outlet.getTripadvisor_id());
                        getActivity().startActivity(reviewIntent);
                        if (merchant != null) {
                            AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_read_reviews", "{\"merchant_id\":\"" + merchant.getId() + "\"}", true, eventSource, categoriesAnalytics);
                            if (merchant.getHas_delivery_offers() != null && merchant.getHas_delivery_offers().equals("true"))
                                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName() + "- delivery + details", "details_read_reviews");
                            else
                                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName() + " - details", "details_read_reviews");
                        }
                    }
                } else if (v.getId() == R.id.tv_email) {
                    try {
                        // Unlike the email icon, this row mails the outlet for Travel merchants
                        // too, adding the travel_inquery subject.
                        Intent it = new Intent(Intent.ACTION_SEND);
                        it.setType("message/rfc822");
                        if (merchant != null && merchant.getCategory() != null && merchant.getCategory().equals("Travel"))
                            it.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.travel_inquery));
                        else
                            it.putExtra(Intent.EXTRA_SUBJECT, "");
                        it.putExtra(Intent.EXTRA_TEXT, "");
                        it.putExtra(Intent.EXTRA_EMAIL, new String[]{outlet.getEmail()});
                        getActivity().startActivity(it);

                        if (merchant != null)
                            AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_email", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false, eventSource, categoriesAnalytics);

                    } catch (ActivityNotFoundException activityNotFoundException) {
                        activityNotFoundException.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.tv_website) {
                    // Follows the same http prefix rule as the website icon.
                    if (merchant != null && merchant.getWebsite() != null && !merchant.getWebsite().equals("")) {
                        WebPopupDialog webPopupDialog = new WebPopupDialog(getActivity());
                        webPopupDialog.setHeaderText(merchant.getName());
                        if (merchant.getWebsite().contains("http"))
                            webPopupDialog.loadPage(merchant.getWebsite());
                        else
                            webPopupDialog.loadPage("http://" + merchant.getWebsite());
                        webPopupDialog.show();

                        if (merchant != null)
                            AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_website", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false, eventSource, categoriesAnalytics);
                    }
                } else if (v.getId() == R.id.tv_menu) {
                    try {
                        if (merchant != null && merchant.getPdf_url() != null && !merchant.getPdf_url().equalsIgnoreCase("")) {
                            WebPopupDialog webPopupDialog = new WebPopupDialog(getActivity());
                            if (merchant.getName() != null)
                                webPopupDialog.setHeaderText(merchant.getName());
                            webPopupDialog.loadPage("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(merchant.getPdf_url(), ":/"));
                            webPopupDialog.show();

                            if (merchant != null && outlet != null) {

                                if (merchant.getHas_delivery_offers() != null && merchant.getHas_delivery_offers().equals("true"))
                                    AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName() + " - - delivery + details", "details_menu");
                                else
                                    AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outlet.getName() + "- details", "details_menu");
                            }
                        }
                    } catch (Exception o) {
                        o.printStackTrace();
                    }
                }
            }
        });

        // Handles section header taps. sectionIndex must point at a ModelOfferTypeSperator in the
        // shown list, otherwise nothing happens. Expanding inserts the section's offers right
        // after the header; collapsing removes those objects from the list. Example: a header at 4
        // with 3 offers inserts rows 5 to 7 and notifies that range.
        offersAdapter.setListener(new SectionToggleListener() {
            @Override
            public void onOfferSectionToggled(boolean expanded, int sectionIndex) {
                if (showingDelivery) {
                    if (deliveryOffers != null && sectionIndex >= 0 && sectionIndex < deliveryOffers.size() &&
                            deliveryOffers.get(sectionIndex) instanceof ModelOfferTypeSperator) {
                        ModelOfferTypeSperator model = (ModelOfferTypeSperator) deliveryOffers.get(sectionIndex);

                        model.setExpended(expanded);
                        if (expanded) {
                            deliveryOffers.addAll(sectionIndex + 1, sectionOffers.get(model.getProductSku()));
                            offersAdapter.setItems(deliveryOffers);
                            offersAdapter.notifyItemRangeInserted(sectionIndex + 1, sectionOffers.get(model.getProductSku()).size());
                        } else {
                            deliveryOffers.removeAll(sectionOffers.get(model.getProductSku()));
                            offersAdapter.setItems(deliveryOffers);
                            offersAdapter.notifyItemRangeRemoved(sectionIndex + 1, sectionOffers.get(model.getProductSku()).size());
                        }
                    }
                } else {
                    if (dineInOffers != null && sectionIndex >= 0 && sectionIndex < dineInOffers.size() &&
                            dineInOffers.get(sectionIndex) instanceof ModelOfferTypeSperator) {
                        ModelOfferTypeSperator model = (ModelOfferTypeSperator) dineInOffers.get(sectionIndex);

                        model.setExpended(expanded);
                        if (expanded) {
                            dineInOffers.addAll(sectionIndex + 1, sectionOffers.get(model.getProductSku()));
                            offersAdapter.setItems(dineInOffers);
                            offersAdapter.notifyItemRangeInserted(sectionIndex + 1, sectionOffers.get(model.getProductSku()).size());
                        } else {
                            dineInOffers.removeAll(sectionOffers.get(model.getProductSku()));
                            offersAdapter.setItems(dineInOffers);
                            offersAdapter.notifyItemRangeRemoved(sectionIndex + 1, sectionOffers.get(model.getProductSku()).size());
                        }
                    }
                }
            }

            // Acts only on the dine-in list. Expanding inserts the attribute entries from index 2
            // onward at sectionIndex, pushing the view-more row below them; collapsing removes
            // those same objects. Example: five attribute entries insert three rows. A full redraw
            // follows in both cases.
            @Override
            public void onAttributesToggled(boolean expanded, int sectionIndex) {
                if (!showingDelivery && sectionIndex >= 0) {
                    if (merchantAttributeItems != null && merchantAttributeItems.size() > 0) {
                        if (expanded) {

                            dineInOffers.addAll(sectionIndex, merchantAttributeItems.subList(2, merchantAttributeItems.size()));
                            offersAdapter.setItems(dineInOffers);
                            offersAdapter.notifyDataSetChanged();
                        } else {
                            dineInOffers.removeAll(merchantAttributeItems.subList(2, merchantAttributeItems.size()));
                            offersAdapter.setItems(dineInOffers);
                            offersAdapter.notifyDataSetChanged();

                        }
                    }
                }
            }
        });
    }


    /**
     * Handles taps on whole rows; only rows of view type 3 are treated, and they are read as
     * offers from the shown list.
     */
    private void setupTouchListener() {
        recyclerView.getRecyclerView().addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position, RecyclerView recyclerView) {
                        if (offersAdapter.getItemViewType(position) == 3) {
                            // In share mode a tap on a pingable offer flips its check box, found
                            // through the offer_check_box_tag tag, the same as tapping the box
                            // itself.
                            if (offersAdapter.isShareEnabled()) {
                                ModelSectionedOfferItem offerItem;
                                if (showingDelivery)
                                    offerItem = (ModelSectionedOfferItem) deliveryOffers.get(position);
                                else
                                    offerItem = (ModelSectionedOfferItem) dineInOffers.get(position);

                                if (offerItem.getIs_pingable()) {
                                    Object tag = view.getTag(R.id.offer_check_box_tag);

                                    if (tag != null) {
                                        CheckBox chkOfferCheck = (AppCompatCheckBox) tag;
                                        chkOfferCheck.setChecked(!chkOfferCheck.isChecked());
                                    }
                                }
                            } else {
                                try {
                                    ModelSectionedOfferItem modelSectionedOfferItem;
                                    if (showingDelivery)
                                        modelSectionedOfferItem = (ModelSectionedOfferItem) deliveryOffers.get(position);
                                    else
                                        modelSectionedOfferItem = (ModelSectionedOfferItem) dineInOffers.get(position);

                                    // Offers that cost smiles, allow top-up, have redeemability 1
                                    // and are not pinged branch on the balance: with a burn value
                                    // of 500, a balance of 300 shows the offer info dialog and a
                                    // balance of 600 the share offer dialog. Other offers go to
                                    // selectOffer for logged-in users; for others ensureLoggedIn
                                    // has already opened the landing screen.
                                    boolean loggedIn = ensureLoggedIn();

                                    if (merchant != null && loggedIn && merchant.getCustomer() != null && modelSectionedOfferItem.getRedeemability() == 1 &&
                                            !modelSectionedOfferItem.is_pinged() && modelSectionedOfferItem.getSmiles_burn_value() > 0 &&
                                            merchant.getSmiles_total_balance() < modelSectionedOfferItem.getSmiles_burn_value()
                                            && modelSectionedOfferItem.is_topup_offer_allowed()) {
                                        careemHelper.showOfferInfoDialog(modelSectionedOfferItem, merchant);

                                    } else if (merchant != null && loggedIn &&
                                            merchant.getCustomer() != null && modelSectionedOfferItem.getRedeemability() == 1 &&
                                            !modelSectionedOfferItem.is_pinged() && modelSectionedOfferItem.getSmiles_burn_value() > 0 &&
                                            merchant.getSmiles_total_balance() >= modelSectionedOfferItem.getSmiles_burn_value()
                                            && modelSectionedOfferItem.is_topup_offer_allowed()) {

                                        careemHelper.showShareOfferDialog(modelSectionedOfferItem, merchant);

                                    } else if (loggedIn)
                                        selectOffer(position);

                                } catch (Exception e) {
                                    // A failure in these checks still selects the offer.
                                    selectOffer(position);
                                }
                            }
                        }
            }
        }));
    }

    /**
     * Builds the redemption dialog for the row at position in the shown list and wires its
     * callbacks back into this fragment. A restricted offer shows its restriction message, with
     * its title when present, and the built dialog is not shown.
     */
    private void openOfferDetail(ModelSectionedOfferItem offerItem, int position) {
        ModelSectionedOfferItem modelSectionedOfferItem;
        if (showingDelivery)
            modelSectionedOfferItem = (ModelSectionedOfferItem) deliveryOffers.get(position);
        else
            modelSectionedOfferItem = (ModelSectionedOfferItem) dineInOffers.get(position);

        RedemptionDialog offerDetailDialog = new RedemptionDialog(getActivity());
        offerDetailDialog.populate(merchant, outlet, modelSectionedOfferItem);
        offerDetailDialog.setIndex(position);
        offerDetailDialog.setListener(new OfferActionListener() {
            @Override
            public void onMerchantLinkClicked(ModelSectionedOfferItem item) {
                if (careemHelper != null)
                    careemHelper.openMerchantLink(merchant);
            }

            @Override
            public void onOfferRedeemed(int position, ModelSectionedOfferItem item) {
                // Updates only a delivery row, at a position above 0 and with a matching offer id:
                // it gets redeemability 1 and the already redeemed label, and that row is redrawn.
                if (showingDelivery && deliveryOffers != null && deliveryOffers.size() > position) {
                    if (item != null && position > 0) {
                        if (deliveryOffers.get(position) instanceof ModelSectionedOfferItem) {
                            ModelSectionedOfferItem _item = (ModelSectionedOfferItem) deliveryOffers.get(position);
                            if (_item.getOffer_id() == item.getOffer_id()) {
                                _item.setRedeemability(1);
                                _item.setSub_detail_label(getResources().getString(R.string.already_redeemd));
                                offersAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                }
            }

            // The phone listener starts the sync of the stored redemption when the call ends.
            @Override
            public void onOfflineRedemptionCompleted() {
                if (careemHelper != null)
                    careemHelper.startPhoneListener();
            }

            @Override
            public void onCallFinished() {
                if (careemHelper != null)
                    careemHelper.stopPhoneListener();
            }

            @Override
            public void onOutletLinkClicked(ModelSectionedOfferItem item) {
                if (careemHelper != null)
                    careemHelper.openOutletMerlinLink(item, outlet);
            }

            @Override
            public void onRefreshRequired() {
                // After asking the host to reload, the adapter shows loading; refreshOffersList
                // clears it.
                pingHost.reloadMerchant();
                offersAdapter.setLoading(true);
            }

            @Override
            public void onRedemptionConfirmed(ModelSectionedOfferItem item, long redeemId, CustomerInfo currentSmiles, String revealCode, String pingOfferItem) {

                try {
                    // Kept in a field so onActivityResult can forward results to it.
                    redemptionDialog = new RedemptionSuccessDialog(getActivity(), MerchantOffersFragment.this, outlet, item, merchant, currentSmiles, revealCode, pingOfferItem);
                    redemptionDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The customer status is saved again after a redemption, and the confirmation is
                // logged to both event trackers.
                if (merchant != null && merchant.getCustomer() != null)
                    SessionPrefs.updateCustomerStatus(merchant.getCustomer(), getActivity());

                String redemptionConfirmation = "REDEMPTION_CONFIRMATION";

                EventLogger.logEvent(redemptionConfirmation, null, null);
                AppboyHelper.logEvent(redemptionConfirmation);
            }


            @Override
            public void onPurchaseClicked(ModelSectionedOfferItem item) {
                openOfferDeeplink(item);
            }
        });

        if (hasRestriction(modelSectionedOfferItem)) {

            if (modelSectionedOfferItem != null && getActivity() != null) {
                Dialog offerInfoDialog = new MessageDialog(getActivity(), modelSectionedOfferItem.getRestrictionMessage());
                if (!TextUtils.isEmpty(modelSectionedOfferItem.getRestrictionTitle()))
                    offerInfoDialog.setTitle(modelSectionedOfferItem.getRestrictionTitle());
                offerInfoDialog.show();
            }
        } else
            offerDetailDialog.show();
    }

    private void showOutletSelector() {
        // Logged before the merchant check; without a merchant only a loading toast appears.
        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "select_location", "{\"merchant_id\":\"" + merchantId + "\"}", false, eventSource, categoriesAnalytics);
        if (merchant != null) {
            try {
                OtherLocationsDialog dialog = new OtherLocationsDialog(getActivity(), merchant.getCategory(), merchant.getOutlets(),
                        merchant.getName(), new OtherLocationsDialog.LocationSelectedListener() {
                    @Override
                    public void onLocationSelected(String area, int position) {
                        // position indexes merchant.getOutlets(). The adapter and host learn the
                        // new outlet, share state is reset for logged-in users, and ride times are
                        // requested for it.
                        outlet = (ModelOutletItem) merchant.getOutlets().get(position);
                        offersAdapter.setOutlet(outlet);
                        pingHost.onOutletSelected(position);

                        if (SessionPrefs.getUserId(getActivity()) != null)
                            resetShareState();


                        offersAdapter.notifyDataSetChanged();

                        showCareemIfEligible();

                        // The outlet event is logged only when the merchant has several outlets.
                        if (merchant != null && merchant.getOutlets() != null && merchant.getOutlets().size() > 1) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("merchant_id", "" + merchant.getId());
                                object.put("outlet_id", "" + ((ModelOutletItem) merchant.getOutlets().get(position)).getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers List", "select_dr_outlet", object, true, eventSource, categoriesAnalytics);
                        }
                    }
                });
                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.loading), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the user to confirm the current outlet before opening an offer. The row position is
     * stored as the continue view's tag and parsed back on click, then passed to handleOfferClick;
     * the other button only dismisses.
     */
    protected void showOutletPopup(final int selectedPosition) {
        try {
            outletPopup = new Dialog(getActivity(), R.style.dialog_style_simple);
            outletPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            outletPopup.setContentView(R.layout.layout_outlet_selection_popup);

            TextView textview_popup_outlet_name = (TextView) outletPopup.findViewById(R.id.textview_popup_outlet_name);
            textview_popup_outlet_name.setText(outlet.getName());
            outletPopup.findViewById(R.id.textview_popup_not).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outletPopup != null)
                        outletPopup.dismiss();
                }
            });
            final TextView textview_popup_contniue = (TextView) outletPopup
                    .findViewById(R.id.textview_popup_contniue);
            textview_popup_contniue.setTag(selectedPosition);
            textview_popup_contniue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outletPopup != null)
                        outletPopup.dismiss();
                    if (v.getTag() != null) {
                        int pos = Integer.valueOf(v.getTag().toString().trim());

                        handleOfferClick(pos);
                    }
                }
            });
            outletPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With several outlets the user confirms the outlet in a popup first; otherwise the offer
     * opens directly. The selection event is logged at once, before any confirmation, as
     * click_delivery_offer or select_offer depending on the tab.
     */
    public void selectOffer(int selectedPosition) {
        if (merchant != null && merchant.getOutlets() != null && merchant.getOutlets().size() > 1) {
            showOutletPopup(selectedPosition);
        } else {
            handleOfferClick(selectedPosition);
        }
        try {
            if (showingDelivery)
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_delivery_offer", "{\"merchant_id\":\"" + merchantId + "\"," + "\"offer_id\":\""
                        + ((ModelSectionedOfferItem) deliveryOffers.get(selectedPosition)).getOffer_id() + "\"}", false, eventSource, categoriesAnalytics);
            else
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "select_offer", "{\"merchant_id\":\"" + merchantId + "\"," + "\"offer_id\":\""
                        + ((ModelSectionedOfferItem) dineInOffers.get(selectedPosition)).getOffer_id() + "\"}", false, eventSource, categoriesAnalytics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAdapter() {
        // Shows the loading state only when the adapter already has rows.
        if (offersAdapter != null && offersAdapter.getItemCount() > 0) {
            offersAdapter.setLoading(true);
            offersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry point for merchant data, expected after onViewCreated has created the adapter and
     * lists. A has_delivery_offers of 1 or true requests the delivery tab; other values leave
     * showingDelivery as it was. A null merchant keeps the previous one, and categoriesAnalytics
     * changes only when the merchant supplies a value.
     */
    public void setMerchant(ModelMerchant merchant, String has_delivery_offers) {

        if (has_delivery_offers != null && (has_delivery_offers.equals("1") || has_delivery_offers.equals("true")))
            showingDelivery = true;

        if (merchant != null) {
            this.merchant = merchant;
            category = this.merchant.getCategory();

            if (this.merchant.getCategoriesAnalytics() != null)
                categoriesAnalytics = this.merchant.getCategoriesAnalytics();
        }

        if (offersAdapter != null)
            offersAdapter.setMerchant(this.merchant);

        applyMerchantData();

        // A new handler on each call, bound through its callback to the looper of the calling
        // thread, so the posted build runs after this method returns.
        handler = new Handler(new OfferHandlerCallback());

        // Build the lists on the handler's thread; the handler refreshes the adapter afterwards.
        try {
            // The lists are filled on the handler's thread, between the adapter's reads, while the
            // adapter may still hold dineInOffers from onViewCreated. Order matters here.
            // buildMerchantAttributes appends after the offer sections and after the type 15 detail item, and buildDeliveryMenus
            // appends after the delivery sections. updateShareability runs last so it scans the
            // finished lists. If one step throws, the later steps are skipped but the refresh
            // message is still sent.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        buildOfferList();
                        buildMerchantAttributes();
                        buildDeliveryMenus();
                        updateShareability();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.sendEmptyMessage(0);
                }
            });

        } catch (Exception e) {
            // If the build cannot be posted, the lists are built here directly and no refresh
            // message is sent.
            buildOfferList();
            buildMerchantAttributes();
            buildDeliveryMenus();
            updateShareability();
        }
    }


    /**
     * Any message refreshes the list whatever its what value; returning true marks it handled.
     */
    private class OfferHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            refreshOffersList();
            return true;
        }
    }

    /**
     * Called after a ping completes: asks the host to reload the merchant, leaves share mode,
     * hides the ping view, unchecks offers in both lists and redraws rows from 1 on in the shown
     * list.
     */
    public void onPingFinished() {


        if (pingHost != null)
            pingHost.reloadMerchant();

        offersAdapter.setShareEnabled(false);

        if (pingHost.getPingView() != null) {
            pingHost.getPingView().setVisibility(View.GONE);
        }

        if (careemHelper != null) {
            careemHelper.uncheckOffers(dineInOffers);
            careemHelper.uncheckOffers(deliveryOffers);
        }

        if (deliveryOffers != null && showingDelivery)
            offersAdapter.notifyItemRangeChanged(1, deliveryOffers.size() - 1);
        else if (dineInOffers != null)
            offersAdapter.notifyItemRangeChanged(1, dineInOffers.size() - 1);

        String eventValue = SessionPrefs.getLocationName(AppClass.getAppContext()) + " - ping offers";
        AnalyticsTracker.trackEvent(eventValue, "ping_complete");
    }

    /**
     * Switches to the outlet at position in merchant.getOutlets() and redraws; a null merchant or
     * out-of-range position is printed and leaves outlet unchanged.
     */
    public void selectOutlet(int position) {
        try {

            outlet = (ModelOutletItem) merchant.getOutlets().get(position);

            offersAdapter.setOutlet(outlet);
            offersAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCareemPrice(CareemPriceResponse careemPrice) {
        offersAdapter.setEstimate(careemPrice);
    }

    /**
     * Accepts only a CareemTimeResponse. The helper sorts its times before the adapter shows them,
     * and a price is then requested for the first sorted entry's product id under the same
     * non-Travel rule as showCareemIfEligible. With no times, no price is requested.
     */
    public void onCareemTime(Object object) {
        if (object != null && object instanceof CareemTimeResponse) {
            CareemTimeResponse time = (CareemTimeResponse) object;
            careemHelper.sortTimes(time);
            offersAdapter.updateEta(time);
            if (time.getTimes().size() > 0) {
                if (outlet != null && ((merchant != null && merchant.getCategory() != null &&
                        !merchant.getCategory().equals("Travel")) ||
                        (outlet.getMerchant() != null && outlet.getMerchant().getCategory() != null &&
                                !outlet.getMerchant().getCategory().equals("Travel")))) {
                    careemHelper.fetchCareemPrice(outlet.getLat(), outlet.getLng(), ((CareemTimeResponse.CareemTime) time.getTimes().get(0)).getProduct_id() + "");
                }
            }
        }
    }


    /*================================================================================================
     * LIFE CYCLE METHODS
     *===============================================================================================*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the last redemption success dialog before the normal handling.
        if (redemptionDialog != null)
            redemptionDialog.forwardActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // pingHost stays null when the host activity does not implement PingViewHost.
        if (context instanceof PingViewHost)
            pingHost = (PingViewHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            // eventSource comes from the outlet merchant's category here; categoriesAnalytics is
            // still unset at this point, since setMerchant is what fills it.
            outlet = getArguments().getParcelable("currentSelectedOutlet");

            if (outlet != null && outlet.getMerchant() != null) {
                category = outlet.getMerchant().getCategory();
                eventSource = CategoryCache.getAnalyticsCategory(category);
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "Open", "{\"merchant_id\":\"" + outlet.getMerchant().getId() + "\"}", true, eventSource, categoriesAnalytics);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchent_offers, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops the phone listener that onViewCreated started.
        if (careemHelper != null)
            careemHelper.stopPhoneListener();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pingHost = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {

            // Logs Open again each time the fragment becomes visible, once a merchant id is known.
            if (merchantId != 0)
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "Open", "{\"merchant_id\":\"" + merchantId + "\"}", true, eventSource, categoriesAnalytics);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A recreated view replaces the helper, so the old phone listener is stopped first.
        if (careemHelper != null)
            careemHelper.stopPhoneListener();
        careemHelper = new MerchantPingHelper(getActivity(), this);
        careemHelper.startPhoneListener();
        initViews(view);

        // Both lists start with only their header row, so the adapter draws the header with
        // loading shown until setMerchant's refresh arrives.
        dineInOffers = new ArrayList();
        deliveryOffers = new ArrayList();

        ModelOfferTypeItem item = new ModelMerchant();
        item.setItemType(0);
        dineInOffers.add(item);
        deliveryOffers.add(new DeliverySectionModel());

        offersAdapter.setItems(dineInOffers);
        recyclerView.getRecyclerView().addItemDecoration(new SpacingDecoration());
        offersAdapter.notifyDataSetChanged();
        offersAdapter.setLoading(true);

        // The maps are created here, after the lists, so setMerchant's build finds both ready.
        initMaps();
    }

}

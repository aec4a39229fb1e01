/*
 * Renders a merchant detail screen from one mixed list. Each entry in items is mapped by its
 * runtime class to an integer view type. That type picks the layout built in onCreateViewHolder
 * and the branch that fills it in onBindViewHolder. The host sets merchant, outlet, loading,
 * shareEnabled and the ride estimate texts through setters, and rows read them only at bind time,
 * because no setter here notifies the adapter. Holder constructors attach clickListener as it
 * stands at that moment, so it has to be set before the first rows are created. The header row
 * (type 0) and the delivery row (type 10) each hand their pager and container to the
 * PullZoomRecyclerView, so whichever was bound last is the one it zooms.
 */
package app.adapters;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.data.lookup.AppHelper;
import app.data.lookup.AppUtils;
import app.data.lookup.SessionPrefs;
import app.decoration.SectionDecoration;
import app.listeners.SectionToggleListener;
import app.ping.MerchantPingHelper;

import com.zalmefen.connect.common.CirclePageIndicator;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.models.CareemPriceResponse;
import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.connect.models.DeliverySectionModel;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelMerchantAdditionalInfo;
import com.zalmefen.connect.models.ModelMerchantAttributesSeperator;
import com.zalmefen.connect.models.ModelMerchantDetailItem;
import com.zalmefen.connect.models.ModelOfferAdditionalDetailItem;
import com.zalmefen.connect.models.ModelOfferTypeSperator;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletTAInfo;
import com.zalmefen.connect.models.ModelSectionAttributeItem;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.models.ModelViewMoreAttrivutes;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.SettingsPrefs;
import com.zalmefen.connect.utils.ValueRunnable;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This is the main adatper of the merchent detail screne which show header, offers
 */
public class MerchantOffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionDecoration.SpanCallback
{
    /**
     * Receives the zoom view, header container and header height from bindHeader or from the
     * type-10 delivery branch; each bind overwrites what the previous one set.
     */
    private PullZoomRecyclerView pullZoomView;
    /**
     * Assigned only inside bindHeader. setEstimate and updateEta write straight into it, so they
     * reach the screen only after the header row has been bound at least once.
     */
    private HeaderViewHolder headerHolder;
    /**
     * Starts true, so the first header bind shows the progress bar. While it stays true, the "no
     * dine-in" text and the failed-to-load message are also suppressed.
     */
    private boolean loading = true;
    /**
     * Receives offer-section toggles and attribute expand/collapse toggles from row holders. When
     * null, offer-section clicks do nothing, and attribute clicks still flip expanded without
     * reporting it.
     */
    private SectionToggleListener listener;
    private ModelOutletItem outlet;
    /**
     * Cached so a later header rebind restores the last received values; an empty estimateText
     * means no estimate has arrived yet.
     */
    private String etaText = "", estimateText = "";
    /**
     * Supplies the cuisine, digital-section and distance strings used by bindDetail.
     */
    private MerchantPingHelper textHelper;
    private ModelMerchant merchant = null;
    /**
     * Raw list mixing model classes; the list order defines adapter positions, and each element's
     * class picks its view type in getItemViewType.
     */
    private List items = new ArrayList();
    /**
     * One listener shared by every clickable view in the header, delivery, detail and
     * additional-info rows; it receives the clicked View.
     */
    private View.OnClickListener clickListener;
    /**
     * Attached to each offer's share checkbox; onBindViewHolder detaches and reattaches it around
     * programmatic setChecked calls.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * When true, pingable offers show a share checkbox, and bound checkboxes take their checked
     * state from the offer's isShareChecked flag.
     */
    private boolean shareEnabled = false;
    /**
     * Shared by every attribute row. Clicks in AttributesViewHolder or ViewMoreViewHolder flip it,
     * and bindAttributes passes it to AttributeAdapter.setShowAll.
     */
    private boolean expanded = false;
    private AppCompatActivity context;
    /**
     * Kept in step with outlet by the constructor and setOutlet; read by bindDetail to show or
     * hide the rating container.
     */
    private ModelOutletTAInfo taInfo;

    /**
     * outlet may be null. In that case taInfo is null too, and bindDetail skips all of its
     * outlet-based fields.
     */
    public MerchantOffersAdapter(AppCompatActivity context, ModelOutletItem outlet, PullZoomRecyclerView pullZoomView)
    {
        this.context = context;
        this.outlet = outlet;
        this.taInfo = outlet == null ? null : outlet.getTa_info();
        textHelper = new MerchantPingHelper(context, null);
        this.pullZoomView = pullZoomView;

        reset();
    }


    /**
     * Does not refresh rows. Header and delivery rows read merchant when bound, and
     * HeaderViewHolder and DeliveryViewHolder also read it in their constructors.
     */
    public void setMerchant(ModelMerchant merchant)
    {
        this.merchant = merchant;
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's list, so later
     * changes to the argument do not affect rows. The caller must notify the adapter afterwards.
     */
    public void setItems(List success)
    {
        items.clear();
        items.addAll(success);
    }

    /**
     * Must be set before toggles are expected, since OfferTypeViewHolder ignores clicks entirely
     * while it is null.
     */
    public void setListener(SectionToggleListener listener)
    {
        this.listener = listener;
    }

    /**
     * Must be set before the adapter creates view holders, because constructors pass the field's
     * value at that moment to setOnClickListener.
     */
    public void setItemClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * Returns 0 when items is null instead of throwing.
     */
    @Override
    public int getItemCount()
    {
        return items != null ? items.size() : 0;
    }

    /**
     * Maps each entry's class to a view type: ModelMerchant 0, ModelMerchantDetailItem 15,
     * ModelOfferTypeSperator 1, DeliverySectionModel 10, ModelMerchantAttributesSeperator 16,
     * ModelSectionAttributeItem 17, MenuSection 9, Menu 8, ModelViewMoreAttrivutes 18,
     * ModelMerchantAdditionalInfo 20. Every other class, such as ModelSectionedOfferItem, falls
     * through to 3.
     */
    @Override
    public int getItemViewType(int position)
    {
        // Out-of-range positions yield -1, which onCreateViewHolder treats like any unlisted type
        // and inflates the offer layout for.
        if (position < 0 || items == null || position >= items.size())
        {
            return -1;
        }
        Object item = items.get(position);

        if (item instanceof ModelMerchant)
        {
            return 0;
        }
        else if (item instanceof ModelMerchantDetailItem)
        {
            // merchent deatil header
            return 15;
        }
        else if (item instanceof ModelOfferTypeSperator)
        {
            return 1;
        }
        else if (item instanceof DeliverySectionModel)
        {
            return 10;
        }
        else if (item instanceof ModelMerchantAttributesSeperator)
        {
            return 16;
        }
        else if (item instanceof ModelSectionAttributeItem)
        {
            return 17;
        }
        else if (item instanceof DeliverySectionModel.MenuSection)
        {
            return 9;
        }
        else if (item instanceof DeliverySectionModel.Menu)
        {
            return 8;
        }
        else if (item instanceof ModelViewMoreAttrivutes)
        {
            return 18;
        }
        else if (item instanceof ModelMerchantAdditionalInfo)
        {
            return 20;
        }

        // The offer type is the default, so a class missing from the chain above is bound as an
        // offer and then fails the cast in the default branch.
        return 3;
    }

    /**
     * Dispatches on getItemViewType(position) rather than on the holder's class, so the item's
     * type and the holder's type must agree for the casts in each branch to succeed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        switch (getItemViewType(position))
        {
            case 0:
                // The header bind is posted to the item view's queue and runs after this call
                // returns, with the holder carried in ValueRunnable's target. Any exception it
                // throws is caught and logged there instead of reaching RecyclerView.
                holder.itemView.post(new ValueRunnable(holder)
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            bindHeader((RecyclerView.ViewHolder) target);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            // Clears the title and selection first so a recycled separator shows nothing stale. It
            // then restores the expanded state from the model; for example, isExpended true
            // selects the checkbox and hides the divider.
            case 1:
                if (holder != null)
                {
                    OfferTypeViewHolder offerTypeViewHolder = ((OfferTypeViewHolder) holder);
                    offerTypeViewHolder.dividerView.setVisibility(View.GONE);
                    offerTypeViewHolder.expandCheckbox.setSelected(false);
                    offerTypeViewHolder.titleView.setText("");
                    offerTypeViewHolder.titleView.setText(((ModelOfferTypeSperator) items.get(position)).getProductTitle());
                    offerTypeViewHolder.expandCheckbox.setSelected(((ModelOfferTypeSperator) items.get(position)).isExpended());
                    offerTypeViewHolder.dividerView.setVisibility(offerTypeViewHolder.expandCheckbox.isSelected() ? View.GONE : View.VISIBLE);
                }
                break;
            // Merchant and outlet details come from adapter fields, not from the item at this
            // position.
            case 15: // view merchant detail
                if (holder != null)
                {
                    bindDetail(holder);
                }
                break;
            // Clears the text first, so a recycled holder stays blank if the item is not the
            // expected separator class.
            case 16: // attributes separator
                if (holder != null)
                {
                    SeparatorViewHolder separatorViewHolder = ((SeparatorViewHolder) holder);
                    separatorViewHolder.separatorText.setText("");
                    if (items.get(position) instanceof ModelMerchantAttributesSeperator)
                        separatorViewHolder.separatorText.setText(((ModelMerchantAttributesSeperator) items.get(position)).getTitle());
                }
                break;
            case 17: // show actual attributes
                if (holder != null)
                {
                    // Attribute lists come from the item, while the show-all flag comes from the
                    // shared expanded field.
                    bindAttributes(holder, position);
                }
                break;
            case 20: // show additional info
                if (holder != null)
                {
                    bindAdditionalInfo(holder, position);
                }
                break;
            // The view-more row holds no data; its click handler flips expanded and reports the
            // change.
            case 18:
                break;
            // Delivery header row. Casting or null-field failures here are caught and logged,
            // leaving the row as it was.
            case 10:
                try
                {
                    DeliveryViewHolder deliveryViewHolder = (DeliveryViewHolder) holder;
                    // Disabled by default, so the outlet picker is enabled only when the merchant
                    // has more than one outlet.
                    deliveryViewHolder.outletName.setEnabled(false);
                    // Mirrors the loading flag, like the main header.
                    if (loading)
                    {
                        deliveryViewHolder.loadingBar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        deliveryViewHolder.loadingBar.setVisibility(View.GONE);
                    }
                    // A latitude of exactly 0.0 is treated as no known location, so the map button
                    // is hidden.
                    if (outlet != null && outlet.getLat() != 0.0)
                    {
                        deliveryViewHolder.mapButton.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        deliveryViewHolder.mapButton.setVisibility(View.GONE);
                    }
                    // All remaining controls depend on the merchant's delivery section; without it
                    // they keep whatever state the holder already had.
                    if (merchant != null && merchant.getDelivery_section() != null)
                    {
                        deliveryViewHolder.callButton.setVisibility(View.VISIBLE);
                        deliveryViewHolder.pingButton.setVisibility(View.GONE);

                        // Hides the call button again when there is no outlet, or the outlet's
                        // delivery phone is null or blank after trimming.
                        if (outlet == null || outlet.getDelivery_telephone() == null || outlet.getDelivery_telephone().trim().equals(""))
                        {
                            deliveryViewHolder.callButton.setVisibility(View.GONE);
                        }
                        // With sharing off, the ping button is deselected, so its state-list
                        // drawable falls back to the normal icon.
                        if (!this.shareEnabled)
                        {
                            deliveryViewHolder.pingButton.setSelected(false);
                        }
                        // The ping button shows only when the merchant has shareable deliverable
                        // offers and is itself pingable.
                        if (merchant.isHasSharedAbleDeliverableOffers() && merchant.getIs_pingable())
                        {
                            deliveryViewHolder.pingButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            deliveryViewHolder.pingButton.setVisibility(View.GONE);
                        }

                        // Registers this row's pager as the zoom target, replacing whatever the
                        // main header registered. The height comes from the container's last
                        // measurement.
                        pullZoomView.setZoomView(deliveryViewHolder.offersPager);
                        pullZoomView.setHeaderContainer(deliveryViewHolder.pagerContainer);
                        pullZoomView.setHeaderHeight(deliveryViewHolder.pagerContainer.getMeasuredHeight());

                        // Prefers the current outlet's non-empty name and otherwise falls back to
                        // the merchant's first outlet, if there is one.
                        if (outlet != null && outlet.getName() != null && !outlet.getName().equals(""))
                        {
                            deliveryViewHolder.outletName.setText(outlet.getName());
                        }
                        else
                        {
                            List<ModelOutletItem> modelOutletItem = merchant.getOutlets();
                            if (modelOutletItem != null && modelOutletItem.size() > 0)
                            {
                                deliveryViewHolder.outletName.setText(modelOutletItem.get(0).getName());
                            }
                        }

                        // Enables the outlet-name click, which goes to clickListener, only when
                        // there are at least two outlets to choose from.
                        if (merchant.getOutlets() != null && merchant.getOutlets().size() > 1)
                        {
                            deliveryViewHolder.outletName.setEnabled(true);
                        }
                        else
                        {
                            deliveryViewHolder.outletName.setEnabled(false);
                        }

                        // Tints the ping icon and progress bar in the merchant's category colour.
                        tintPingIcons(deliveryViewHolder.pingButton, deliveryViewHolder.loadingBar);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            // Menu section title row; a mismatched item class is caught and logged.
            case 9:

                try
                {
                    MenuSectionViewHolder menuSectionViewHolder = (MenuSectionViewHolder) holder;
                    DeliverySectionModel.MenuSection menuSection = (DeliverySectionModel.MenuSection) items.get(position);
                    menuSectionViewHolder.sectionTitle.setText(menuSection.getTitle());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            // Menu item row. The content layout's tag is set to the adapter position so the click
            // handler in MenuViewHolder can find the model to update.
            case 8:
                try
                {
                    MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
                    menuViewHolder.contentLayout.setTag(position);
                    // Clears every field first, so recycled rows do not keep another item's image
                    // or text.
                    menuViewHolder.categoryImage.setImageDrawable(null);
                    menuViewHolder.titleView.setText("");
                    menuViewHolder.priceView.setText("");
                    menuViewHolder.descriptionView.setText("");
                    DeliverySectionModel.Menu menu = (DeliverySectionModel.Menu) items.get(position);
                    menuViewHolder.titleView.setText(menu.getTitle());
                    menuViewHolder.priceView.setText(menu.getPrice());
                    menuViewHolder.descriptionView.setText(menu.getDescription());
                    // The image is loaded only for deliverable menu items; other rows keep the
                    // cleared image.
                    if (menu.is_deliverable())
                    {
                        AppHelper.displayImage(menuViewHolder.categoryImage, menu.getImg());
                    }

                    // Restores the selection look from the model: blue background with a white
                    // icon tint when selected, white background with no tint otherwise. This
                    // matches what the click handler applies.
                    if (menu.is_selected())
                    {
                        menuViewHolder.contentLayout.setSelected(true);
                        menuViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.color_blue));
                        menuViewHolder.categoryImage.setColorFilter(Color.WHITE);
                    }
                    else
                    {
                        menuViewHolder.contentLayout.setSelected(false);
                        menuViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.color_white));
                        menuViewHolder.categoryImage.clearColorFilter();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            // Offer rows, also used for any unlisted view type.
            case 3: /// offers
            default:
                try
                {
                    // Resets every field the steps below may change, because a recycled holder may
                    // carry another offer's visibility, alpha, icons and nested adapter contents.
                    OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
                    offerViewHolder.nameText.setText("");
                    offerViewHolder.offerLayout.setAlpha(1F);
                    offerViewHolder.shareCheckBox.setText("");
                    offerViewHolder.shareCheckBox.setVisibility(View.GONE);
                    offerViewHolder.buyBackLayout.setVisibility(View.GONE);
                    offerViewHolder.categoryIcon.setImageDrawable(null);
                    offerViewHolder.categoryIcon.clearColorFilter();
                    offerViewHolder.attributesAdapter.clearItems();
                    offerViewHolder.validityAdapter.clearItems();
                    offerViewHolder.lockedIcon.setVisibility(View.GONE);

                    // An item of any other class reaching this branch fails this cast; the catch
                    // below logs it, and the row keeps the cleared state.
                    ModelSectionedOfferItem offerItem = (ModelSectionedOfferItem) items.get(position);
                    if (offerItem.getName() != null)
                    {
                        offerViewHolder.nameText.setText(offerItem.getName());
                    }
                    // Order matters here. bindOfferState may dim the row and show the lock, and
                    // bindSmilesInfo may then restore full alpha, hide the lock and show buy-back
                    // for topup-eligible offers.
                    bindOfferState(offerViewHolder, offerItem);
                    bindSmilesInfo(offerViewHolder, offerItem);
                    // A restricted offer shows one red detail line saying it is not valid at this
                    // location, in place of its own additional details.
                    if (isOutletRestricted(offerItem))
                    {
                        ModelOfferAdditionalDetailItem restrictedItemAdditionalDetail = new ModelOfferAdditionalDetailItem();
                        restrictedItemAdditionalDetail.setTitle(context.getResources().getString(R.string.no_valid_at_this_location));
                        restrictedItemAdditionalDetail.setColor("#ff0000");
                        offerViewHolder.attributesAdapter.setOffer(offerItem);
                        offerViewHolder.attributesAdapter.addItem(restrictedItemAdditionalDetail);
                    }
                    else
                    {
                        if (offerItem.getAdditionalDetails() != null)
                        {
                            offerViewHolder.attributesAdapter.setOffer(offerItem);
                            offerViewHolder.attributesAdapter.addItems(offerItem.getAdditionalDetails());
                        }
                    }


                    // Refreshes the nested attribute list once, after either branch above has
                    // filled it.
                    offerViewHolder.attributesAdapter.notifyDataSetChanged();
                    // The share checkbox shows only when sharing is on and the offer is pingable;
                    // in that case buy-back is hidden, so the two never show together.
                    if (this.shareEnabled && offerItem.getIs_pingable())
                    {
                        offerViewHolder.buyBackLayout.setVisibility(View.GONE);
                        offerViewHolder.shareCheckBox.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        offerViewHolder.shareCheckBox.setVisibility(View.GONE);
                    }


                    // The listener is removed before setChecked and restored afterwards, so
                    // restoring the model state does not reach checkedListener as if the user had
                    // changed it. isShareChecked is an int where 1 means checked.
                    if (this.shareEnabled && offerItem.getIsShareChecked() == 1)
                    {
                        offerViewHolder.shareCheckBox.setOnCheckedChangeListener(null);
                        offerViewHolder.shareCheckBox.setChecked(true);
                        offerViewHolder.shareCheckBox.setOnCheckedChangeListener(checkedListener);
                    }
                    else
                    {
                        offerViewHolder.shareCheckBox.setOnCheckedChangeListener(null);
                        offerViewHolder.shareCheckBox.setChecked(false);
                        offerViewHolder.shareCheckBox.setOnCheckedChangeListener(checkedListener);
                    }
                    // The tags let click and check handlers find the checkbox from its container,
                    // and find the offer id and adapter position from the checkbox.
                    offerViewHolder.offerContainer.setTag(R.id.offer_check_box_tag, offerViewHolder.shareCheckBox);
                    offerViewHolder.shareCheckBox.setTag(R.id.tag_first_value, offerItem.getOffer_id());
                    offerViewHolder.shareCheckBox.setTag(R.id.tag_second_value, position);

                    // The day-validity strip shows only for live offers that carry validity data.
                    if (offerItem.isLiveOffer() && offerItem.getOfferDayValidity() != null)
                    {
                        // means current offer has day validity.
                        offerViewHolder.validityAdapter.setValidity(offerItem.getOfferDayValidity());
                        offerViewHolder.validityAdapter.notifyDataSetChanged();
                        offerViewHolder.validityList.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        offerViewHolder.validityList.setVisibility(View.GONE);
                    }

                    // Tag title, text colour and background are each applied only when their
                    // string is non-empty; colours go through AppUtils.parseHexColor.
                    if (offerItem.getOfferTagInfo() != null)
                    {
                        offerViewHolder.tagTitleText.setVisibility(View.VISIBLE);
                        if (offerItem.getOfferTagInfo().getTagTitle() != null && !offerItem.getOfferTagInfo().getTagTitle().isEmpty())
                            offerViewHolder.tagTitleText.setText(offerItem.getOfferTagInfo().getTagTitle());

                        if (offerItem.getOfferTagInfo().getTagTitleColor() != null && !offerItem.getOfferTagInfo().getTagTitleColor().isEmpty())
                            offerViewHolder.tagTitleText.setTextColor(AppUtils.parseHexColor(offerItem.getOfferTagInfo().getTagTitleColor()));

                        if (offerItem.getOfferTagInfo().getTagBgColor() != null && !offerItem.getOfferTagInfo().getTagBgColor().isEmpty())
                            offerViewHolder.tagTitleText.setBackgroundColor(AppUtils.parseHexColor(offerItem.getOfferTagInfo().getTagBgColor()));
                    }
                    else
                    {
                        offerViewHolder.tagTitleText.setVisibility(View.GONE);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


                break;
        }
    }

    /**
     * Applies only when the member type stored in SessionPrefs equals "2", ignoring case. For
     * other members the buy-back state from the reset and bindOfferState stays as it is.
     */
    private void bindSmilesInfo(OfferViewHolder offerViewHolder, ModelSectionedOfferItem item)
    {
        if (SessionPrefs.getMemberType(context).equalsIgnoreCase("2"))
        {
            // The burn value is written even when the buy-back layout below stays hidden.
            offerViewHolder.smilesToBuyText.setText(String.valueOf(item.getSmiles_burn_value()));

            // Redeemability 2 with a positive earn value and show-smiles enabled keeps buy-back
            // hidden.
            if (item.getRedeemability() == 2 && item.getSmiles_earn_value() > 0 && item.is_show_smiles())
                offerViewHolder.buyBackLayout.setVisibility(View.GONE);

            else if (item.getRedeemability() == 1 && !item.is_pinged() && item.getSmiles_burn_value() > 0 && item.is_topup_offer_allowed())
            {
                offerViewHolder.offerLayout.setAlpha(1F);
                offerViewHolder.buyBackLayout.setVisibility(View.VISIBLE);
                offerViewHolder.lockedIcon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Email and website are hidden first and shown only when non-empty. The menu link uses the URL
     * only to decide visibility and displays getMenuTitle as its text.
     */
    private void bindAdditionalInfo(RecyclerView.ViewHolder holder, int position)
    {
        AdditionalInfoViewHolder additionalInfoViewHolder = (AdditionalInfoViewHolder) holder;
        additionalInfoViewHolder.emailText.setVisibility(View.GONE);
        additionalInfoViewHolder.websiteText.setVisibility(View.GONE);
        if (items.get(position) instanceof ModelMerchantAdditionalInfo)
        {
            ModelMerchantAdditionalInfo additionalInfo = (ModelMerchantAdditionalInfo) items.get(position);
            if (additionalInfo.getEmail() != null && !additionalInfo.getEmail().equalsIgnoreCase(""))
            {
                additionalInfoViewHolder.emailText.setText(additionalInfo.getEmail());
                additionalInfoViewHolder.emailText.setVisibility(View.VISIBLE);
            }
            if (additionalInfo.getWebsite() != null && !additionalInfo.getWebsite().equalsIgnoreCase(""))
            {
                additionalInfoViewHolder.websiteText.setText(additionalInfo.getWebsite());
                additionalInfoViewHolder.websiteText.setVisibility(View.VISIBLE);
            }
            if (additionalInfo.getMenuUrl() != null && !additionalInfo.getMenuUrl().equalsIgnoreCase(""))
            {
                additionalInfoViewHolder.menuText.setText(additionalInfo.getMenuTitle());
                additionalInfoViewHolder.menuText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Sets the shared show-all flag on the nested adapter before handing it the attribute list;
     * items of another class leave the holder untouched.
     */
    private void bindAttributes(RecyclerView.ViewHolder holder, int position)
    {
        AttributesViewHolder attributesViewHolder = (AttributesViewHolder) holder;
        if (items.get(position) instanceof ModelSectionAttributeItem)
        {
            attributesViewHolder.attributesAdapter.setShowAll(expanded);
            attributesViewHolder.attributesAdapter.setItems(((ModelSectionAttributeItem) items.get(position)).getAttributes());
        }
    }

    /**
     * Outlet fields are filled only when outlet is non-null. The merchant description is handled
     * after that block, so it can show even without an outlet.
     */
    private void bindDetail(RecyclerView.ViewHolder holder)
    {
        DetailViewHolder detailViewHolder = (DetailViewHolder) holder;

        if (outlet != null)
        {
            // Cuisine and distance start hidden and reappear only when their values turn out
            // non-empty.
            detailViewHolder.cuisineTitle.setVisibility(View.GONE);
            detailViewHolder.cuisineValue.setVisibility(View.GONE);
            detailViewHolder.distanceValue.setVisibility(View.GONE);
            detailViewHolder.distanceTitle.setVisibility(View.GONE);

            if (outlet.getName() != null)
            {
                detailViewHolder.outletName.setText(outlet.getName());
            }
            // Area, hotel and mall each show their title and value together when the outlet field
            // is non-empty, and hide both otherwise.
            if (outlet != null && outlet.getNeighborhood() != null && !outlet.getNeighborhood().equals(""))
            {
                detailViewHolder.areaOutlet.setVisibility(View.VISIBLE);
                detailViewHolder.areaTitle.setVisibility(View.VISIBLE);
                detailViewHolder.areaOutlet.setText(outlet.getNeighborhood());
            }
            else
            {
                detailViewHolder.areaTitle.setVisibility(View.GONE);
                detailViewHolder.areaOutlet.setVisibility(View.GONE);
            }

            if (outlet != null && outlet.getHotel() != null && !outlet.getHotel().equals(""))
            {
                detailViewHolder.hotelTitle.setVisibility(View.VISIBLE);
                detailViewHolder.hotelOutlet.setVisibility(View.VISIBLE);
                detailViewHolder.hotelOutlet.setText(outlet.getHotel());

            }
            else
            {
                detailViewHolder.hotelOutlet.setVisibility(View.GONE);
                detailViewHolder.hotelTitle.setVisibility(View.GONE);
            }
            if (outlet != null && outlet.getMall() != null && !outlet.getMall().equals(""))
            {
                detailViewHolder.mallTitle.setVisibility(View.VISIBLE);
                detailViewHolder.mallOutlet.setVisibility(View.VISIBLE);
                detailViewHolder.mallOutlet.setText(outlet.getMall());

            }
            else
            {
                detailViewHolder.mallTitle.setVisibility(View.GONE);
                detailViewHolder.mallOutlet.setVisibility(View.GONE);
            }

            // The location title is made visible here but never hidden in this method, so it keeps
            // whatever visibility it had before.
            if (outlet != null && outlet.getHuman_location() != null && !outlet.getHuman_location().equals(""))
            {
                detailViewHolder.humanLocation.setText(outlet.getHuman_location());
                detailViewHolder.locationTitle.setVisibility(View.VISIBLE);
            }
            // set cuisine
            String cuisuinsValue = textHelper.getCuisine2(outlet, merchant);

            if (cuisuinsValue != null && !cuisuinsValue.trim().equals(""))
            {
                detailViewHolder.cuisineValue.setText(cuisuinsValue);
                detailViewHolder.cuisineTitle.setText(context.getResources().getString(R.string.cuisine_colon));
                detailViewHolder.cuisineTitle.setVisibility(View.VISIBLE);
                detailViewHolder.cuisineValue.setVisibility(View.VISIBLE);
            }
            else
            {
                String digitalSectionValue = textHelper.getDigitalSection(outlet, merchant);
                if (digitalSectionValue != null && !digitalSectionValue.equals(""))
                {
                    detailViewHolder.cuisineValue.setText(digitalSectionValue);
                    detailViewHolder.cuisineValue.setVisibility(View.VISIBLE);

                    // One of the two branches always runs, because outlet is non-null inside this
                    // block. A category containing "Travel" as a substring, such as "Travel
                    // Deals", gets the rating label, and anything else gets the type label.
                    String timeTileTitle = null;
                    if (merchant != null)
                    {
                        if (merchant.getCategory() != null && merchant.getCategory().contains("Travel"))
                        {
                            timeTileTitle = context.getResources().getString(R.string.rating_colon);
                        }
                        else
                        {
                            timeTileTitle = context.getResources().getString(R.string.type_colon);
                        }
                    }
                    else if (outlet != null)
                    {
                        if (outlet.getMerchant() != null && outlet.getMerchant().getCategory() != null && outlet.getMerchant().getCategory().contains("Travel"))
                        {
                            timeTileTitle = context.getResources().getString(R.string.rating_colon);
                        }
                        else
                        {
                            timeTileTitle = context.getResources().getString(R.string.type_colon);
                        }
                    }

                    if (timeTileTitle != null)
                    {
                        detailViewHolder.cuisineTitle.setText(timeTileTitle);
                        detailViewHolder.cuisineTitle.setVisibility(View.VISIBLE);
                    }
                }
            }


            //set distance
            String distance = textHelper.formatDistance(outlet.getDistance());

            if (distance != null && !distance.equals(""))
            {
                detailViewHolder.distanceValue.setText(distance);
                detailViewHolder.distanceValue.setVisibility(View.VISIBLE);
                detailViewHolder.distanceTitle.setVisibility(View.VISIBLE);
            }

            // The rating block needs a location id and a review count other than the string "0".
            // For example, a count of "128" is shown as "(128)". The image URL is also stored as a
            // tag on the ImageView.
            if (taInfo != null && taInfo.getLocation_id() != null && taInfo.getNum_reviews() != null && !taInfo.getNum_reviews().equals("0"))
            {
                detailViewHolder.tripAdContainer.setVisibility(View.VISIBLE);
                detailViewHolder.tripRatingCount.setText(String.format(Locale.ENGLISH, "(%s)", taInfo.getNum_reviews()));
                detailViewHolder.tripRatingImage.setTag(R.id.attr_img, taInfo.getRating_image_url());
                if (taInfo.getRating_image_url() != null)
                {
                    AppHelper.displayImage(detailViewHolder.tripRatingImage, taInfo.getRating_image_url());
                }
            }
            else
            {
                // Hidden rating blocks get their count reset to "(0)", so a recycled row shows no
                // stale count.
                detailViewHolder.tripAdContainer.setVisibility(View.GONE);
                detailViewHolder.tripRatingCount.setText("(0)");
            }
        }
        // The expand button appears only when there is a description to expand; neither view is
        // hidden again in this method.
        if (merchant != null && merchant.getDescription() != null && !merchant.getDescription().equalsIgnoreCase(""))
        {
            detailViewHolder.descriptionText.setText(merchant.getDescription());
            detailViewHolder.descriptionText.setVisibility(View.VISIBLE);
            detailViewHolder.expandButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the holder in headerHolder so setEstimate and updateEta can write to it later. It then
     * resets error and picker state and fills the row from merchant if present, or from outlet
     * otherwise.
     */
    private void bindHeader(RecyclerView.ViewHolder holder)
    {
        headerHolder = (HeaderViewHolder) holder;
        headerHolder.errorText.setVisibility(View.GONE);

        headerHolder.outletName.setEnabled(false);

        headerHolder.heroIndicator.setVisibility(View.GONE);
        if (loading)
        {
            headerHolder.loadingBar.setVisibility(View.VISIBLE);
        }
        else
        {
            headerHolder.loadingBar.setVisibility(View.GONE);
        }

        // When the list holds exactly one entry and loading has finished, the "no dine-in offers"
        // text is shown.
        if (items.size() == 1 && !loading)
            headerHolder.noDineInText.setVisibility(View.VISIBLE);
        else headerHolder.noDineInText.setVisibility(View.GONE);

        // The connectivity message takes priority; the load-failure message appears only when the
        // network is available, nothing is loading, no merchant is set and items is empty.
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            headerHolder.errorText.setText(context.getResources().getString(R.string.internet_connection_issue));
            headerHolder.errorText.setVisibility(View.VISIBLE);
        }
        else if (merchant == null && !loading && items.size() == 0)
        {
            headerHolder.errorText.setText(context.getResources().getString(R.string.failed_to_load_merhent));
            headerHolder.errorText.setVisibility(View.VISIBLE);
        }

        // With only an outlet known, the header uses the outlet's name and its embedded merchant's
        // category. An exact "Travel" match shows the hotel rules and hides the ride container.
        if (merchant == null && outlet != null)
        {
            if (outlet.getName() != null && !outlet.getName().equals(""))
            {
                headerHolder.outletName.setText(outlet.getName());
            }
            else
            {
                if (merchant != null)
                {
                    List<ModelOutletItem> modelOutletItem = merchant.getOutlets();
                    if (modelOutletItem != null && modelOutletItem.size() > 0)
                    {
                        headerHolder.outletName.setText(modelOutletItem.get(0).getName());
                    }
                }
            }
            if (outlet.getMerchant() != null)
            {
                // A null category on this path is treated as not Travel.
                if ("Travel".equals(outlet.getMerchant().getCategory()))
                {
                    headerHolder.hotelRulesText.setVisibility(View.VISIBLE);
                }
                if ("Travel".equals(outlet.getMerchant().getCategory()))
                {
                    headerHolder.uberContainer.setVisibility(View.GONE);
                }
            }

        }
        else if (merchant != null)
        {
            if (outlet != null && outlet.getName() != null && !outlet.getName().equals(""))
            {
                headerHolder.outletName.setText(outlet.getName());
            }
            else
            {
                List<ModelOutletItem> modelOutletItem = merchant.getOutlets();
                if (modelOutletItem != null && modelOutletItem.size() > 0)
                {
                    headerHolder.outletName.setText(modelOutletItem.get(0).getName());
                }
            }


            if (merchant != null && merchant.getOutlets() != null && merchant.getOutlets().size() > 1)
            {
                headerHolder.outletName.setEnabled(true);
            }
            else
            {
                headerHolder.outletName.setEnabled(false);
            }

            // Here the category must equal "Travel" exactly, while bindDetail matches any category
            // containing it.
            if (merchant.getCategory() != null && merchant.getCategory().equals("Travel"))
            {
                headerHolder.uberContainer.setVisibility(View.GONE);
                headerHolder.hotelRulesText.setVisibility(View.VISIBLE);
            }

            if (outlet != null && outlet.getEmail() != null && !outlet.getEmail().equals(""))
            {
                headerHolder.emailButton.setVisibility(View.VISIBLE);
            }
            else
            {
                headerHolder.emailButton.setVisibility(View.GONE);
            }

            // A telephone of "0" is treated like an empty one, and the call button is hidden.
            if (outlet != null && outlet.getTelephone() != null && !outlet.getTelephone().equals("") && !outlet.getTelephone().equals("0"))
            {
                headerHolder.callButton.setVisibility(View.VISIBLE);
            }
            else
            {
                headerHolder.callButton.setVisibility(View.GONE);
            }

            if (outlet != null && outlet.getLat() != 0.0)
            {
                headerHolder.mapButton.setVisibility(View.VISIBLE);

            }
            else
            {
                headerHolder.mapButton.setVisibility(View.GONE);
            }


            // The share button is hidden but still tinted, so it has the category colour if it is
            // made visible later.
            headerHolder.shareButton.setVisibility(View.GONE);
            tintPingIcons(headerHolder.shareButton, headerHolder.loadingBar);

        }

        // Hero images are refilled only while the pager has at most one page, so an already
        // populated pager is not reset on every rebind. For example, a merchant with four hero
        // URLs fills it once, and later binds skip this block.
        if (headerHolder.heroAdapter != null && headerHolder.heroAdapter.getCount() <= 1)
        {
            headerHolder.heroAdapter.setMerchant(merchant);

            ArrayList<String> images = new ArrayList();
            if (merchant != null)
            {
                if (merchant.getHero_urls() != null)
                {
                    images.addAll(merchant.getHero_urls());
                }
            }
            else if (outlet != null)
            {
                if (outlet != null && outlet.getMerchant() != null && outlet.getMerchant().getPhoto_url() != null)
                {
                    images.add(outlet.getMerchant().getPhoto_url());
                }
            }

            headerHolder.heroAdapter.setImages(images);
            headerHolder.heroAdapter.notifyDataSetChanged();
            // The offscreen limit equals the page count, so every hero page stays in memory.
            headerHolder.heroPager.setOffscreenPageLimit(headerHolder.heroAdapter.getCount());
        }

        // The page indicator appears only when there are at least two images to swipe between.
        if (headerHolder.heroAdapter != null && headerHolder.heroAdapter.getCount() > 1)
        {
            headerHolder.heroIndicator.setVisibility(View.VISIBLE);
        }
        else
        {
            headerHolder.heroIndicator.setVisibility(View.GONE);
        }
        // The ETA text is rewritten only once an estimate exists. The price text is always set and
        // is empty until setEstimate stores a value.
        if (!estimateText.equals(""))
        {
            headerHolder.uberTimeText.setText(etaText);
        }

        headerHolder.uberPriceText.setText(estimateText);

        // The stored flag overrides earlier choices: 0 hides the ride container and 1 shows it,
        // even for Travel merchants hidden above. Any other value leaves the earlier visibility.
        if (SettingsPrefs.getInt("is_careen_enabled_for_location", 0) == 0)
        {
            headerHolder.uberContainer.setVisibility(View.GONE);
        }
        else if (SettingsPrefs.getInt("is_careen_enabled_for_location", 0) == 1)
        {
            headerHolder.uberContainer.setVisibility(View.VISIBLE);
        }

        // The delivery flag is a string and must equal "true" exactly.
        if (merchant != null && merchant.getHas_delivery_offers() != null && merchant.getHas_delivery_offers().equals("true"))
        {
            headerHolder.deliveryOffersText.setVisibility(View.VISIBLE);
        }
        else
        {
            headerHolder.deliveryOffersText.setVisibility(View.GONE);
        }

        // Registers the hero pager as the zoom target, replacing any delivery row registration.
        pullZoomView.setZoomView(headerHolder.heroPager);
        pullZoomView.setHeaderContainer(headerHolder.heroContainer);
        pullZoomView.setHeaderHeight(headerHolder.heroContainer.getMeasuredHeight());
    }

    /**
     * Picks the category from merchant, or else from the outlet's merchant, maps it to a colour
     * with AppHelper.parseCategoryColor, and uses it for the selected ping icon and the progress
     * spinner. Failures such as a missing drawable are logged and leave both views as they were.
     */
    private void tintPingIcons(ImageView imageView, ProgressBar loadingView)
    {
        try
        {

            String mcategory = null;

            if (merchant != null && merchant.getCategory() != null)
            {
                mcategory = merchant.getCategory();
            }
            else if (outlet != null && outlet.getMerchant() != null && outlet.getMerchant().getCategory() != null)
            {
                mcategory = outlet.getMerchant().getCategory();
            }
            int color = AppHelper.parseCategoryColor(mcategory);
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            Drawable mselectedDrawable = ContextCompat.getDrawable(context, R.drawable.ping_icon_selected);
            mselectedDrawable.setColorFilter(color, mode);
            // The selected state is added before the empty state set, because a StateListDrawable
            // uses the first state that matches and the empty set matches every state.
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_selected}, mselectedDrawable);
            states.addState(new int[]{}, ContextCompat.getDrawable(context, R.drawable.ping_icon_normal));

            imageView.setImageDrawable(states);
            loadingView.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // an offer valid only at other outlets
    private boolean isOutletRestricted(ModelSectionedOfferItem item)
    {
        // With no outlet set, no offer is restricted. The outlet id is compared as text, e.g. id
        // 42 is looked up as "42". Offers with redeemability other than 2, or with no outlet id
        // list, are never restricted.
        return item.getRedeemability() == 2 && item.getOutlet_ids() != null && outlet != null
                && !item.getOutlet_ids().contains("" + outlet.getId());
    }

    /**
     * Loads the voucher icon, then may lower alpha to 0.6. It also shows the lock for
     * redeemability 0 when not pinged. Example: redeemability 2, not pinged, at a listed outlet
     * keeps alpha 1; any pinged offer, any redeemability 0 or 1, or an outlet missing from the
     * offer's id list gives 0.6.
     */
    private void bindOfferState(OfferViewHolder offerViewHolder, ModelSectionedOfferItem item)
    {
        if (item != null)
        {
            AppUtils.loadArgbImage(offerViewHolder.categoryIcon, item.getVoucherTypeImage());
            if (item.getRedeemability() == 0 && !item.is_pinged())
            {
                offerViewHolder.lockedIcon.setVisibility(View.VISIBLE);
                offerViewHolder.offerLayout.setAlpha(0.6F);
            }
            // Together with the else-if, this dims every offer that is pinged or has redeemability
            // 1.
            if (item.getRedeemability() == 1 && !item.is_pinged())
            {
                offerViewHolder.offerLayout.setAlpha(0.6F);
            }
            else if (item.is_pinged() || item.getRedeemability() == 1)
            {
                offerViewHolder.offerLayout.setAlpha(0.6F);
            }
            // Compares the outlet id as text against the offer's outlet id list, like
            // isOutletRestricted but without its redeemability check.
            if (item.getOutlet_ids() != null && outlet != null && !item.getOutlet_ids().contains("" + outlet.getId()))
            {
                offerViewHolder.offerLayout.setAlpha(0.6F);
            }
        }
    }

    /**
     * Reverses the mapping from getItemViewType. Types 3, -1 and any value not listed here inflate
     * the offer layout. attachToRoot is false because RecyclerView attaches item views itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == 0)
        {
            // inflate header layout
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_merchent_offer_detail, parent, false);
            return new HeaderViewHolder(header);
        }
        else if (viewType == 15)
        {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchent_detail, parent, false);
            return new DetailViewHolder(header);
        }
        else if (viewType == 17)
        {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchant_attributes_segment, parent, false);
            return new AttributesViewHolder(header);
        }
        else if (viewType == 18)
        {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_more_attributes, parent, false);
            return new ViewMoreViewHolder(header);
        }
        else if (viewType == 1)
        {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sperator_offers, parent, false);
            return new OfferTypeViewHolder(header);
        }
        else if (viewType == 16)
        {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sperator_white_start, parent, false);
            return new SeparatorViewHolder(header);
        }
        else if (viewType == 20)
        {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchant_aditional_info, parent, false);
            return new MerchantOffersAdapter.AdditionalInfoViewHolder(header);
        }
        else if (viewType == 10)
        {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_delivery_offer, parent, false);
            return new DeliveryViewHolder(header);
        }
        else if (viewType == 9)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_menu_section_layout, parent, false);
            return new MenuSectionViewHolder(view);
        }
        else if (viewType == 8)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_menu_detail_layout, parent, false);
            return new MenuViewHolder(view);
        }
        else
        {
            // inflate regular layout
            View sectionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false);
            return new OfferViewHolder(sectionView);
        }
    }


    /**
     * Read by the host; rows use the field directly at bind time.
     */
    public boolean isShareEnabled()
    {
        return this.shareEnabled;
    }

    /**
     * Does not rebind; offer and delivery rows reflect the change only after the host notifies the
     * adapter.
     */
    public void setShareEnabled(boolean enabled)
    {
        this.shareEnabled = enabled;
    }


    private void reset()
    {
    }

    /**
     * Affects the header and delivery progress bars, the no-dine-in text and the load-failure
     * message on their next bind.
     */
    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    /**
     * Caches the estimate for later header binds and writes it to the header at once. A null
     * response or null estimate leaves the previous text, and this relies on the header having
     * been bound already.
     */
    public void setEstimate(CareemPriceResponse price)
    {
        if (price != null)
        {
            String estimate = price.getEstimate();
            if (estimate != null)
            {
                estimateText = estimate;
                if (headerHolder.uberPriceText != null)
                    headerHolder.uberPriceText.setText(estimateText);
            }
        }
    }

    /**
     * Uses the first entry of the times list, divides its eta by 60 with integer division, and
     * raises anything below 1 to 1. For example, 30 gives 1 and 150 gives 2. An empty list is
     * skipped, and any exception is logged.
     */
    public void updateEta(CareemTimeResponse etaTime)
    {
        try
        {
            if (etaTime != null && etaTime.getTimes().size() > 0)
            {
                long eta = ((CareemTimeResponse.CareemTime) etaTime.getTimes().get(0)).getEta() / 60; // get time in min
                if (eta < 1) eta = 1;
                etaText = String.format(Locale.ENGLISH, context.getResources().getString(R.string.in_mints), eta);
                headerHolder.uberTimeText.setText(etaText);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Takes effect for checkboxes on their next bind, since each bind reattaches the current field
     * value.
     */
    public void setCheckedListener(CompoundButton.OnCheckedChangeListener listener)
    {
        checkedListener = listener;
    }

    /**
     * Keeps taInfo in step with the new outlet; rows update only after the host notifies the
     * adapter.
     */
    public void setOutlet(ModelOutletItem outlet)
    {
        this.outlet = outlet;
        this.taInfo = outlet == null ? null : outlet.getTa_info();
        reset();
    }

    /**
     * Compares the given position itself, not its view type, and returns true only for positions
     * 1, 9 and 16.
     */
    @Override
    public boolean isFullSpan(int position)
    {
        if (position == 1)
        {
            return true;
        }
        else if (position == 9)
        {
            return true;
        }
        else if (position == 16)
        {
            return true;
        }
        return false;
    }

    /**
     * Each offer row owns two horizontal nested lists, one for attribute details and one for day
     * validity, each with its own adapter created once per holder.
     */
    private class OfferViewHolder extends RecyclerView.ViewHolder
    {
        private View offerLayout, offerContainer, buyBackLayout, lockedIcon;
        private TextView nameText, smilesToBuyText, tagTitleText;
        private ImageView categoryIcon;
        private RecyclerView attributesList;
        private RecyclerView validityList;
        private OfferDetailAdapter attributesAdapter;
        private ValidityAdapter validityAdapter;

        private AppCompatCheckBox shareCheckBox;


        private OfferViewHolder(View itemView)
        {
            super(itemView);
            offerLayout = itemView.findViewById(R.id.layout_offer_item_view);
            nameText = itemView.findViewById(R.id.tv_offer_name);
            categoryIcon = itemView.findViewById(R.id.iv_offer_catogory_icon);
            shareCheckBox = itemView.findViewById(R.id.cb_share_offer);
            // Attaches the checked listener's value at creation time; onBindViewHolder replaces it
            // with the current field on every bind.
            shareCheckBox.setOnCheckedChangeListener(checkedListener);
            offerContainer = itemView.findViewById(R.id.ll_offer_container);
            buyBackLayout = itemView.findViewById(R.id.rl_offer_buy_back);
            lockedIcon = itemView.findViewById(R.id.iv_offer_locked);
            smilesToBuyText = itemView.findViewById(R.id.tv_offer_smiles_to_buy);
            attributesList = itemView.findViewById(R.id.rv_offers_attributes);
            // Both nested lists scroll horizontally, with nested scrolling left enabled.
            attributesList.setNestedScrollingEnabled(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            validityList = itemView.findViewById(R.id.rv_offers_day_validity);
            validityList.setNestedScrollingEnabled(true);
            LinearLayoutManager daysLayout = new LinearLayoutManager(itemView.getContext());
            daysLayout.setOrientation(RecyclerView.HORIZONTAL);
            validityList.setLayoutManager(daysLayout);
            attributesList.setLayoutManager(layoutManager);
            attributesAdapter = new OfferDetailAdapter(context);
            validityAdapter = new ValidityAdapter();
            attributesList.setAdapter(attributesAdapter);
            validityList.setAdapter(validityAdapter);
            tagTitleText = itemView.findViewById(R.id.tv_tag_title);
        }

    }

    /**
     * Tapping the expand control flips its selected state and the divider locally, then reports
     * the new state and the row's adapter position to listener. The model's isExpended is not
     * changed here, so a later bind shows whatever the model holds.
     */
    private class OfferTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView titleView;

        private View expandCheckbox, dividerView;

        private OfferTypeViewHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            expandCheckbox = itemView.findViewById(R.id.cb_expend_offers);
            dividerView = itemView.findViewById(R.id.view_line);

            expandCheckbox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            if (listener != null)
            {
                expandCheckbox.setSelected(!expandCheckbox.isSelected());
                dividerView.setVisibility(expandCheckbox.isSelected() ? View.GONE : View.VISIBLE);
                // getAdapterPosition can return RecyclerView.NO_POSITION while the adapter has
                // pending updates; that value is passed on unchanged.
                listener.onOfferSectionToggled(expandCheckbox.isSelected(), getAdapterPosition());
            }
        }
    }

    /**
     * Holds the title text of the attributes separator row.
     */
    private class SeparatorViewHolder extends RecyclerView.ViewHolder
    {
        private TextView separatorText;

        private SeparatorViewHolder(View itemView)
        {
            super(itemView);
            separatorText = (TextView) itemView.findViewById(R.id.tv_sperater);
        }
    }

    /**
     * Wires clickListener to every header control and sets up the hero pager. Initial images are
     * the merchant's photo followed by its hero URLs. If merchant is still null at creation, the
     * pager starts empty and bindHeader fills it later, since its count is then at most one.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        private ViewPager heroPager;
        private CirclePageIndicator heroIndicator;
        private HeroImagesPagerAdapter heroAdapter;
        private RelativeLayout heroContainer, uberContainer;
        private ProgressBar loadingBar;
        private TextView errorText, uberTimeText, uberPriceText, hotelRulesText, noDineInText;
        private ImageView shareButton, emailButton, callButton, inviteButton, websiteButton,
                mapButton, bookingButton, bookingLinkButton;
        private TextView outletName;
        private TextView deliveryOffersText;

        private HeaderViewHolder(View itemView)
        {
            super(itemView);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.progressbar_loading);
            errorText = (TextView) itemView.findViewById(R.id.tv_error_laoding_offers);
            shareButton = (ImageView) itemView.findViewById(R.id.iv_shareing_merchant);
            shareButton.setOnClickListener(clickListener);
            outletName = (TextView) itemView.findViewById(R.id.tv_outlet_name);
            outletName.setOnClickListener(clickListener);
            itemView.findViewById(R.id.tv_outlet_selection).setOnClickListener(clickListener);
            callButton = (ImageView) itemView.findViewById(R.id.iv_call_merchant);
            callButton.setOnClickListener(clickListener);
            emailButton = (ImageView) itemView.findViewById(R.id.iv_email_merchant);
            emailButton.setOnClickListener(clickListener);
            inviteButton = (ImageView) itemView.findViewById(R.id.iv_invite_merchant);
            inviteButton.setOnClickListener(clickListener);
            mapButton = (ImageView) itemView.findViewById(R.id.iv_map);
            mapButton.setOnClickListener(clickListener);
            websiteButton = (ImageView) itemView.findViewById(R.id.iv_website_merchant);
            websiteButton.setOnClickListener(clickListener);
            deliveryOffersText = (TextView) itemView.findViewById(R.id.tv_delivery_offers);
            deliveryOffersText.setOnClickListener(clickListener);
            bookingButton = (ImageView) itemView.findViewById(R.id.iv_booking_merchant);
            bookingButton.setOnClickListener(clickListener);
            bookingLinkButton = (ImageView) itemView.findViewById(R.id.iv_booking_link_merchant);
            bookingLinkButton.setOnClickListener(clickListener);

            uberContainer = (RelativeLayout) itemView.findViewById(R.id.ll_uber_booking);
            uberContainer.setOnClickListener(clickListener);
            uberTimeText = (TextView) itemView.findViewById(R.id.tv_uber_time);
            uberPriceText = (TextView) itemView.findViewById(R.id.tv_uber_price);
            hotelRulesText = (TextView) itemView.findViewById(R.id.tv_hotal_rules);
            noDineInText = (TextView) itemView.findViewById(R.id.tv_no_dinein_offers);
            hotelRulesText.setOnClickListener(clickListener);

            heroPager = (ViewPager) itemView.findViewById(R.id.pager_hero_images_merchant);
            heroContainer = (RelativeLayout) itemView.findViewById(R.id.rl_hero_pager_container);

            // Tints the share icon and spinner right away, using whatever merchant or outlet
            // category is known at creation.
            tintPingIcons(shareButton, loadingBar);

            ArrayList<String> images = new ArrayList();
            if (merchant != null && merchant.getPhoto_url() != null)
            {
                images.add(merchant.getPhoto_url());
            }
            if (merchant != null && merchant.getHero_urls() != null)
            {
                images.addAll(merchant.getHero_urls());
            }


            heroAdapter = new HeroImagesPagerAdapter(context, images);
            if (merchant != null)
            {
                heroAdapter.setMerchant(merchant);
            }
            heroPager.setAdapter(heroAdapter);
            heroIndicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator_hero_images);
            heroIndicator.setViewPager(heroPager);
        }
    }

    /**
     * Holds the title view of a delivery menu section row.
     */
    private class MenuSectionViewHolder extends RecyclerView.ViewHolder
    {
        private TextView sectionTitle;

        private MenuSectionViewHolder(View view)
        {
            super(view);
            sectionTitle = (TextView) view.findViewById(R.id.tv_section_title);
        }
    }

    /**
     * Tapping the content layout toggles selection and updates the Menu model's is_selected flag,
     * so later binds show the same state.
     */
    private class MenuViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout contentLayout;
        private ImageView categoryImage;
        private TextView titleView, priceView, descriptionView;

        private MenuViewHolder(View view)
        {
            super(view);
            contentLayout = (LinearLayout) view.findViewById(R.id.mainContent);
            categoryImage = (ImageView) view.findViewById(R.id.iv_category);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            descriptionView = (TextView) view.findViewById(R.id.tv_description);


            contentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The tag holds the adapter position set during bind; a non-Integer tag or a
                    // non-Menu item throws ClassCastException, which is caught and logged.
                    Object tag = view.getTag();
                    if (tag != null)
                    {
                        try
                        {
                            int position = (Integer) tag;
                            if (view.isSelected())
                            {
                                view.setSelected(false);
                                view.setBackgroundColor(ContextCompat.getColor(context,R.color.color_white));
                                ImageView categoryImage = (ImageView) view.findViewById(R.id.iv_category);
                                categoryImage.clearColorFilter();
                                ((DeliverySectionModel.Menu) items.get(position)).setIs_selected(false);
                            }
                            else
                            {
                                view.setSelected(true);
                                view.setBackgroundColor(ContextCompat.getColor(context,R.color.color_blue));
                                ImageView categoryImage = (ImageView) view.findViewById(R.id.iv_category);
                                categoryImage.setColorFilter(Color.WHITE);
                                ((DeliverySectionModel.Menu) items.get(position)).setIs_selected(true);
                            }
                        }
                        catch (ClassCastException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Email, website and menu links share clickListener and are underlined by adding
     * UNDERLINE_TEXT_FLAG to the paint flags already present.
     */
    private class AdditionalInfoViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView emailText;
        private final TextView websiteText;
        private final TextView menuText;

        private AdditionalInfoViewHolder(View view)
        {
            super(view);
            emailText = view.findViewById(R.id.tv_email);
            websiteText = view.findViewById(R.id.tv_website);
            menuText = view.findViewById(R.id.tv_menu);

            emailText.setOnClickListener(clickListener);
            websiteText.setOnClickListener(clickListener);
            menuText.setOnClickListener(clickListener);

            emailText.setPaintFlags(emailText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            websiteText.setPaintFlags(websiteText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            menuText.setPaintFlags(menuText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        }
    }

    /**
     * Creation needs context to be an ActivityMerchentDetailContainer and merchant to have a
     * delivery section already, because the tutorial pager is built from them here.
     */
    private class DeliveryViewHolder extends RecyclerView.ViewHolder
    {
        private ProgressBar loadingBar;
        private TextView dineInOffers;
        private ViewPager offersPager;
        private RelativeLayout pagerContainer;
        private CirclePageIndicator pageIndicator;
        private ImageView callButton;
        private ImageView pingButton, mapButton;
        private TextView outletName;

        private DeliveryViewHolder(View itemView)
        {
            super(itemView);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.progressbar_loading);
            dineInOffers = (TextView) itemView.findViewById(R.id.tv_dine_in_offers);
            offersPager = (ViewPager) itemView.findViewById(R.id.pager);
            pagerContainer = (RelativeLayout) itemView.findViewById(R.id.rl_pager_container);
            pageIndicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
            callButton = (ImageView) itemView.findViewById(R.id.iv_call_merchant_delivery);
            pingButton = (ImageView) itemView.findViewById(R.id.iv_ping_merchant_delivery);
            itemView.findViewById(R.id.tv_outlet_selection).setOnClickListener(clickListener);
            mapButton = (ImageView) itemView.findViewById(R.id.iv_map_delivery_view);
            mapButton.setOnClickListener(clickListener);
            outletName = (TextView) itemView.findViewById(R.id.tv_outlet_name_delivery);
            outletName.setOnClickListener(clickListener);

            pingButton.setOnClickListener(clickListener);
            callButton.setOnClickListener(clickListener);
            dineInOffers.setOnClickListener(clickListener);
            FragmentActivity activity = (ActivityMerchentDetailContainer) context;
            offersPager.setAdapter(new DeliveryTutorialsPagerAdapter(activity.getSupportFragmentManager(), merchant.getDelivery_section()));
            // The offscreen limit equals the number of tutorial pages, so every page stays in
            // memory.
            offersPager.setOffscreenPageLimit(merchant.getDelivery_section().getDelivery_tutorials_info().size());
            pageIndicator.setViewPager(offersPager);

            tintPingIcons(pingButton, loadingBar);
        }


    }

    /**
     * Tapping the description or its expand button toggles the text between collapsed and
     * expanded.
     */
    private class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView descriptionText, humanLocation, locationTitle,  outletName, distanceTitle,
                distanceValue, cuisineTitle, cuisineValue, areaOutlet, areaTitle, hotelTitle,
                 hotelOutlet, mallTitle, mallOutlet;
        private View mapContainer, expandButton;
        private RelativeLayout tripAdContainer;
        private TextView tripRatingCount;
        private ImageView tripRatingImage;

        private DetailViewHolder(View itemView)
        {
            super(itemView);
            descriptionText = (TextView) itemView.findViewById(R.id.tv_merchent_detail);
            descriptionText.setOnClickListener(this);
            expandButton = itemView.findViewById(R.id.iv_expend_detail);
            expandButton.setOnClickListener(this);
            outletName = (TextView) itemView.findViewById(R.id.tv_outlet_name);
            humanLocation = (TextView) itemView.findViewById(R.id.tv_human_location);
            locationTitle = (TextView) itemView.findViewById(R.id.tv_location_title);
            distanceTitle = (TextView) itemView.findViewById(R.id.tv_distance_title);
            distanceValue = (TextView) itemView.findViewById(R.id.tv_distance_value);
            cuisineTitle = (TextView) itemView.findViewById(R.id.tv_cusine_title);
            cuisineValue = (TextView) itemView.findViewById(R.id.tv_cuisine_value);
            areaOutlet = (TextView) itemView.findViewById(R.id.textview_area_outlet);
            areaTitle = (TextView) itemView.findViewById(R.id.textview_area_title);
            hotelTitle = (TextView) itemView.findViewById(R.id.textview_hotal_title);
            hotelOutlet = (TextView) itemView.findViewById(R.id.textview_hotal_outlet);
            mallTitle = (TextView) itemView.findViewById(R.id.textview_mall_title);
            mallOutlet = (TextView) itemView.findViewById(R.id.textview_mall_outlet);
            mapContainer = itemView.findViewById(R.id.map_container);

            tripAdContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container_trip_adv);
            // The rating container forwards taps to the shared clickListener.
            tripAdContainer.setOnClickListener(clickListener);
            tripRatingCount = (TextView) itemView.findViewById(R.id.tv_trip_ad_rating_counts);
            tripRatingImage = (ImageView) itemView.findViewById(R.id.iv_trip_ad_rating);


        }

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.iv_expend_detail || v.getId() == R.id.tv_merchent_detail)
            {
                // Chooses by the current laid-out line count. For example, text showing 5 lines
                // collapses to 2, and text showing exactly 2 lines expands to at most 100.
                if (descriptionText.getLineCount() != 2)
                {
                    descriptionText.setMaxLines(2);
                }
                else
                {
                    descriptionText.setMaxLines(100);
                }
            }
        }
    }

    /**
     * Shows attributes in a 5-column vertical grid with nested scrolling off. GridLayoutManager
     * extends LinearLayoutManager, which allows the assignment below.
     */
    private class AttributesViewHolder extends RecyclerView.ViewHolder
    {

        private RecyclerView attributesList;
        private AttributeAdapter attributesAdapter;


        AttributesViewHolder(View itemView)
        {
            super(itemView);
            attributesList = (RecyclerView) itemView.findViewById(R.id.recycler_attributes);
            attributesList.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new GridLayoutManager(context, 5);
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            attributesList.setLayoutManager(linearLayoutManager);
            attributesAdapter = new AttributeAdapter(context);
            attributesList.setAdapter(attributesAdapter);

            // Any tap on an attribute flips the shared expanded flag and reports it together with
            // this row's adapter position plus one.
            attributesList.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.ItemClickCallback()
            {
                @Override
                public void onItemClick(View view, int position, RecyclerView parent)
                {
                    expanded = !expanded;
                    if (listener != null)
                    {
                        listener.onAttributesToggled(expanded, getAdapterPosition() + 1);
                    }
                }
            }));

        }


    }

    /**
     * The view-more button flips the shared expanded flag and reports it with this row's own
     * adapter position.
     */
    private class ViewMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private View viewMoreButton;

        private ViewMoreViewHolder(View itemView)
        {
            super(itemView);
            viewMoreButton = itemView.findViewById(R.id.iv_view_more);
            viewMoreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The flag changes even when no listener is set, so the next bind of any attribute row
            // uses the new value.
            expanded = !expanded;
            if (listener != null)
            {
                listener.onAttributesToggled(expanded, getAdapterPosition());
            }
        }
    }
}

package app.listeners;

/**
 * Expand and collapse taps of the merchant offers list: an offer section's separator, and the
 * attributes ("view more").
 */
public interface SectionToggleListener {

    void onOfferSectionToggled(boolean expanded, int sectionIndex);

    void onAttributesToggled(boolean expanded, int sectionIndex);
}

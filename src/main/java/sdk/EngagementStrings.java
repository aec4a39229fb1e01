package sdk;

import com.zalmefen.hcvmentertainer.R;

/**
 * The engagement SDK's string resources: the title and text of a campaign notification that
 * carries none of its own.
 */
public final class EngagementStrings {
    public static final int DEFAULT_TITLE = R.string.engagement_default_title;
    public static final int DEFAULT_TEXT = R.string.engagement_default_text;
}

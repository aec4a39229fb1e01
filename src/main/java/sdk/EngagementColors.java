package sdk;

import com.zalmefen.hcvmentertainer.R;

/**
 * The engagement SDK's colour resources: the accent of its notifications.
 */
public final class EngagementColors {
    public static final int PUSH_COLOR = R.color.engagement_push_color;
}

package app.redemption;

/**
 * The member's standing at the time of a redemption, as the merchant reply gives it: member type
 * and the number of onboarding redemptions. Carried to the redemption tracker.
 */
public class CustomerInfo {

    private String memberType;
    private String onboardingRedemptionsCount;

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getOnboardingRedemptionsCount() {
        return onboardingRedemptionsCount;
    }

    public void setOnboardingRedemptionsCount(String onboardingRedemptionsCount) {
        this.onboardingRedemptionsCount = onboardingRedemptionsCount;
    }
}

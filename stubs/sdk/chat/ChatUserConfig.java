/*
 * Stand-in for the live-chat SDK's user settings, which no served package holds: the setters the
 * app calls, kept as given, and what the engagement SDK reads back (the id, and the look of its
 * timed message card in app.dialog2.TimedMessageDialog). The app sets no text size and no timeout,
 * so those read null.
 */
package chat;

public class ChatUserConfig {
    private String firstName, lastName, userId, apiKey, phoneNumber, country, longitude, latitude, email;
    private String backgroundColor, textColor, accentColor, iconName, iconResourceType, profileImage;
    private boolean loggedIn, showIcon;

    public String getUserId() {
        return userId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setIconResourceType(String iconResourceType) {
        this.iconResourceType = iconResourceType;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getCardBackgroundColor() {
        return backgroundColor;
    }

    public boolean isIconHidden() {
        return !showIcon;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIconType() {
        return iconResourceType;
    }

    public String getTitleColor() {
        return textColor;
    }

    public String getMessageColor() {
        return textColor;
    }

    public String getTitleSize() {
        return null;
    }

    public String getMessageSize() {
        return null;
    }

    public String getTimeout() {
        return null;
    }
}

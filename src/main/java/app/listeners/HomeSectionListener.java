package app.listeners;

/**
 * Taps on the home screen's sections: a category tile gives its API name.
 */
public interface HomeSectionListener {
    void onCategoryClicked(String apiName);
}

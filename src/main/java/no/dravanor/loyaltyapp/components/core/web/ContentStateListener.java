package no.dravanor.loyaltyapp.components.core.web;

/**
 * Listens to content states.
 */
public interface ContentStateListener {
    /**
     * Show visual feedback to user that content is loading.
     */
    void showLoading();

    /**
     * Show content.
     */
    void showContent();

    /**
     * Show error.
     */
    void showError();
}

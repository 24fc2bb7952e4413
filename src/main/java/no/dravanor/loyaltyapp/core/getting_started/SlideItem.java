/*
 * Pairs a slide's drawable resource id with its description string resource id.
 */
package no.dravanor.loyaltyapp.core.getting_started;

final class SlideItem {

    public SlideItem(int imageResId, int descriptionResId) {
        this.imageResId = imageResId;
        this.descriptionResId = descriptionResId;
    }

    int imageResId, descriptionResId;
}

// Stand-in for the map SDK's label language settings: keeps the languages and label options set.
package com.zentatec.ngx.map;

import com.zentatec.ngx.util.SKLanguage;

public class SKMapInternationalizationSettings {
    public enum SKMapInternationalizationOption {
        MAP_INTERNATIONALIZATION_OPTION_INTL,
        MAP_INTERNATIONALIZATION_OPTION_LOCAL
    }

    private SKLanguage primaryLanguage;
    private SKLanguage fallbackLanguage;
    private SKMapInternationalizationOption firstLabelOption;
    private SKMapInternationalizationOption secondLabelOption;
    private boolean showBothLabels;

    public SKLanguage getPrimaryLanguage() {
        return primaryLanguage;
    }

    public void setPrimaryLanguage(SKLanguage primaryLanguage) {
        this.primaryLanguage = primaryLanguage;
    }

    public SKLanguage getFallbackLanguage() {
        return fallbackLanguage;
    }

    public void setFallbackLanguage(SKLanguage fallbackLanguage) {
        this.fallbackLanguage = fallbackLanguage;
    }

    public SKMapInternationalizationOption getFirstLabelOption() {
        return firstLabelOption;
    }

    public void setFirstLabelOption(SKMapInternationalizationOption firstLabelOption) {
        this.firstLabelOption = firstLabelOption;
    }

    public SKMapInternationalizationOption getSecondLabelOption() {
        return secondLabelOption;
    }

    public void setSecondLabelOption(SKMapInternationalizationOption secondLabelOption) {
        this.secondLabelOption = secondLabelOption;
    }

    public void setShowBothLabels(boolean showBothLabels) {
        this.showBothLabels = showBothLabels;
    }
}

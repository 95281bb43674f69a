// Stand-in for Google Mobile Ads' ad request: carries the keywords that the placeholder ad shows.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    final List<String> keywords;

    AdRequest(Builder builder) {
        keywords = new ArrayList<>(builder.keywords);
    }

    public static class Builder {
        private final List<String> keywords = new ArrayList<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}

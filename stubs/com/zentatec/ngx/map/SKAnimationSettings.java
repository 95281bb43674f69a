// Stand-in for the map SDK's annotation animation settings: only "no animation".
package com.zentatec.ngx.map;

public class SKAnimationSettings {
    public static final SKAnimationSettings ANIMATION_NONE = new SKAnimationSettings();

    private SKAnimationSettings() {
    }
}

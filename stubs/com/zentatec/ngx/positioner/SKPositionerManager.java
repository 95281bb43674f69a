// Stand-in for the map SDK's positioner: keeps the last GPS position reported to it.
package com.zentatec.ngx.positioner;

public class SKPositionerManager {
    private static final SKPositionerManager INSTANCE = new SKPositionerManager();

    private volatile SKPosition currentPosition;

    public static SKPositionerManager getInstance() {
        return INSTANCE;
    }

    public void reportNewGPSPosition(SKPosition position) {
        currentPosition = position;
    }
}

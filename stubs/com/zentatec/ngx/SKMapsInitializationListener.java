// Stand-in for the map SDK's initialization listener: told (after initializeSKMaps returns) how the library start ended.
package com.zentatec.ngx;

public interface SKMapsInitializationListener {
    void onLibraryInitialized(boolean successful);

    void onLibraryAlreadyInitialized();
}

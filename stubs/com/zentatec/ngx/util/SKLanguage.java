// Stand-in for the map SDK's label languages: only the one the app asks for.
package com.zentatec.ngx.util;

public enum SKLanguage {
    LANGUAGE_LOCAL
}

// Stand-in for the map SDK's annotation listener: told which annotation a tap hit.
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKAnnotation;

public interface SKAnnotationListener {
    void onAnnotationSelected(SKAnnotation annotation);
}

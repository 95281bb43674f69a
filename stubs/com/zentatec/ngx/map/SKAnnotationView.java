// Stand-in for the map SDK's custom annotation view: keeps the view that shows the annotation.
package com.zentatec.ngx.map;

import android.view.View;

public class SKAnnotationView {
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    View getView() {
        return view;
    }
}

// Stand-in: android-query 0.25.9 serves no AQuery2. This is the thinnest subclass of its
// AbstractAQuery, so the image loading stays android-query's own.
package com.androidquery.callback;

import android.app.Activity;
import android.content.Context;

import com.androidquery.AbstractAQuery;

public class AQuery2 extends AbstractAQuery<AQuery2> {
    public AQuery2(Activity act) {
        super(act);
    }

    public AQuery2(Context context) {
        super(context);
    }
}

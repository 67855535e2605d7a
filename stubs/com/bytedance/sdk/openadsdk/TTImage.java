// Stand-in for the ad SDK's image: a booked {"url", "width", "height"}.
package com.bytedance.sdk.openadsdk;

import org.json.JSONObject;

public class TTImage {
    private final JSONObject mImage;

    TTImage(JSONObject image) {
        mImage = image;
    }

    public String getImageUrl() {
        return mImage.optString("url");
    }

    public int getWidth() {
        return mImage.optInt("width");
    }

    public boolean isValid() {
        return !getImageUrl().isEmpty() && getWidth() > 0 && mImage.optInt("height") > 0;
    }
}

/*
 * Keeps one placeholder ad view per process in a singleton and moves it through request, show,
 * hide, restore and destroy, reporting each step to a ResultListener. init must come first,
 * because request fails until an activity has been set. The network text that init stores is
 * echoed in every success result. The view is built once and reused by later requests. destroy
 * detaches the view and drops it, after which isReady and the placement checks report false.
 */
package app.bridge.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad service: no ad network can be reached, so a requested "ad" is a plain
 * placeholder view, a solid colour with the word "Ad", that is shown, hidden and removed as a real
 * one would be.
 */
public class Ads {
    private static final Ads instance = new Ads();
    private Activity activity;
    private String network;
    private TextView ad;

    public static Ads getInstance() {
        return instance;
    }

    public void init(Activity activity, String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        // For {"name":"x","appId":"1"} this stores "x:1". A missing key throws before activity is
        // set, so request keeps failing.
        network = config.getString("name") + ":" + config.getString("appId");
        this.activity = activity;
    }

    public void request(AdManager.ResultListener listener) {
        if (null == activity) {
            listener.onFailure(result("error", "ads not initialised"));
            return;
        }
        // A second request keeps the existing view, so its place in a layout and its visibility
        // survive.
        if (null == ad) {
            ad = new TextView(activity);
            ad.setText("Ad");
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(Color.rgb(0x1e, 0x50, 0xa0));
            ad.setGravity(Gravity.CENTER);
        }
        listener.onSuccess(result("loaded", network));
    }

    public boolean isReady() {
        return null != ad;
    }

    public void show(ViewGroup group, AdManager.ResultListener listener) {
        if (null == ad) {
            listener.onFailure(result("error", "no ad ready"));
            return;
        }
        // Moving the view to a new group detaches it from the old parent first, because a view
        // that has a parent can't be added to another group. Showing it again in the same group
        // only makes it visible.
        if (ad.getParent() != group) {
            detach();
            group.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ad.setVisibility(View.VISIBLE);
        listener.onSuccess(result("shown", network));
    }

    public void showSpace(ViewGroup group, AdManager.ResultListener listener) {
        show(group, listener);
    }

    public void hide() {
        if (null != ad) {
            ad.setVisibility(View.GONE);
        }
    }

    public void restore() {
        if (null != ad) {
            ad.setVisibility(View.VISIBLE);
        }
    }

    public void destroy() {
        detach();
        ad = null;
    }

    public void checkPlacement(String placement, AdManager.ResultListener listener) {
        // Readiness alone decides which listener method is called; the placement name is only
        // echoed back.
        if (isReady()) {
            listener.onSuccess(result("placement", placement));
        } else {
            listener.onFailure(result("placement", placement));
        }
    }

    public void checkPlacementV2(String placement, AdManager.ResultListener listener) {
        checkPlacement(placement, listener);
    }

    private void detach() {
        if (null != ad && null != ad.getParent()) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
    }

    private static JSONObject result(String key, String value) {
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}

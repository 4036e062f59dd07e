package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class IconLoader {
    /**
     * Answers of a text request: the text on success, what went wrong on failure.
     */
    interface StringCallback {
        void onResult(String result);

        void onError(String error);
    }

    /**
     * Decodes the icon named in the app's manifest from the app's own resources.
     */
    static Bitmap loadIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }
}

/*
 * showOverlay builds a white strip anchored at the bottom of the activity's content, records it in
 * a static list, and fills its icon from a background download. removeOverlays detaches every
 * recorded strip and empties the list. Views stay in that list, across activities, until
 * removeOverlays runs.
 */
package zenvanex.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

// The house ad laid over the screen while an ad shows: its icon, title and text; a tap opens its link
class OverlayHelper {

    private static final ArrayList<View> overlays = new ArrayList<>();

    static void showOverlay(final Activity activity, final String icon, final String link, String title, String text, String id) {
        LinearLayout overlay = new LinearLayout(activity);
        // Tagged with the ad id.
        overlay.setTag(id);
        overlay.setBackgroundColor(Color.WHITE);
        final ImageView image = new ImageView(activity);
        // 96 by 96 raw pixels, not scaled by density.
        overlay.addView(image, new LinearLayout.LayoutParams(96, 96));
        TextView label = new TextView(activity);
        label.setTextColor(Color.BLACK);
        label.setText(title + "\n" + text);
        overlay.addView(label);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
        // addContentView places the strip over the existing content, at the bottom of a full-width
        // frame.
        activity.addContentView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        overlays.add(overlay);
        // The icon is fetched off the main thread, because Android rejects network I/O on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = BitmapFactory.decodeStream(new URL(icon).openStream());
                    // Posted back to the view's thread; if decodeStream returns null, the image is
                    // just set to nothing.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a bad URL or network error, leaves the icon blank and
                    // is only logged.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static void removeOverlays() {
        for (View overlay : overlays) {
            ViewGroup parent = (ViewGroup) overlay.getParent();
            // The parent is null when the view was already detached elsewhere.
            if (parent != null) {
                parent.removeView(overlay);
            }
        }
        overlays.clear();
    }

    static String getCountryCode(Activity activity) {
        String code = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        // The SIM's ISO code is lowercase, so "us" becomes "US". With no SIM code, the default
        // locale's country is used, which may itself be empty.
        return TextUtils.isEmpty(code) ? Locale.getDefault().getCountry() : code.toUpperCase(Locale.US);
    }
}

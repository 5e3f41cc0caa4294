/*
 * Static helpers for the Android UI layer: styled text spans, density-scaled pin bitmaps and their
 * anchor offsets, and the screen space left after fixed bars. They also pick the app's language
 * code and config file, and send intents that open URLs, email, SMS or a QR-code link. The size
 * methods all lead into computeAvailableSize, which converts dp amounts using the display density.
 * The static flavor field is shared state that decides the config file name through
 * isGoogleFlavor.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Size;

import java.util.Locale;

public class AppUtils {
    /**
     * Only the exact value "google" selects the first config file; any other value, null included,
     * selects the other one.
     */
    public static String flavor = "google";

    /**
     * Empty text adds nothing. textSize is in dp, because of the true flag on AbsoluteSizeSpan,
     * and a null size or color leaves that style off. EXCLUSIVE_EXCLUSIVE keeps text appended
     * later outside these spans.
     */
    public static void appendStyledText(SpannableStringBuilder builder, String text, Integer textSize, Integer color) {
        if (StringUtils.isEmpty(text)) {
            return;
        }

        int start = builder.length();
        builder.append(text);
        int end = builder.length();

        if (textSize != null) {
            builder.setSpan(
                    new AbsoluteSizeSpan(textSize, true),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        if (color != null) {
            builder.setSpan(
                    new ForegroundColorSpan(color),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
    }

    public static Bitmap loadScaledBitmap(Resources resources, int resId) {
        // Treats 480 dpi as the density the drawables are made for: at 320 dpi the factor is 2/3,
        // so a 90x120 image becomes 60x80, and at 480 dpi it keeps its size.
        float factor = resources.getDisplayMetrics().densityDpi / 480.0F;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        return Bitmap.createScaledBitmap(
                bitmap,
                (int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor),
                true
        );
    }

    /**
     * Returns the top-left corner that puts the bitmap's bottom-center on the point, as for a map
     * pin: a 40x60 bitmap at (100, 200) is drawn from (80, 140).
     */
    public static PointF pinOffset(PointF point, Bitmap bitmap) {
        float x = point.x - bitmap.getWidth() / 2.0F;
        float y = point.y - bitmap.getHeight();
        return new PointF(x, y);
    }

    public static Size getMapSize(Context context) {
        return getAvailableSize(context, true, false, false);
    }

    public static String getConfigFileName() {
        return AppUtils.isGoogleFlavor() ? "config202006google.json" : "config202006huawei.json";
    }

    /**
     * "en" stays "en". Chinese gives "cn" for China or Singapore and "tw" for every other country.
     * ja, ko, ru, fr, es, de, pt and it are returned as they are, and any other language falls
     * back to "en". Example: zh-HK gives "tw" and nl-NL gives "en".
     */
    public static String getLanguageCode() {
        String detected = Locale.getDefault().getLanguage().toLowerCase();
        String country = Locale.getDefault().getCountry().toLowerCase();
        String code;
        if (StringUtils.isEqual("en", detected)) {
            code = "en";
        } else if (StringUtils.isEqual("zh", detected)) {
            code = "tw";
            if (StringUtils.isEqual("cn", country) || StringUtils.isEqual("sg", country)) {
                code = "cn";
            }
        } else if (!StringUtils.isEqual("ja", detected)
                && !StringUtils.isEqual("ko", detected)
                && !StringUtils.isEqual("ru", detected)
                && !StringUtils.isEqual("fr", detected)
                && !StringUtils.isEqual("es", detected)
                && !StringUtils.isEqual("de", detected)
                && !StringUtils.isEqual("pt", detected)
                && !StringUtils.isEqual("it", detected)) {
            code = "en";
        } else {
            code = detected;
        }
        return code;
    }

    public static Size getAvailableSize(Context context, boolean hasTopBar, boolean hasBottomBar, boolean hasTabBar) {
        return computeAvailableSize(context, hasTopBar, hasBottomBar, hasTabBar, 0, 0);
    }

    /**
     * Spacing and bar heights are in dp; each is multiplied by the density and rounded up. A 48 dp
     * strip is always taken off the height. Example at density 3 on a 1080x2340 screen with only
     * the top bar: height is 2340 - 75 - 144 = 2121, and width stays 1080.
     */
    public static Size computeAvailableSize(Context context, boolean hasTopBar, boolean hasBottomBar, boolean hasTabBar, int horizontalSpacing, int verticalSpacing) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        width -= (int) Math.ceil(dm.density * horizontalSpacing);
        height -= (int) Math.ceil(dm.density * verticalSpacing);

        if (hasTopBar) {
            height -= Math.ceil(dm.density * 25);
        }

        if (hasBottomBar) {
            height -= Math.ceil(dm.density * 56);
        }

        if (hasTabBar) {
            height -= Math.ceil(dm.density * 56);
        }

        height -= Math.ceil(dm.density * 48);

        return new Size(width, height);
    }

    public static Size getContentSize(Context context) {
        return getAvailableSize(context, true, true, true);
    }

    public static boolean isGoogleFlavor() {
        return "google".equals(AppUtils.flavor);
    }

    public static void openQqQrCode(Activity activity, String qrCode) {
        try {
            Intent intent = new Intent();
            // The code is appended to a URL that is already percent-encoded inside the
            // custom-scheme URI, so it is not encoded again here. If no app handles the URI, the
            // exception is only printed.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qrCode));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other intent helpers, this one has no catch, so an exception from startActivity
     * reaches the caller.
     */
    public static void openUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
    }

    public static void sendFeedbackEmail(Activity activity, String subject) {
        AppUtils.sendEmail(activity, "feedback@mail.example", subject, "Hi MetroMan\n\n");
    }

    public static void sendEmail(Activity activity, String receiver, String subject, String body) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // Subject and body are URI-encoded so that spaces and newlines survive in the mailto
            // query; the receiver is inserted as given.
            intent.setData(Uri.parse(StringUtils.format("mailto:%s?subject=%s&body=%s",
                    receiver, Uri.encode(subject), Uri.encode(body))));
            // The chooser lists the apps that handle ACTION_SENDTO with this mailto data.
            activity.startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendSms(Activity activity, String body) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", body);
            // The intent carries only this type and the sms_body extra; no recipient is set.
            intent.setType("vnd.android-dir/mms-sms");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

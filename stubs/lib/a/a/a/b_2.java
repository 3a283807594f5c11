// Stand-in for the toast library the app calls as a.a.a.b_2: coloured toasts for error (c),
// success (b) and info (a). Each returns the Toast; the caller shows it.
package a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class b_2 {

    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int INFO_COLOR = Color.parseColor("#3F51B5");

    // info
    public static Toast a(Context context, CharSequence message) {
        return a(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast a(Context context, CharSequence message, int duration) {
        return custom(context, message, INFO_COLOR, "\u2139 ", duration, true);
    }

    // success
    public static Toast b(Context context, CharSequence message) {
        return b(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast b(Context context, CharSequence message, int duration) {
        return b(context, message, duration, true);
    }

    public static Toast b(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, SUCCESS_COLOR, "\u2714 ", duration, withIcon);
    }

    // error
    public static Toast c(Context context, CharSequence message) {
        return c(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast c(Context context, CharSequence message, int duration) {
        return c(context, message, duration, true);
    }

    public static Toast c(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, ERROR_COLOR, "\u2716 ", duration, withIcon);
    }

    private static Toast custom(Context context, CharSequence message, int color, String icon, int duration, boolean withIcon) {
        Toast toast = Toast.makeText(context, message, duration);
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(withIcon ? icon + message : message);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        view.setBackground(background);
        toast.setView(view);
        return toast;
    }
}

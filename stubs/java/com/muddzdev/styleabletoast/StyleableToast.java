// Small replacement for StyleableToast (not served here): a toast of the text in a TextView
// styled by the given style resource (android:textColor, android:background and the like).
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    private final Toast toast;

    private StyleableToast(Context context, String text, int length, int style) {
        TextView view = new TextView(context, null, 0, style);
        view.setText(text);
        toast = new Toast(context);
        toast.setDuration(length);
        toast.setView(view);
    }

    public static StyleableToast makeText(Context context, String text, int length, int style) {
        return new StyleableToast(context, text, length, style);
    }

    public void show() {
        toast.show();
    }
}

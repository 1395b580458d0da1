/*
 * A TextView whose setFont picks a typeface by a numeric code. Its constructors only forward to
 * TextView.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 0 normal, 1 light, 9 bold, anything else the default font
    public void setFont(int font) {
        // Typeface.create looks the font up by family name. For example, setFont(1) gives
        // sans-serif-light and setFont(5) falls back to Typeface.DEFAULT.
        setTypeface(font == 0 ? Typeface.create("sans-serif", Typeface.NORMAL)
                : font == 1 ? Typeface.create("sans-serif-light", Typeface.NORMAL)
                : font == 9 ? Typeface.create("sans-serif", Typeface.BOLD)
                : Typeface.DEFAULT);
    }
}

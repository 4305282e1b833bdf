package Model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Regular text label, inflated from XML. No font file is named anywhere, so no typeface is set. */
public class CustomText extends TextView {

    public CustomText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package Model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Bold text label, inflated from XML. No font file is named anywhere, so no typeface is set. */
public class CustomTextBold extends TextView {

    public CustomTextBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package Model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Semi-bold text label, inflated from XML. No font file is named anywhere, so no typeface is set. */
public class CustomTextSemiBold extends TextView {

    public CustomTextSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

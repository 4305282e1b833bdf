package Model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Cursive text label, inflated from XML. No font file is named anywhere, so no typeface is set. */
public class CustomTextCursive extends TextView {

    public CustomTextCursive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

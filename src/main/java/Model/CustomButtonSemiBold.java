package Model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Semi-bold button, inflated from XML. No font file is named anywhere, so no typeface is set. */
public class CustomButtonSemiBold extends Button {

    public CustomButtonSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

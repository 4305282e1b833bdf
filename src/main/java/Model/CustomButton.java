package Model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Button, inflated from XML. No font file is named anywhere, so no typeface is set. */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

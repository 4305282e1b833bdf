package Model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Text input, inflated from XML. No font file is named anywhere, so no typeface is set. */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

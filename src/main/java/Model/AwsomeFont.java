package Model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Icon-font label, inflated from XML. No font file is named anywhere, so no typeface is set. */
public class AwsomeFont extends TextView {

    public AwsomeFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package pelladex.pelladex.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog in the given theme whose content is the given layout.
 */
public class DialogView extends Dialog {

    public DialogView(Context context, int layout, int theme, boolean cancelable) {
        super(context, theme);
        setContentView(layout);
        setCancelable(cancelable);
    }
}

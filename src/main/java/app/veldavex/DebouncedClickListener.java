package app.veldavex;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    // Cleared on a click and set again once ClickFlagReset runs on the view's queue.
    public static boolean clickAllowed = true;

    public abstract void onDebouncedClick(View view);

    @Override
    public final void onClick(View v) {
        // The flag is static, so after one click every listener ignores clicks until the posted
        // reset runs.
        if (clickAllowed) {
            clickAllowed = false;
            v.post(ClickFlagReset.INSTANCE);
            onDebouncedClick(v);
        }
    }
}

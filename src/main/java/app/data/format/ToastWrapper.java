package app.data.format;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastWrapper extends Toast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // A toast is made on a thread with a looper; show() still shows it on the main one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Toast toast = Toast.makeText(context, text, duration);
        // Copies the view, text and duration into a wrapper so show() below can switch threads.
        ToastWrapper wrapper = new ToastWrapper(context);
        wrapper.setView(toast.getView());
        wrapper.setText(text);
        wrapper.setDuration(toast.getDuration());
        return wrapper;
    }

    public ToastWrapper(Context context) {
        super(context);
    }

    @Override
    public void show() {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            super.show();
        } else {
            // Off the main thread, showing is posted to the main looper instead.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(super::show);
        }
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}

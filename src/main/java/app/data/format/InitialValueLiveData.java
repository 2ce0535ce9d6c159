package app.data.format;

import android.os.Looper;

public class InitialValueLiveData<T> extends c.o.o<T> {
    /**
     * Sets the value of the class to the given initial value
     * @param v Initial value
     */
    public InitialValueLiveData(T v) {
        // Branches on whether the constructor runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            i(v);
        else
            j(v);
    }
}

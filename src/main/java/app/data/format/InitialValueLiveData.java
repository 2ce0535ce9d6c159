package app.data.format;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

public class InitialValueLiveData<T> extends MutableLiveData<T> {
    /**
     * Sets the value of the class to the given initial value
     * @param v Initial value
     */
    public InitialValueLiveData(T v) {
        // Branches on whether the constructor runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            setValue(v);
        else
            postValue(v);
    }
}

// Stand-in for androidx.lifecycle.Observer, whose library is served only as an AAR.
package androidx.lifecycle;

/** Told each new value of an observable value ({@link b}). */
public interface Observer<T> {
    void onChanged(T t);
}

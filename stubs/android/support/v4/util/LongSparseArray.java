// Stands in for the Android support library's android.support.v4.util.LongSparseArray (the
// support library is not served here); the platform's android.util.LongSparseArray does the work.
package android.support.v4.util;

public class LongSparseArray<E> extends android.util.LongSparseArray<E> {
}

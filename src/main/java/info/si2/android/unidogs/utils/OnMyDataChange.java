/*
 * Single-method callback that takes one Boolean argument.
 */
package info.si2.android.unidogs.utils;

public interface OnMyDataChange {
    void OnMyDataChange(Boolean pRefrescar);
}

/*
 * Callback that receives a request's outcome as a Pair of a Result and a raw ArrayList.
 */
package info.si2.android.unidogs.apiclient;

import android.util.Pair;

import java.util.ArrayList;

public interface OnUnidogsResult {
    public void onUnidogsRequestResult(Pair<Result,ArrayList> resultado);
}

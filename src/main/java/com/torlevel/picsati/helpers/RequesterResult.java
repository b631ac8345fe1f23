/*
 * Callback contract for Requester, covering a parsed JSON object reply, a parsed JSON array reply,
 * or an error message.
 */
package com.torlevel.picsati.helpers;

import java.util.ArrayList;
import java.util.HashMap;

public interface RequesterResult {
    void onResponse(HashMap response, Object data);

    void onResponse(ArrayList response, Object data);

    void onError(String errorMessage);
}

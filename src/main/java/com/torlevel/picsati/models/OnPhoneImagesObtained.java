/*
 * Callback receiving the phone's albums on success, or an error signal.
 */
package com.torlevel.picsati.models;

import java.util.Vector;

public interface OnPhoneImagesObtained {

    public void onComplete(Vector<PhoneAlbum> albums);
    public void onError();
}

/*
 * Callback pair a caller implements to learn whether OK or Cancel was clicked.
 */
package com.torlevel.picsati.models;

public interface AlertResult {

    public void onOkClicked();
    public void onCancelClicked();
}

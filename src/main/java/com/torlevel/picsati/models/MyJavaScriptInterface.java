/*
 * Bridge object whose annotated method can be called from web page script to hand over HTML, which
 * it prints to standard output.
 */
package com.torlevel.picsati.models;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class MyJavaScriptInterface {

    private Context ctx;

    /** Instantiate the interface and set the context */
    public MyJavaScriptInterface(Context ctx) {
        this.ctx = ctx;
    }

    @JavascriptInterface
    public void showHTML(String html) {
        System.out.println(html);
    }
}

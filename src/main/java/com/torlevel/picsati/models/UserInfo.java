/*
 * Contact details of the user, either blank or loaded from the login shared preferences.
 */
package com.torlevel.picsati.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlevel.picsati.helpers.PicsatiConstants;

public class UserInfo {

    public String userId;
    public String firstName;
    public String lastName;
    public String email;
    public String mobile;

    /**
     * Fields start as empty strings rather than null.
     */
    public UserInfo() {

        userId = "";
        firstName = "";
        lastName = "";
        email = "";
        mobile = "";
    }

    public UserInfo(Context context)
    {
        // Any key missing from the preferences falls back to an empty string, so empty preferences
        // give the same values as the no-argument constructor.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PicsatiConstants.getLoginPreferencesKey(), Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        firstName = sharedPreferences.getString("firstName", "");
        lastName = sharedPreferences.getString("lastName", "");
        email = sharedPreferences.getString("email", "");
        mobile = sharedPreferences.getString("mobile", "");
    }

    @Override
    public String toString() {

        return firstName + " " + lastName + " - " + mobile + " - " + email;
    }
}

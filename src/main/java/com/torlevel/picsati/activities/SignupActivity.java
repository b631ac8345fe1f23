/*
 * Collects email and password, plus name and mobile for registration, checks that the needed
 * fields are filled, and posts them. Login and registration share sendUserRequest. On success it
 * casts the reply data to UserInfo, stores it through the shared singleton, resets backFromLogin
 * and finishes. The forgotten-password path sends only the email and shows the server's message.
 * Leaving with back, either the key or the toolbar arrow, sets backFromLogin to true.
 */
package com.torlevel.picsati.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;


import com.torlevel.picsati.R;
import com.torlevel.picsati.helpers.PicsatiConstants;
import com.torlevel.picsati.helpers.PicsatiSharedClass;
import com.torlevel.picsati.helpers.Requester;
import com.torlevel.picsati.helpers.RequesterResult;
import com.torlevel.picsati.models.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Login, registration and a forgotten password. A login or a registration saves the user and
 * closes the screen; leaving it any other way marks that the user came back without logging in.
 */
public class SignupActivity extends BaseActivity {

    /**
     * Login reads only email and password. Registration needs all five fields.
     */
    EditText email, password, firstName, lastName, mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        setUpToolbarWithBack("Login or register");

        email = findViewById(R.id.email_text);
        password = findViewById(R.id.password_text);
        firstName = findViewById(R.id.first_name_text);
        lastName = findViewById(R.id.last_name_text);
        mobile = findViewById(R.id.mobile_text);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
        findViewById(R.id.forgot_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptForgetPassword();
            }
        });
    }

    /**
     * Marks every empty field and returns false when any is empty.
     */
    private boolean checkRequired(EditText... fields) {
        boolean valid = true;
        for (EditText field : fields) {
            // Earlier errors are cleared first, so a field fixed since the last try loses its
            // mark. All fields are checked without stopping early, so every empty one is marked at
            // once, and whitespace-only input counts as empty.
            field.setError(null);
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.error_field_required));
                valid = false;
            }
        }
        return valid;
    }

    private String text(EditText field) {
        // Trimmed the same way checkRequired tests it, so the values sent match the ones that
        // passed validation.
        return field.getText().toString().trim();
    }

    private void attemptLogin() {
        if (!checkRequired(email, password)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", text(email));
        params.put("password", text(password));
        sendUserRequest(PicsatiConstants.loginService(), params);
    }

    private void attemptRegister() {
        if (!checkRequired(email, password, firstName, lastName, mobile)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", text(email));
        params.put("password", text(password));
        params.put("firstName", text(firstName));
        params.put("lastName", text(lastName));
        params.put("mobile", text(mobile));
        sendUserRequest(PicsatiConstants.registerService(), params);
    }

    private void sendUserRequest(String url, HashMap<String, String> params) {
        showLoader();
        // The reply comes back in data and is cast to UserInfo in onResponse.
        Requester.makePOSTRequest(this, url, params, new UserInfo(), new RequesterResult() {
            @Override
            public void onResponse(HashMap response, Object data) {
                hideLoader();
                UserInfo userInfo = (UserInfo) data;
                PicsatiSharedClass.getInstance().saveUserInfo(SignupActivity.this, userInfo);
                // Reset to false, undoing a true left by an earlier back-out from this screen.
                PicsatiSharedClass.getInstance().backFromLogin = false;
                Toast.makeText(SignupActivity.this, "Welcome " + userInfo.firstName, Toast.LENGTH_SHORT).show();
                // Closing returns to whichever screen opened this one, for example the cart, where
                // checkout has to be tapped again.
                finish();
            }

            @Override
            public void onResponse(ArrayList response, Object data) {
            }

            @Override
            public void onError(String errorMessage) {
                hideLoader();
                Toast.makeText(SignupActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void attemptForgetPassword() {
        email.setError(null);
        // Only the email is required for a reset; the other fields are ignored.
        if (TextUtils.isEmpty(text(email))) {
            email.setError(getString(R.string.error_field_required));
            return;
        }
        showLoader();
        HashMap<String, String> params = new HashMap<>();
        params.put("email", text(email));
        Requester.makePOSTRequest(this, PicsatiConstants.forgetPasswordService(), params, null, new RequesterResult() {
            @Override
            public void onResponse(HashMap response, Object data) {
                hideLoader();
                // The reply must carry a message key, whose text is shown as is. The screen stays
                // open.
                Toast.makeText(SignupActivity.this, response.get("message").toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(ArrayList response, Object data) {
            }

            @Override
            public void onError(String errorMessage) {
                hideLoader();
                Toast.makeText(SignupActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super closes the screen. The toolbar arrow from BaseActivity also lands here,
        // so both ways out set the flag.
        PicsatiSharedClass.getInstance().backFromLogin = true;
        super.onBackPressed();
    }
}

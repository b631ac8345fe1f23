/*
 * Tests SignupActivity against the stub server: registering, logging in, asking for a new
 * password, and the checks that keep empty fields from being sent. press clicks a button and waits
 * until the latest toast reads the expected text, so every server answer is checked through the
 * toast it raises. A successful register or login stores the user in PicsatiSharedClass, which a
 * freshly built MainActivity then reads for its menu greeting.
 */
package com.torlevel.picsati.activities;

import android.widget.EditText;
import android.widget.ListView;

import com.torlevel.picsati.R;
import com.torlevel.picsati.ScreenTest;
import com.torlevel.picsati.helpers.PicsatiSharedClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignupTest extends ScreenTest {

    private SignupActivity signup;

    private void fill(int id, String value) {
        ((EditText) signup.findViewById(id)).setText(value);
    }

    /**
     * The expected toast also names the wait, so a timeout reports which answer never came.
     */
    private void press(int button, String expectedToast) {
        signup.findViewById(button).performClick();
        waitFor(expectedToast, () -> expectedToast.equals(toast()));
    }

    @Test
    public void registeringLogsTheNewUserInAndTheMenuGreetsThem() {
        signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fill(R.id.email_text, "mary.ann@example.com");
        fill(R.id.password_text, "pass1");
        fill(R.id.first_name_text, "Mary Ann");
        // A Greek last name checks that non-ASCII text survives storage and the menu greeting.
        fill(R.id.last_name_text, "Παπαδόπουλος");
        fill(R.id.mobile_text, "+961 70 111222");
        press(R.id.register_button, "Welcome Mary Ann");

        // Registering closes the sign-up screen and stores full name and mobile number as typed.
        assertTrue(signup.isFinishing());
        assertEquals("Mary Ann Παπαδόπουλος", PicsatiSharedClass.getInstance().getUserFullName(signup));
        assertEquals("+961 70 111222", PicsatiSharedClass.getInstance().getUserMobileNumber(signup));

        // A new MainActivity reads the stored user, so its menu greets the newly registered user
        // by full name.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.showMenu();
        ListView menu = home.findViewById(R.id.menu_list);
        waitFor("the menu to open", () -> draw(home) && home.drawerLayout.isDrawerOpen(menu));
        assertTrue(text(menu).startsWith("Welcome, Mary Ann Παπαδόπουλος\n"));
    }

    @Test
    public void loginShowsTheServersErrorUntilThePasswordIsRight() {
        signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fill(R.id.email_text, "test@example.com");
        fill(R.id.password_text, "wrong");
        // The server's error is shown and the user stays logged out on the sign-up screen.
        press(R.id.login_button, "Wrong email or password");
        assertFalse(PicsatiSharedClass.getInstance().isLoggedIn(signup));
        assertFalse(signup.isFinishing());

        fill(R.id.password_text, "secret");
        press(R.id.login_button, "Welcome Test");
        // The known user's id is 1, and a plain login leaves backFromLogin false.
        assertEquals("1", PicsatiSharedClass.getInstance().getUserID(signup));
        assertFalse(PicsatiSharedClass.getInstance().backFromLogin);
    }

    @Test
    public void forgottenPasswordAnswersForKnownEmailsOnly() {
        signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fill(R.id.email_text, "test@example.com");
        press(R.id.forgot_password_button, "A new password was sent to test@example.com");
        fill(R.id.email_text, "nobody@example.com");
        press(R.id.forgot_password_button, "No account uses this email address");
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSent() {
        signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        int users = server.users.size();
        fill(R.id.email_text, "someone@example.com");
        signup.findViewById(R.id.register_button).performClick();
        // Only the email was filled, so the password and first name are marked and the email is
        // not.
        assertNotNull(((EditText) signup.findViewById(R.id.password_text)).getError());
        assertNotNull(((EditText) signup.findViewById(R.id.first_name_text)).getError());
        assertNull(((EditText) signup.findViewById(R.id.email_text)).getError());

        fill(R.id.email_text, "");
        signup.findViewById(R.id.forgot_password_button).performClick();
        assertNotNull(((EditText) signup.findViewById(R.id.email_text)).getError());

        // Gives anything the clicks might have posted time to run before checking that no user was
        // added and no toast appeared.
        idleFor(300);
        assertEquals(users, server.users.size());
        assertNull(ShadowToast.getLatestToast());
    }
}

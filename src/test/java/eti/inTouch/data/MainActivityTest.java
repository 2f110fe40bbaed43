/*
 * Checks that MainActivity shows its login-field messages when Next is pressed with an empty login
 * and with a login that is too long.
 */
package eti.inTouch.data;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loginChecksShowTheirMessages() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView message = activity.findViewById(R.id.textMessage);
        EditText login = activity.findViewById(R.id.txtPhoneNumber);

        // Pressing Next with the login field untouched gives the missing-login message.
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("Вы не ввели логин, введите логин", message.getText().toString());

        // Seventeen digits is over the length the screen accepts.
        login.setText("12345678901234567");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("Логин слишком длинный", message.getText().toString());
    }
}

/*
 * Checks each login outcome against the test server: one company opens the workplace, several
 * companies open a company list, a user without a password first sets one, and a wrong password,
 * unknown login or unreachable server each show their message. After a successful login the tests
 * assert the session values it wrote, such as the author id, the company and the host keys. Only
 * the server is set up before each test, and every test performs its own login through
 * AppRun.login.
 */
package eti.inTouch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private server.SoapServer server;

    @Before
    public void setUp() {
        server = AppRun.server();
    }

    /**
     * Reads the status text MainActivity shows, where the login failures are expected.
     */
    private static String message(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textMessage)).getText().toString();
    }

    @Test
    public void loginWithOneCompanyOpensWorkplace() {
        // The preferences of the user who logged in before are not carried over.
        Helper.setSession("Phone", "79160000002");
        Helper.setSession("setting.AUTO_OFF", "1");
        MainActivity main = AppRun.login("79160000001", "ivan2023");
        AppRun.next(main, workplace.class);
        // The setting seeded before login is emptied by it, and the Author and CompanyID keys come
        // from the account that logged in.
        assertEquals("", Helper.getSession("setting.AUTO_OFF"));
        assertEquals("501", Helper.getSession("Author"));
        assertEquals("1", Helper.getSession("CompanyID"));
        assertEquals("mb.alpha.example", Helper.getSession("hostapp"));
        assertEquals("http://mb.alpha.example", Helper.getSession("namespaceapp"));
        assertFalse(Helper.getSession("MyKey").isEmpty());
    }

    @Test
    public void loginKnownOnlyToBetaKeepsBetaHost() {
        // This login is found only on the second host, and both host keys in the session stay on
        // that host.
        MainActivity main = AppRun.login("79160000004", "maria2023");
        AppRun.next(main, workplace.class);
        assertEquals("504", Helper.getSession("Author"));
        assertEquals("mb.beta.example", Helper.getSession("hostapp"));
        assertEquals("beta.example", Helper.getSession("host"));
    }

    @Test
    public void loginFailuresShowTheirMessages() {
        MainActivity main = AppRun.login("79160000001", "wrong");
        assertTrue(message(main).contains(main.getString(R.string.incorrect_password)));
        // A failed login leaves Author empty, so no workplace session is started.
        assertEquals("", Helper.getSession("Author"));

        main = AppRun.login("79169999999", "any");
        assertTrue(message(main).contains(main.getString(R.string.not_registered)));

        // With the server down, a login that worked in other tests gets the no-connection message
        // and still sets no author.
        server.down(true);
        main = AppRun.login("79160000001", "ivan2023");
        assertTrue(message(main).contains(main.getString(R.string.no_connection)));
        assertEquals("", Helper.getSession("Author"));
    }

    @Test
    public void firstPasswordIsSetThenLogsOn() {
        // A login with an empty password for this account opens the new-password screen.
        activityNewPass screen = AppRun.next(AppRun.login("79160000003", ""), activityNewPass.class);
        EditText pass = screen.findViewById(R.id.txtCreatePass);
        EditText again = screen.findViewById(R.id.txtConfPass);

        pass.setText("secret1");
        // The mismatch is reported even when both entries have a valid length.
        again.setText("secret2");
        screen.onButtonNextClick(null);
        assertEquals(screen.getString(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());

        // Equal but three characters long, and the entry is rejected for its length.
        pass.setText("abc");
        again.setText("abc");
        screen.onButtonNextClick(null);
        assertEquals(screen.getString(R.string.passwords_length), ShadowToast.getTextOfLatestToast());

        pass.setText("secret1");
        again.setText("secret1");
        screen.onButtonNextClick(null);
        // Idle lets the SetUserPass request complete, and the new password is sent as Pass before
        // the workplace opens.
        AppRun.idle();
        assertEquals("secret1", server.received("SetUserPass").get(0).get("Pass"));
        AppRun.next(screen, workplace.class);
        assertEquals("503", Helper.getSession("Author"));
    }

    @Test
    public void companyChoiceOpensWorkplaceWithItsValues() {
        userCompanyList list = AppRun.next(AppRun.login("79160000002", "anna2023"), userCompanyList.class);
        ListView companies = list.findViewById(R.id.listViewCompany);
        assertEquals(2, companies.getCount());
        // Position 1 picks the second of the two companies, whose id, name and author end up in
        // the session.
        companies.performItemClick(null, 1, 1);
        AppRun.next(list, workplace.class);
        assertEquals("502", Helper.getSession("Author"));
        assertEquals("2", Helper.getSession("CompanyID"));
        assertEquals("Заря", Helper.getSession("CompanyName"));
    }
}

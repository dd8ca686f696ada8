/*
 * Submits each form end to end against local servers and checks what the app sends and stores.
 * Before each test GreenMail accepts SMTP on loopback and an SmsGateway listens on another port,
 * and system properties send GMailSender's mail to GreenMail and route plain HTTP through the
 * gateway as a proxy. Tests reach a form with NavigationTest's helpers, type with fill, press
 * submit and wait for the toast, then read gateway.requests, GreenMail's received messages and the
 * Complaint and Enquiry tables.
 */
package com.example.shreemaat;

import static com.example.shreemaat.NavigationTest.open;
import static com.example.shreemaat.NavigationTest.openForm;
import static com.example.shreemaat.NavigationTest.openProduct;
import static com.example.shreemaat.NavigationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.example.shreemaat.utils.DataHelp;
import com.example.shreemaat.utils.MyOpenHelper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.SmsGateway;

/** Each form submitted from MainActivity, with the SMS gateway stand-in and GreenMail on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SubmitTest {
    private GreenMail mail;
    private SmsGateway gateway;

    @Before
    public void startServers() throws Exception {
        // Port 0 lets the system pick a free port; the one chosen is read back below for
        // mail.smtp.port.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp"));
        mail.start();
        // Mailboxes for the two admin addresses that the expected recipient lists include.
        mail.setUser("admin@acmetech.example", "admin@acmetech.example", "YOUR_MAIL_PASSWORD");
        mail.setUser("admin@store.example", "admin@store.example", "YOUR_PASSWORD");
        gateway = new SmsGateway(0);
        // GMailSender reads these properties in its constructor, so they must be set before a form
        // creates one.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        // HttpURLConnection sends plain http requests to the proxy named by these properties, so
        // the gateway receives the app's request with its full url.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(gateway.port()));
    }

    @After
    public void stopServers() {
        mail.stop();
        gateway.stop();
    }

    /**
     * Sets values[i] into field ids[i]; values needs at least as many entries as ids.
     */
    private static void fill(Fragment form, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) form.getView().findViewById(ids[i])).setText(values[i]);
        }
    }

    private static String text(Fragment form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }

    private static final int[] COMPLAINT = {R.id.name_complaint, R.id.email_complaint, R.id.mobile_complaint,
        R.id.complaint_complaint, R.id.address_complaint};
    private static final int[] ENQUIRY = {R.id.name_enquiry, R.id.email_enquiry, R.id.mobile_enquiry,
        R.id.enquiry_enquiry};

    /** Submits the form, waits for its thank-you toast and checks what was sent and that the fields cleared. */
    private void submit(Fragment form, int[] ids, int submit, String toast, String sms, String subject,
            String... recipients) throws Exception {
        // Expects exactly one gateway request, with the typed mobile 9876543210 arriving as
        // 919876543210, then one received message per expected recipient in that order, each
        // compared by its first To address; only the first message's subject is checked.
        clickAndWait(form, submit, toast);
        assertEquals(1, gateway.requests.size());
        Map<String, String> request = gateway.requests.get(0);
        assertEquals("919876543210", request.get("mobiles"));
        assertEquals(sms, request.get("sms"));
        MimeMessage[] mails = mail.getReceivedMessages();
        assertEquals(recipients.length, mails.length);
        for (int i = 0; i < mails.length; i++) {
            assertEquals(recipients[i], mails[i].getRecipients(Message.RecipientType.TO)[0].toString());
        }
        assertEquals(subject, mails[0].getSubject());
        // A successful submit leaves every field empty and the submit button enabled again.
        for (int id : ids) {
            assertEquals("", text(form, id));
        }
        assertTrue(form.getView().findViewById(submit).isEnabled());
    }

    private static void clickAndWait(Fragment form, int submit, String toast) throws Exception {
        // Clearing old toasts stops one with the same text from an earlier submit from ending the
        // wait early.
        ShadowToast.reset();
        form.getView().findViewById(submit).performClick();
        // Polls every 50 ms for up to 20 seconds, idling the main looper each round so the
        // background send's onPostExecute can run and show its toast.
        for (long end = System.currentTimeMillis() + 20000; !toast.equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static Cursor rows(String table) {
        // Opens a new MyOpenHelper on every call; the table name is pasted straight into the SQL.
        SQLiteDatabase db = new MyOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        return db.rawQuery("SELECT * FROM " + table, null);
    }

    @Test
    public void validComplaintIsSentAndStored() throws Exception {
        Fragment form = open(start(), R.id.complaint_product);
        fill(form, COMPLAINT, "Asha", "asha@mail.example", "9876543210", "The printer jams on every page", "12 Market Road");
        // Three messages are expected, to the admin, the customer and the support address in that
        // order, and the SMS text differs from the toast.
        submit(form, COMPLAINT, R.id.submit_complaint,
                "Thanks You for posting the complaints, Our service engineer will get back to you soon",
                "Thank You for your Complaint, Our Service engineer will get back to you soon",
                "Complaint from Asha", "admin@acmetech.example", "asha@mail.example", "support@acmetech.example");
        Cursor row = rows("Complaint");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("12 Market Road", row.getString(row.getColumnIndexOrThrow("address")));
        assertEquals("The printer jams on every page", row.getString(row.getColumnIndexOrThrow("complaint")));
    }

    private static final String ENQUIRY_THANKS = "Thank You for your enquiry, Our sales person will get back to you soon";

    private static void assertEnquiryStored(String message) {
        Cursor row = rows("Enquiry");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // Enquiries store no address, so that column is SQL NULL.
        assertTrue(row.isNull(row.getColumnIndexOrThrow("address")));
        assertEquals("Ravi", row.getString(row.getColumnIndexOrThrow("name")));
        assertEquals(message, row.getString(row.getColumnIndexOrThrow("message")));
    }

    @Test
    public void validEnquiryIsSentAndStored() throws Exception {
        Fragment form = open(start(), R.id.enquiry_product);
        fill(form, ENQUIRY, "Ravi", "ravi@mail.example", "9876543210", "Price of a network switch?");
        submit(form, ENQUIRY, R.id.submit_enquiry, ENQUIRY_THANKS, ENQUIRY_THANKS,
                "Enquiry from Ravi", "admin@store.example", "ravi@mail.example", "sales@store.example");
        assertEnquiryStored("Price of a network switch?");
    }

    @Test
    public void validProductEnquiryIsSentAndStored() throws Exception {
        // Position 3 is the fourth product, whose name the form shows before anything is typed.
        Fragment form = openProduct(start(), 3);
        assertEquals("Firewall", text(form, R.id.product_name));
        fill(form, ENQUIRY, "Ravi", "ravi@mail.example", "9876543210", "Which firewall fits ten users?");
        // Unlike the plain enquiry, the SMS text here has other capitals and sales comes before
        // the customer among the recipients.
        submit(form, ENQUIRY, R.id.submit_enquiry, ENQUIRY_THANKS,
                "Thank You for your enquiry, Our Sales Person will get back to you soon",
                "Enquiry from Ravi", "admin@store.example", "sales@store.example", "ravi@mail.example");
        assertEnquiryStored("Which firewall fits ten users?");
    }

    /**
     * Five valid values in complaint field order; the enquiry forms use only the first four.
     */
    private static final String[] VALID = {"Asha", "asha@mail.example", "9876543210", "The printer jams again", "12 Market Road"};
    private static final int[] FORMS = {R.id.complaint_product, R.id.enquiry_product, R.id.products_product};

    @Test
    public void eachMistakeShowsItsToastAndNothingIsSent() throws Exception {
        MainActivity activity = start();
        // Each row holds a field index, a bad value for that field and the toast that must follow;
        // e.g. row 2 puts a nine-digit mobile into field 2.
        String[][] mistakes = {
            {"0", " ", "Please Enter Your Name Properly "},
            {"1", "asha@mail", " Enter Valid email address e.g.abc@gmail.com"},
            {"2", "987654321", "Please Enter 10 Digit Mobile Number "},
            {"3", "Too short", "Enter Your Complaint Minimum Characters Should Be 10 "},
            {"4", "", "Please Enter Your UserName Properly  "},
        };
        // the enquiry forms have the complaint's rules but for the address, their last field
        for (int tab : FORMS) {
            Fragment form = openForm(activity, tab);
            int[] ids = tab == R.id.complaint_product ? COMPLAINT : ENQUIRY;
            int submit = tab == R.id.complaint_product ? R.id.submit_complaint : R.id.submit_enquiry;
            for (String[] mistake : mistakes) {
                int field = Integer.parseInt(mistake[0]);
                // ENQUIRY has four ids, so index 4 is tried only on the complaint form.
                if (field < ids.length) {
                    // A fresh copy of VALID per row, so exactly one field is wrong each time.
                    String[] values = VALID.clone();
                    values[field] = mistake[1];
                    fill(form, ids, values);
                    clickSubmit(form, submit);
                    assertEquals(mistake[2], ShadowToast.getTextOfLatestToast());
                }
            }
            fill(form, ids, VALID);
            // With no active network the form must refuse before sending; the previous network
            // info is put back so the next form can be checked.
            ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo connected = network.getActiveNetworkInfo();
            shadowOf(network).setActiveNetworkInfo(null);
            clickSubmit(form, submit);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There is no internet connection, we can not accept your "));
            shadowOf(network).setActiveNetworkInfo(connected);
        }
        // Gives any send started in the background time to reach the servers before asserting that
        // nothing arrived.
        Thread.sleep(500);
        assertEquals(0, gateway.requests.size());
        assertEquals(0, mail.getReceivedMessages().length);
        assertEquals(0, rows("Complaint").getCount() + rows("Enquiry").getCount());
    }

    @Test
    public void failedMailKeepsTheFormAndSaysSo() throws Exception {
        MainActivity activity = start();
        // Stopping GreenMail makes every SMTP connection fail, for all three forms.
        mail.stop();
        for (int tab : FORMS) {
            Fragment form = openForm(activity, tab);
            int[] ids = tab == R.id.complaint_product ? COMPLAINT : ENQUIRY;
            int submit = tab == R.id.complaint_product ? R.id.submit_complaint : R.id.submit_enquiry;
            fill(form, ids, VALID);
            clickAndWait(form, submit, tab == R.id.complaint_product ? "Your complaint could not be sent, please try again"
                    : "Your enquiry could not be sent, please try again");
            // ids[3] is the complaint or enquiry text, which must survive the failure.
            assertEquals("The printer jams again", text(form, ids[3]));
            assertTrue(form.getView().findViewById(submit).isEnabled());
        }
    }

    @Test
    public void turningTheScreenWhileMailIsSentKeepsTheApp() throws Exception {
        List<Runnable> waiting = new ArrayList<>();
        // Background tasks are only queued in waiting, so each send is still pending when the
        // activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        for (int tab : FORMS) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            Fragment form = openForm(controller.get(), tab);
            int[] ids = tab == R.id.complaint_product ? COMPLAINT : ENQUIRY;
            fill(form, ids, VALID);
            form.getView().findViewById(tab == R.id.complaint_product ? R.id.submit_complaint : R.id.submit_enquiry).performClick();
            // Recreates the activity as on a rotation, so the queued send finishes after its
            // fragment's activity is gone.
            controller.recreate();
            // Runs the queued sends on this thread; the idle below then delivers their results on
            // the main thread.
            for (Runnable task : waiting) {
                task.run();
            }
            waiting.clear();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three forms times three recipients each gives nine messages.
        assertEquals(9, mail.getReceivedMessages().length);
    }

    /**
     * For submits that end on the main thread, such as a validation toast; real sends use
     * clickAndWait.
     */
    private static void clickSubmit(Fragment form, int submit) {
        form.getView().findViewById(submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void upgradeFromVersionOneRebuildsTheTables() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds a version 1 database named Shree whose Complaint table has only a name column and
        // one row.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Shree"), null);
        old.execSQL("CREATE TABLE Complaint(name TEXT)");
        old.execSQL("INSERT INTO Complaint VALUES('old')");
        old.setVersion(1);
        old.close();
        // The insert opens the database through the app's helper, which must rebuild the tables:
        // only the new row is left and Enquiry exists, empty.
        new DataHelp(context).complaintInsert("Asha", null, "asha@mail.example", "9876543210", "It is broken again");
        Cursor row = rows("Complaint");
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Asha", row.getString(0));
        assertEquals(0, rows("Enquiry").getCount());
    }
}

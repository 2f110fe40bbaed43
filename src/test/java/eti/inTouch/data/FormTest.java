/*
 * Drives the question-form screens under Robolectric, each test starting from a logged-in,
 * downloaded session at one point with one action company already chosen. Tests move from screen
 * to screen by tapping list rows by their text and taking the activity that tap started. They then
 * check the session keys a screen set, the ArtReports rows it wrote and the SOAP calls that a send
 * delivered to the test server. Screens share state only through Helper session values, so a test
 * that builds a screen directly first seeds the keys that screen reads. The answers covered are
 * option lists, text dialogs, audio, photos and a stopwatch, together with the answered filters
 * and search.
 */
package eti.inTouch.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

// The form screens: action, promo, questionAction, artReportEx, actionCategoryQuestion, artReportMagnit, Stopwatch.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormTest {
    /**
     * The server from AppRun.server(); received(method) gives the named parameters of each call of
     * that method in order, so get(0) is the first such call a send delivered.
     */
    private server.SoapServer server;

    // Logged in and downloaded, at point 1001 with company "Весна" chosen, as pointMenu leaves it.
    @Before
    public void setUp() {
        // Created before login and refresh, which run against it, so its received lists start with
        // this test's calls.
        server = AppRun.server();
        AppRun.login("79160000001", "ivan2023");
        AppRun.refresh();
        // These keys are the state the point menu would leave behind; single tests overwrite some
        // of them before building a screen.
        Helper.setSession("workplace.PointID", "1001");
        Helper.setSession("workplace.NetworkID", "1");
        Helper.setSession("workplace.FormatID", "1");
        Helper.setSession("pointMenu.isPromo", "0");
        Helper.setSession("actionCompany.ActionCompanyID", "1");
        Helper.setSession("actionCompany.ActionCompanyName", "Весна");
    }

    @Test
    public void questionFormOpensTheFormsQuestions() {
        // Built directly rather than reached through the point menu, since setUp already holds
        // every key the company list needs.
        actionCompany companies = Robolectric.buildActivity(actionCompany.class).setup().get();
        AppRun.tap(companies, R.id.lvActionCompany, "Весна");
        action forms = AppRun.next(companies, action.class);
        AppRun.tap(forms, R.id.lvAction, "Анкета магазина");
        question questions = AppRun.next(forms, question.class);
        // ArtID -1 is what the form path leaves when no product is chosen; tapping a product
        // instead sets its id, as 103 in the combo test.
        assertEquals("-1", Helper.getSession("artReport.ArtID"));
        assertEquals("1", Helper.getSession("action.ActionID"));
        assertEquals("Да", Helper.getSession("action.IsActionRequired"));
        assertEquals(10, ((ListView) questions.findViewById(R.id.lvQuestion)).getCount());
    }

    @Test
    public void formKindsOpenTheirScreens() {
        action forms = Robolectric.buildActivity(action.class).setup().get();
        // Six forms belong to the chosen company, and the taps below reuse this one list screen.
        assertEquals(6, ((ListView) forms.findViewById(R.id.lvAction)).getCount());
        AppRun.tap(forms, R.id.lvAction, "Аудит полки"); // three questions
        assertOpened(forms, artReport.class);
        // Session settings persist across taps, so each setSession from here on changes how every
        // later tap routes; the order of these steps is what makes each assertion hold.
        Helper.setSession("settingOneQuestionInterface", "1");
        // With the one-question interface on, a form with a single question opens artReportEx and
        // records that question's id (17) for the product screen.
        AppRun.tap(forms, R.id.lvAction, "Анкета по SKU"); // one question
        assertOpened(forms, artReportEx.class);
        assertEquals("17", Helper.getSession("action.OneQuestionID"));
        AppRun.tap(forms, R.id.lvAction, "Комбинированная анкета");
        assertOpened(forms, questionAction.class);
        // Setting artReport.Magic to Brand sends the same shelf-audit form to artBrand instead of
        // artReport.
        Helper.setSession("artReport.Magic", "Brand");
        AppRun.tap(forms, R.id.lvAction, "Аудит полки");
        assertOpened(forms, artBrand.class);
        AppRun.tap(forms, R.id.lvAction, "Анкета по брендам");
        assertOpened(forms, artReportBrand.class);
        AppRun.tap(forms, R.id.lvAction, "Анкета по категориям");
        assertOpened(forms, artReportCategory.class);
        // The category interface turns the category form into actionCategory, and the form id
        // becomes -2, the same ActionID later found on category answers.
        Helper.setSession("settingCategoryInterface", "1");
        AppRun.tap(forms, R.id.lvAction, "Анкета по категориям");
        assertOpened(forms, actionCategory.class);
        assertEquals("-2", Helper.getSession("action.ActionID"));
    }

    @Test
    public void promoOpensItsQuestions() {
        // With isPromo set to 1, the same company tap opens the promo list instead of the form
        // list.
        Helper.setSession("pointMenu.isPromo", "1");
        actionCompany companies = Robolectric.buildActivity(actionCompany.class).setup().get();
        AppRun.tap(companies, R.id.lvActionCompany, "Весна");
        promo promos = AppRun.next(companies, promo.class);
        assertEquals(1, ((ListView) promos.findViewById(R.id.lvPromo)).getCount());
        AppRun.tap(promos, R.id.lvPromo, "Скидка 20% на молоко Бурёнка");
        questionPromo questions = AppRun.next(promos, questionPromo.class);
        // Picking the promo stores its action id 4 and brand 31, and ArtID -1 since no product is
        // chosen yet.
        assertEquals("4", Helper.getSession("action.ActionID"));
        assertEquals("31", Helper.getSession("action.BrandID"));
        assertEquals("-1", Helper.getSession("artReport.ArtID"));
        assertEquals(3, ((ListView) questions.findViewById(R.id.lvQuestionPromo)).getCount()); // a question and two SKUs
        // The list query is called again directly so that it reads the new settings; with SKUs
        // required, one answer enough and nothing answered, it sets SKURequired to 1.
        Helper.setSession("settingSKURequired", "1");
        Helper.setSession("action.IsActionRequired", "One");
        dbHelper.getQuestionPromoList(questions);
        assertEquals("1", Helper.getSession("SKURequired"));
    }

    @Test
    public void productAnswerLandsAndReachesTheServer() {
        // Needed before the form tap, since only with it does the single-question form open the
        // product list.
        Helper.setSession("settingOneQuestionInterface", "1");
        action forms = Robolectric.buildActivity(action.class).setup().get();
        AppRun.tap(forms, R.id.lvAction, "Анкета по SKU");
        artReportEx products = AppRun.next(forms, artReportEx.class);
        // Three products are listed; the search below narrows them to two.
        assertEquals(3, ((ListView) products.findViewById(R.id.lvArtReportEx)).getCount());
        AppRun.tap(products, R.id.lvArtReportEx, "Молоко Луговое 2,5% 1 л");
        question questions = AppRun.next(products, question.class);
        AppRun.tap(questions, R.id.lvQuestion, "Наличие SKU");
        option options = AppRun.next(questions, option.class);
        AppRun.tap(options, R.id.lvOption, "Да");
        // Choosing an option closes the option screen once the answer is stored.
        assertTrue(options.isFinishing());

        // The row's fields are joined with '|' in one string: ActionID -1, product 103, question
        // 17 and the chosen option.
        assertEquals("-1|103|17|Да", AppRun.row("select ActionID || '|' || ArtID || '|' || QuestionID || '|' || Answer from ArtReports"));
        // AppRun.send pushes the queued rows, and SetArt carries the product id as Art and the
        // option text as Answer.
        AppRun.send();
        Map<String, String> sent = server.received("SetArt").get(0);
        assertEquals("103", sent.get("Art"));
        assertEquals("Да", sent.get("Answer"));

        // Only the answered product is left under the answered filter.
        shadowOf(products).clickMenuItem(R.id.action_answer);
        assertEquals(1, ((ListView) products.findViewById(R.id.lvArtReportEx)).getCount());
        // A search keeps to the company's own products: the competitor's milk stays out.
        shadowOf(products).clickMenuItem(R.id.action_answer_def);
        products.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "молоко"));
        assertEquals(2, ((ListView) products.findViewById(R.id.lvArtReportEx)).getCount());
    }

    @Test
    public void audioAnswerIsRecordedAndQueuedWithItsSound() throws Exception {
        // Device setup and the RECORD_AUDIO grant let the Record screen start its recorder.
        AppRun.device();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Helper.setSession("action.ActionID", "1");
        Helper.setSession("artReport.ArtID", "-1");
        question questions = Robolectric.buildActivity(question.class).setup().get();
        AppRun.tap(questions, R.id.lvQuestion, "Аудиокомментарий");
        // The intent the question screen started Record with is kept so Record can be built twice
        // with the same extras.
        Intent opened = AppRun.next(questions, Record.class).getIntent();

        // Leaving the screen while recording lets go of the recorder.
        ActivityController<Record> left = Robolectric.buildActivity(Record.class, opened).setup();
        // A null view is passed because the click handler is called directly, not through a
        // button.
        left.get().clickRecord(null);
        // The recorder is taken before destroy so that its shadow state can still be read
        // afterwards.
        MediaRecorder recorder = left.get().mediaRecorder;
        left.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());

        // A second, fresh Record from the same intent does the full record, stop and finish run.
        Record record = Robolectric.buildActivity(Record.class, opened).setup().get();
        record.clickRecord(null);
        // The microphone's sound, which the recorder stand-in doesn't write.
        Files.write(new File(shadowOf(record.mediaRecorder).getOutputPath()).toPath(), new byte[]{1, 2, 3});
        // Stop and then finish, in this order, store the answer and close the recording.
        record.clickStop(null);
        record.onFinish(null);
        // The stored answer is the fixed text for an audio answer under question 8, not the file
        // name.
        assertEquals("8|Аудиозапись", AppRun.row("select QuestionID || '|' || Answer from ArtReports"));
        AppRun.send();
        assertEquals("8", server.received("SetArt").get(0).get("Question"));
        // Equal GUIDs tie the SetArt answer to the UploadSound call that sent its file.
        assertEquals(server.received("SetArt").get(0).get("GUID"), server.received("UploadSound").get(0).get("GUID"));
    }

    @Test
    public void comboFormAnswersItsQuestionsAndProducts() {
        action forms = Robolectric.buildActivity(action.class).setup().get();
        AppRun.tap(forms, R.id.lvAction, "Комбинированная анкета");
        questionAction questions = AppRun.next(forms, questionAction.class);
        ListView list = questions.findViewById(R.id.lvQuestionAction);
        assertEquals(3, list.getCount()); // its question and its two products
        // Required SKUs with one answer enough: nothing is answered yet, so SKUs stay owed.
        Helper.setSession("settingSKURequired", "1");
        Helper.setSession("action.IsActionRequired", "One");
        dbHelper.getQuestionActionList(questions);
        assertEquals("1", Helper.getSession("SKURequired"));
        // Cleared again so that the SKU check plays no part in the answers and filters below.
        Helper.setSession("settingSKURequired", "");

        // A text question opens an AlertDialog; filling item_answer and pressing the positive
        // button saves, and idle runs the work the save posted.
        AppRun.tap(questions, R.id.lvQuestionAction, "Общее впечатление");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.item_answer)).setText("Хорошее");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // The combo form stores its own question under ActionID 3 with ArtID -1, question 14.
        assertEquals("3|-1|14|Хорошее", AppRun.row("select ActionID || '|' || ArtID || '|' || QuestionID || '|' || Answer from ArtReports"));
        AppRun.send();
        assertEquals("14", server.received("SetArt").get(0).get("Question"));

        // The answered filter leaves only the answered question, and the unanswered filter leaves
        // the two products.
        shadowOf(questions).clickMenuItem(R.id.action_answer);
        assertEquals("Общее впечатление", name(list, 0));
        assertEquals(1, list.getCount());
        shadowOf(questions).clickMenuItem(R.id.action_no_answer);
        assertEquals(2, list.getCount());

        // A product row opens the question screen for that product, with ArtID 103.
        AppRun.tap(questions, R.id.lvQuestionAction, "Молоко Луговое 2,5% 1 л");
        AppRun.next(questions, question.class);
        assertEquals("103", Helper.getSession("artReport.ArtID"));
    }

    @Test
    public void categoryAndBrandAnswersAreStoredUnderTheirForms() {
        Helper.setSession("settingCategoryInterface", "1");
        action forms = Robolectric.buildActivity(action.class).setup().get();
        AppRun.tap(forms, R.id.lvAction, "Анкета по категориям");
        actionCategory categories = AppRun.next(forms, actionCategory.class);
        // Choosing the category stores it for the question screen, whose rows mix the category,
        // brand and product questions with a photo-report row.
        AppRun.tap(categories, R.id.lvActionCategory, "Молоко");
        actionCategoryQuestion questions = AppRun.next(categories, actionCategoryQuestion.class);
        // Two category questions, one brand question a brand, three products, the photo reports.
        assertEquals(9, ((ListView) questions.findViewById(R.id.lvActionCategoryQuestion)).getCount());

        AppRun.tap(questions, R.id.lvActionCategoryQuestion, "Доля полки, %");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.item_answer)).setText("40");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // A category answer is stored with ActionID -2 and the category id 11 as ArtID, here
        // question 18 with the answer 40.
        assertEquals("-2|11|18|40", AppRun.row("select ActionID || '|' || ArtID || '|' || QuestionID || '|' || Answer from ArtReports"));

        // The brand question row is named by the question text and the brand, joined with " - ".
        AppRun.tap(questions, R.id.lvActionCategoryQuestion, "Бренд представлен? - Луговое");
        option options = AppRun.next(questions, option.class);
        AppRun.tap(options, R.id.lvOption, "Да");
        // A brand answer goes under ActionID -3 with the brand id 32 as ArtID; the where clause
        // picks it from the two rows now stored.
        assertEquals("-3|32|19|Да", AppRun.row("select ActionID || '|' || ArtID || '|' || QuestionID || '|' || Answer from ArtReports where QuestionID = 19"));

        AppRun.send();
        // Both stored answers are sent as separate SetArt calls, the category answer first.
        assertEquals(2, server.received("SetArt").size());
        assertEquals("-2", server.received("SetArt").get(0).get("Action"));

        // A product row switches the session to ActionID -1 with the product id 104 before the
        // question screen opens.
        AppRun.tap(questions, R.id.lvActionCategoryQuestion, "МОЛОКО СОСЕДСКОЕ 3,2% 1 Л");
        AppRun.next(questions, question.class);
        assertEquals("-1|104", Helper.getSession("action.ActionID") + "|" + Helper.getSession("artReport.ArtID"));
        AppRun.tap(questions, R.id.lvActionCategoryQuestion, "Фотоотчёты");
        AppRun.next(questions, photoBrand.class);
        // The photo-report row opens photoBrand for company 1.
        assertEquals("1", Helper.getSession("photoCompany.PhotoCompanyID"));
    }

    @Test
    public void categoryPhotoAnswerIsSentWithThePhoto() throws Exception {
        AppRun.device();
        // The category is seeded directly, since this test builds the category question screen
        // without the category list.
        Helper.setSession("actionCategory.ActionCategoryID", "11");
        Helper.setSession("actionCategory.ActionCategoryName", "Молоко");

        actionCategoryQuestion questions = Robolectric.buildActivity(actionCategoryQuestion.class).setup().get();
        AppRun.tap(questions, R.id.lvActionCategoryQuestion, "Фото полки");
        // AppRun.cameraApp answers the pending camera request with RESULT_OK, after which the
        // photo description screen opens.
        AppRun.cameraApp(questions, Activity.RESULT_OK);
        photo describe = AppRun.next(questions, photo.class);
        ((EditText) describe.findViewById(R.id.item_CompanyDescription)).setText("Полка молока");
        shadowOf(describe).clickMenuItem(R.id.action_ok);
        // Saving the description returns to the category question screen; idle lets the storing
        // finish before the query.
        AppRun.next(describe, actionCategoryQuestion.class);
        AppRun.idle();

        // The photo answer is kept under the category form (-2) and category 11, with the
        // description as its answer.
        assertEquals("-2|11|Полка молока", AppRun.row("select ActionID || '|' || ArtID || '|' || Answer from ArtReports"));
        AppRun.send();
        assertEquals("Полка молока", server.received("SetArt").get(0).get("Answer"));
        // Matching GUIDs link the answer's SetArt call to the UploadPhoto call of its picture.
        assertEquals(server.received("SetArt").get(0).get("GUID"), server.received("UploadPhoto").get(0).get("GUID"));
    }

    @Test
    public void magnitReportAnswersFiltersAndSearches() {
        magnitCompany companies = Robolectric.buildActivity(magnitCompany.class).setup().get();
        AppRun.tap(companies, R.id.lvMagnitCompany, "Весна");
        artReportMagnit products = AppRun.next(companies, artReportMagnit.class);
        ListView list = products.findViewById(R.id.lvArtReportMagnit);
        // Two products are listed for the company chosen on magnitCompany.
        assertEquals(2, list.getCount());
        AppRun.tap(products, R.id.lvArtReportMagnit, "Кефир Бурёнка 2,5% 0,9 л");
        // The product tap sets ArtID 102 before the question screen is taken.
        assertEquals("102", Helper.getSession("artReport.ArtID"));
        question questions = AppRun.next(products, question.class);
        AppRun.tap(questions, R.id.lvQuestion, "Товар на полке?");
        AppRun.tap(AppRun.next(questions, option.class), R.id.lvOption, "Нет");

        shadowOf(products).clickMenuItem(R.id.action_answer);
        // The answered filter is kept in the session as YES, and only the one answered product
        // remains.
        assertEquals("YES", Helper.getSession("artReportMagnit.answered"));
        assertEquals(1, list.getCount());
        shadowOf(products).clickMenuItem(R.id.action_no_answer);
        // Under the unanswered filter, the first row is the other product.
        assertEquals("Молоко Бурёнка 3,2% 1 л", name(list, 0));
        shadowOf(products).clickMenuItem(R.id.action_answer_def);
        // With the default filter back, the search for kefir matches one product.
        products.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "кефир"));
        assertEquals(1, list.getCount());
    }

    @Test
    public void stopwatchRunsAcrossVisitsAndSavesItsTime() {
        Helper.setSession("action.ActionID", "1");
        Helper.setSession("artReport.ArtID", "-1");
        question questions = Robolectric.buildActivity(question.class).setup().get();
        AppRun.tap(questions, R.id.lvQuestion, "Время выкладки");
        Stopwatch stopwatch = AppRun.next(questions, Stopwatch.class);
        stopwatch.findViewById(R.id.btnStart).performClick();
        // Start stores the question id 10 in the session, and Back leaves without finishing, so
        // the run stays open for the next visit.
        assertEquals("10", Helper.getSession("chronometer.QuestionID"));
        stopwatch.onBackPressed();

        // Back on the screen the run is still going; paused (at 1:05 here), resumed and done.
        AppRun.tap(questions, R.id.lvQuestion, "Время выкладки");
        stopwatch = AppRun.next(questions, Stopwatch.class);
        Button start = stopwatch.findViewById(R.id.btnStart);
        // The start button reads "Пауза" while a run is open, which shows that the second visit
        // picked up the first one's run.
        assertEquals("Пауза", start.getText().toString());
        start.performClick();
        assertEquals("Продолжить", start.getText().toString());
        assertFalse(Helper.getSession("chronometer.PauseOffset").isEmpty());
        // The pause offset is set to 65000 ms so that the saved time is known: 65000 ms is 65 s,
        // shown as 0:01:05.
        Helper.setSession("chronometer.PauseOffset", "65000");
        start.performClick();
        // Finish after resuming stores the time as the answer to question 10.
        stopwatch.findViewById(R.id.btnFinish).performClick();

        assertEquals("10|0:01:05", AppRun.row("select QuestionID || '|' || Answer from ArtReports"));
        // Both keys concatenated to "" shows that finish cleared the question id and the start
        // time.
        assertEquals("", Helper.getSession("chronometer.QuestionID") + Helper.getSession("chronometer.StartTime"));
        AppRun.send();
        assertEquals("0:01:05", server.received("SetArt").get(0).get("Answer"));
    }

    /**
     * getNextStartedActivity takes intents off the started queue one at a time, so successive
     * calls each check the screen that the latest tap opened.
     */
    private static void assertOpened(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * List items are Cursor rows, and the Name column is read from the row at the given position;
     * getColumnIndexOrThrow fails if the column is missing.
     */
    private static String name(ListView list, int position) {
        Cursor cursor = (Cursor) list.getItemAtPosition(position);
        return cursor.getString(cursor.getColumnIndexOrThrow("Name"));
    }
}

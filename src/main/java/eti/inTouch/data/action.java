package eti.inTouch.data;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Forms of the chosen company at the point. A row stores its action in the session and opens the
 * screen its Magic names: questions, the product report, or the category or brand questions.
 */
public class action extends AppCompatActivity {
    private ListView lvAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(Html.fromHtml(Helper.getSession("actionCompany.ActionCompanyName")));
        ab.setSubtitle(getString(R.string.forms));
        lvAction = findViewById(R.id.lvAction);
        lvAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) lvAction.getItemAtPosition(position);
                setAction(cursor);
                Class<?> next;
                switch (cursor.getString(cursor.getColumnIndexOrThrow("Magic"))) {
                    case "QUESTION":
                        // Questions of the form itself, not of a product.
                        Helper.setSession("artReport.ArtID", "-1");
                        Helper.setSession("artReport.ArtName", "");
                        next = question.class;
                        break;
                    case "BRAND":
                        next = artReportBrand.class;
                        break;
                    case "CATEGORY":
                        next = Helper.getSession("settingCategoryInterface").equals("1") ? actionCategory.class : artReportCategory.class;
                        break;
                    default:
                        // ART: the product report, as actionCategory and stockCompany open it;
                        // COMBO: questionAction, the form's own questions and its products.
                        // getQuestionCount must run before OneQuestionID is read.
                        Helper.setSession("artCategory.CategoryID", "-1");
                        Helper.setSession("artBrand.BrandID", "-1");
                        dbHelper.getQuestionCount(action.this);
                        next = artReport.class;
                        if (!Helper.getSession("action.OneQuestionID").equals("-2")) next = artReportEx.class;
                        if (Helper.getSession("artReport.Magic").equals("Category")) next = artCategory.class;
                        if (Helper.getSession("artReport.Magic").equals("Brand")) next = artBrand.class;
                        if (cursor.getString(cursor.getColumnIndexOrThrow("Magic")).equals("COMBO")) {
                            Helper.setSession("artReport.ArtID", "-1");
                            next = questionAction.class;
                        }
                        break;
                }
                startActivity(new Intent(action.this, next));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        dbHelper.getAction(this, true);
    }

    /**
     * Stores the tapped form (or promo) under the action.* keys that the answer screens read.
     */
    static void setAction(Cursor cursor) {
        Helper.setSession("action.ActionID", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        Helper.setSession("action.ActionName", cursor.getString(cursor.getColumnIndexOrThrow("Name")));
        Helper.setSession("action.IsActionRequired", cursor.getString(cursor.getColumnIndexOrThrow("IsActionRequired")));
        Helper.setSession("action.BrandID", cursor.getString(cursor.getColumnIndexOrThrow("BrandID")));
        Helper.setSession("action.IsComp", cursor.getString(cursor.getColumnIndexOrThrow("IsComp")));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Answers made in the child screens change the done marks.
        dbHelper.getAction(this, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

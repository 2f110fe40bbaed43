/*
 * Lists the promo actions of the chosen company and lets the user open one. onCreate titles the
 * bar with the company name from the session, sets the row click, then loads the list through
 * dbHelper.getPromo. A tap hands the row's cursor to action.setAction, resets the session's
 * artReport.ArtID to "-1" and opens questionPromo. The list is loaded again whenever the screen
 * comes back into view.
 */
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
 * Promo actions of the chosen company at the point; a row opens its promo questions.
 */
public class promo extends AppCompatActivity {
    private ListView lvPromo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find lvPromo.
        setContentView(R.layout.activity_promo);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        // The name is kept as HTML in the session, so it is rendered rather than shown as raw
        // markup.
        ab.setTitle(Html.fromHtml(Helper.getSession("actionCompany.ActionCompanyName")));
        ab.setSubtitle(getString(R.string.promos));
        lvPromo = findViewById(R.id.lvPromo);
        lvPromo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is a Cursor already moved to the tapped row, so
                // action.setAction reads that row directly.
                Cursor cursor = (Cursor) lvPromo.getItemAtPosition(position);
                action.setAction(cursor);
                // questionPromo's first load already reads the art for its slave questions.
                Helper.setSession("artReport.ArtID", "-1");
                startActivity(new Intent(promo.this, questionPromo.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        // The load runs after the click listener is in place.
        dbHelper.getPromo(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Answers and promo photos made meanwhile change the done marks.
        dbHelper.getPromo(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides right, the reverse of the left slide used to open the questions.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

/*
 * Shows the SKU statistics screen: it sets the action bar title, picks a subtitle from session
 * values, then passes itself to dbHelper.getArtReportStat to fill the layout.
 */
package eti.inTouch.data;

import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class artReportStat extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_report_stat);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getString(R.string.stat_sku));
        // The subtitle falls back from category name to brand name to action company name, and the
        // first non-empty one wins. For example, an empty category with a brand set shows the
        // brand.
        if (!Helper.getSession("artCategory.CategoryName").equals(""))
        { ab.setSubtitle(Html.fromHtml(Helper.getSession("artCategory.CategoryName"))); }
        else {
            if (!Helper.getSession("artBrand.BrandName").equals(""))
            { ab.setSubtitle(Html.fromHtml(Helper.getSession("artBrand.BrandName"))); }
            else
            ab.setSubtitle(Html.fromHtml(Helper.getSession("actionCompany.ActionCompanyName")));
        }

        dbHelper.getArtReportStat(artReportStat.this);

    }
}

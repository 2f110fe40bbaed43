/*
 * Shows the catalog companies and, on a pick, records the company in session keys and opens the
 * catalog view chosen by the presentation mode. The list is loaded by
 * dbHelper.getCatalogCompanyList on create and again on restart. A pick saves the company ID, name
 * and format and clears any earlier article, brand and category choice. It then starts the
 * articles, brands or categories screen.
 */
package eti.inTouch.data;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Catalog Companies Activity.
 */
public class catalogCompanies extends AppCompatActivity {

    // View Objects
    private ListView lvCatalogCompanies;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_companies);

        // Getting ActionBar link
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.title_activity_user_company_list));
        actionBar.setSubtitle(getString(R.string.catalog));

        // Getting ListView link
        lvCatalogCompanies = (ListView) findViewById(R.id.lvCatalogCompanies);

        // ListView item selection listener
        lvCatalogCompanies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // Each list item is a cursor row that must have _id and Name columns.
                Cursor catalogCompany = (Cursor) lvCatalogCompanies.getItemAtPosition(position);

                Helper.setSession("catalog.CompanyID", catalogCompany.getString(
                        catalogCompany.getColumnIndexOrThrow("_id")));
                Helper.setSession("catalog.CompanyName", catalogCompany.getString(
                        catalogCompany.getColumnIndexOrThrow("Name")));
                // catalogArtInfo matches the company and its format at the point under these keys
                Helper.setSession("actionCompany.ActionCompanyID", Helper.getSession("catalog.CompanyID"));
                // The company format is looked up by the company ID saved just above, so the
                // catalog.CompanyID line must run first.
                Helper.setSession("actionCompany.CompanyFormatID", dbHelper.getCompanyFormat(catalogCompanies.this, Helper.getSession("catalog.CompanyID")));
                Helper.setSession("catalog.CompanyFormatID", Helper.getSession("actionCompany.CompanyFormatID"));
                // Clearing these keeps choices made for a previous company from carrying over to
                // the new one.
                Helper.setSession("catalog.artID","");
                Helper.setSession("catalog.brandID","");
                Helper.setSession("catalog.categoryID", "");

                if (Helper.getSession("catalog.presentation").equals("")) {
                    // Устанавливаем вид первоначального отображения каталога
                    Helper.setSession("catalog.presentation", "1");
                }

                // The mode is a session string: 1 opens articles, 2 brands, 3 categories, and any
                // other number opens nothing. For example, after choosing sort by brand on the
                // categories screen the mode is 2, so the next pick here opens the brands screen.
                switch (Integer.valueOf(Helper.getSession("catalog.presentation"))) {
                    case 1:
                        startActivity(new Intent(catalogCompanies.this, catalogArts.class));
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;

                    case 2:
                        startActivity(new Intent(catalogCompanies.this, catalogBrands.class));
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;

                    case 3:
                        startActivity(new Intent(catalogCompanies.this, catalogCategories.class));
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        break;

                    default:
                        break;
                }
            }
        });

        // Составление запроса SELECT
        dbHelper.getCatalogCompanyList(this, true);
    }
    /**
     * Reloads the company list when the user comes back from a catalog screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Составление запроса SELECT
        dbHelper.getCatalogCompanyList(this, true);
    }
}

package eti.inTouch.data;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Menu of the point chosen in workplace: the visit, photos, forms, promos, tasks, notes,
 * standards, catalog and the point's attributes. It takes everything from the session, so any
 * screen may start it again.
 */
public class pointMenu extends AppCompatActivity {

    static ProgressDialog progress;
    private String magic = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_menu);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.visit);
        actionBar.setSubtitle(Helper.getSession("workplace.Address"));

        try {
            //reload point menu from assets and set localized names
            JSONArray menu = new JSONObject(Helper.loadJSONFromAsset("pointmenu.json")).getJSONArray("data");
            dbHelper.setCashJSON("PointMenu", menu, this);

            int[][] names = {{30, R.string.tasks}, {40, R.string.photoreports}, {50, R.string.forms},
                    {51, R.string.stock_forms}, {60, R.string.promos}, {70, R.string.notes}, {80, R.string.standarts},
                    {81, R.string.catalog}, {100, R.string.coordinates_store}, {110, R.string.view_visits}};
            SQLiteDatabase db = new dbHelper(this).getWritableDatabase();
            for (int[] name : names) {
                db.execSQL("update PointMenu set Name = ? where _id = ?", new Object[]{getString(name[1]), name[0]});
            }
        } catch (Exception e) {
            SetLog.write("Error read pointmenu.json to create PointMenu", e.getMessage());
        }

        // A visit open at this point offers its finish instead of a start
        if (Helper.getSession("VisitPointID").equals(Helper.getSession("workplace.PointID"))) {
            dbHelper.execSQL("update PointMenu set IsHidden = 1 where _id = 10");
            dbHelper.execSQL("update PointMenu set IsHidden = 0 where _id = 20");
        }
        // getMenuVisit builds the open visit's text again only while this is not YES
        Helper.setSession("pointMenu.Finish", "");

        ListView lvPointMenu = findViewById(R.id.lvPointMenu);
        lvPointMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem((int) id);
            }
        });

        // Only the fixed row 0 of the attributes opens something: the point on the map
        ListView lvPointAttribute = findViewById(R.id.lvPointAttribute);
        lvPointAttribute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == 0) {
                    openItem(100);
                }
            }
        });

        dbHelper.getMenuVisit(this);
        dbHelper.getPointAttribute(this);

        // The visit photo is still owed: it is taken before anything else
        if (Helper.getSession("photoPointDebt").equals("TRUE")) {
            Intent intent = new Intent(this, Helper.getSession("setting.NEW_CAMERA").equals("1") ? photoPoint2.class : photoPoint.class);
            intent.putExtra("Magic", Helper.getSession("visit.StartPhotoMagic"));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dbHelper.getMenuVisit(this);
        // What was recorded meanwhile goes out by itself unless auto-send is off.
        if (!Helper.getSession("setting.AUTO_OFF").equals("1")) startService(new Intent(this, ServiceSend.class));
    }

    private void openItem(int id) {
        switch (id) {
            case 10:
                if (!Helper.checkSettings(this)) {
                    return;
                }
                Helper.setSession("workplace.Visit_GUID", UUID.randomUUID().toString());
                // geoHelper undoes this when the visit can't start
                dbHelper.execSQL("update PointMenu set IsHidden = 1 where _id = 10");
                dbHelper.execSQL("update PointMenu set IsHidden = 0 where _id = 20");
                startGeo("VISIT_START");
                break;
            case 20:
                finishVisit();
                break;
            case 30:
                open(new Intent(this, Task.class));
                break;
            case 40:
                openPhotoReport();
                break;
            case 44:
                // photoPlace binds the camera without asking for it
                if (Helper.checkCameraPermission(this)) {
                    startActivityForResult(new Intent(this, photoPlace.class), 44);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
                break;
            case 50:
                openAction("0");
                break;
            case 51:
                open(new Intent(this, stockCompany.class));
                break;
            case 52:
                open(new Intent(this, magnitCompany.class));
                break;
            case 60:
                openAction("1");
                break;
            case 70:
                open(new Intent(this, note.class));
                break;
            case 80:
                openStandart();
                break;
            case 81:
                open(new Intent(this, catalogCompanies.class));
                break;
            case 100:
                Intent intent = new Intent(this, visit_map.class);
                intent.putExtra("Lat", Double.parseDouble(Helper.getSession("workplace.Lat")));
                intent.putExtra("Lon", Double.parseDouble(Helper.getSession("workplace.Lon")));
                intent.putExtra("Magic", "POINT");
                open(intent);
                break;
            case 110:
                open(new Intent(this, slaveVisits.class));
                break;
            default:
                break;
        }
    }

    private void open(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    // The progress is shown before geoHelper, which may finish and dismiss it at once
    private void startGeo(String geoMagic) {
        magic = geoMagic;
        progress = ServerConnection.startProgress(this, getString(R.string.visit_determining_coordinates));
        progress.show();
        new geoHelper(this, true, magic);
        dbHelper.getMenuVisit(this);
    }

    private void finishVisit() {
        if (Helper.getSession("settingVisitTaskComplete").equals("1") && !Helper.getSession("TaskNoComplete").equals("0")) {
            Toast.makeText(this, R.string.visit_tasks_not_complete, Toast.LENGTH_LONG).show();
            return;
        }
        if (Helper.getSession("settingVisitPhotoExists").equals("1") && Helper.getSession("PhotoReportCount").equals("0")) {
            Toast.makeText(this, R.string.visit_no_photo, Toast.LENGTH_LONG).show();
            return;
        }
        // Categories marked * need a photo where the photo report goes by categories
        if (Helper.getSession("settingPhotoCategory").equals("1") && dbHelper.testPhotoCategory(this).startsWith("-1")) {
            Toast.makeText(this, R.string.need_photo_in_category, Toast.LENGTH_LONG).show();
            return;
        }
        startGeo("VISIT_FINISH");
    }

    // The answer of the company lists: "-1~ " none, "0~ " several (their list opens), or the single
    // company's fields, which the caller stores as that list's click would
    private String[] single(String answer, int none, Class<?> list) {
        String[] company = answer.split("~");
        if (company[0].equals("-1")) {
            Toast.makeText(this, none, Toast.LENGTH_SHORT).show();
        } else if (company[0].equals("0")) {
            open(new Intent(this, list));
        } else {
            return company;
        }
        return null;
    }

    private void openPhotoReport() {
        // the brands of every category: only actionCategoryQuestion narrows them to one
        Helper.setSession("actionCategory.ActionCategoryID", "-1");
        String[] company = single(dbHelper.getPhotoCompany(this), R.string.empty_list, photoCompany.class);
        if (company != null) {
            Helper.setSession("photoCompany.PhotoCompanyID", company[0]);
            Helper.setSession("photoCompany.PhotoCompanyName", company[1]);
            // photoCategory comes first where the photo report goes by categories
            open(new Intent(this, Helper.getSession("settingPhotoCategory").equals("1") ? photoCategory.class : photoBrand.class));
        }
    }

    private void openAction(String isPromo) {
        Helper.setSession("pointMenu.isPromo", isPromo);
        String[] company = single(dbHelper.getActionCompany(this, false),
                isPromo.equals("1") ? R.string.no_promos : R.string.no_forms, actionCompany.class);
        if (company != null) {
            Helper.setSession("actionCompany.ActionCompanyID", company[0]);
            Helper.setSession("actionCompany.ActionCompanyName", company[1]);
            Helper.setSession("catalog.CompanyName", company[1]);
            Helper.setSession("photoCompany.PhotoCompanyName", company[1]);
            // the SKU card of the forms matches the company's format at the point
            Helper.setSession("actionCompany.CompanyFormatID", company[2]);
            Helper.setSession("catalog.CompanyFormatID", company[2]);
            open(new Intent(this, isPromo.equals("1") ? promo.class : action.class));
        }
    }

    private void openStandart() {
        String[] company = single(dbHelper.getStandartCompany(this, false), R.string.no_standarts, standartCompany.class);
        if (company != null) {
            Helper.setSession("standartCompany.StandartCompanyID", company[0]);
            Helper.setSession("standartCompany.StandartCompanyName", company[1]);
            Helper.setSession("actionCompany.ActionCompanyName", company[1]);
            Helper.setSession("catalog.CompanyName", company[1]);
            open(new Intent(this, standart.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == geoHelper.REQUEST_CHECK_SETTINGS) {
            // Back from the location settings: the same step runs again, or a start is undone
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (resultCode == RESULT_OK) {
                startGeo(magic);
            } else if (magic.equals("VISIT_START")) {
                dbHelper.execSQL("update PointMenu set IsHidden = 0 where _id = 10");
                dbHelper.execSQL("update PointMenu set IsHidden = 1, Description = '', LeftIcon = '' where _id = 20");
                dbHelper.getMenuVisit(this);
            }
        }
        // photoPlace is left with 16: its photos count in row 40
        if (resultCode == 16) {
            dbHelper.getMenuVisit(this);
        }
    }
}

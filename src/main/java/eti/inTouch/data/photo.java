/*
 * Displays the image whose Uri arrives in the imageUri extra, with the action bar text chosen by
 * the Magic extra. The OK menu item stores the typed description in the session and, again keyed
 * by magic, opens the next screen. For some branches it also sets a Start flag that the next
 * screen reads. magic, set once in onCreate, is the only state the two methods share.
 */
package eti.inTouch.data;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class photo extends AppCompatActivity
{
    /**
     * If the Magic extra is absent, this becomes null. Both switches then throw
     * NullPointerException, which their catch blocks log.
     */
    private String magic = "";

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo, menu);
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        final TouchImageView imageView = findViewById(R.id.item_Photo);

        try
        {
            final Intent intent = getIntent();
            magic = intent.getStringExtra("Magic");
            if (imageView != null)
                imageView.setImageURI(Uri.parse(intent.getStringExtra("imageUri")));
        }
        catch (Exception E)
        {
            SetLog.write("Error setImageURI", E.getMessage());
            // An image load failure skips the title setup below, so the action bar keeps its
            // default title.
            return;
        }

        try
        {
            switch (magic)
            {
                case "PHOTO":
                {
                    actionBar.setTitle(Helper.getSession("photoBrand.PhotoBrandName"));
                    actionBar.setSubtitle(Helper.getSession("photoCategory.PhotoCategoryName"));
                    break;
                }
                case "PHOTO_ACTION":
                {
                    actionBar.setTitle(Helper.getSession("action.ActionName"));
                    actionBar.setSubtitle(Helper.getSession("photoCompany.PhotoCompanyName"));
                    break;
                }
                case "PHOTO_ART":
                {
                    actionBar.setTitle(getString(R.string.sku_photo));
                    actionBar.setSubtitle(Helper.getSession("artReport.ArtName"));
                    break;
                }
                case "PHOTO_ART_CATEGORY":
                {
                    actionBar.setTitle(Helper.getSession("question.QuestionName"));
                    actionBar.setSubtitle(Helper.getSession("actionCategory.ActionCategoryName"));
                    break;
                }
                case "REPLACE":
                {
                    actionBar.setTitle(getString(R.string.photo_replace));
                    actionBar.setSubtitle("");
                    break;
                }
                // An unrecognised tag leaves the title and subtitle untouched.
                default:
                    break;
            }
        }
        catch (Exception E)
        {
            SetLog.write("Error switch photo.java onCreate", E.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_ok)
        {
            onPhotoComplete();
            return true;
        }
	    return super.onOptionsItemSelected(item);
    }

    public void onPhotoComplete()
    {
        final TextView textView = findViewById(R.id.item_CompanyDescription);

        // The description is saved only when the layout has the description field.
        if (textView != null)
            Helper.setSession("photo.Photo_Description", textView.getText().toString().trim());

        try
        {
            switch (magic)
            {
                case "PHOTO_ACTION":
                    // A positive BrandID continues to the photo action screen, choosing
                    // photoAction2 when setting.NEW_CAMERA is "1". Otherwise the brand picker
                    // opens. A non-numeric BrandID throws NumberFormatException, and the catch
                    // logs it without navigating.
                    if (Integer.parseInt(Helper.getSession("action.BrandID")) > 0)
                    {
                        Helper.setSession("photoAction.Start", "FINISH");

                        if (Helper.getSession("setting.NEW_CAMERA").equals("1"))
                            startActivity(new Intent(photo.this, photoAction2.class));
                        else
                            startActivity(new Intent(photo.this, photoAction.class));
                    }
                    else
                    {
                        startActivity(new Intent(photo.this, brand.class));
                    }

                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    break;

                case "PHOTO_ART_CATEGORY":
                    // Flags the question screen that a photo step has finished before it opens.
                    Helper.setSession("question.Start", "FINISH");
                    startActivity(new Intent(photo.this, actionCategoryQuestion.class));
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;

                case "PHOTO":
                    startActivity(new Intent(photo.this, photoReport.class));
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    // Marks the report screen as freshly started, so it treats this return as a
                    // new photo.
                    Helper.setSession("photoReport.Start", "START");
                    break;

                case "REPLACE":
                    startActivity(new Intent(photo.this, photoViewer.class));
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    break;

                case "PHOTO_ART":
                    Helper.setSession("question.Start", "FINISH");
                    startActivity(new Intent(photo.this, question.class));
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    break;

                // Any other tag, such as PHOTO_NOTE, leaves the user on this screen.
                default:
                    break;
            }
        }
        catch (Exception E)
        {
            SetLog.write("Error switch photo.java onPhotoComplete", E.getMessage());
        }
    }
}

/*
 * Lists the notes stored in the Notes table and lets the user add a note whose text is typed in
 * and which may carry a camera photo. The floating button first reveals the text field, and a
 * second tap saves the text into the session and asks whether to add a photo. Both answers end
 * with note.Start set to FINISH and an explicit onRestart, which inserts the row and reloads the
 * list. The session keys note.Start, note.MessageText and note.GUID_Photo, together with the field
 * file, carry the pending note between these steps. Search and the close listener set note.query
 * and reload through dbHelper.getNote.
 */
package eti.inTouch.data;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.List;

public class note extends AppCompatActivity
{
    private final File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir (null), "eti.shara");
    private ListView lvNote;
    private TextView edit;
    private FloatingActionButton fab;
    /**
     * Target file of the camera capture now in progress. It is null when no photo is pending, and
     * onActivityResult then ignores the result.
     */
    private File file;
    /**
     * Uri handed to the camera app as EXTRA_OUTPUT for file.
     */
    private Uri outputFileUri;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.note, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Closing the search box clears note.query and reloads, so the full list comes back.
        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                Helper.setSession("note.query", "");
                dbHelper.getNote(note.this);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        // Replaces the stored intent so that a later getIntent returns this search and not the one
        // that started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent)
    {
        if(Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            Helper.setSession("note.query", intent.getStringExtra(SearchManager.QUERY));
            dbHelper.getNote(note.this);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        // The photo being taken survives the screen being recreated while the camera is open.
        if (savedInstanceState != null)
            file = (File) savedInstanceState.getSerializable("file");
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.notes);
        actionBar.setSubtitle(Helper.getSession("workplace.Address"));

        edit = findViewById(R.id.TextMessage);
        fab = findViewById(R.id.buttonAdd);

    	fab.setOnClickListener(new View.OnClickListener()
    	{
            @Override
            public void onClick(final View v)
            {
                if (!Helper.checkCameraPermission(note.this))
                    return;

                if (!Helper.checkStoragePermission(note.this))
                    return;

                if (!Helper.checkSettings(note.this))
                    return;

                // Resets the pending-insert flag on every tap, so an earlier unfinished attempt
                // cannot trigger an insert.
                Helper.setSession("note.Start", "");
                // First tap opens the editor and turns the button into a send button. The next
                // tap, with the field visible, takes the else branch and saves the text.
                if (edit.getVisibility() != View.VISIBLE)
                {
                    edit.setVisibility(View.VISIBLE);
                    fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_send_blue));
                    edit.requestFocus();

                    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                else
                {
                    // Blank or whitespace-only text does nothing, and the editor stays open.
                    if (edit.getText().toString().trim().equals(""))
                        return;

                    Helper.setSession("note.MessageText", edit.getText().toString().trim());
                    Helper.setSession("note.GUID_Photo", "");
                    // Clearing note.Start here means a restart while the photo dialog or camera is
                    // still pending inserts nothing. The insert waits for the explicit onRestart
                    // after the answer or the result.
                    Helper.setSession("note.Start", "");
                    file = null;

                    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);

                    new AlertDialog.Builder(note.this)
                        .setMessage(Html.fromHtml(getString(R.string.add_photo) + "?"))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                final Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
                                final PackageManager packageManager = getPackageManager();
                                // Only the first activity that answers ACTION_IMAGE_CAPTURE is
                                // used. With no camera app the tap silently does nothing.
                                final List<ResolveInfo> cameras = packageManager.queryIntentActivities(intent, 0);
                                if (cameras.isEmpty())
                                    return;

                                intent.setPackage(cameras.get(0).activityInfo.packageName);

                                // The session key name is passed in, and the insert later reads
                                // note.GUID_Photo as the GUID column. A null result cancels the
                                // capture.
                                file = Helper.getFileName("note.GUID_Photo");
                                if (file == null)
                                    return;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    outputFileUri = FileProvider.getUriForFile(note.this,"com.eti.fileprovider", file);
                                else
                                    outputFileUri = Uri.fromFile(file);

                                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                // Request code 1 is not checked in onActivityResult. Any RESULT_OK
                                // with a pending file is treated as this capture.
                                startActivityForResult(intent, 1);
                            }
                        })

                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Declining the photo inserts a text-only note, because
                                // note.GUID_Photo was set to empty before the dialog opened.
                                Helper.setSession("note.Start", "FINISH");
                                onRestart();
                            }
                        })
                    .create().show();
                }
            }
    	});

    	lvNote = findViewById(R.id.lvNote);
    	lvNote.setOnItemClickListener(new ListView.OnItemClickListener()
    	{
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                final Cursor item = (Cursor) lvNote.getItemAtPosition(position);

                // The id and text of every tapped note go into the session, whether or not the
                // note has a photo.
                Helper.setSession("note.NoteID", item.getString(item.getColumnIndexOrThrow("_id")));
                Helper.setSession("note.NoteText", item.getString(item.getColumnIndexOrThrow("MessageText")));

                // A non-empty GUID marks a note with a photo. The viewer receives the GUID with
                // .jpg appended as the file name, zero coordinates, and the PHOTO_NOTE tag.
                if(!item.getString(item.getColumnIndexOrThrow("GUID")).equals(""))
                {
                    String noteId = item.getString(item.getColumnIndexOrThrow("_id"));
                    String name = item.getString(item.getColumnIndexOrThrow("GUID"));
                    String desc = item.getString(item.getColumnIndexOrThrow("MessageText"));

                    try
                    {
                        final Intent intent = new Intent(note.this, photoViewer.class);

                        intent.putExtra("ID", noteId);
                        intent.putExtra("Name", name + ".jpg");
                        intent.putExtra("Lat", "0");
                        intent.putExtra("Lon", "0");
                        intent.putExtra("Description", desc);
                        intent.putExtra("Magic", "PHOTO_NOTE");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                    }
                    catch (Exception E){}
                }
            }
        });

        dbHelper.getNote(note.this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edit.getWindowToken(), 0);

        // Only a finished add flow, marked by a non-empty note.Start, inserts a row. Any other
        // restart just hides the keyboard and reloads the list.
        if(!Helper.getSession("note.Start").equals(""))
        {
            try
            {
                final String GUID_Photo = Helper.getSession("note.GUID_Photo");
                final String PointID = Helper.getSession("workplace.PointID");
                final String MessageText = Helper.getSession("note.MessageText");
                final String CurrentDateTime = Helper.getCurrentDateTime();

                // The flag is cleared before the insert, so a later restart cannot insert the same
                // note again, even if this insert throws.
                Helper.setSession("note.Start", "");

                // Single quotes in the text are doubled to stay inside the SQL literal, so it's
                // becomes 'it''s'. PointID is inserted unquoted, and the timestamp comes from
                // Helper.getCurrentDateTime.
                dbHelper.execSQL(" insert into Notes(GUID, PointID, MessageText, Borned) " +
                                " values('" + GUID_Photo + "', " +
                                PointID   + ", '" +
                                MessageText.replace("'", "''")  + "', '" +
                                CurrentDateTime + "')");
                clearMessage();
            }
            catch (Exception e)
            {
                // On failure clearMessage is skipped, so the typed text stays in the editor.
                SetLog.write("Error save note", e.getMessage());
            }
        }
        dbHelper.getNote(note.this);
    }

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
        {
            // A cancelled capture never reaches this point, so no note is inserted and the text
            // stays in the session.
            if (file == null)
                return;

            // The same file is both source and target of the conversion. If it fails the note is
            // not saved.
            if(!Helper.convertPhoto(this, file, file, true, false))
                return;

            Helper.setSession("note.Start", "FINISH");
            onRestart();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so the capture target survives recreation while the
        // camera app is in front.
        outState.putSerializable("file", file);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_delete)
        {
            String message = getString(R.string.delete_all_notes);
            final String pointID = Helper.getSession("workplace.PointID");
            // PointID -1 targets every note. The delete condition "-1 = -1" then holds for every
            // row, while any other id deletes only that point's notes.
            if(!pointID.equals("-1"))
                 message = getString(R.string.delete_all_notes_by_store) + " " + Helper.getSession("workplace.Address") + "?";

            new AlertDialog.Builder(note.this)
            .setMessage(Html.fromHtml(message))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dbHelper.execSQL("delete from Notes where PointID = " + pointID + " or -1 = " + pointID);
                    dbHelper.getNote(note.this);
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton) {}
            })
            .create().show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Clears the search query, so the next visit shows the unfiltered list.
        Helper.setSession("note.query", "");
        super.onBackPressed();
    }

    /**
     * Returns the screen to its first-tap state and clears every session key that the add flow
     * uses.
     */
    private void clearMessage()
    {
        edit.setVisibility(View.INVISIBLE);
        edit.setText("");

        fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_new));
        Helper.setSession("note.MessageText", "");
        Helper.setSession("note.GUID_Photo", "");
        Helper.setSession("note.Start", "");
    }
}

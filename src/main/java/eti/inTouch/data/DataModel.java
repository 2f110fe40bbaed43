/*
 * Turns rows of Android Cursor query results into list rows, with one nested CursorAdapter
 * subclass per screen-specific list. In each adapter, newView inflates that adapter's item layout.
 * bindView then looks up the row's child views, reads the current cursor row by column name and
 * fills in texts, icons, check states, colours and visibility. Several adapters also read values
 * from Helper.getSession while binding, and some load JPEG or PNG files from an app-specific
 * external directory. The list calls newView only when it has no recycled row, so each bindView
 * must set every visibility and state it changes, or a reused row keeps the previous row's look.
 */
package eti.inTouch.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.io.File;

/**
 * Only a namespace with no fields or methods of its own. Every adapter inside is static and
 * package-private, so code in eti.inTouch.data builds one from a Context and a Cursor and hands it
 * to a list view. A query must supply every column that adapter names, because
 * getColumnIndexOrThrow throws IllegalArgumentException on the first missing one during binding.
 */
class DataModel {
    /**
     * Binds rows that carry Name, Stock, ActionName and the IsOSA, IsStock and IsAnswered flags;
     * the flags only switch badges and the description line on or off.
     */
    static class artReportMagnitAdapter extends CursorAdapter {
        artReportMagnitAdapter(Context context, Cursor cursor) {
            // Flag 0 turns on neither auto-requery nor a content observer, so the list changes
            // only when the owner swaps or changes the cursor itself; the other adapters here pass
            // the same flag.
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the AdapterView adds the returned row itself; parent
            // is passed only so the layout's root LayoutParams are built for it.
            return LayoutInflater.from(context).inflate(R.layout.layout_art_report_magnit_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Child views are looked up again on every bind with no holder cache, so each call
            // works on whichever inflated row the list is reusing.
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView Stock = (TextView) view.findViewById(R.id.item_Stock);
            TextView IsOSA = (TextView) view.findViewById(R.id.item_IsOSA);
            TextView IsStock = (TextView) view.findViewById(R.id.item_IsStock);
            TextView Action = (TextView) view.findViewById(R.id.item_Action);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            // The literal prefix is joined to the raw Stock text before markup parsing: Stock "12"
            // shows as the prefix followed by 12, and any HTML tags or entities in the value are
            // rendered rather than shown.
            Stock.setText(Html.fromHtml("Остаток сети: " + cursor.getString(cursor.getColumnIndexOrThrow("Stock"))));
            Action.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("ActionName"))));

            // Only the exact value 1 shows a badge; 0 or any other number hides it. Both branches
            // are written out so that a recycled row that showed the badge loses it.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("IsOSA")) == 1){
                IsOSA.setVisibility(View.VISIBLE);} else {IsOSA.setVisibility(View.GONE);}
            if (cursor.getInt(cursor.getColumnIndexOrThrow("IsStock")) == 1){
                IsStock.setVisibility(View.VISIBLE);} else {IsStock.setVisibility(View.GONE);}

            // When answered, the description shows a fixed string resource instead of any column
            // text, so the layout line only ever says that answers exist.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("IsAnswered")) == 1){
                CompanyDescription.setText(Html.fromHtml(context.getString(R.string.form_has_answers)));
                CompanyDescription.setVisibility(View.VISIBLE);} else {CompanyDescription.setVisibility(View.GONE);}
            // The action line collapses when ActionName is the empty string. The query must give
            // "" rather than NULL here, since equals is called on the returned value.
            Action.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("ActionName")).equals("") ? View.GONE: View.VISIBLE);
        }
    }
    /**
     * Shows answer statistics: each row's count against one total that is shared by all rows.
     */
    static class artReportStatAdapter extends CursorAdapter {
        artReportStatAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_catalog_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);

            // The total comes from the session value under "artReport.RowCount", read on every
            // bind, so changing it affects every row on the next redraw without touching the
            // cursor.
            String RowCount = Helper.getSession("artReport.RowCount");
            // Built as Answer, colon, CCount, the word "из", then the total: Answer "A", CCount
            // "3" and total "10" give "A: 3 из 10". Nothing is parsed as a number, so the values
            // appear exactly as stored.
            String Item = cursor.getString(cursor.getColumnIndexOrThrow("Answer")) + ": " +
                    cursor.getString(cursor.getColumnIndexOrThrow("CCount")) + " из " + RowCount;

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            CompanyDescription.setText(Html.fromHtml(Item));
        }
    }

    /**
     * Plain two-line row of Name over Description. Neither line is hidden when empty, so the row
     * height stays constant.
     */
    static class catalogAdapter extends CursorAdapter {
        catalogAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_catalog_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
        }
    }

    /**
     * Lists visits by date: user name, role and the VisitDate text, each passed through HTML
     * parsing so any markup in the stored values is rendered.
     */
    static class slaveVisitsOnDateAdapter extends CursorAdapter {
        slaveVisitsOnDateAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.slave_visits_ondate_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView UserName = (TextView) view.findViewById(R.id.item_UserName);
            TextView UserRole = (TextView) view.findViewById(R.id.item_UserRole);
            TextView borned = (TextView) view.findViewById(R.id.item_borned);

            UserName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("UserName"))));
            UserRole.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("RoleName"))));
            borned.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"))));
        }
    }
    /**
     * Shows photo answers with their company, category, brand, promo, SKU and question labels;
     * rows with Type 1 show the no-photo icon and the answer text instead of an image.
     */
    static class slavePhotoAdapter extends CursorAdapter {
        /**
         * Computed once per adapter instance as the "eti.shara" folder under the app-specific
         * external files directory; every photo this adapter shows is read from here as GUID plus
         * ".jpg".
         */
        File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
        slavePhotoAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_photo_slave_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView Pic = (ImageView) view.findViewById(R.id.item_Pic);
            TextView Company = (TextView) view.findViewById(R.id.item_Company);
            TextView Category = (TextView) view.findViewById(R.id.item_Category);
            TextView Brand = (TextView) view.findViewById(R.id.item_Brand);
            TextView Action = (TextView) view.findViewById(R.id.item_Action);
            TextView Art = (TextView) view.findViewById(R.id.item_Art);
            TextView Question = (TextView) view.findViewById(R.id.item_Question);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);

            int PhotoType = cursor.getInt(cursor.getColumnIndexOrThrow("Type"));
            // 1 - ответ без фото
            String answer = context.getString(R.string.answer);
            // Type decides the picture source: 1 uses the bundled no-photo drawable and prefixes
            // the description with the "answer" label; any other value tries the GUID file.
            if (PhotoType == 1){
                Pic.setImageResource(R.drawable.ic_no_photo);
                CompanyDescription.setText(answer + " " + Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
            } else {
                String guid = cursor.getString(cursor.getColumnIndexOrThrow("GUID"));
                String fileName = guid + ".jpg";
                // BitmapFactory.decodeFile returns null when the file is absent or cannot be
                // decoded, so a missing photo leaves the ImageView unchanged instead of throwing.
                Bitmap bmp = BitmapFactory.decodeFile(mediaStorageDir.getPath() + File.separator + fileName);
                if (bmp != null) {
                    Pic.setImageBitmap(bmp);
                }
                CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
            }
            Company.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("CompanyName"))));
            // The caption prefixes come from string resources, so each line reads as a localized
            // label, a space, then the column value.
            String brand = context.getString(R.string.brand);
            String category = context.getString(R.string.category);
            String SKUName = context.getString(R.string.sku_name);
            String promo_from = context.getString(R.string.promo_from);
            String question = context.getString(R.string.question);
            Category.setText(category + " " + Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("CategoryName"))));
            Brand.setText(brand + " " + Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("BrandName"))));
            Action.setText(promo_from + " " + Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("ActionName"))));
            Art.setText(SKUName + " " + Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("ArtName"))));
            Question.setText(question + " " + Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("QuestionName"))));

            // Visibility is judged on the raw column, not on the composed text: CategoryName ""
            // hides the line even though its text would still hold the label, so a label never
            // shows on its own.
            Category.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("CategoryName")).equals("") ? View.GONE: View.VISIBLE);
            Brand.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("BrandName")).equals("") ? View.GONE: View.VISIBLE);
            Action.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("ActionName")).equals("") ? View.GONE: View.VISIBLE);
            Art.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("ArtName")).equals("") ? View.GONE: View.VISIBLE);
            Question.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("QuestionName")).equals("") ? View.GONE: View.VISIBLE);
            CompanyDescription.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("Description")).equals("") ? View.GONE: View.VISIBLE);

            // Set last so that Type 1 rows always hide the picture slot no matter what the branch
            // above set on it.
            Pic.setVisibility(PhotoType == 1 ? View.GONE: View.VISIBLE);
        }
    }
    /**
     * Shows a store row: network name, address with city, and an optional start–finish span.
     */
    static class slavePointAdapter extends CursorAdapter {
        slavePointAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.slave_point_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView NetworkName = (TextView) view.findViewById(R.id.item_NetworkName);
            TextView Address = (TextView) view.findViewById(R.id.item_Address);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);

            NetworkName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("NetworkName"))));
            // Address and CityName are joined with a comma before parsing: "Main St 5" and "Town"
            // give "Main St 5, Town".
            Address.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Address")) + ", " +
                    cursor.getString(cursor.getColumnIndexOrThrow("CityName"))));
            String start = cursor.getString(cursor.getColumnIndexOrThrow("Start"));
            String finish = cursor.getString(cursor.getColumnIndexOrThrow("Finish"));
            // The dash is added only when at least one of Start or Finish is non-empty. Start
            // "09:00" with Finish "" gives "09:00 - ". When both are "", the text is empty and the
            // line is hidden below.
            CompanyDescription.setText(Html.fromHtml( (start + finish).equals("") ? "": start + " - " + finish ));

            CompanyDescription.setVisibility((start + finish).equals("") ? View.GONE: View.VISIBLE);
        }
    }
    /**
     * Shows a subordinate user with role and route progress as two counters taken straight from
     * the row.
     */
    static class slaveAdapter extends CursorAdapter {
        slaveAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_slave_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView UserName = (TextView) view.findViewById(R.id.item_UserName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);

            // Name and role share one line joined by a comma, so there is no separate role view in
            // this layout.
            UserName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("UserName")) + ", " +
                    cursor.getString(cursor.getColumnIndexOrThrow("RoleName"))));
            // RouteCount "8" and VisitCount "5" render as the route literal 8, a slash, then the
            // visited literal 5; both are read as strings and printed unchanged.
            CompanyDescription.setText(Html.fromHtml("Маршрут: " +
                    cursor.getString(cursor.getColumnIndexOrThrow("RouteCount")) + " / " +
                    "Посещено: " + cursor.getString(cursor.getColumnIndexOrThrow("VisitCount"))));
        }
    }

    /**
     * Two-line attribute row with the same Name and Description binding as the catalog adapter,
     * but a different item layout.
     */
    static class pointAttributeAdapter extends CursorAdapter {
        pointAttributeAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_point_attribute_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
        }
    }

    /**
     * Menu-style report list whose icon is named by the row's data rather than fixed in code.
     */
    static class reportAdapter extends CursorAdapter {
        reportAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_report_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
            TextView Name = (TextView) view.findViewById(R.id.item_name);
            TextView Description = (TextView) view.findViewById(R.id.item_description);
            // изображение
            icon.setImageResource(context.getResources()
                    .getIdentifier(cursor.getString(cursor.getColumnIndexOrThrow("Icon")), "drawable",
                            context.getPackageName()));
            // закачиваем данные с расшифровкой html-разметки
            Name.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            Description.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
            // Only the description collapses when empty; the title always stays.
            Description.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("Description")).equals("") ? View.GONE: View.VISIBLE);
        }
    }
    /**
     * Settings row with a checkbox mirroring IsChecked. No listener is attached here, so toggling
     * the box does not write anything back through this adapter.
     */
    static class settingAdapter extends CursorAdapter {
        settingAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_setting_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            CheckBox Option = (CheckBox) view.findViewById(R.id.item_Option);
            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
            // Exactly 1 checks the box and every other value unchecks it; setting it on each bind
            // clears a check left from a recycled row.
            Option.setChecked(cursor.getInt(cursor.getColumnIndexOrThrow("IsChecked")) == 1);
        }
    }

    /**
     * Shows notes, each with an optional photo, store details, message text and creation time.
     */
    static class noteAdapter extends CursorAdapter {
        /**
         * Same "eti.shara" folder as the photo adapter; a note's image file is its GUID plus
         * ".jpg".
         */
        File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
        noteAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_note_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView photo = (ImageView) view.findViewById(R.id.item_Photo);
            TextView NetworkName = (TextView) view.findViewById(R.id.item_NetworkName);
            TextView Address = (TextView) view.findViewById(R.id.item_Address);
            TextView Text = (TextView) view.findViewById(R.id.item_Text);
            TextView Borned = (TextView) view.findViewById(R.id.item_Borned);

            // An empty GUID means the note has no image, so no file is read. The GUID value must
            // be "" rather than NULL for this test.
            if (!cursor.getString(cursor.getColumnIndexOrThrow("GUID")).equals("")){
                String imgName = cursor.getString( cursor.getColumnIndexOrThrow("GUID") ) + ".jpg";
                Bitmap bmp = BitmapFactory.decodeFile(mediaStorageDir.getPath() + File.separator + imgName);
                // A GUID whose file is missing or unreadable also hides the photo, so a broken
                // image never shows as an empty frame.
                if (bmp != null) {
                    photo.setImageBitmap(bmp);
                    photo.setVisibility(View.VISIBLE);
                } else {
                    photo.setVisibility(View.GONE);
                }
            } else {
                photo.setVisibility(View.GONE);
            }

            // The store name and address lines show only when the session value under
            // "workplace.PointID" is "-1". Any other value hides them, because each note then
            // belongs to the single store already shown.
            boolean isPointAll = Helper.getSession("workplace.PointID").equals("-1");
            if (isPointAll) {
                NetworkName.setVisibility(View.VISIBLE);
                Address.setVisibility(View.VISIBLE);
            } else {
                NetworkName.setVisibility(View.GONE);
                Address.setVisibility(View.GONE);
            }
            NetworkName.setText(cursor.getString(cursor.getColumnIndexOrThrow("NetworkName")));
            Address.setText(cursor.getString(cursor.getColumnIndexOrThrow("Address")));
            // Message text goes through HTML parsing, while network name and address above are set
            // as plain strings.
            Text.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("MessageText"))));
            Borned.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Borned"))));

        }
    }

    /**
     * Chat-style ticket thread in which the side and indent of a bubble depend on who wrote it.
     */
    static class ticketAdapter extends CursorAdapter {
        ticketAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_ticket_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView Text = (TextView) view.findViewById(R.id.item_Text);
            TextView User = (TextView) view.findViewById(R.id.item_User);
            TextView Borned = (TextView) view.findViewById(R.id.item_Borned);
            LinearLayout layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);
            ImageView arrow_left = (ImageView) view.findViewById(R.id.arrow_left);
            ImageView arrow_right = (ImageView) view.findViewById(R.id.arrow_right);

            // IsMe is compared as text, so only the exact string "0" counts as another user's
            // message; any other value, including "1", is treated as one's own.
            String IsMe = cursor.getString( cursor.getColumnIndexOrThrow("IsMe") );
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutRoot.getLayoutParams();

            if (IsMe.equals("0")) {
                arrow_left.setVisibility(View.VISIBLE);
                arrow_right.setVisibility(View.GONE);
                // Both branches set all four margins because the LayoutParams object belongs to a
                // recycled row; without the reset, a row once given the 120 right margin would
                // keep it.
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                arrow_left.setVisibility(View.GONE);
                arrow_right.setVisibility(View.VISIBLE);
                // setMargins takes pixels, so the 120 right margin is not scaled by screen
                // density. The params object is changed in place rather than passed back through
                // setLayoutParams.
                layoutParams.setMargins(0, 0, 120, 0);
            }
            Text.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("MessageText"))));
            User.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("UserName"))));
            Borned.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Borned"))));

            // The time line collapses when Borned is empty.
            Borned.setVisibility( cursor.getString(cursor.getColumnIndexOrThrow("Borned")).equals("") ? View.GONE: View.VISIBLE);
        }
    }

    /**
     * Standard-report attachments: images are shown inline, and other files get a button labelled
     * open or download depending on whether the file is already on disk.
     */
    static class standartReportAdapter extends CursorAdapter {
        /**
         * Attachments are resolved by their FileName inside the "eti.shara" folder of the
         * app-specific external storage.
         */
        File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
        standartReportAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_standart_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView Photo = (ImageView) view.findViewById(R.id.item_Photo);
            Button Download = (Button) view.findViewById(R.id.button_Download);

            // The test is a case-sensitive substring check anywhere in the name: "a.png" counts as
            // an image, while "A.PNG" does not and gets the button instead.
            boolean isImg = cursor.getString(cursor.getColumnIndexOrThrow("FileName")).contains(".jpg") ||
                    cursor.getString(cursor.getColumnIndexOrThrow("FileName")).contains(".jpeg") ||
                    cursor.getString(cursor.getColumnIndexOrThrow("FileName")).contains(".png");
            String imgName = mediaStorageDir.getPath() + File.separator + cursor.getString( cursor.getColumnIndexOrThrow("FileName") );
            File presentationFile = new File(imgName);
            // isFile is true only for an existing regular file, so a directory or a missing path
            // both read as not yet downloaded.
            boolean isUploaded = presentationFile.isFile();
            if (!isImg){
                Photo.setVisibility(View.GONE);
                Download.setVisibility(View.VISIBLE);
                // The button text changes between the open and download resources, which is how
                // the row shows whether the file is already local.
                if (isUploaded){
                    Download.setText(context.getString(R.string.open_presentation));
                } else {
                    Download.setText(context.getString(R.string.download_presentation));
                }
            } else {
                // For images, a failed decode (missing or damaged file) falls back to showing the
                // button so the user can fetch it.
                Bitmap bmp = BitmapFactory.decodeFile(imgName);
                if (bmp != null) {
                    Photo.setImageBitmap(bmp);
                    Photo.setVisibility(View.VISIBLE);
                    Download.setVisibility(View.GONE);
                } else {
                    Photo.setVisibility(View.GONE);
                    Download.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Name plus an optional Description, using the photo-brand item layout; the description
     * collapses when empty.
     */
    static class standartAdapter extends CursorAdapter {
        standartAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_photo_brand_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
            CompanyDescription.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("Description")).equals("") ? View.GONE: View.VISIBLE);
        }
    }
    /**
     * Single-line company row; only Name is read, so the query needs no other named column.
     */
    static class standartCompanyAdapter extends CursorAdapter {
        standartCompanyAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_action_company_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
        }
    }

    /**
     * Selectable assignee list: the name, an optional MasterName line and a checkbox driven by
     * IsChecked equal to 1.
     */
    static class taskAcceptorAdapter extends CursorAdapter {
        taskAcceptorAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_task_acceptor_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            CheckBox Checked = (CheckBox) view.findViewById(R.id.item_Checked);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("MasterName"))));
            CompanyDescription.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("MasterName")).equals("") ? View.GONE: View.VISIBLE);
            Checked.setChecked(cursor.getInt(cursor.getColumnIndexOrThrow("IsChecked")) == 1);
        }
    }

    /**
     * Task message thread whose rows may carry a photo, a download button and a left or right
     * arrow showing the author side.
     */
    static class messageAdapter extends CursorAdapter {
        /**
         * Message photos are read by their PhotoFile name from the "eti.shara" folder.
         */
        File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara");
        messageAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
           return LayoutInflater.from(context).inflate(R.layout.layout_message_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView Photo = (ImageView) view.findViewById(R.id.item_Photo);
            TextView Text = (TextView) view.findViewById(R.id.item_Text);
            TextView User = (TextView) view.findViewById(R.id.item_User);
            TextView Borned = (TextView) view.findViewById(R.id.item_Borned);
            Button Download = (Button) view.findViewById(R.id.button_Download);
            ImageView arrow_left = (ImageView) view.findViewById(R.id.arrow_left);
            ImageView arrow_right = (ImageView) view.findViewById(R.id.arrow_right);

            // Three outcomes: no PhotoFile hides both photo and button, a decodable file shows the
            // photo, and a named but missing or unreadable file shows the button so it can be
            // fetched.
            if (!cursor.getString(cursor.getColumnIndexOrThrow("PhotoFile")).equals("")){
                String imgName = mediaStorageDir.getPath() + File.separator + cursor.getString( cursor.getColumnIndexOrThrow("PhotoFile") );
                Bitmap bmp = BitmapFactory.decodeFile(imgName);
                if (bmp != null) {
                    Photo.setImageBitmap(bmp);
                    Photo.setVisibility(View.VISIBLE);
                    Download.setVisibility(View.GONE);
                } else {
                    Photo.setVisibility(View.GONE);
                    Download.setVisibility(View.VISIBLE);
                }
            } else {
                Photo.setVisibility(View.GONE);
                Download.setVisibility(View.GONE);
            }

            // Arrow choice: TaskUserID "-1" shows no arrow. UserID equal to TaskUserID gives the
            // left arrow, and any other user gives the right one; UserID "7" with TaskUserID "7"
            // points left, and "7" with "9" points right.
            String UserID = cursor.getString( cursor.getColumnIndexOrThrow("UserID") );
            String TaskUserID = cursor.getString( cursor.getColumnIndexOrThrow("TaskUserID") );
            if (TaskUserID.equals("-1")){
                arrow_left.setVisibility(View.GONE);
                arrow_right.setVisibility(View.GONE);
            } else {
                if (UserID.equals(TaskUserID)){
                    arrow_left.setVisibility(View.VISIBLE);
                    arrow_right.setVisibility(View.GONE);
                } else {
                    arrow_left.setVisibility(View.GONE);
                    arrow_right.setVisibility(View.VISIBLE);
                }
            }
            Text.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("MessageText"))));
            User.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("UserName"))));
            Borned.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Borned"))));

            // Each text line collapses on its own when its column is empty, so a photo-only
            // message shows no blank text line.
            Text.setVisibility( cursor.getString(cursor.getColumnIndexOrThrow("MessageText")).equals("") ? View.GONE: View.VISIBLE);
            User.setVisibility( cursor.getString(cursor.getColumnIndexOrThrow("UserName")).equals("") ? View.GONE: View.VISIBLE);
            Borned.setVisibility( cursor.getString(cursor.getColumnIndexOrThrow("Borned")).equals("") ? View.GONE: View.VISIBLE);
        }
    }

    /**
     * Task list row with a status icon, store details, category-prefixed text, last message,
     * author and time.
     */
    static class taskAdapter extends CursorAdapter {
        taskAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_task_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
            TextView NetworkName = (TextView) view.findViewById(R.id.item_NetworkName);
            TextView Address = (TextView) view.findViewById(R.id.item_Address);
            TextView Text = (TextView) view.findViewById(R.id.item_Text);
            TextView LastText = (TextView) view.findViewById(R.id.item_LastText);
            TextView User = (TextView) view.findViewById(R.id.item_User);
            TextView Borned = (TextView) view.findViewById(R.id.item_Borned);

            // Icon rule: incomplete tasks whose UserID equals the session value under "Author" get
            // ic_task_nocomplete, other incomplete ones ic_task_half, and complete ones
            // ic_task_complete. IsNew 1 then overrides all three with ic_message_new, so a new
            // complete task shows the new-message icon.
            String IconName;
            int IsNew = cursor.getInt(cursor.getColumnIndexOrThrow("IsNew"));
            int IsComplete = cursor.getInt(cursor.getColumnIndexOrThrow("IsComplete"));
            if ( IsComplete == 0 ){
                if (cursor.getString(cursor.getColumnIndexOrThrow("UserID")).equals(Helper.getSession("Author"))){
                    IconName = "ic_task_nocomplete";
                } else {
                    IconName = "ic_task_half";
                }
            } else {
                IconName = "ic_task_complete";
            }
            if (IsNew == 1){
                IconName = "ic_message_new";
            }

            // The chosen name is resolved to a drawable at bind time, so each of the four names
            // must exist as a drawable resource.
            icon.setImageResource(context.getResources().getIdentifier(IconName, "drawable", context.getPackageName()));
            NetworkName.setText(cursor.getString(cursor.getColumnIndexOrThrow("NetworkName")));
            Address.setText(cursor.getString(cursor.getColumnIndexOrThrow("Address")));
            LastText.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("LastText"))));
            // CategoryName and MessageText are joined with ": " before parsing, so "Shelf" and
            // "empty" show as "Shelf: empty".
            Text.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("CategoryName")) + ": " +
                    cursor.getString(cursor.getColumnIndexOrThrow("MessageText"))));
            User.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("UserName"))));
            Borned.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Borned"))));

            // As in the notes list, store name and address appear only when the session store id
            // is "-1"; otherwise they are hidden because every task belongs to the current store.
            boolean isPointAll = Helper.getSession("workplace.PointID").equals("-1");
            if (isPointAll) {
                NetworkName.setVisibility(View.VISIBLE);
                Address.setVisibility(View.VISIBLE);
            } else {
                NetworkName.setVisibility(View.GONE);
                Address.setVisibility(View.GONE);
            }
            User.setVisibility( cursor.getString(cursor.getColumnIndexOrThrow("UserName")).equals("") ? View.GONE: View.VISIBLE);
            Borned.setVisibility( cursor.getString(cursor.getColumnIndexOrThrow("Borned")).equals("") ? View.GONE: View.VISIBLE);
        }
    }

    /**
     * Action photo list showing thumbnails with brand, description, received and delivered marks
     * and a coordinate warning.
     */
    static class photoActionAdapter extends CursorAdapter {
        /**
         * Reads thumbnails from the "eti.shara/thumb" subfolder, not the full-size folder, each
         * named after the row's Name plus ".jpg".
         */
        File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara/thumb");
        photoActionAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_photo_report_action_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView Pic = (ImageView) view.findViewById(R.id.item_Pic);
            TextView Brand = (TextView) view.findViewById(R.id.item_Brand);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            TextView Received = (TextView) view.findViewById(R.id.item_Received);
            TextView Delivered = (TextView) view.findViewById(R.id.item_Delivered);
            TextView Error = (TextView) view.findViewById(R.id.item_Error);

            // Lon is first read as a string so that NULL can be told apart from zero: NULL hides
            // the warning, while a stored 0 shows it. Any non-zero value hides it.
            String lon = cursor.getString(cursor.getColumnIndexOrThrow("Lon"));
            if (lon != null){
                Error.setVisibility( cursor.getFloat(cursor.getColumnIndexOrThrow("Lon")) == 0 ? View.VISIBLE: View.GONE);
            } else {
                Error.setVisibility(View.GONE);
            }

            String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
            String fileName = name + ".jpg";
            Bitmap bmp = BitmapFactory.decodeFile(mediaStorageDir.getPath() + File.separator + fileName);
            if (bmp != null) {
                Pic.setImageBitmap(bmp);
            }
            Brand.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("BrandName"))));
            CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
            Received.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Received"))));
            // Delivered text and visibility both follow IsDelivered equal to 1; otherwise the text
            // is emptied and the line is hidden.
            Delivered.setText(cursor.getInt(cursor.getColumnIndexOrThrow("IsDelivered")) == 1 ? context.getString(R.string.photo_delivered): "");
            Brand.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("BrandName")).equals("") ? View.GONE: View.VISIBLE);
            CompanyDescription.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("Description")).equals("") ? View.GONE: View.VISIBLE);
            Received.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("Received")).equals("") ? View.GONE: View.VISIBLE);
            Delivered.setVisibility(cursor.getInt(cursor.getColumnIndexOrThrow("IsDelivered")) == 1 ? View.VISIBLE: View.GONE);
        }
    }

    /**
     * Option row of a name and a checkbox checked only when IsChecked is exactly 1.
     */
    static class optionAdapter extends CursorAdapter {
        optionAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_option_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            CheckBox Option = (CheckBox) view.findViewById(R.id.item_Option);
            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            Option.setChecked(cursor.getInt(cursor.getColumnIndexOrThrow("IsChecked")) == 1);
        }
    }

    /**
     * Question list that also holds category and photo entries, using the same item layout as the
     * plain question list.
     */
    static class questionAdapterCategories extends CursorAdapter {
        questionAdapterCategories(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_question_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView LastAnswer = (TextView) view.findViewById(R.id.item_LastAnswer);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            TextView IsRequired = (TextView) view.findViewById(R.id.item_IsRequired);
            ImageView item_question_icon = (ImageView) view.findViewById(R.id.item_question_icon);

            // TypeID picks the icon. -2 and -3 exist only in this adapter, 7 and -3 share the
            // camera icon, and every unlisted value, 12 included, falls to ic_questions_empty.
            int TypeID = cursor.getInt(cursor.getColumnIndexOrThrow("TypeID"));
            switch (TypeID) {
                case -2: item_question_icon.setImageResource(R.drawable.ic_chevron_right); break;
                case -3: item_question_icon.setImageResource(R.drawable.ic_camera); break;
                case 1: item_question_icon.setImageResource(R.drawable.ic_option_switch); break;
                case 3: item_question_icon.setImageResource(R.drawable.ic_numbers); break;
                case 4: item_question_icon.setImageResource(R.drawable.ic_option_text); break;
                case 5: item_question_icon.setImageResource(R.drawable.ic_option_only_one); break;
                case 6: item_question_icon.setImageResource(R.drawable.ic_option_multi); break;
                case 7: item_question_icon.setImageResource(R.drawable.ic_camera); break;
                case 8: item_question_icon.setImageResource(R.drawable.ic_option_calendar); break;
                case 9: item_question_icon.setImageResource(R.drawable.ic_option_audio); break;
                case 10: item_question_icon.setImageResource(R.drawable.ic_direction); break;
                default: item_question_icon.setImageResource(R.drawable.ic_questions_empty);
            }
            Integer IsRequired2 = cursor.getInt(cursor.getColumnIndexOrThrow("IsRequired"));
            Integer IsSlave = cursor.getInt(cursor.getColumnIndexOrThrow("IsSlave"));
            // The required badge shows only for IsRequired 1, whether or not the question is
            // already answered.
            if (IsRequired2 == 1){ IsRequired.setVisibility(View.VISIBLE); } else {IsRequired.setVisibility(View.GONE);}

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            // The current Answer is shown under the name and the previous LastAnswer on its own
            // line; each collapses when empty.
            CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Answer"))));
            LastAnswer.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("LastAnswer"))));

            CompanyDescription.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals("") ? View.GONE: View.VISIBLE);
            LastAnswer.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("LastAnswer")).equals("") ? View.GONE: View.VISIBLE);
        }
    }

    /**
     * Like the category variant, but without -2 and -3 in the icon map, with 12 mapped to the
     * stopwatch, and with the icon switched to a done mark once answered.
     */
    static class questionAdapter extends CursorAdapter {
        questionAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_question_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView LastAnswer = (TextView) view.findViewById(R.id.item_LastAnswer);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            TextView IsRequired = (TextView) view.findViewById(R.id.item_IsRequired);
            ImageView item_question_icon = (ImageView) view.findViewById(R.id.item_question_icon);

            int TypeID = cursor.getInt(cursor.getColumnIndexOrThrow("TypeID"));
            switch (TypeID) {
                case 1: item_question_icon.setImageResource(R.drawable.ic_option_switch); break;
                case 3: item_question_icon.setImageResource(R.drawable.ic_numbers); break;
                case 4: item_question_icon.setImageResource(R.drawable.ic_option_text); break;
                case 5: item_question_icon.setImageResource(R.drawable.ic_option_only_one); break;
                case 6: item_question_icon.setImageResource(R.drawable.ic_option_multi); break;
                case 7: item_question_icon.setImageResource(R.drawable.ic_camera); break;
                case 8: item_question_icon.setImageResource(R.drawable.ic_option_calendar); break;
                case 9: item_question_icon.setImageResource(R.drawable.ic_option_audio); break;
                case 10: item_question_icon.setImageResource(R.drawable.ic_direction); break;
                case 12: item_question_icon.setImageResource(R.drawable.ic_stopwatch); break;
                default: item_question_icon.setImageResource(R.drawable.ic_questions_empty);
            }
            Integer IsRequired2 = cursor.getInt(cursor.getColumnIndexOrThrow("IsRequired"));
            Integer IsSlave = cursor.getInt(cursor.getColumnIndexOrThrow("IsSlave"));
            String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
            if (IsRequired2 == 1){ IsRequired.setVisibility(View.VISIBLE); } else {IsRequired.setVisibility(View.GONE);}


            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Answer"))));
            LastAnswer.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("LastAnswer"))));

            // A non-empty answer overrides the type icon chosen above: a TypeID 5 question with
            // Answer "2" shows ic_question_done, not ic_option_only_one. The order matters, since
            // the switch must run first.
            if (answer.equals("")){
                CompanyDescription.setVisibility(View.GONE);
            } else {
                CompanyDescription.setVisibility(View.VISIBLE);
                item_question_icon.setImageResource(R.drawable.ic_question_done);
            }
            LastAnswer.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("LastAnswer")).equals("") ? View.GONE: View.VISIBLE);
        }
    }

    /**
     * Product category row whose only extra line is the fixed "has answers" resource, shown when
     * IsAnswered is 1.
     */
    static class artReportCategoryAdapter extends CursorAdapter {
        artReportCategoryAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_art_category_report_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));

            Integer IsAnswered = cursor.getInt( cursor.getColumnIndexOrThrow("IsAnswered") );
            if (IsAnswered == 1){
                CompanyDescription.setText(Html.fromHtml(context.getString(R.string.form_has_answers)));
                CompanyDescription.setVisibility(View.VISIBLE);} else {CompanyDescription.setVisibility(View.GONE);}
        }
    }

    /**
     * Product row for answering one question per product; the title can append brand, category and
     * codes, and a checkbox appears for TypeID "1" questions.
     */
    static class artReportExAdapter extends CursorAdapter {
        artReportExAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_art_report_ex_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            CheckBox Option = (CheckBox) view.findViewById(R.id.item_Option);
            // Each extra part is added only when its session setting is "0", and category, PLU and
            // EAN are also skipped when empty. With Name "Milk", BrandName "B", Code "42", brand
            // and PLU settings "0" and the others "1", the title is "Milk, B, " then the PLU
            // label, a space and 42.
            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name")) +
                    (Helper.getSession("settingArtBrandInterface").equals("0") ? ", " + cursor.getString(cursor.getColumnIndexOrThrow("BrandName")) : "") +
                    (Helper.getSession("settingArtCategoryInterface").equals("0") && !cursor.getString(cursor.getColumnIndexOrThrow("CategoryName")).equals("") ? ", " + cursor.getString(cursor.getColumnIndexOrThrow("CategoryName")) : "") +
                    (Helper.getSession("settingArtPLUInterface").equals("0") && !cursor.getString(cursor.getColumnIndexOrThrow("Code")).equals("") ? ", " + context.getString(R.string.plu_code) + " " + cursor.getString(cursor.getColumnIndexOrThrow("Code")) : "") +
                    (Helper.getSession("settingArtEANInterface").equals("0") && !cursor.getString(cursor.getColumnIndexOrThrow("EANCode")).equals("") ? ", " + context.getString(R.string.ean_code) + " " + cursor.getString(cursor.getColumnIndexOrThrow("EANCode")) : "")
            ));
            // The answer is set as plain text without HTML parsing, unlike most other fields here.
            CompanyDescription.setText(cursor.getString(cursor.getColumnIndexOrThrow("Answer")));
            CompanyDescription.setVisibility((cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals("")) ? View.GONE: View.VISIBLE);
            // The session question type "1" turns on the checkbox, which is checked only when
            // Answer equals the literal "Да". Any other answer, including "", shows it unchecked.
            if (Helper.getSession("question.QuestionTypeID").equals("1")) {
                Option.setChecked(cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals("Да"));
                Option.setVisibility(View.VISIBLE);
            } else {
                Option.setVisibility(View.GONE);
            }
            cursor.getString(cursor.getColumnIndexOrThrow("IsPhotoArt")).equals("-1");
        }
    }
    /**
     * Product row with the same configurable title as the answer list, plus a card tint and a "has
     * answers" line.
     */
    static class artReportAdapter extends CursorAdapter {
        artReportAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_art_report_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            CardView questionCard = (CardView) view.findViewById(R.id.question_Card);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name")) +
                    (Helper.getSession("settingArtBrandInterface").equals("0") ? ", " + cursor.getString(cursor.getColumnIndexOrThrow("BrandName")) : "") +
                    (Helper.getSession("settingArtCategoryInterface").equals("0") && !cursor.getString(cursor.getColumnIndexOrThrow("CategoryName")).equals("") ? ", " + cursor.getString(cursor.getColumnIndexOrThrow("CategoryName")) : "") +
                    (Helper.getSession("settingArtPLUInterface").equals("0") && !cursor.getString(cursor.getColumnIndexOrThrow("Code")).equals("") ? ", " + context.getString(R.string.plu_code) + " " + cursor.getString(cursor.getColumnIndexOrThrow("Code")) : "") +
                    (Helper.getSession("settingArtEANInterface").equals("0") && !cursor.getString(cursor.getColumnIndexOrThrow("EANCode")).equals("") ? ", " + context.getString(R.string.ean_code) + " " + cursor.getString(cursor.getColumnIndexOrThrow("EANCode")) : "")
            ));
            Integer IsAnswered = cursor.getInt( cursor.getColumnIndexOrThrow("IsAnswered") );
            // A Name containing either literal "(50)" or "(12)" tints the card with colorYellow,
            // and all other names get white; both branches set a tint so recycled cards are reset.
            if (cursor.getString(cursor.getColumnIndexOrThrow("Name")).contains("(50)") || cursor.getString(cursor.getColumnIndexOrThrow("Name")).contains("(12)")){
                // Context.getColorStateList(int) and View.setBackgroundTintList exist only from
                // API 23, so older devices skip tinting entirely.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    questionCard.setBackgroundTintList(context.getColorStateList(R.color.colorYellow));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    questionCard.setBackgroundTintList(context.getColorStateList(R.color.white));
                }
            }
            // IsAnswered 1 shows the fixed "has answers" resource; any other value hides the line.
            if (IsAnswered == 1){
                CompanyDescription.setText(Html.fromHtml(context.getString(R.string.form_has_answers)));
                CompanyDescription.setVisibility(View.VISIBLE);} else {CompanyDescription.setVisibility(View.GONE);}
        }
    }

    /**
     * Promo question list: type icon, grey or black title, required badge only while unanswered,
     * and answer or "has answers" text.
     */
    static class questionPromoAdapter extends CursorAdapter {
        questionPromoAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_question_promo_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView LastAnswer = (TextView) view.findViewById(R.id.item_LastAnswer);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            TextView IsRequired = (TextView) view.findViewById(R.id.item_IsRequired);
            ImageView item_question_icon = (ImageView) view.findViewById(R.id.item_question_icon);

            int TypeID = cursor.getInt(cursor.getColumnIndexOrThrow("TypeID"));
            switch (TypeID) {
                case 1: item_question_icon.setImageResource(R.drawable.ic_option_switch); break;
                case 3: item_question_icon.setImageResource(R.drawable.ic_numbers); break;
                case 4: item_question_icon.setImageResource(R.drawable.ic_option_text); break;
                case 5: item_question_icon.setImageResource(R.drawable.ic_option_only_one); break;
                case 6: item_question_icon.setImageResource(R.drawable.ic_option_multi); break;
                case 7: item_question_icon.setImageResource(R.drawable.ic_camera); break;
                case 8: item_question_icon.setImageResource(R.drawable.ic_option_calendar); break;
                case 9: item_question_icon.setImageResource(R.drawable.ic_option_audio); break;
                case 10: item_question_icon.setImageResource(R.drawable.ic_direction); break;
                case 12: item_question_icon.setImageResource(R.drawable.ic_stopwatch); break;
                case 100: item_question_icon.setImageResource(R.drawable.ic_info_blue); break;
                default: item_question_icon.setImageResource(R.drawable.ic_questions_empty);
            }
            // Name and LastAnswer are set before the checks below so the TypeID 100 branch only
            // changes the description and icon.
            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            LastAnswer.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("LastAnswer"))));
            Integer IsRequired2 = cursor.getInt(cursor.getColumnIndexOrThrow("IsRequired"));
            Integer QuestionExist = cursor.getInt(cursor.getColumnIndexOrThrow("QuestionExist"));
            Integer IsSlave = cursor.getInt(cursor.getColumnIndexOrThrow("IsSlave"));
            String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
            // The required badge clears as soon as any answer exists: IsRequired 1 with Answer ""
            // shows it, while IsRequired 1 with Answer "5" hides it.
            if ((IsRequired2 == 1) && (cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals(""))){
                IsRequired.setVisibility(View.VISIBLE);
            } else {
                IsRequired.setVisibility(View.GONE);
            }
            // QuestionExist -1 greys the title; every other value resets it to black so recycled
            // rows lose the grey.
            if ( (QuestionExist == -1) ) {
                CompanyName.setTextColor(Color.GRAY);
            } else {
                CompanyName.setTextColor(Color.BLACK);
            }
            // TypeID 100 rows treat Answer as a flag rather than text: Answer 1 shows the fixed
            // "has answers" resource and the done icon in place of ic_info_blue.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("TypeID")) == 100){
                // getInt on the Answer column reads it numerically; only a value that reads as 1
                // counts here, so "1" matches and "yes" does not.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("Answer")) ==  1){
                    CompanyDescription.setText(Html.fromHtml(context.getString(R.string.form_has_answers)));
                    CompanyDescription.setVisibility(View.VISIBLE);
                    item_question_icon.setImageResource(R.drawable.ic_question_done);
                } else {
                    CompanyDescription.setText(Html.fromHtml(""));
                    CompanyDescription.setVisibility(View.GONE);
                }
            } else {
                // Other types show the answer text itself and switch to the done icon; an empty
                // answer clears and hides the line and keeps the type icon chosen by the switch.
                if (!cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals("")) {
                    CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Answer"))));
                    CompanyDescription.setVisibility(View.VISIBLE);
                    item_question_icon.setImageResource(R.drawable.ic_question_done);
                } else {
                    CompanyDescription.setText(Html.fromHtml(""));
                    CompanyDescription.setVisibility(View.GONE);
                }
            }
            // LastAnswer collapses when empty, independent of the current answer.
            LastAnswer.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("LastAnswer")).equals("") ? View.GONE: View.VISIBLE);
        }
    }
    /**
     * Same binding rules as the promo question list, applied to the action question layout:
     * required badge only while unanswered, grey title for QuestionExist -1, and the TypeID 100
     * flag handling.
     */
    static class questionActionAdapter extends CursorAdapter {
        questionActionAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_question_action_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView LastAnswer = (TextView) view.findViewById(R.id.item_LastAnswer);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            TextView IsRequired = (TextView) view.findViewById(R.id.item_IsRequired);
            ImageView item_question_icon = (ImageView) view.findViewById(R.id.item_question_icon);

            int TypeID = cursor.getInt(cursor.getColumnIndexOrThrow("TypeID"));
            switch (TypeID) {
                case 1: item_question_icon.setImageResource(R.drawable.ic_option_switch); break;
                case 3: item_question_icon.setImageResource(R.drawable.ic_numbers); break;
                case 4: item_question_icon.setImageResource(R.drawable.ic_option_text); break;
                case 5: item_question_icon.setImageResource(R.drawable.ic_option_only_one); break;
                case 6: item_question_icon.setImageResource(R.drawable.ic_option_multi); break;
                case 7: item_question_icon.setImageResource(R.drawable.ic_camera); break;
                case 8: item_question_icon.setImageResource(R.drawable.ic_option_calendar); break;
                case 9: item_question_icon.setImageResource(R.drawable.ic_option_audio); break;
                case 10: item_question_icon.setImageResource(R.drawable.ic_direction); break;
                case 12: item_question_icon.setImageResource(R.drawable.ic_stopwatch); break;
                case 100: item_question_icon.setImageResource(R.drawable.ic_info_blue); break;
                default: item_question_icon.setImageResource(R.drawable.ic_questions_empty);
            }
            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            LastAnswer.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("LastAnswer"))));
            Integer IsRequired2 = cursor.getInt(cursor.getColumnIndexOrThrow("IsRequired"));
            Integer QuestionExist = cursor.getInt(cursor.getColumnIndexOrThrow("QuestionExist"));
            Integer IsSlave = cursor.getInt(cursor.getColumnIndexOrThrow("IsSlave"));
            String answer = cursor.getString(cursor.getColumnIndexOrThrow("Answer"));
            if ((IsRequired2 == 1) && (cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals(""))){
                IsRequired.setVisibility(View.VISIBLE);
            } else {
                IsRequired.setVisibility(View.GONE);
            }
            if ( (QuestionExist == -1) ) {
                CompanyName.setTextColor(Color.GRAY);
            } else {
                CompanyName.setTextColor(Color.BLACK);
            }
            if (cursor.getInt(cursor.getColumnIndexOrThrow("TypeID")) == 100){
                if (cursor.getInt(cursor.getColumnIndexOrThrow("Answer")) ==  1){
                    CompanyDescription.setText(Html.fromHtml(context.getString(R.string.form_has_answers)));
                    CompanyDescription.setVisibility(View.VISIBLE);
                    item_question_icon.setImageResource(R.drawable.ic_question_done);
                } else {
                    CompanyDescription.setText(Html.fromHtml(""));
                    CompanyDescription.setVisibility(View.GONE);
                }
            } else {
                if (!cursor.getString(cursor.getColumnIndexOrThrow("Answer")).equals("")) {
                    CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Answer"))));
                    CompanyDescription.setVisibility(View.VISIBLE);
                    item_question_icon.setImageResource(R.drawable.ic_question_done);
                } else {
                    CompanyDescription.setText(Html.fromHtml(""));
                    CompanyDescription.setVisibility(View.GONE);
                }
            }
            LastAnswer.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("LastAnswer")).equals("") ? View.GONE: View.VISIBLE);
        }
    }

    /**
     * Promo row with a name, optional description, required badge and an arrow icon that turns
     * into a done mark once answered.
     */
    static class promoAdapter extends CursorAdapter {
        promoAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_action_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            TextView IsRequired = (TextView) view.findViewById(R.id.item_IsRequired);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));

            ImageView arrow = (ImageView) view.findViewById(R.id.imageView);
            // IsAnswered 0 keeps the chevron; any other value, not just 1, shows the done mark.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("IsAnswered")) == 0){
                arrow.setImageResource(R.drawable.ic_chevron_right );
            } else {
                arrow.setImageResource(R.drawable.ic_question_done );
            }

            // Any non-empty IsActionRequired string shows the required badge; the text itself is
            // never displayed, so "0" also shows it.
            IsRequired.setVisibility( cursor.getString(cursor.getColumnIndexOrThrow("IsActionRequired")).equals("") ? View.GONE: View.VISIBLE);
            CompanyDescription.setVisibility(!cursor.getString(cursor.getColumnIndexOrThrow("Description")).equals("") ? View.VISIBLE: View.GONE );
        }
    }
    /**
     * Binds the same columns, layout and rules as the promo list; the two classes are separate
     * types with identical bodies.
     */
    static class actionAdapter extends CursorAdapter {
        actionAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_action_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            TextView IsRequired = (TextView) view.findViewById(R.id.item_IsRequired);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));

            ImageView arrow = (ImageView) view.findViewById(R.id.imageView);
            if (cursor.getInt(cursor.getColumnIndexOrThrow("IsAnswered")) == 0){
                arrow.setImageResource(R.drawable.ic_chevron_right );
            } else {
                arrow.setImageResource(R.drawable.ic_question_done );
            }

            IsRequired.setVisibility( cursor.getString(cursor.getColumnIndexOrThrow("IsActionRequired")).equals("") ? View.GONE: View.VISIBLE);
            CompanyDescription.setVisibility(!cursor.getString(cursor.getColumnIndexOrThrow("Description")).equals("") ? View.VISIBLE: View.GONE );
        }
    }

    /**
     * Company row with an optional route marker whose text comes straight from IsRoute; an empty
     * IsRoute hides the marker.
     */
    static class actionCompanyAdapter extends CursorAdapter {
        actionCompanyAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_action_company_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView IsRoute = (TextView) view.findViewById(R.id.item_IsRoute);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            IsRoute.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("IsRoute"))));
            IsRoute.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("IsRoute")).equals("") ? View.GONE: View.VISIBLE);
        }
    }

    /**
     * Photo report list of thumbnails with category, description, received and delivered marks;
     * unlike the action photo list, the whole bind runs inside a catch-all.
     */
    static class photoReportAdapter extends CursorAdapter {
        /**
         * Reads thumbnails from the "eti.shara/thumb" subfolder by Name plus ".jpg".
         */
        File mediaStorageDir = new File(Sams.getAppContext().getExternalFilesDir(null), "eti.shara/thumb");
        photoReportAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_photo_report_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Any exception, such as a missing column or a NULL text value, ends the bind for this
            // row at that point. It is passed to SetLog.write with the adapter name and the
            // message, so the row shows whatever was set before the failure.
            try {
                ImageView Pic = (ImageView) view.findViewById(R.id.item_Pic);
                TextView Category = (TextView) view.findViewById(R.id.item_Category);
                TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
                TextView Received = (TextView) view.findViewById(R.id.item_Received);
                TextView Delivered = (TextView) view.findViewById(R.id.item_Delivered);
                TextView Error = (TextView) view.findViewById(R.id.item_Error);

                // NULL Lon hides the warning; a stored 0 shows it; any other value hides it.
                String lon = cursor.getString(cursor.getColumnIndexOrThrow("Lon"));
                if (lon != null){
                    Error.setVisibility( cursor.getFloat(cursor.getColumnIndexOrThrow("Lon")) == 0 ? View.VISIBLE: View.GONE);
                } else {
                    Error.setVisibility(View.GONE);
                }

                String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
                String fileName = name + ".jpg";
                Bitmap bmp = BitmapFactory.decodeFile(mediaStorageDir.getPath() + File.separator + fileName);
                if (bmp != null) {
                    Pic.setImageBitmap(bmp);
                }
                // Asterisks are stripped only from the displayed category, so "Shelf*" shows as
                // "Shelf". The emptiness check below still uses the raw value.
                Category.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("CategoryName")).replace("*", "")));
                CompanyDescription.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
                Received.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Received"))));
                Delivered.setText(cursor.getInt(cursor.getColumnIndexOrThrow("IsDelivered")) == 1 ? context.getString(R.string.photo_delivered): "");
                Category.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("CategoryName")).equals("") ? View.GONE: View.VISIBLE);
                CompanyDescription.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("Description")).equals("") ? View.GONE: View.VISIBLE);
                Received.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("Received")).equals("") ? View.GONE: View.VISIBLE);
                Delivered.setVisibility(cursor.getInt(cursor.getColumnIndexOrThrow("IsDelivered")) == 1 ? View.VISIBLE: View.GONE);

            } catch (Exception e){
                SetLog.write("photoReportAdapter", e.getMessage());
            }
        }
    }

    /**
     * Photo category row: an asterisk anywhere in Name marks the category as required, and a
     * positive CCount shows how many photos exist.
     */
    static class photoCategoryAdapter2 extends CursorAdapter {
        photoCategoryAdapter2(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_photo_category_item3, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            TextView IsRequired = (TextView) view.findViewById(R.id.item_IsRequired);


            String name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
            // "Fridge*" shows the required badge and the title "Fridge". Every asterisk is
            // removed, not just a trailing one.
            if (name.contains("*")) {
                IsRequired.setVisibility(View.VISIBLE);
                name = name.replace("*", "");
            } else {
                IsRequired.setVisibility(View.GONE);
            }
            // закачиваем данные с расшифровкой html-разметки
            CompanyName.setText(Html.fromHtml(name));


            Integer CCount = cursor.getInt(cursor.getColumnIndexOrThrow("CCount"));
            // CCount 3 shows the photo-count label, a space and 3. Zero or negative hides the
            // line, and Integer.toString prints the number with no grouping.
            if (CCount > 0){
                CompanyDescription.setText(Html.fromHtml(context.getString(R.string.photo_count) + " " + Integer.toString(CCount)));
                CompanyDescription.setVisibility(View.VISIBLE);
            } else {
                CompanyDescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Category row with the same photo-count rule as above but without the asterisk handling, so
     * an asterisk in Name is shown as typed.
     */
    static class photoCategoryAdapter extends CursorAdapter {
        photoCategoryAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_photo_category_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);
            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));

            Integer CCount = cursor.getInt(cursor.getColumnIndexOrThrow("CCount"));
            if (CCount > 0){
                CompanyDescription.setText(Html.fromHtml(context.getString(R.string.photo_count) + " " + CCount.toString()));
                CompanyDescription.setVisibility(View.VISIBLE);
            } else {
                CompanyDescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Brand row: Name plus the photo-count line shown only for CCount above 0.
     */
    static class photoBrandAdapter extends CursorAdapter {
        photoBrandAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_photo_brand_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            Integer CCount = cursor.getInt(cursor.getColumnIndexOrThrow("CCount"));
            if (CCount > 0){
                CompanyDescription.setText(Html.fromHtml(context.getString(R.string.photo_count) + " " + CCount.toString()));
                CompanyDescription.setVisibility(View.VISIBLE);
            } else {
                CompanyDescription.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Company row combining the route marker from IsRoute with the photo-count line, each hidden
     * on its own condition.
     */
    static class photoCompanyAdapter extends CursorAdapter {
        photoCompanyAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_photo_company_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView CompanyName = (TextView) view.findViewById(R.id.item_CompanyName);
            TextView IsRoute = (TextView) view.findViewById(R.id.item_IsRoute);
            TextView CompanyDescription = (TextView) view.findViewById(R.id.item_CompanyDescription);

            CompanyName.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            IsRoute.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("IsRoute"))));
            Integer CCount = cursor.getInt(cursor.getColumnIndexOrThrow("CCount"));
            if (CCount > 0){
                CompanyDescription.setText(Html.fromHtml(context.getString(R.string.photo_count) + " " + CCount.toString()));
                CompanyDescription.setVisibility(View.VISIBLE);
            } else {
                CompanyDescription.setVisibility(View.GONE);
            }
            IsRoute.setVisibility( cursor.getString(cursor.getColumnIndexOrThrow("IsRoute")).equals("") ? View.GONE: View.VISIBLE);
        }
    }

    /**
     * Store menu row with a main icon and an optional left icon, both named by drawable names in
     * the row.
     */
    static class pointMenuAdapter extends CursorAdapter {
        pointMenuAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_pointmenu_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
            TextView Name = (TextView) view.findViewById(R.id.item_name);
            TextView Description = (TextView) view.findViewById(R.id.item_description);
            ImageView LeftIcon = (ImageView) view.findViewById(R.id.item_LeftIcon);
            // изображение
            icon.setImageResource(context.getResources()
                    .getIdentifier(cursor.getString(cursor.getColumnIndexOrThrow("Icon")), "drawable",
                            context.getPackageName()));
            // закачиваем данные с расшифровкой html-разметки
            Name.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            Description.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
            // LeftIcon names a drawable to show beside the entry. The view is hidden when that
            // name is empty, since there is nothing to resolve.
            LeftIcon.setImageResource(context.getResources()
                    .getIdentifier(cursor.getString(cursor.getColumnIndexOrThrow("LeftIcon")), "drawable",
                            context.getPackageName()));


            Description.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("Description")).equals("") ? View.GONE: View.VISIBLE);
            LeftIcon.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("LeftIcon")).equals("") ? View.GONE: View.VISIBLE);
            // The left icon stays clickable for every entry except the one whose Name equals the
            // promos string resource, so that comparison depends on the current language's text.
            LeftIcon.setClickable(!cursor.getString(cursor.getColumnIndexOrThrow("Name")).equals(context.getString(R.string.promos)));
        }
    }
    /**
     * Side menu row with a data-driven icon, a title and an optional description that collapses
     * when empty.
     */
    static class mainMenuAdapter extends CursorAdapter {
        mainMenuAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_slider_item, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
            TextView Name = (TextView) view.findViewById(R.id.item_name);
            TextView Description = (TextView) view.findViewById(R.id.item_description);
            // изображение
            icon.setImageResource(context.getResources()
                    .getIdentifier(cursor.getString(cursor.getColumnIndexOrThrow("Icon")), "drawable",
                    context.getPackageName()));
            // закачиваем данные с расшифровкой html-разметки
            Name.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Name"))));
            Description.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("Description"))));
            Description.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("Description")).equals("") ? View.GONE: View.VISIBLE);
        }
    }
    /**
     * Store list row: route and visit marks, task or new-message icon, uncompleted-task summary,
     * an optional extra line, and text colour by ownership.
     */
    static class pointAdapter extends CursorAdapter {
        pointAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.layout_point_item2, parent, false);
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
            ImageView icon2 = (ImageView) view.findViewById(R.id.item_icon2);

            TextView NetworkName = (TextView) view.findViewById(R.id.item_NetworkName);
            TextView Address = (TextView) view.findViewById(R.id.item_Address);
            TextView IsGeo = (TextView) view.findViewById(R.id.item_IsGeo);
            TextView Text = (TextView) view.findViewById(R.id.item_Text);
            TextView LastText = (TextView) view.findViewById(R.id.item_LastText);
            TextView IsRoute = (TextView) view.findViewById(R.id.item_IsRoute);
            TextView IsVisit = (TextView) view.findViewById(R.id.item_IsVisit);
            TextView Category = (TextView) view.findViewById(R.id.item_Category);

            // Route label: "" gives nothing and "-" gives only the route string. Any other value
            // is appended after a space to the route string, which is used only when NetworkID is
            // not -1: "3" with NetworkID 5 gives the route string and 3, and with NetworkID -1
            // gives " 3".
            String route = "";
            if (!cursor.getString(cursor.getColumnIndexOrThrow("IsRoute")).equals("")) {
                if ( cursor.getString(cursor.getColumnIndexOrThrow("IsRoute")).equals("-") ) {
                    route = context.getString(R.string.route);
                } else {
                    route = cursor.getInt(cursor.getColumnIndexOrThrow("NetworkID")) != -1 ? context.getString(R.string.route) : "";
                    route = route + " " + cursor.getString(cursor.getColumnIndexOrThrow("IsRoute"));
                }
            }
            int IsVisit2 = cursor.getInt( cursor.getColumnIndexOrThrow("IsVisit") );
            int MessageID = cursor.getInt( cursor.getColumnIndexOrThrow("MessageID") );
            int IsNew = cursor.getInt( cursor.getColumnIndexOrThrow("IsNew") );
            int CountNotAnswer = cursor.getInt( cursor.getColumnIndexOrThrow("CountNotAnswer") );
            int IsMy = cursor.getInt( cursor.getColumnIndexOrThrow("IsMy") );

            // First icon choice: IsNew 1 gives ic_message_new, otherwise any MessageID other than
            // -1 gives ic_task, else no icon. The steps below can still clear or replace it.
            String IconName = IsNew == 1 ? "ic_message_new": MessageID != -1 ? "ic_task": "";

            // Rows with IsMy 1 use the darker grey; others use the lighter grey. Both branches set
            // a colour so recycled rows are reset.
            if (IsMy == 1){
                NetworkName.setTextColor(Color.parseColor("#363636"));
                Address.setTextColor(Color.parseColor("#363636"));
            } else {
                NetworkName.setTextColor(Color.parseColor("#707070"));
                Address.setTextColor(Color.parseColor("#707070"));
            }

            String lastText = cursor.getString(cursor.getColumnIndexOrThrow("LastText"));
            // With uncompleted tasks, the count line either replaces an empty LastText or is
            // appended in bold after a line break. With CountNotAnswer 0, both the icon and the
            // text are cleared, so a row with only a new message shows neither. LastText must be
            // "" rather than NULL here.
            if ( CountNotAnswer != 0 ) {
                lastText = lastText.equals("") ?
                        context.getString(R.string.uncompleted_tasks) + " " + CountNotAnswer:
                        lastText + "<br><b>" + context.getString(R.string.uncompleted_tasks) + " " + CountNotAnswer + "</b></br>";
            } else {
                IconName = "";
                lastText = "";
            }

            // MessageID exactly 1 overrides everything above with the fixed literal text and the
            // new-message icon, even when CountNotAnswer is 0.
            if (MessageID == 1){
                lastText = "Фокусное задание";
                IconName = "ic_message_new";
            }
            // An empty icon name skips resolving and leaves the old image, which is hidden later
            // by the visibility check on IconName.
            if (!IconName.equals("")) {
                icon.setImageResource(context.getResources()
                        .getIdentifier(IconName, "drawable", context.getPackageName()));
            }

            // Category is hidden first and shown only for a non-empty Extra1, so recycled rows
            // never keep a previous store's extra line. Extra1 must be "" rather than NULL.
            String ExtraText1 = cursor.getString(cursor.getColumnIndexOrThrow("Extra1"));
            Category.setVisibility(View.GONE);
            if (!ExtraText1.equals("")){
                Category.setText( Html.fromHtml(ExtraText1) );
                Category.setVisibility(View.VISIBLE);
            }

            NetworkName.setText(cursor.getString(cursor.getColumnIndexOrThrow("NetworkName")));
            Address.setText(cursor.getString(cursor.getColumnIndexOrThrow("Address")));
            LastText.setText( Html.fromHtml(lastText) );
            // Text is cleared before the visit check so a recycled row does not keep another
            // store's visit date.
            Text.setText( "" );
            IsRoute.setText( route );
            // IsVisit 2 shows the visit label, while IsVisit 1 instead drives the visited date and
            // the fact icon below; the two values mark different things.
            IsVisit.setText( IsVisit2 == 2 ? context.getString(R.string.visit) : "");

            // IsVisit 1 picks the fact route icon and anything else the plan icon.
            String routeIconName = cursor.getInt(cursor.getColumnIndexOrThrow("IsVisit")) == 1 ? "ic_route_fact": "ic_route_plan";
            icon2.setImageResource(context.getResources().getIdentifier(routeIconName, "drawable", context.getPackageName()));
            IsGeo.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("IsGeo")).equals("Да") ? View.VISIBLE: View.GONE);
            LastText.setVisibility( lastText.equals("") ? View.GONE: View.VISIBLE);
            String visitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
            // The date text is written only for IsVisit 1 with a non-null VisitDate, and the
            // literal prefix is followed by the date exactly as stored.
            if ( (cursor.getInt(cursor.getColumnIndexOrThrow("IsVisit")) == 1) && (visitDate != null) ) {

                Text.setText("Посещена " + visitDate);
            }
            // Visibility follows IsVisit alone, so IsVisit 1 with a NULL VisitDate shows the line
            // with the empty text set above.
            Text.setVisibility(cursor.getInt(cursor.getColumnIndexOrThrow("IsVisit")) == 1 ? View.VISIBLE: View.GONE);

            IsRoute.setVisibility( route.equals("") ? View.GONE: View.VISIBLE);
            IsVisit.setVisibility(IsVisit2 == 2 ? View.VISIBLE: View.GONE);
            icon.setVisibility(IconName.equals("") ? View.GONE: View.VISIBLE);
            // The second icon shows for visited stores or any store with a route label. IsVisit 0
            // with IsRoute "-" shows the plan icon, and IsVisit 0 with IsRoute "" hides it.
            icon2.setVisibility((cursor.getInt(cursor.getColumnIndexOrThrow("IsVisit")) == 1) || !route.equals("") ? View.VISIBLE: View.GONE);


            // The store name line collapses when NetworkName is empty; the address line is always
            // shown.
            NetworkName.setVisibility(cursor.getString(cursor.getColumnIndexOrThrow("NetworkName")).equals("") ? View.GONE: View.VISIBLE);
        }
    }
}

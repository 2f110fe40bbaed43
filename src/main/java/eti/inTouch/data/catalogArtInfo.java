package eti.inTouch.data;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public class catalogArtInfo extends AppCompatActivity{
    TextView tvCategory, tvBrand, tvArtName, tvEAN, tvCode, tvPLU, tvState, tvLink, txtPackage, txtBarcodeType;
    Button btnArtPhoto, btnPrevEAN, btnNextEAN;
    ImageView imgBarcode;
    /**
     * Stays null when there is no row or EANCode is blank; in the blank case the previous and next
     * buttons are hidden.
     */
    String EANs[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_art_info);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(getString(R.string.sku_info));
        ab.setSubtitle(Helper.getSession("catalog.CompanyName"));

        tvCategory = (TextView) findViewById(R.id.tvCategory);
        tvBrand = (TextView) findViewById(R.id.tvBrand);
        tvArtName = (TextView) findViewById(R.id.tvArtName);
        tvEAN = (TextView) findViewById(R.id.tvEAN);
        tvCode = (TextView) findViewById(R.id.tvCode);
        tvPLU = (TextView) findViewById(R.id.tvPLU);
        tvState = (TextView) findViewById(R.id.tvState);
        tvLink = (TextView) findViewById(R.id.tvLink);
        txtPackage = (TextView) findViewById(R.id.txtPackage);
        txtBarcodeType = (TextView) findViewById(R.id.txtBarcodeType);
        btnArtPhoto = (Button) findViewById(R.id.btnArtPhoto);
        imgBarcode = (ImageView) findViewById(R.id.imgBarcode);
        btnPrevEAN = (Button) findViewById(R.id.btnPrevEAN);
        btnNextEAN = (Button) findViewById(R.id.btnNextEAN);

        txtPackage.setOnClickListener(v -> GoToExternalApp());
        btnArtPhoto.setOnClickListener(v -> ShowPhoto());
        btnPrevEAN.setOnClickListener(v -> prevEAN());
        btnNextEAN.setOnClickListener(v -> nextEAN());

        String szUri;
        // A null cursor leaves every view as inflated. Otherwise only the first row is read.
        android.database.Cursor cur = dbHelper.getArtInfo(catalogArtInfo.this);
        if (cur != null) {
            cur.moveToFirst();
            tvCategory.setText(Html.fromHtml(getString(R.string.category) + " <b> " + cur.getString(cur.getColumnIndexOrThrow("CategoryName")) + "</b>"));
            tvBrand.setText(Html.fromHtml(getString(R.string.brand) + " <b> " + cur.getString(cur.getColumnIndexOrThrow("BrandName")) + "</b>"));
            tvArtName.setText(Html.fromHtml(getString(R.string.sku_name) + " <b> " + cur.getString(cur.getColumnIndexOrThrow("ArtName")) + "</b>"));

            String code = cur.getString(cur.getColumnIndexOrThrow("Code")).trim();
            if (code.equals(""))
                tvCode.setVisibility(View.GONE);
            else
            { tvCode.setVisibility(View.VISIBLE); tvCode.setText(Html.fromHtml(getString(R.string.sku_code) + " <b> " + code + "</b>")); }

            String uri = cur.getString(cur.getColumnIndexOrThrow("ArtLink")).trim();
            if (uri.equals(""))
                tvLink.setVisibility(View.GONE);
            else if (uri.contains("package://")) {
                szUri = uri.replace("package://", "");
                txtPackage.setText(szUri);
                txtPackage.setVisibility(View.VISIBLE);
                txtPackage.setPaintFlags(txtPackage.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
                tvLink.setVisibility(View.GONE);
            }
            else
            { txtPackage.setVisibility(View.GONE); tvLink.setVisibility(View.VISIBLE); tvLink.setText(Html.fromHtml(getString(R.string.sku_link) + " <b> " + uri + "</b>")); }

            String photo = cur.getString(cur.getColumnIndexOrThrow("Photo")).trim();
            // The id and name go to artReport session keys only when a photo exists, and the photo
            // button is shown only then.
            if (photo.equals(""))
                btnArtPhoto.setVisibility(View.GONE);
            else
            { Helper.setSession("artReport.ArtID", cur.getString(cur.getColumnIndexOrThrow("_id"))); Helper.setSession("artReport.ArtName", cur.getString(cur.getColumnIndexOrThrow("ArtName"))); btnArtPhoto.setVisibility(View.VISIBLE); }

            String plu = cur.getString(cur.getColumnIndexOrThrow("PLUCode")).trim();
            if (plu.equals(""))
                tvPLU.setVisibility(View.GONE);
            else
            { tvPLU.setVisibility(View.VISIBLE); tvPLU.setText(Html.fromHtml(getString(R.string.plu_code) + " <b> " + plu + "</b>")); }

            String state = cur.getString(cur.getColumnIndexOrThrow("State")).trim();
            if (state.equals(""))
                tvState.setVisibility(View.GONE);
            else
            { tvState.setVisibility(View.VISIBLE); tvState.setText(Html.fromHtml(getString(R.string.state) + " <b> " + state + "</b>")); }

            String ean = cur.getString(cur.getColumnIndexOrThrow("EANCode")).trim();
            if (ean.equals("")) {
                // The code, image and type label use INVISIBLE rather than GONE, so they keep
                // their space; only the arrows are removed.
                tvEAN.setVisibility(View.INVISIBLE);
                imgBarcode.setVisibility(View.INVISIBLE);
                txtBarcodeType.setVisibility(View.INVISIBLE);
                btnPrevEAN.setVisibility(View.GONE); btnNextEAN.setVisibility(View.GONE);
            }
            else {
                // For example, "A~B" gives two codes: A is shown first and the arrows stay
                // visible. Only a single code hides them.
                EANs = cur.getString(cur.getColumnIndexOrThrow("EANCode")).trim().split("~");
                if (EANs.length == 1) { btnPrevEAN.setVisibility(View.GONE); btnNextEAN.setVisibility(View.GONE); }
                ean = EANs[0];
                int len = ean.length();
                tvEAN.setText(ean);
                tvEAN.setVisibility(View.VISIBLE);
                imgBarcode.setVisibility(View.VISIBLE);
                txtBarcodeType.setVisibility(View.VISIBLE);
                GenerateBarcode(ean,len);
            }
        }
    }

    private void prevEAN() {
        for (int j = 0; j < EANs.length; j++) {
            // The current position is found by comparing the shown text with each code; with
            // duplicate codes the first match wins.
            if (tvEAN.getText().equals(EANs[j])) {
                int len;
                String ean;
                // Wraps from first to last, e.g. with three codes index 0 moves to index 2.
                if (j == 0) ean = EANs[EANs.length - 1];
                else ean = EANs[j - 1];
                len = ean.length();
                tvEAN.setText(ean);
                tvEAN.setVisibility(View.VISIBLE);
                imgBarcode.setVisibility(View.VISIBLE);
                txtBarcodeType.setVisibility(View.VISIBLE);
                GenerateBarcode(ean, len);
                // Stopping here matters: at index 0 the new text is the last code, which a later
                // iteration would match and step again.
                break;
            }
        }
    }

    private void nextEAN() {
        for (int j = 0; j < EANs.length; j++) {
            if (tvEAN.getText().equals(EANs[j])) {
                int len;
                String ean;
                // Wraps from last to first, e.g. with three codes index 2 moves to index 0.
                if (j == EANs.length - 1) ean = EANs[0];
                else ean = EANs[j + 1];
                len = ean.length();
                tvEAN.setText(ean);
                tvEAN.setVisibility(View.VISIBLE);
                imgBarcode.setVisibility(View.VISIBLE);
                txtBarcodeType.setVisibility(View.VISIBLE);
                GenerateBarcode(ean, len);
                // Without the break, the next iteration would match the code just set and advance
                // a second time.
                break;
            }
        }
    }

    /**
     * The format is chosen by length alone: 12 characters gives UPC_A, 13 gives EAN_13, anything
     * else CODE_128. The encoded BitMatrix is copied pixel by pixel into a 250x75 bitmap. An
     * encoding failure, such as non-digits in a 12- or 13-character code, hides the image and type
     * label instead of crashing.
     */
    private void GenerateBarcode(String ean, int len) {
        Bitmap bitmap;
        String type;

        //1D Bar code
        if(len==12 ) type="UPC_A";
        else if(len==13 ) type="EAN_13";
        else type="CODE_128";

        MultiFormatWriter multiFormatWriter=new MultiFormatWriter();
        try{
            int width=250;
            int height=75;

            BitMatrix bitMatrix=multiFormatWriter.encode(ean, BarcodeFormat.valueOf(type),width,height);

            // RGB_565 has no alpha channel, which is enough for pure black and white pixels.
            bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
            for(int i=0;i<width;i++)
            {
                for(int j=0;j<height;j++)
                {
                    bitmap.setPixel(i,j,bitMatrix.get(i,j) ? Color.BLACK : Color.WHITE);
                }
            }
            imgBarcode.setImageBitmap(bitmap);
            txtBarcodeType.setText(type);
        }
        catch (Exception e){
            // Both views are made visible again by the next prevEAN or nextEAN call before it
            // retries.
            imgBarcode.setVisibility(View.GONE);
            txtBarcodeType.setVisibility(View.GONE);
        }
    }

    public void ShowPhoto() {
        startActivity(new Intent(catalogArtInfo.this, artPhoto.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * The shown package name is looked up; getLaunchIntentForPackage returns null when no
     * launchable app has that package, and a short toast says the required app is not installed.
     */
    public void GoToExternalApp() {
        String packageName = String.valueOf(txtPackage.getText());
        PackageManager manager = getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i != null)
            startActivity(i);
        else
            Toast.makeText(this, "Необходимое приложение не установлено", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used to open detail screens.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
}

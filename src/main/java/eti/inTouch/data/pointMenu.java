package eti.inTouch.data;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

public class pointMenu extends AppCompatActivity {

    static ProgressDialog progress;
}

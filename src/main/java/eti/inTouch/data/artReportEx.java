package eti.inTouch.data;

import androidx.appcompat.app.AppCompatActivity;

public class artReportEx extends AppCompatActivity {
}

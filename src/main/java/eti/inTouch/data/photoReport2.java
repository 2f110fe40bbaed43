package eti.inTouch.data;

import androidx.appcompat.app.AppCompatActivity;

public class photoReport2 extends AppCompatActivity {
}

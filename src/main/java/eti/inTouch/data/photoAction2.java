package eti.inTouch.data;

import androidx.appcompat.app.AppCompatActivity;

public class photoAction2 extends AppCompatActivity {
}

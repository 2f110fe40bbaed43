package eti.inTouch.data;

import androidx.appcompat.app.AppCompatActivity;

public class photoAction extends AppCompatActivity {
}

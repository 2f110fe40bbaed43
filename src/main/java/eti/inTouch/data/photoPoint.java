package eti.inTouch.data;

import androidx.appcompat.app.AppCompatActivity;

public class photoPoint extends AppCompatActivity {
}

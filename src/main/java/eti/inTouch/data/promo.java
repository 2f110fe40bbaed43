package eti.inTouch.data;

import androidx.appcompat.app.AppCompatActivity;

public class promo extends AppCompatActivity {
}

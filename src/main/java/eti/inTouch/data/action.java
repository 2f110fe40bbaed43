package eti.inTouch.data;

import androidx.appcompat.app.AppCompatActivity;

public class action extends AppCompatActivity {
}

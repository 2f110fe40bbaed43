package eti.inTouch.data;

import androidx.appcompat.app.AppCompatActivity;

public class photoBrand extends AppCompatActivity {
}

package eti.inTouch.data;

import androidx.appcompat.app.AppCompatActivity;

public class actionCategoryQuestion extends AppCompatActivity {
}

/*
 * Bare AppCompat activity: its onCreate only calls the superclass, so it sets no layout.
 */
package com.mivolor.etoolc.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


}

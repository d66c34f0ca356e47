package com.valneza.dudegenie.faqs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the FAQs page fragment in the window's content frame.
 */
public class FaqsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("FAQs");
        // The content frame keeps its id across recreation, so a restored fragment finds it again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FaqsPage()).commit();
        }
    }
}

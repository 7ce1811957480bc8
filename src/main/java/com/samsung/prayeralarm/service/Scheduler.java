package com.samsung.prayeralarm.service;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

public class Scheduler extends IntentService {

    public Scheduler() {
        super("TOPU");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Toast.makeText(getApplicationContext(), "Service started",
                Toast.LENGTH_LONG).show();
        System.out.println("TOPU TOPU inside service");
    }
}

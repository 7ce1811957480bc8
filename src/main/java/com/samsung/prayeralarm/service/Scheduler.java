package com.samsung.prayeralarm.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Scheduler extends IntentService {

    public Scheduler() {
        super("TOPU");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on a worker thread that ends with the service: show on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Service started",
                        Toast.LENGTH_LONG).show();
            }
        });
        System.out.println("TOPU TOPU inside service");
    }
}

/*
 * The screen that AlarmReceiver opens when a prayer starts: it shows the prayer's title and time,
 * sounds the default alarm tone, and stops the tone and closes when Dismiss is pressed.
 */
package com.samsung.prayeralarm.common;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.prayeralarm.R;

public class ActivityAlarmUI extends AppCompatActivity implements View.OnClickListener {

    TextView tvTitle, tvTime;
    Button btnDismiss;
    Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_ui);
        // AlarmReceiver opens this screen while the phone may be locked
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        tvTitle = findViewById(R.id.alarm_title);
        tvTime = findViewById(R.id.alarm_time);
        btnDismiss = findViewById(R.id.btn_dismiss);
        btnDismiss.setOnClickListener(this);

        tvTitle.setText(getIntent().getStringExtra("title"));
        tvTime.setText(getIntent().getStringExtra("time"));

        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.setStreamType(AudioManager.STREAM_ALARM);
            ringtone.play();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnDismiss) {
            if (ringtone != null)
                ringtone.stop();
            finish();
        }
    }
}

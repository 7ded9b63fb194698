/*
 * Window with a date picker. Its OK button returns the picked date as the "date" extra, formatted
 * yyyy-MM-dd, with RESULT_OK, and then finishes. Leaving by back keeps Android's default
 * RESULT_CANCELED with no data.
 */
package com.pelredor.frame.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.pelredor.dsexaminationyao.R;

import java.util.Locale;

/**
 * 选择日期，以 "date"（yyyy-MM-dd）和 RESULT_OK 返回给调用者
 */
public class DateActivity extends Activity {

    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        findViewById(R.id.date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // DatePicker months count from 0, hence the +1. Picker month 2 and day 5 become
                // "-03-05". Locale.US keeps the digits ASCII whatever the device locale is.
                data.putExtra("date", String.format(Locale.US, "%04d-%02d-%02d",
                        datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}

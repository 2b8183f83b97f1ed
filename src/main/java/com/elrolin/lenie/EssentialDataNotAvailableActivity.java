/*
 * Shows a dialog-style screen when essential data is not available, explains the likely cause and
 * reports back through the activity result. The message is chosen by connectivity when the screen
 * opens. The caller can tell the OK button (RESULT_OK) apart from the back key (RESULT_CANCELED);
 * both close the screen.
 */
package com.elrolin.lenie;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elrolin.lenie.lib.utils.CommonUtils;

public class EssentialDataNotAvailableActivity extends SherlockFragmentActivity {

    public static final String LOG_TAG = "EssentialDataNotAvailableActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_essential_data_not_available);

        final TextView text = (TextView) findViewById(R.id.text);
        // With a network present, the missing data is put down to the service; without one, the
        // text points to the missing internet connection.
        text.setText(CommonUtils.isNetworkAvailable(EssentialDataNotAvailableActivity.this) ?
                R.string.no_essential_data_no_service_content : R.string.no_essential_data_no_internet_content);

        final Button dialogButton = (Button) findViewById(R.id.buttonOk);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is turned into an explicit cancel result before closing, so the caller still gets a
        // result it can check.
        Intent resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }
}

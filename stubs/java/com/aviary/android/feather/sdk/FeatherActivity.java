// Stand-in for the Aviary SDK's photo editor FeatherActivity, for tests and local runs: edits
// nothing; it returns RESULT_OK with the image it was given (the intent's data) and finishes.
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FeatherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().setData(getIntent().getData()));
        finish();
    }
}

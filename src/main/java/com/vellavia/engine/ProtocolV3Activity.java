package com.vellavia.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.galnotra.sdk.R;

/**
 * The game's own privacy screen, started by MainActivity.startShowPrivacyShow (request code 3864).
 * Agreeing answers RESULT_OK; disagreeing or leaving answers RESULT_CANCELED, which the game takes
 * as refusal.
 */
public class ProtocolV3Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        new AlertDialog.Builder(this)
                .setTitle(R.string.lilith_sdk_protocol_privacy_outline)
                .setMessage(R.string.lilith_sdk_abroad_protocol_tips)
                .setCancelable(false)
                .setPositiveButton(R.string.lilith_sdk_accept_and_continue, (dialog, which) -> answer(RESULT_OK))
                .setNegativeButton(R.string.lilith_sdk_disagree, (dialog, which) -> answer(RESULT_CANCELED))
                .show();
    }

    private void answer(int result) {
        setResult(result);
        finish();
    }
}

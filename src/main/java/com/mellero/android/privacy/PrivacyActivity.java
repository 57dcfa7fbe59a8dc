/*
 * Gates app entry on the user's privacy decision. onCreate hands this activity to the shared
 * PrivacyManager, whose result arrives through onPrivacyClosed. A refusal opens a reconfirm dialog
 * that either ends the process or shows the policy again; acceptance starts the Unity player
 * activity and closes this one.
 */
package com.mellero.android.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;

public class PrivacyActivity extends Activity implements PrivacyManager.IPrivacyClosed{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before the window gets any content, so this call comes
        // ahead of everything else.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This activity serves as both context and close callback; type 2 asks to agree or disagree.
        PrivacyManager.getInstance().init(this,this,2);
    }

    @Override
    public void onPrivacyClosed(boolean agreed) {
        if(!agreed)
        {
            new AlertDialog.Builder(PrivacyActivity.this)
                    .setTitle(getString(R.string.privacy_reconfirm_title))
                    .setMessage(getString(R.string.privacy_reconfirm_msg))
                    .setNegativeButton(getString(R.string.privacy_reconfirm_btnno), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrivacyActivity.this.finish();
                            // finish alone closes only this activity, and System.exit then ends
                            // the whole process.
                            System.exit(0);
                        }
                    })
                    .setPositiveButton(getString(R.string.privacy_reconfirm_back), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Going back re-shows the policy through the shared manager instead of
                            // leaving.
                            PrivacyManager.getInstance().showPrivacySimple();
                        }
                    })
                    .create()
                    .show();
        }
        else
        {
            Intent intent = new Intent();
            // The target is named by string, so the Unity class is not referenced at compile time,
            // and a missing class only fails when startActivity runs.
            intent.setClassName(this,"com.unity3d.player.UnityPlayerActivity");
            startActivity(intent);
            // Finishing keeps the privacy screen out of the back stack.
            finish();
        }

    }
}

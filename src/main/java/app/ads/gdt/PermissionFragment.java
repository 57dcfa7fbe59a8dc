/*
 * Headless fragment that requests the permissions named in its PermissionNames argument on behalf
 * of host. Whatever the user grants, it then starts the splash through SplashShowTask and removes
 * itself. With no host, it removes itself at once and requests nothing.
 */
package app.ads.gdt;

import android.app.Fragment;
import android.os.Bundle;

import com.mellero.unity.ads.AdsManager;

import app.ads.sponsor.AdsConfig;
import app.ads.sponsor.SplashShowTask;

public class PermissionFragment extends Fragment {

    public AdsManager.PermissionCallback host = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (host == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        else {
            this.requestPermissions(getArguments().getStringArray("PermissionNames"), 15887);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 15887) {
            return;
        }
        // host must also be an AdsConfig, or this cast throws.
        AdsManager.unityActivity.runOnUiThread(new SplashShowTask((AdsConfig)host));
        this.getFragmentManager().beginTransaction().remove(this).commit();
    }
}

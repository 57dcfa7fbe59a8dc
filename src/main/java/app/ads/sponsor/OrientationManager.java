/*
 * Keeps the last reported orientation angle and the listeners that OrientationWatcher calls when
 * that angle changes.
 */
package app.ads.sponsor;

import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.List;

public class OrientationManager {
    public static OrientationManager instance;
    public static class OrientationListener{
        void onOrientationChange(){

        }
    }
    public int orientation;
    public OrientationEventListener listener;
    public List<OrientationListener> listeners;
    public OrientationManager(){
        listeners = new ArrayList<>();
    }
}

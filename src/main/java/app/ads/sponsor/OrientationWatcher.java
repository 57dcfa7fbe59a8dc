/*
 * Passes orientation readings to an OrientationManager and calls its listeners only when the
 * reading differs from the stored value.
 */
package app.ads.sponsor;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationWatcher extends OrientationEventListener {

    public final OrientationManager hub;

    @Override
    public void onOrientationChanged(int i) {
        if(hub.orientation!=i){
            hub.orientation = i;
            // Walking from last to first lets a listener remove itself during its callback without
            // another being skipped.
            for(int index = hub.listeners.size()-1;index>=0;index--){
                hub.listeners.get(index).onOrientationChange();
            }
        }
    }


    public OrientationWatcher(OrientationManager hub, Context context) {
        super(context);
        this.hub = hub;
    }
}

/*
 * A process-wide singleton that wraps one OrientationEventListener and passes changes in the
 * reported angle to registered Listener objects. init creates and enables the system listener, and
 * stop dereferences it, so init must run before stop. A callback fires only when the new angle
 * differs from the one stored in lastOrientation, and registered listeners are then notified
 * newest first.
 */
package com.mellero.android.privacy;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.List;

public class OrientationDetector {
    private static OrientationDetector instance;

    private OrientationEventListener orientationEventListener;
    /**
     * Starts at 0, so a first reading of exactly 0 fires no callback.
     */
    private int lastOrientation;

    private List<Listener> listeners = new ArrayList<>();

    public static OrientationDetector getInstance() {
        if (instance == null) {
            instance = new OrientationDetector();
        }
        return instance;
    }

    OrientationDetector() {
    }

    public void init(Context context) {
        // PrivacyManager.init runs on every launch, so a listener from an earlier init is replaced
        // rather than left listening beside the new one.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        orientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (lastOrientation != orientation){
                    lastOrientation = orientation;
                    orientationChanged();
                }
            }
        };
        // On a device that cannot detect orientation, the listener is created but never enabled,
        // so no callbacks arrive.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    private void orientationChanged() {
        // Walking backwards lets a listener remove itself during its own callback without the loop
        // skipping the next entry.
        for (int i = listeners.size() - 1; i >=0; i--) {
            listeners.get(i).onOrientationChanged(lastOrientation);
        }
    }

    public void addListener(Listener listener) {
        // Duplicate registrations are ignored, so repeated adds of the same object still produce
        // one callback per change.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void stop() {
        orientationEventListener.disable();
    }

    public static class Listener {
        public void onOrientationChanged(int orientation) { }
    }

}

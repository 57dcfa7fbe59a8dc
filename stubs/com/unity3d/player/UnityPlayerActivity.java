/*
 * Stand-in for Unity's UnityPlayerActivity (the Unity engine can't be had here):
 * a plain Activity that the game's plug-ins run on.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

// Stand-in for the Unity engine's UnityPlayerActivity (the host is not rebuilt): a plain Activity
// under MainActivity, with no player view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): the game's GL view
 * is left out, and the content is a plain FrameLayout that the ad wrappers add their views to.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the engine's onCreate, this stub loads no native libraries and starts no
        // renderer.
        setContentView(new FrameLayout(this));
    }
}

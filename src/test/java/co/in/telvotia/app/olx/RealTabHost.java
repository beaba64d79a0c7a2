package co.in.telvotia.app.olx;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the host run Android's own TabHost (registered in robolectric.properties): Robolectric's
 * stand-in keeps tabs itself and re-fires the current tab, which a phone's TabHost never does.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}

/*
 * Checks the app's Log wrapper against Robolectric's captured log. With debugging off only
 * enabledLog writes. With it on, each level writes under a tag taken from a string or from an
 * object's simple class name.
 */
package com.almero.app.secret.modeswitch;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Before
    public void clear() {
        ShadowLog.clear();
    }

    /**
     * setDebugEnable is called statically, so the flag is reset here to keep a test that enables
     * it from affecting later ones.
     */
    @After
    public void disable() {
        Log.setDebugEnable(false);
    }

    /** Each log line as its priority, tag and message. */
    private String logged() {
        StringBuilder all = new StringBuilder();
        for (LogItem item : ShadowLog.getLogs())
            all.append(item.type).append(' ').append(item.tag).append(": ").append(item.msg).append('\n');
        return all.toString();
    }

    @Test
    public void silentUnlessEnabledButEnabledLogAlways() {
        Log.setDebugEnable(false);
        Log.d(this, "hidden");
        Log.e(this, 3, "hidden");
        assertEquals(0, Log.w("Tag", "hidden", new Exception()));
        Log.enabledLog(this, "shown");
        assertEquals("3 LogTest: shown\n", logged());
    }

    @Test
    public void levelsAndTagsWhenEnabled() {
        Log.setDebugEnable(true);
        Log.v("Tag", 0, "verbose");
        // The number joins the tag after a colon, giving the tag LogTest:12.
        Log.d(this, 12, "debug");
        // An anonymous class gives the tag LogTest$1. When a context comes first, the tag comes
        // from the next argument, as the expected lines show.
        Log.i(new Object() { }, "info");
        Log.w(RuntimeEnvironment.getApplication(), "Tag", "warning");
        Log.e(RuntimeEnvironment.getApplication(), this, "error");
        Log.e("Tag", "failure", null);
        assertEquals("2 Tag: verbose\n3 LogTest:12: debug\n4 LogTest$1: info\n5 Tag: warning\n6 LogTest: error\n"
                + "6 Tag: failure\n", logged());
    }
}

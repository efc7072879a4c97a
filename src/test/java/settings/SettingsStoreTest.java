/*
 * Checks that the store gives typed defaults and tells each listener once for each real change,
 * whoever writes it, and that it stops after removal.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void givesTypedDefaultsAndTellsEachListenerOnceOfEveryChange() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        SettingsStore store = new SettingsStore(preferences);
        // Compared as objects, so the default must be an Integer 0; a Float 0 would fail.
        assertEquals(0, store.get("background_style_v3"));
        assertEquals(0.5f, store.get("clock_size_v4"));
        assertEquals("", store.get("yourname_text_v3"));

        List<String> told = new ArrayList<>();
        SettingsStore.SettingsListener listener = told::add;
        store.addListener(listener);
        // The set ignores the second add, so each change is told once.
        store.addListener(listener);
        preferences.edit().putInt("clock_style_v3", 2).commit();
        store.putInt("background_style_v3", 1);
        // Writing the same value again changes nothing, so no second notice is sent.
        store.putInt("background_style_v3", 1);
        // Runs any notices posted to the main looper before told is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("clock_style_v3", "background_style_v3"), told);
        assertEquals(2, store.getInt("clock_style_v3"));

        store.removeListener(listener);
        preferences.edit().putFloat("clock_size_v4", 1f).commit();
        // The count stays at 2 after the float change, because the removed listener is not told,
        // while get still reads the new value 1f.
        assertEquals(2, told.size());
        assertEquals(1f, store.get("clock_size_v4"));
    }
}

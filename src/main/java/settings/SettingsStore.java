/*
 * Reads the wallpaper's settings from SharedPreferences with a typed default for each key, and
 * passes every change on to its listeners. DEFAULTS fixes both the default value and the type a
 * key is read as, so get asks SharedPreferences for an int, a float or a string to match. The
 * store registers itself on the preferences it is given, and onSharedPreferenceChanged then calls
 * each listener with the changed key.
 */
package settings;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The wallpaper's settings, kept in SharedPreferences. Keys ending in _v3 hold Integers, except
 * the two text keys, and keys ending in _v4 hold Floats from 0 to 1.
 */
public class SettingsStore implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Also the list of keys the store knows: get returns null for any key missing here, even when
     * the preferences hold a value for it.
     */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("background_style_v3", 0);
        DEFAULTS.put("background_shuffle_v3", 0);
        DEFAULTS.put("background_parallax_v3", 1);
        DEFAULTS.put("background_frame_v3", 0);
        DEFAULTS.put("background_layerset_v3", 1);
        DEFAULTS.put("background_layers_v3", 3);
        DEFAULTS.put("clock_style_v3", 1);
        DEFAULTS.put("clock_position_v3", 4);
        DEFAULTS.put("clock_size_v4", 0.5f);
        DEFAULTS.put("element_style_v3", 1);
        DEFAULTS.put("element_number_v4", 0.5f);
        DEFAULTS.put("element_size_v4", 0.5f);
        DEFAULTS.put("element_size_delta_v4", 0.5f);
        DEFAULTS.put("element_speed_v4", 0.5f);
        DEFAULTS.put("magictouch_style_v3", 1);
        DEFAULTS.put("magictouch_sound_v3", 1);
        DEFAULTS.put("magictouch_volume_v4", 0.5f);
        DEFAULTS.put("yourname_text_v3", "");
        DEFAULTS.put("yourname_color_v3", 0);
        DEFAULTS.put("yourname_typeface_v3", 0);
        DEFAULTS.put("yourname_size_v4", 0.5f);
        DEFAULTS.put("yourname_pattern_v3", 0);
        DEFAULTS.put("yourname_position_v3", 1);
        DEFAULTS.put("decoration_style_v3", 1);
        DEFAULTS.put("decoration_speed_v4", 0.5f);
        DEFAULTS.put("emoji_items_v3", "");
        DEFAULTS.put("emoji_animation_v3", 1);
        DEFAULTS.put("emoji_number_v4", 0.5f);
        DEFAULTS.put("emoji_size_v4", 0.5f);
        DEFAULTS.put("emoji_speed_v4", 0.5f);
    }

    final SharedPreferences preferences;
    /**
     * A set, so a listener added twice is told once; copy-on-write, so listeners may be added or
     * removed while a change is being passed on.
     */
    private final Set<SettingsListener> listeners = new CopyOnWriteArraySet<>();

    public SettingsStore(SharedPreferences preferences) {
        this.preferences = preferences;
        // SharedPreferences holds this listener weakly, so it lives as long as the store.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The stored value, or the key's default when none is stored.
     */
    public Object get(String key) {
        // The default's class picks the getter, so a value stored under a key with a different
        // type makes that getter throw ClassCastException.
        Object value = DEFAULTS.get(key);
        if (value instanceof Integer) return preferences.getInt(key, (Integer) value);
        if (value instanceof Float) return preferences.getFloat(key, (Float) value);
        if (value instanceof String) return preferences.getString(key, (String) value);
        return null;
    }

    public int getInt(String key) {
        // Only for keys with an Integer default: a Float or text key fails the cast, and an
        // unknown key's null fails to unbox.
        return (Integer) get(key);
    }

    public void putInt(String key, int value) {
        // apply sets the in-memory value at once and writes to disk later; an equal value counts
        // as no change, so no listener is told.
        preferences.edit().putInt(key, value).apply();
    }

    public void addListener(SettingsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Each change reaches every listener once, with only the key; listeners read the new value
        // back through get.
        for (SettingsListener listener : listeners) {
            listener.notifySettingChanged(key);
        }
    }

    public interface SettingsListener {
        void notifySettingChanged(String key);
    }
}

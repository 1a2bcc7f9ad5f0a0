/*
 * The store's plugin "Quick Notes" (org.storestub.plugin.notes, catalogue.json): the Activity its APK's
 * manifest names. On a device the plugin frame loads it from the APK's dex; Robolectric runs no dex, so
 * here it is this JVM class, which the frame's DexClassLoader finds through its parent class loader.
 */
package stubs.store.plugin;

import android.os.Bundle;
import android.widget.TextView;

import com.belnevio.android.pandaspace.plugin.framework.PluginActivity;

public class NotesActivity extends PluginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView notes = new TextView(this);
        notes.setText("No notes yet");
        setContentView(notes);
    }
}

/*
 * The store's plugin "Quick Notes" (org.storestub.plugin.notes, catalogue.json): the Activity its APK's
 * manifest names. On a device the plugin frame loads it from the APK's dex; Robolectric runs no dex, so
 * here it is this JVM class, which the frame's DexClassLoader finds through its parent class loader.
 * Share asks the host to share the notes (PluginActivity.callHostMethod 300000, FreeShareHelper method 1).
 */
package stubs.store.plugin;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.pandaspace.plugin.framework.PluginActivity;

public class NotesActivity extends PluginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView notes = new TextView(this);
        notes.setText("No notes yet");
        page.addView(notes);
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(v -> callHostMethod(300000, 1, getProxyActivity(), "Quick Notes", "No notes yet"));
        page.addView(share);
        setContentView(page);
    }
}

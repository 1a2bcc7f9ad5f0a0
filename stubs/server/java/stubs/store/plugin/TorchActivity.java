/*
 * The store's plugin "Torch Light" (org.storestub.plugin.torch, catalogue.json): the Activity its APK's
 * manifest names, a JVM class for the same reason as NotesActivity. Its button turns the light on and off.
 */
package stubs.store.plugin;

import android.os.Bundle;
import android.widget.Button;

import com.belnevio.android.pandaspace.plugin.framework.PluginActivity;

public class TorchActivity extends PluginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button light = new Button(this);
        light.setText("Light on");
        light.setOnClickListener(v -> light.setText(light.getText().equals("Light on") ? "Light off" : "Light on"));
        setContentView(light);
    }
}

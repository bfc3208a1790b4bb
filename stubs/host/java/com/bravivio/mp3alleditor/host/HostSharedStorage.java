// Stands in for the phone's shared storage. On a phone the external storage root
// (Environment.getExternalStorageDirectory) holds the public folders (Music ...) where the app
// writes every output, so FileProvider's external-path root holds the app's files. Under
// Robolectric that root is another folder (.../external-cache) than the one holding the public
// folders (.../external-files). This shadow of Environment answers the folder that holds them.
// Each test has its own storage, but FileProvider keeps the roots it read in a static cache that
// outlives the test; so when a test's storage is first asked for (the app asks at its start), the
// cache is emptied, as in a new process, and FileProvider reads its roots from this storage.
// The start and every test apply it through robolectric.properties (shadows=).
package com.bravivio.mp3alleditor.host;

import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

@Implements(Environment.class)
public class HostSharedStorage extends ShadowEnvironment {
    private static File storage;

    @Implementation
    protected static File getExternalStorageDirectory() {
        return storage();
    }

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        storage();
        return ShadowEnvironment.getExternalStoragePublicDirectory(type);
    }

    /* The folder that holds the public folders; a new one (a new test) empties FileProvider's cache */
    private static File storage() {
        File root = ShadowEnvironment.getExternalStoragePublicDirectory(null);
        if (!root.equals(storage)) {
            storage = root;
            try {
                Field cache = FileProvider.class.getDeclaredField("sCache");
                cache.setAccessible(true);
                ((Map<?, ?>) cache.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return root;
    }
}

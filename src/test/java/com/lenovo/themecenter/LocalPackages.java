/*
 * JUnit rule that prepares external storage for packages a test writes. before mounts the card,
 * grants read and write storage permissions and clears ResourcePackageDetector's static instance,
 * and after clears that instance again. write lays out one package folder in the tree the app
 * scans, and meta builds the meta.json it reads. Tests call write before opening any screen, so
 * the detector's first use after the reset finds those packages.
 */
package com.lenovo.themecenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.lenovo.themecenter.model.ResourcePackageDetector;
import com.lenovo.themecenter.model.ResourceUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: local packages as the app finds them under the external download directory. Around
 * each test the card is mounted, the storage permissions are granted and the package index is
 * forgotten, as in a new process, so that its first use scans what the test wrote.
 */
public class LocalPackages extends ExternalResource {

    @Override
    protected void before() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared before the test so that an index built by an earlier test in the same JVM does
        // not hide the packages this test writes.
        forgetIndex();
    }

    @Override
    protected void after() {
        // Cleared afterwards too, so the next test never inherits an index built over this test's
        // files.
        forgetIndex();
    }

    private static void forgetIndex() {
        // Reflection reaches the static by name, so renaming mResourcePackageDetector in
        // ResourcePackageDetector breaks this with a reflection error.
        ReflectionHelpers.setStaticField(ResourcePackageDetector.class, "mResourcePackageDetector", null);
    }

    /** Writes Download/category/id with its meta.json, an empty preview/ and the given (empty) content files. */
    public File write(String category, int id, int version, String name, String... contentFiles)
            throws IOException {
        // Example: write("bootshut", 401, 1, ...) creates Download/bootshut/401 under the external
        // files dir, holding content/, preview/ and meta.json; mkdirs also makes any missing
        // parents.
        File pkg = new File(ResourceUtils.getExternalFilesDir(null), "Download/" + category + "/" + id);
        new File(pkg, "content").mkdirs();
        new File(pkg, "preview").mkdirs();
        for (String file : contentFiles) {
            // Each content file is created empty by opening and closing a stream, and an existing
            // file of that name is truncated.
            new FileOutputStream(new File(pkg, "content/" + file)).close();
        }
        FileOutputStream out = new FileOutputStream(new File(pkg, "meta.json"));
        out.write(meta(category, id, version, name).getBytes("UTF-8"));
        out.close();
        return pkg;
    }

    /** A package's meta.json with every key that the index and import read. */
    public static String meta(String category, int id, int version, String name) {
        // Values are spliced in unescaped, so category and name must not contain quotes or
        // backslashes; resource_versionname is the version followed by .0, for example 1.0 for
        // version 1.
        return "{\"resource_id\":" + id + ",\"resource_category\":\"" + category + "\",\"resource_version\":"
                + version + ",\"resource_versionname\":\"" + version + ".0\",\"resource_name\":\"" + name
                + "\",\"resource_description\":\"d\",\"resource_developer\":\"dev\",\"resource_designer\":\"des\","
                + "\"resource_originate\":\"o\",\"resource_platform\":\"p\"}";
    }
}

/*
 * Copies an asset path, recursing through folders, into the same relative path under the app's
 * files dir. The result of AssetManager.list picks the case. A path with children gets a directory
 * and one recursive call per child, with "/"-joined paths. Any other path is streamed into a file
 * through a buffer of bufferKb kilobytes.
 */
package assets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the bundled assets, with everything in it, into the app's files dir.
 */
public class AssetCopier {
    public int bufferKb;

    public AssetCopier(int bufferKb) {
        this.bufferKb = bufferKb;
    }

    public void copy(Context context, String assetPath, String targetPath) throws IOException {
        AssetManager assets = context.getAssets();
        String[] children = assets.list(assetPath);
        File target = new File(context.getFilesDir(), targetPath);
        // an asset path with no children is a file
        if (children == null || children.length == 0) {
            target.getParentFile().mkdirs();
            InputStream in = assets.open(assetPath);
            OutputStream out = new FileOutputStream(target);
            // bufferKb must be above zero; 8 gives an 8192-byte buffer.
            byte[] buffer = new byte[bufferKb * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Only count bytes are written, since the last read may fill the buffer only
                // partly.
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            return;
        }
        target.mkdirs();
        for (String child : children) {
            copy(context, assetPath + "/" + child, targetPath + "/" + child);
        }
    }
}

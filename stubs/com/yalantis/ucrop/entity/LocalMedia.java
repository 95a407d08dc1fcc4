// Stand-in for PictureSelector 1.x's com.yalantis.ucrop.entity.LocalMedia (served by no registry): one
// picked file, and the compressed copy made from it when the selection asked for compression.
package com.yalantis.ucrop.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private final String path;
    private final String compressPath;
    private final boolean compressed;

    public LocalMedia(String path, String compressPath, boolean compressed) {
        this.path = path;
        this.compressPath = compressPath;
        this.compressed = compressed;
    }

    /** The picked file (or its cropped copy). */
    public String getPath() {
        return path;
    }

    /** The compressed copy, or null when it was not compressed. */
    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }
}

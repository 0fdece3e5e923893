// Stand-in for the storage helper library: deleteFile(path) deletes the file.
package com.snatik.storage;

import android.content.Context;

import java.io.File;

public class Storage {

    public Storage(Context context) {
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }
}

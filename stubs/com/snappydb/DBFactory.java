// Stand-in for SnappyDB (com.snappydb), whose real store is native LevelDB: opens a named store
// kept as one file under the app's files directory.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {
    public static DB open(Context context, String dbName) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb");
        dir.mkdirs();
        return new DB(new File(dir, dbName));
    }
}

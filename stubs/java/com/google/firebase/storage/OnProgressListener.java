// Stand-in for the Firebase Storage client: called as an upload goes on.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}

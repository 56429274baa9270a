// Stand-in for the Firebase Storage client: what is known about an uploaded file.
package com.google.firebase.storage;

public class StorageMetadata {

    private final String contentType;

    StorageMetadata(String _contentType) {
        contentType = _contentType;
    }

    public String getContentType() {
        return contentType;
    }
}

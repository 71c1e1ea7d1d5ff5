/*
 * Stand-in for the legacy Filepicker.io Android SDK's io.filepicker.FilePickerAPI: holds the API
 * key; FilePicker will not open without one. No network (the cloud service is not used).
 */
package io.filepicker;

public final class FilePickerAPI {
    private static String key;

    private FilePickerAPI() {
    }

    public static void setKey(String apiKey) {
        key = apiKey;
    }

    static String getKey() {
        return key;
    }
}

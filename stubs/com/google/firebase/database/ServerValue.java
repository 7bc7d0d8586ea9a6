// Stand-in for the Firebase Realtime Database ServerValue (com.google.firebase:firebase-database),
// used because no package registry here serves Firebase. The placeholder becomes the local time on write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.unmodifiableMap(Collections.singletonMap(".sv", "timestamp"));
}

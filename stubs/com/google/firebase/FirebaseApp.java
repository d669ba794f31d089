// Stand-in for Firebase's FirebaseApp (Google service, not rebuilt here): the face detection stand-in
// needs no set-up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}

// Replacement for Firebase Instance ID (Google's servers): a plain stand-in with a locally made token. Not the real SDK.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

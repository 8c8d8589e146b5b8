// Stand-in for Firebase Instance ID's result: the installation's id and its messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}

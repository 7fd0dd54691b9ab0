// Stand-in for the AVOS cloud analytics SDK: told when the online configuration has arrived.
package com.avos.avoscloud;

import org.json.JSONObject;

public interface AVOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}

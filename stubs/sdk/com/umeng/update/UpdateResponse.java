// Stand-in for the Umeng update SDK (which can't be had here): the answer of an update check. The
// stand-in has no update server, so it never has an update.
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
}

package app.image;

import c0.KeyedListMap;

import java.util.ArrayList;

public final class PendingCallbacks implements ActivityHolder2 {
    public final String key;

    public PendingCallbacks(String key) {
        this.key = key;
    }

    @Override
    public final void onTypefaceResult(Object obj) {
        TypefaceResult result = (TypefaceResult) obj;
        Object obj2 = TypefaceFetcher.lock;
        ArrayList list;
        // The list is removed under the lock, so each waiting callback runs once; a later result
        // for the same key finds nothing and returns.
        synchronized (obj2) {
            KeyedListMap listMap = TypefaceFetcher.pendingCallbacks;
            list = (ArrayList) listMap.get(this.key);
            if (list == null) {
                return;
            }
            listMap.remove(this.key);
        }
        // callbacks run outside the lock
        for (int i = 0; i < list.size(); i++) {
            ((ActivityHolder2) list.get(i)).onTypefaceResult(result);
        }
    }
}

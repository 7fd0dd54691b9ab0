// Stand-in for the AVOS cloud data SDK: the callback that receives a query's results.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}

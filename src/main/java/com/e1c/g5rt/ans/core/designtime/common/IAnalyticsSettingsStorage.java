/*
 * String settings keyed by path; get returns null when a path has no value.
 */
package com.e1c.g5rt.ans.core.designtime.common;

import com.e1c.annotations.Nullable;

public interface IAnalyticsSettingsStorage {

    @Nullable
    String get(String path);

    void set(String path, String value);
}

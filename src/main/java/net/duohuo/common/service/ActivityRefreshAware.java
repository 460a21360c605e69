/*
 * Activities implement this so TaskService can refresh them instead of notifying.
 */
package net.duohuo.common.service;

public interface ActivityRefreshAware {
    void onRefresh();
}

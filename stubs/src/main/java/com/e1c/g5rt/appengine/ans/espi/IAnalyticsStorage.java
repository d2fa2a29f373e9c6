package com.e1c.g5rt.appengine.ans.espi;

/**
 * Stand-in for the interface of 1C's platform that an analytics storage implements.
 */
public interface IAnalyticsStorage {
}

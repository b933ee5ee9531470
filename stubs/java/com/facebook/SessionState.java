// Stand-in for the Facebook SDK's SessionState, for tests and local runs: the states a
// stand-in Session goes through (created, opened, opened again after new permissions, closed).
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED
}

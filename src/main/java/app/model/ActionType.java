/*
 * Four home-screen tap targets; the enum names them and holds no data.
 */
package app.model;

/**
 * What a tap on one of the home screen parts asks HomeActivity to do.
 */
public enum ActionType {
    CONNECT,
    SERVER,
    GET_MORE_TIME,
    SETTING
}

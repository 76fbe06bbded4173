/*
 * Enumerates nine fixed command constants; declaration order sets each one's ordinal.
 */
package sdk.bridge;

public enum  BridgeCommand {
    GET_COUNTRY_CODE,
    LOAD_SDK_CONTENT,
    LOAD_PAINTER_STATIC_CONTENT,
    LOAD_PANDA_STATIC_CONTENT,
    VALIDATE_SDK,
    GET_SDK_RESOURCES,
    GET_STYLE,
    SEND_EVENT,
    LOAD_WATERFALL
}

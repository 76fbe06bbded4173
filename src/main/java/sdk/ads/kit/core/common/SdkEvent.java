// The outcome of SDK initialisation, posted on EventBus.
package sdk.ads.kit.core.common;

public class SdkEvent {

    public enum Type {
        INIT_SDK, INIT_SDK_FAIL_VALIDATION_EXCEPTION, INIT_SDK_FAIL_NO_SERVER_RESULT
    }

    private final Type type;

    public SdkEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}

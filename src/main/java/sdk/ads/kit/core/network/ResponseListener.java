// Told the result of the SDK validation request.
package sdk.ads.kit.core.network;

public interface ResponseListener<T> {
    void onInitSuccess(Response<?> response);

    void onInitFailure();
}

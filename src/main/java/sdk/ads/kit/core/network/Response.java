// A server answer: its status and the data it carried.
package sdk.ads.kit.core.network;

public class Response<T> {

    public enum Status {
        SUCCESS, FAILURE;

        public boolean isSuccessful() {
            return this == SUCCESS;
        }
    }

    private final Status status;
    private final T data;

    public Response(Status status, T data) {
        this.status = status;
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}

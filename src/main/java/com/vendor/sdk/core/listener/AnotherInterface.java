// Listener type AutoPlayLayout takes; it declares no methods.
package com.vendor.sdk.core.listener;

public interface AnotherInterface {
}

// Scope of a page's local parameters: shared by all pages, per widget type, or per page address.
package sdk.ads.kit.core.common.utils;

public enum StoreType {
    GLOBAL, WIDGET, URL
}

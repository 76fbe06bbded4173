/*
 * Panel edge; TOP and BOTTOM set the arrow's rotation, and LEFT and RIGHT are deprecated.
 */
package b.d.b.a.panel;

public enum Side {
    TOP, @Deprecated LEFT, @Deprecated RIGHT, BOTTOM;
}

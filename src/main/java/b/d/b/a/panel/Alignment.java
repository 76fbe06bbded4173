/*
 * Panel alignment; ContentPanelLayout rounds the background corners by it and treats NONE like
 * START.
 */
package b.d.b.a.panel;

public enum Alignment {
    START, CENTER, END, NONE;
}

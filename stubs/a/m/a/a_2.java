// Stand-in for androidx's PagerAdapter (an AAR Maven can't put on the class path); nothing calls its members.
package a.m.a;

public abstract class a_2 {
}

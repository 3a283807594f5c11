// Stand-in for the keyboard visibility library's listener (c.a.a.a.c_2): told when the soft
// keyboard opens or closes.
package c.a.a.a;

public interface c_2 {
    void a(boolean isOpen);
}

// Stand-in for the fragment library's screen interface: what q(c_2) starts; every j is one.
package g.a.a;

public interface c_2
{
}

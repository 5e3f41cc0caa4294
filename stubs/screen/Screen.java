// Stand-in for the fragment library's screen interface: what start(Screen) starts; every ScreenFragment is one.
package screen;

public interface Screen
{
}

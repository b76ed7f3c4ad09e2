package d.e.j.k.loop;

/**
 * No members. HoldTouchListener accepts one and ignores it.
 */
public class LoopHelper {
}

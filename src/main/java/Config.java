/**
 * Mutable holder for mode, state, list head and counters; the constructor leaves speedBase and
 * scale at 1.
 */
public class Config {
	public int mode = 0;

	public int state = 0;

	public Node head = null;

	public int lives = 0;

	public int tickCount = 0;

	public int score = 0;

	public int level = 0;

	public int speedBase = 1;

	public int scale = 1;

	public Config() {
		mode = 0;
		state = 0;
		head = null;
		lives = 0;
		tickCount = 0;
		score = 0;
		level = 0;
	}
}
